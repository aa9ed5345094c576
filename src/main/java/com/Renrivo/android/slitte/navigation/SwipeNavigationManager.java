/*
 * Drives tab navigation through a swipeable ViewPager and a sliding tab strip, filling the tab
 * list and page-change listener it inherits from its base class. init filters and marks the tabs,
 * styles the strip, binds a SectionPagerAdapter to the pager and the strip, and selects page 0.
 * update repeats the filtering and rebinds only when the tab set changed. Selections come back
 * through onPageSelected, while setFragment moves the pager and sets m_pageLock so that the
 * callback this causes is not passed on to the base class.
 */
package com.Renrivo.android.slitte.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.SectionPagerAdapter;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SwipeNavigationManager extends BaseNavigationManager implements ViewPager.OnPageChangeListener {

    /**
     * Lazily created single instance shared by every getINSTANCE caller; init must run on it
     * before any method that touches the pager or strip, since those fields start null.
     */
    private static SwipeNavigationManager INSTANCE;
    private FixedViewPager m_viewPager;
    private PagerSlidingTabStrip m_slidingTabStrip;
    private SectionPagerAdapter m_pagerAdapter;

    /**
     * True between a setFragment call that moves the pager and the next onPageSelected, which then
     * skips the base-class handling and clears the flag.
     */
    private boolean m_pageLock;


    public static SwipeNavigationManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SwipeNavigationManager();
        }
        return INSTANCE;
    }


    /**
     * Sets up the pager and strip for the given tabs; the strip's layout params must be
     * RelativeLayout params or the cast below fails. Ends by calling onPageSelected(0) directly,
     * so the base class handles page 0 as selected.
     */
    public void init(FragmentActivity _activity, FixedViewPager _viewPager, PagerSlidingTabStrip _slidingTabStrip,
                     OnPageChanged _onPageChangedListener, final ArrayList<Tab> _tabs) {
        m_viewPager = _viewPager;
        m_slidingTabStrip = _slidingTabStrip;
        this.m_onpageChanged = _onPageChangedListener;
        // remove exclusive views
        ArrayList<Tab> tTabs = null;
        // Keeps only non-null tabs that are neither exclusive views nor SubTapp instances, and a
        // null or empty input leaves m_tabs null rather than empty. Example: [A, null, exclusive
        // B, C] becomes [A, C].
        if ( null != _tabs && _tabs.size() > 0 ) {
            tTabs = new ArrayList<Tab>();
            for (int i = 0; i < _tabs.size(); i++) {
                if (null != _tabs.get(i) && !_tabs.get(i).isExclusiveView() && !(_tabs.get(i) instanceof SubTapp) ) {
                    tTabs.add(_tabs.get(i));
                }
            }
        }
        m_tabs = tTabs;

        // inject header to all tabs
        if ( null != m_tabs ) {
            for ( int i = 0; i < m_tabs.size(); i++ ) {
                m_tabs.get(i).setInjectHeader(true);
            }
        }

        // set page margin
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, SlitteApp.getAppContext()
                .getResources().getDisplayMetrics());
        // The margin is 4 dp converted to pixels with the app's display metrics, leaving a gap
        // between adjacent pages.
        m_viewPager.setPageMargin(pageMargin);


        m_slidingTabStrip.setIndicatorColor(SlitteApp.getAppContext().getResources()
                .getColor(android.R.color.white));
        m_slidingTabStrip.setIndicatorHeight((int)SlitteApp.getAppContext().getResources().getDimension(R.dimen.pagestrip_indicator_height));

        m_slidingTabStrip.setUnderlineColorResource(android.R.color.white);
        m_slidingTabStrip.setUnderlineHeight(0);
        m_slidingTabStrip.setDividerColor(SlitteApp.getAppContext().getResources()
                .getColor(android.R.color.transparent));
        int tabPadding = (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.pagestrip_divider_padding);
        m_slidingTabStrip.setTabPaddingLeftRight(tabPadding);

        // set layout height programmatically
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_slidingTabStrip.getLayoutParams();
        // Strip height is the action bar height less the indicator height; each dimension is read
        // from resources and truncated to int before the subtraction.
        int height = (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material)
                - (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.pagestrip_indicator_height);
        params.height = height;
        m_slidingTabStrip.setLayoutParams(params);

        m_pagerAdapter = new SectionPagerAdapter(_activity.getSupportFragmentManager(), this.m_viewPager);
        m_pagerAdapter.updateAllTabs(m_tabs);
        m_viewPager.setAdapter(m_pagerAdapter);
        // The login flag is handed to the strip here, and update hands it over again on every
        // rebind.
        m_slidingTabStrip.setViewPager(m_viewPager, LoginManager.getInstance().isLoggedIn());
        m_slidingTabStrip.setOnPageChangeListener(this);

        // Keeps up to 5 pages on each side of the current one alive instead of the default 1.
        m_viewPager.setOffscreenPageLimit(5);

        // set to tab 0 on init
        onPageSelected(0);
    }

    public void setTabStripTextShadowVisible( boolean _visible ) {
        m_slidingTabStrip.setTextShadowVisible(_visible);
    }

    @Override
    public void init(AppCompatActivity _activity, int _container, OnPageChanged _onpageChangeListener, ArrayList<Tab> _tabs) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    /**
     * Called by the strip for swipes and directly from init; the underline is reset to zero height
     * on every selection.
     */
    @Override
    public void onPageSelected(int position) {
        m_slidingTabStrip.setUnderlineHeight(0);
        // Skipped once after setFragment moved the pager; the flag is cleared either way, so only
        // that single callback is suppressed.
        if (!m_pageLock) {
            super.onPageSelected(position);
        }
        m_pageLock = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    protected Fragment setFragment(int _position) {
        // Set before setCurrentItem because that call can fire onPageSelected right away; only
        // when the pager moves, since no callback follows for the position it already shows.
        m_pageLock = m_viewPager.getCurrentItem() != _position;
        m_viewPager.setCurrentItem(_position);
        return null;
    }

    @Override
    protected Fragment getFragment( int _position ) {
        return m_pagerAdapter.getFragment(_position);
    }


    /**
     * Rebuilds the pager for a new tab list, filtered exactly as in init. The change check runs
     * only when both the current and the new filtered list are non-null, so a change to or from no
     * tabs always rebinds.
     */
    public void update( final ArrayList<Tab> _tabs ) {

        // remove exclusive views
        ArrayList<Tab> tTabs = null;
        if ( null != _tabs && _tabs.size() > 0 ) {
            tTabs = new ArrayList<Tab>();
            for ( int i = 0; i < _tabs.size(); i++ ) {
                if ( null != _tabs.get(i) && !_tabs.get(i).isExclusiveView() && !(_tabs.get(i) instanceof SubTapp)) {
                    tTabs.add(_tabs.get(i));
                }
            }
        }

        if ( null != m_tabs && null != tTabs ) {
            boolean updateNeeded = checkIfUpdateNeeded(tTabs, m_tabs);
            if ( !updateNeeded ) return;
        }

        m_tabs = tTabs;

        // inject header to all tabs
        if ( null != m_tabs ) {
            for ( int i = 0; i < m_tabs.size(); i++ ) {
                m_tabs.get(i).setInjectHeader(true);
            }
        }

        // Rebinding failures are only printed; by this point m_tabs already holds the new list,
        // and the strip is still notified below.
        try {
            m_pagerAdapter.updateAllTabs(m_tabs);
            m_viewPager.setAdapter(m_pagerAdapter);
            // adjust sliding tab strip to display correct tabs
            m_slidingTabStrip.setViewPager(m_viewPager, LoginManager.getInstance().isLoggedIn()); // refresh -> loggedin state can be updated here
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the rebinding above threw, passing the current login state.
        m_slidingTabStrip.notifyDataSetChanged( LoginManager.getInstance().isLoggedIn() );
    }

    @Override
    public View getRootView() {
        return m_viewPager.getRootView();
    }

    @Override
    public void clearAllFragments() {
        // do nothing
    }
}
