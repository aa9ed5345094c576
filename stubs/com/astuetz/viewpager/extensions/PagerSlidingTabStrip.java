// Stands in for the PagerSlidingTabStrip tab strip library (old package, login-aware form): own small replacement of the called members.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of the pager's page titles with an indicator line under the current page.
 * A title ending with "*" gets a closed or open lock marker according to the login state.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout m_tabs;
    private final Paint m_paint = new Paint();
    private ViewPager m_pager;
    private ViewPager.OnPageChangeListener m_listener;
    private int m_currentPosition;
    private float m_currentOffset;
    private int m_indicatorColor = 0xFF666666;
    /**
     * These sizes are used as raw pixels, while the library treats its defaults as dp and converts
     * them with the screen density.
     */
    private int m_indicatorHeight = 8;
    private int m_underlineColor = 0x1A000000;
    private int m_underlineHeight = 2;
    private int m_dividerColor = 0x1A000000;
    private int m_tabPadding = 24;
    private boolean m_textShadowVisible = true;

    private final ViewPager.OnPageChangeListener m_pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int _position, float _offset, int _offsetPixels) {
            m_currentPosition = _position;
            m_currentOffset = _offset;
            View tab = m_tabs.getChildAt(_position);
            if (tab != null) {
                // The current tab is centred in the strip here, while the library scrolls it to a
                // fixed offset from the left edge.
                scrollTo(tab.getLeft() + (int) (_offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
            if (m_listener != null) {
                m_listener.onPageScrolled(_position, _offset, _offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int _position) {
            m_currentPosition = _position;
            m_currentOffset = 0;
            invalidate();
            if (m_listener != null) {
                m_listener.onPageSelected(_position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int _state) {
            // The state is only forwarded here, while the library also scrolls back to the current
            // tab when the pager goes idle.
            if (m_listener != null) {
                m_listener.onPageScrollStateChanged(_state);
            }
        }
    };

    public PagerSlidingTabStrip(Context _context) {
        this(_context, null);
    }

    public PagerSlidingTabStrip(Context _context, AttributeSet _attrs) {
        // Only the superclass sees the attributes here, while the library also reads its own
        // tab-strip attributes from the XML layout.
        super(_context, _attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        m_tabs = new LinearLayout(_context);
        addView(m_tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager _pager, boolean _loggedIn) {
        if (m_pager != null) {
            m_pager.removeOnPageChangeListener(m_pageListener);
        }
        m_pager = _pager;
        m_pager.addOnPageChangeListener(m_pageListener);
        notifyDataSetChanged(_loggedIn);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener _listener) {
        m_listener = _listener;
    }

    /**
     * Rebuilds the titles from the pager's adapter.
     */
    public void notifyDataSetChanged(boolean _loggedIn) {
        m_tabs.removeAllViews();
        PagerAdapter adapter = m_pager != null ? m_pager.getAdapter() : null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            String text = title != null ? title.toString() : "";
            if (text.endsWith("*")) {
                text = text.substring(0, text.length() - 1) + (_loggedIn ? " \uD83D\uDD13" : " \uD83D\uDD12");
            }
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(text);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(Color.WHITE);
            tab.setPadding(m_tabPadding, 0, m_tabPadding, 0);
            tab.setOnClickListener(v -> m_pager.setCurrentItem(position));
            m_tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        m_currentPosition = m_pager != null ? m_pager.getCurrentItem() : 0;
        m_currentOffset = 0;
        setTextShadowVisible(m_textShadowVisible);
        invalidate();
    }

    public void setTextShadowVisible(boolean _visible) {
        m_textShadowVisible = _visible;
        for (int i = 0; i < m_tabs.getChildCount(); i++) {
            ((TextView) m_tabs.getChildAt(i)).setShadowLayer(_visible ? 3 : 0, 1, 1, Color.BLACK);
        }
    }

    public void setIndicatorColor(int _color) {
        m_indicatorColor = _color;
        invalidate();
    }

    public void setIndicatorHeight(int _height) {
        m_indicatorHeight = _height;
        invalidate();
    }

    public void setUnderlineColorResource(int _resId) {
        m_underlineColor = getResources().getColor(_resId);
        invalidate();
    }

    public void setUnderlineHeight(int _height) {
        m_underlineHeight = _height;
        invalidate();
    }

    public void setDividerColor(int _color) {
        m_dividerColor = _color;
        invalidate();
    }

    public void setTabPaddingLeftRight(int _padding) {
        m_tabPadding = _padding;
        for (int i = 0; i < m_tabs.getChildCount(); i++) {
            m_tabs.getChildAt(i).setPadding(_padding, 0, _padding, 0);
        }
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        super.onDraw(_canvas);
        int count = m_tabs.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        m_paint.setColor(m_underlineColor);
        _canvas.drawRect(0, height - m_underlineHeight, m_tabs.getWidth(), height, m_paint);
        m_paint.setColor(m_dividerColor);
        for (int i = 0; i < count - 1; i++) {
            float x = m_tabs.getChildAt(i).getRight();
            _canvas.drawLine(x, height / 4f, x, height * 3 / 4f, m_paint);
        }
        View tab = m_tabs.getChildAt(Math.min(m_currentPosition, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (m_currentOffset > 0 && m_currentPosition < count - 1) {
            View next = m_tabs.getChildAt(m_currentPosition + 1);
            left += m_currentOffset * (next.getLeft() - left);
            right += m_currentOffset * (next.getRight() - right);
        }
        m_paint.setColor(m_indicatorColor);
        _canvas.drawRect(left, height - m_indicatorHeight, right, height, m_paint);
    }
}
