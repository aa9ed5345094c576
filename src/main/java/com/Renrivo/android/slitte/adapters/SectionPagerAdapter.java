/*
 * Feeds a FragmentStatePagerAdapter from a list of tapps: getItem builds each page's fragment
 * through TabManager. instantiateItem and destroyItem keep a position-to-fragment map so
 * getFragment can reach the live page. updateAllTabs swaps the list, and because getItemPosition
 * returns POSITION_NONE the pager then drops and rebuilds every page.
 */
package com.Renrivo.android.slitte.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.widgets.FixedViewPager;

import java.util.ArrayList;

/**
 * One fragment per tapp for the swipe navigation; keeps the created fragments by position.
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Tab> m_tabs = new ArrayList<>();
    /**
     * Holds only fragments the pager currently has; getFragment returns null for any other
     * position.
     */
    private final SparseArray<Fragment> m_fragments = new SparseArray<>();

    public SectionPagerAdapter(FragmentManager _fragmentManager, FixedViewPager _viewPager) {
        super(_fragmentManager);
    }

    public void updateAllTabs(ArrayList<Tab> _tabs) {
        // Null becomes an empty list. The caller's list is kept by reference, so later changes to
        // it must be followed by another call.
        m_tabs = _tabs != null ? _tabs : new ArrayList<Tab>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int _position) {
        return TabManager.createViewFragment(m_tabs.get(_position));
    }

    @Override
    public Object instantiateItem(ViewGroup _container, int _position) {
        Fragment fragment = (Fragment) super.instantiateItem(_container, _position);
        m_fragments.put(_position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup _container, int _position, Object _object) {
        // Removed before the base call so the map never points to a destroyed fragment.
        m_fragments.remove(_position);
        super.destroyItem(_container, _position, _object);
    }

    public Fragment getFragment(int _position) {
        return m_fragments.get(_position);
    }

    @Override
    public int getCount() {
        return m_tabs.size();
    }

    @Override
    public int getItemPosition(Object _object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int _position) {
        return m_tabs.get(_position).getText();
    }
}
