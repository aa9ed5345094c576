/*
 * Animates a header back into view over 300 ms. It scales the header's starting translationY and
 * its background holder's starting alpha by one minus the interpolated time, both values read once
 * in the constructor.
 */
package com.Renrivo.android.slitte.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the header back to translationY 0 and fades its background holder out.
 */
public class ActionBarShowAnimation extends Animation {

    private final View m_header;
    private final View m_backgroundHolder;
    private final float m_startY;
    private final float m_startAlpha;

    public ActionBarShowAnimation(View _header, View _backgroundHolder) {
        m_header = _header;
        m_backgroundHolder = _backgroundHolder;
        m_startY = _header.getTranslationY();
        m_startAlpha = _backgroundHolder != null ? _backgroundHolder.getAlpha() : 0;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float _interpolatedTime, Transformation _t) {
        // Example: from a start of -120 px, halfway gives -60 and the end gives 0; an alpha of 0.8
        // goes to 0.4, then 0.
        m_header.setTranslationY(m_startY * (1 - _interpolatedTime));
        if (m_backgroundHolder != null) {
            m_backgroundHolder.setAlpha(m_startAlpha * (1 - _interpolatedTime));
        }
    }
}
