package com.quaderia.sdk.internal.utils;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The blur behind the promotion screens: a native library copy that can't be loaded leaves the
 * bitmap as it is, as a missing library does.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBlurTest {

    @Test
    public void aDamagedLibraryCopyLeavesTheBlurOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File copy = new File(StorageDirs.getInternalDir(app), "libxplode." + DeviceHelper.getCpuAbi() + "." + NativeUtils.version + ".so");
        Files.write(copy.toPath(), new byte[] {1, 2, 3, 4});
        NativeUtils.loaded = false;

        NativeUtils.blur(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 4);

        assertFalse(NativeUtils.loaded);
    }
}
