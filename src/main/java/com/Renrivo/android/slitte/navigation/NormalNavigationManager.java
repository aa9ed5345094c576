/*
 * Single-container navigation: each tapp's fragment is created once, cached by tapp ID, and
 * swapped into one container view with a fade and a back-stack entry when its page is selected.
 * init must run first, since it sets the fragment manager, container and listener and filters the
 * tapp list; until then getFragment returns null. Both init and update drop exclusive-view tapps
 * and SubTapp entries, and update also removes cached fragments whose tapps left the list.
 */
package com.Renrivo.android.slitte.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;

public class NormalNavigationManager extends BaseNavigationManager {
	
	private AppCompatActivity						m_activity;
	private FragmentManager							m_fragmentManager;
	private int												m_fragmentContainerID;
	/**
	 * Cache keyed by tapp ID rather than position, so a fragment stays with its tapp when the list
	 * is reordered.
	 */
	private SparseArray<Fragment>			m_fragments	= new SparseArray<Fragment>();
	
	private static NormalNavigationManager	INSTANCE;
	
	public static NormalNavigationManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new NormalNavigationManager();
		}
		return INSTANCE;
	}
	
	/**
	 * Requires a position inside m_tabs, which onPageSelected checks. Reuses the cached fragment
	 * or builds one through TabManager, replaces the container content, tags it with the tapp ID
	 * as text, e.g. "17", and caches only new fragments.
	 */
	@Override
	protected Fragment setFragment(int _position) {
		Fragment fragment = getFragment(_position);
		boolean existing = fragment != null;
		
		// mark the selected tab to load on first show
		Tab tab = m_tabs.get(_position);
		tab.setLoadOnFirstShow(true);
		
		if (fragment == null) {
			fragment = TabManager.createViewFragment(tab);
		}
		
		FragmentTransaction transaction = m_fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
		transaction.replace(m_fragmentContainerID, fragment, "" + tab.getTappID());
		transaction.addToBackStack(null);
		
		if (!existing) {
			m_fragments.append(tab.getTappID(), fragment);
		}
		
		transaction.commit();
		// run it now: the page change that follows reads the new page's web view
		m_fragmentManager.executePendingTransactions();
		
		return fragment;
	}
	
	@Override
	protected Fragment getFragment(int _position) {
		Fragment retval = null;
		
		// Looks up by the tapp ID at that position: position 2 holding tapp 17 reads
		// m_fragments.get(17). Returns null before init or when the position is out of range.
		if (m_fragmentManager != null && m_tabs != null && m_tabs.size() > _position) {
			retval = m_fragments.get(m_tabs.get(_position).getTappID());
		}
		return retval;
	}
	
	@Override
	public void init(AppCompatActivity _activity, int _containerID, OnPageChanged _onpageChangeListener, ArrayList<Tab> _tabs) {
		m_activity = _activity;
		m_fragmentContainerID = _containerID;
		m_onpageChanged = _onpageChangeListener;
		m_fragmentManager = m_activity.getSupportFragmentManager();
		// fragments of an earlier activity hold that activity's pages and tapps
		m_fragments.clear();
		
		ArrayList<Tab> tTabs = null;
		// A null or empty input leaves m_tabs null, so no position then has a fragment;
		// exclusive-view tapps and SubTapp entries are left out.
		if (_tabs != null && _tabs.size() > 0) {
			tTabs = new ArrayList<Tab>();
			for (int i = 0; i < _tabs.size(); i++) {
				if (_tabs.get(i) != null && !(_tabs.get(i).isExclusiveView() || _tabs.get(i) instanceof SubTapp)) {
					tTabs.add(_tabs.get(i));
				}
			}
		}
		m_tabs = tTabs;
		
		// mark all tapps for header injection
		if (m_tabs != null) {
			for (int i = 0; i < m_tabs.size(); i++) {
				m_tabs.get(i).setInjectHeader(true);
			}
		}
	}
	
	@Override
	public void init(FragmentActivity _activity, final FixedViewPager _viewPager, PagerSlidingTabStrip _slidingTabStrip, final OnPageChanged _onPageChangedListener, ArrayList<Tab> _tabs) {}
	
	@Override
	public void update(ArrayList<Tab> _tabs) {
		ArrayList<Tab> tTabs = null;
		if (_tabs != null && _tabs.size() > 0) {
			tTabs = new ArrayList<Tab>();
			for (int i = 0; i < _tabs.size(); i++) {
				if (_tabs.get(i) != null && !(_tabs.get(i).isExclusiveView() || _tabs.get(i) instanceof SubTapp)) {
					tTabs.add(_tabs.get(i));
				}
			}
		}
		
		// A copy of the old list is taken before m_tabs is replaced, for the removal check below.
		ArrayList<Tab> oldTapps = m_tabs != null ? new ArrayList<Tab>(m_tabs) : null;
		
		m_tabs = tTabs;
		
		// mark all tapps for header injection
		if (m_tabs != null) {
			for (int i = 0; i < m_tabs.size(); i++) {
				m_tabs.get(i).setInjectHeader(true);
			}
		}
		
		// look for all removed tapps and remove them from fragments
		if (oldTapps != null && m_tabs != null) {
			ArrayList<Integer> removeTappIds = new ArrayList<Integer>();
			boolean found = false;
			
			for (Tab oldTapp : oldTapps) {
				found = false;
				
				for (Tab newTab : m_tabs) {
					if (newTab.getTappID() == oldTapp.getTappID()) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					removeTappIds.add(oldTapp.getTappID());
				}
			}
			
			for (Integer tappId : removeTappIds) {
				removeFragment(tappId);
			}
		}
	}
	
	@Override
	public View getRootView() {
		// Needs init to have set the activity.
		return m_activity.findViewById(android.R.id.content).getRootView();
	}
	
	@Override
	public void clearAllFragments() {
		// to avoid unnecessary crashes check first
		if ((m_fragments != null) && (m_fragmentManager != null)) {
			final int size = m_fragments.size();
			// Keys are walked from the last index down, since each removal shrinks the array: keys
			// [2, 5, 9] are removed as 9, then 5, then 2, and keyAt stays valid throughout.
			for (int i = 0; i < size; i++) {
				removeFragment(m_fragments.keyAt(size - 1 - i));
			}
		}
	}
	
	// remove the fragment of the given tapp
	private void removeFragment(int tappID) {
		Fragment fragment = m_fragments.get(tappID);
		if (fragment != null) {
			// remove from activity fragments
			m_fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			
			// free webview up
			if (fragment instanceof NewURLFragment) {
				if (((NewURLFragment) fragment).getWebView() != null) {
					((NewURLFragment) fragment).getWebView().removeCallbacks();
				}
			}
		}
		
		// remove fragment from cache
		m_fragments.remove(tappID);
	}
}
