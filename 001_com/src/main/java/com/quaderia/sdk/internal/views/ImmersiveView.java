package com.quaderia.sdk.internal.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.utils.HashUtils;

import java.util.Map;

/**
 * A view that records, when detached, whether its activity's state was saved,
 * and refreshes the activity's popup when the system UI is hidden.
 *
 */
public final class ImmersiveView extends View {
    private Activity activity;
    private String key;
    private boolean saved;

    public ImmersiveView(Context context, Activity activity, String key) {
        super(context);
        this.activity = activity;
        this.key = key;
    }

    /**
     * This flag is set only when the system saves this view's state, and onDetachedFromWindow
     * reads it.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        saved = true;
        return super.onSaveInstanceState();
    }

    @Override
    protected void onDetachedFromWindow() {
        XplodeCore.getInstance();
        PromotionDockManager dockManager   =  XplodeCore.getDockManager();
        Map freshShows = dockManager.freshShows;

        // A detach without a saved state stores true under key and calls removeDock. A detach
        // after a save stores false and calls dismissDock.
        if (!saved) {
            freshShows.put(key, true);
            dockManager.removeDock(HashUtils.getActivityKey(activity));
        } else {
            freshShows.put(key, false);
            dockManager.dismissDock(HashUtils.getActivityKey(activity));
        }

        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            // getSystemUiVisibility and both fullscreen flags need API 16, so nothing runs on
            // focus gain below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int buildFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
                // Either flag alone counts as fullscreen.
                boolean fullscreen = (buildFlags & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN
                    || (buildFlags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                if (fullscreen) {
                    XplodeCore.getInstance();
                    PromotionDock dock = XplodeCore.getDockManager().getDock(HashUtils.getActivityKey(activity));

                    // This step acts only when atTop is set and popup exists. It clears
                    // applyOffset and re-applies popup's current width and height at origin
                    // 0,0.
                    if (dock != null && dock.atTop) {
                        if (dock.popup != null) {
                            dock.applyOffset = false;
                            dock.popup.update(0, 0, dock.popup.getWidth(), dock.popup.getHeight());
                        }
                    }
                }

                // This runs on every focus gain on API 16 and up, whether fullscreen or not.
                XplodeCore.getInstance();
                PromotionDock dock = XplodeCore.getDockManager().getDock(HashUtils.getActivityKey(activity));

                if (dock != null) {
                    dock.updateBadge(false);
                }
            }
        }
    }
}
