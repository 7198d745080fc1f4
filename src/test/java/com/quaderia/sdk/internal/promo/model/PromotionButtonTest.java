package com.quaderia.sdk.internal.promo.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Parcel;

import com.quaderia.sdk.internal.promo.model.properties.PromotionButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionButtonTest {

    @Test
    public void parsesColorsAndCrossesAParcel() throws Exception {
        PromotionButton button = new PromotionButton(new JSONObject(
                "{\"text\":\"Play\",\"color\":\"#FF0000\",\"backgroundColor\":\"white\"}"));
        assertEquals(0xFFFF0000, button.Orchideous);
        assertEquals(Color.WHITE, button.Tergeo);

        Parcel parcel = Parcel.obtain();
        button.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PromotionButton copy = (PromotionButton) PromotionButton.CREATOR.createFromParcel(parcel);
        assertEquals("Play", copy.Lordeza);
        assertEquals(Color.WHITE, copy.Tergeo);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownColorName() throws Exception {
        new PromotionButton(new JSONObject(
                "{\"text\":\"Play\",\"color\":\"no-such-colour\",\"backgroundColor\":\"white\"}"));
    }
}
