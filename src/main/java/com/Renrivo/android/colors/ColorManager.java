/*
 * Builds lighter shades of one site colour by blending each RGB channel toward white with a
 * percentage weight. The colour is read from resources once, when the lazily created singleton is
 * first requested.
 */
package com.Renrivo.android.colors;

import android.graphics.Color;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Shades of the site colour (R.color.Percent100) mixed with white.
 */
public class ColorManager {
    private static ColorManager INSTANCE;

    private final int m_siteColor;

    private ColorManager() {
        // Read once at first getINSTANCE, so the app context must already be available; later
        // resource changes are not picked up.
        m_siteColor = SlitteApp.getAppContext().getResources().getColor(R.color.Percent100);
    }

    public static synchronized ColorManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new ColorManager();
        }
        return INSTANCE;
    }

    /** 60 % site colour, 40 % white. */
    public int get60Percent() {
        return getPercent(60);
    }

    private int getPercent(int _percent) {
        return Color.rgb(mix(Color.red(m_siteColor), _percent), mix(Color.green(m_siteColor), _percent),
                mix(Color.blue(m_siteColor), _percent));
    }

    private static int mix(int _channel, int _percent) {
        // Integer blend toward white, truncated: at 60 %, channel 0 gives (0*60 + 255*40)/100 =
        // 102, and channel 255 stays 255.
        return (_channel * _percent + 255 * (100 - _percent)) / 100;
    }
}
