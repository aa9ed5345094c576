/*
 * Shared navigation logic for switching between tapp pages, where subclasses decide how a page's
 * fragment is created and found by position. A static accessor picks the concrete singleton and
 * reads the stored layout mode. A subclass's init must run before the page-selection and lifecycle
 * methods. Those methods act on the fragment at the last selected position and reach into its web
 * view when it is a NewURLFragment. Selection runs from selectTapp or a subclass through
 * onPageSelected, which records the position, asks the subclass for the fragment and reports the
 * old and new pages to the OnPageChanged listener.
 */
package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BaseNavigationManager {
	protected ArrayList<Tab>							m_tabs;
	protected OnPageChanged									m_onpageChanged;
	/**
	 * Read by getINSTANCE to choose the subclass; nothing in this class assigns it after this
	 * initial value.
	 */
	private static NAVIGATION_MODE	m_navigationMode	= NAVIGATION_MODE.NORMAL;
	/**
	 * Set from the stored layout setting the first time getINSTANCE builds the singleton.
	 */
	private static LAYOUT_MODE				m_layoutMode			= LAYOUT_MODE.TITLE_IMAGE;
	/**
	 * Index into m_tabs of the page shown last; it starts at 0 and changes only in onPageSelected.
	 */
	private int												m_lastSelectedPosition;
	
	/**
	 * Builds the singleton once: it reads the layout mode first, then picks the subclass instance
	 * by navigation mode.
	 */
	public static BaseNavigationManager getINSTANCE() {
		if (INSTANCE == null) {
			// The stored value is matched against enum ordinals: 1 selects WITHOUT_TITLE_IMAGE,
			// while a value outside 0..1 leaves the current mode unchanged.
			int iLayoutMode = SlitteApp.getSettings().getLayoutMode();
			for (int i = 0; i < LAYOUT_MODE.values().length; i++) {
				if (i == iLayoutMode) {
					m_layoutMode = LAYOUT_MODE.values()[i];
					break;
				}
			}
			
			// With the mode NORMAL, as initialised, the base singleton becomes the
			// NormalNavigationManager singleton; any other mode uses the swipe manager.
			switch (m_navigationMode) {
				case NORMAL:
					INSTANCE = NormalNavigationManager.getINSTANCE();
					break;
				case SWIPE:
					INSTANCE = SwipeNavigationManager.getINSTANCE();
					break;
				
				default:
					INSTANCE = SwipeNavigationManager.getINSTANCE();
					break;
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Only the base reference is cleared. NormalNavigationManager keeps its own static instance,
	 * so in NORMAL mode the next getINSTANCE call returns that same object with its state.
	 */
	public void clearINSTANCE() {
		INSTANCE = null;
	}
	
	public NAVIGATION_MODE getNavigationMode() {
		return m_navigationMode;
	}
	
	public LAYOUT_MODE getLayoutMode() {
		return m_layoutMode;
	}
	
	private static BaseNavigationManager	INSTANCE;
	
	/**
	 * Makes the page at this position the shown one and returns its fragment, or null, in which
	 * case onPageSelected falls back to getFragment.
	 */
	protected abstract Fragment setFragment(int _position);
	
	/**
	 * Returns the already created fragment for a position, or null when none exists.
	 */
	protected abstract Fragment getFragment(int _position);
	
	public abstract void init(FragmentActivity _activity, final FixedViewPager _viewPager, PagerSlidingTabStrip _slidingTabStrip, final OnPageChanged _onPageChangedListener,
			ArrayList<Tab> _tabs);
	
	public abstract void init(AppCompatActivity _activity, int _containerID, final OnPageChanged _onpageChangeListener, ArrayList<Tab> _tabs);
	
	/**
	 * Update tapps
	 * @param _tabs tapps to show
	 */
	public abstract void update(ArrayList<Tab> _tabs);
	
	/**
	 * Get root view
	 * @return root view
	 */
	public abstract View getRootView();
	
	/**
	 * Remove all fragments
	 */
	public abstract void clearAllFragments();
	
	public void onResume() {
		if (getFragment(m_lastSelectedPosition) != null && getFragment(m_lastSelectedPosition) instanceof NewURLFragment) {
			if (getFragment(m_lastSelectedPosition) != null) {
				if (((NewURLFragment) getFragment(m_lastSelectedPosition)).getWebView() != null) {
					((NewURLFragment) getFragment(m_lastSelectedPosition)).getWebView().facebookReload();
				}
			}
		}
	}
	
	public void onRestart() {
		if (getFragment(m_lastSelectedPosition) != null && getFragment(m_lastSelectedPosition) instanceof NewURLFragment) {
			ChaynsWebView mWebView = ((NewURLFragment) getFragment(m_lastSelectedPosition)).getWebView();
			
			if (mWebView != null) {
				// Tells the page's script it has focus again, then restarts the web view paused in
				// onStop and resumes its timers.
				mWebView.invokeJSMethode("onFocus");
				
				mWebView.onResume();
				mWebView.resumeTimers();
			}
		}
	}
	
	public void onBackground() {
		Fragment f = getFragment(m_lastSelectedPosition);
		if (f != null) {
			if (f instanceof NewURLFragment) {
				if (((NewURLFragment) f).getWebView() != null) {
					// Live geolocation is stopped and its callback dropped only while the web view
					// reports a scan running.
					if (((NewURLFragment) f).getWebView().isGPSScanning()) {
						((NewURLFragment) f).getWebView().stopLiveGeoLocation();
						((NewURLFragment) f).getWebView().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
					}
				}
			}
		}
	}
	
	public void onStop() {
		Fragment f = getFragment(m_lastSelectedPosition);
		
		if (f instanceof NewURLFragment) {
			ChaynsWebView mWebView = ((NewURLFragment) f).getWebView();
			
			if (mWebView != null) {
				mWebView.invokeJSMethode();
				mWebView.onPause();
				
				// Do this to reload tapp on next show
				Tab tab = f.getArguments().getParcelable("TAB_ARGS_PARCEL");
				// The tab is changed and written back under the same key, so the fragment's
				// arguments carry the not-loaded and load-on-first-show flags into the next show.
				if (tab != null) {
					tab.setUrlLoaded(false);
					tab.setLoadOnFirstShow(true);
					
					Bundle bundleFragmentArgs = new Bundle();
					bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", tab);
					f.getArguments().putAll(bundleFragmentArgs);
				}
			}
		}
		// For any current fragment, not only web pages, the tapp ID is stored as
		// PREF_LAST_SELECTED_TAPP.
		if (f != null) {
			Tab tab = f.getArguments().getParcelable("TAB_ARGS_PARCEL");
			if (tab != null) {
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LAST_SELECTED_TAPP", tab.getTappID());
			}
		}
	}
	
	public void onDestroy() {
		if (getFragment(m_lastSelectedPosition) != null && getFragment(m_lastSelectedPosition) instanceof NewURLFragment) {
			ChaynsWebView mWebView = ((NewURLFragment) getFragment(m_lastSelectedPosition)).getWebView();
			
			if (mWebView != null) {
				mWebView.invokeJSMethode("onFocus");
				
				mWebView.onResume();
				mWebView.resumeTimers();
			}
		}
	}
	
	public void onActivityResult(Intent data) {
		Fragment currentFragment = getFragment(m_lastSelectedPosition);
		
		if (currentFragment != null && currentFragment instanceof NewURLFragment) {
			// A result carrying the QR code extra passes the scanned text to the page; any other
			// result, including a null intent, fires with null.
			if (data != null && data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
				if (((NewURLFragment) currentFragment).getWebView() != null)
					((NewURLFragment) currentFragment).getWebView().fireQRCodeResult(data.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));
			} else {
				if (((NewURLFragment) currentFragment).getWebView() != null)
					((NewURLFragment) currentFragment).getWebView().fireQRCodeResult(null);
			}
		}
	}
	
	/**
	 * Back key was pressed
	 * @return True if webview navigated back, otherwise false.
	 */
	public boolean onBackPressed() {
		// Stays false when there is no web page, no web view or no history.
		boolean retval = false;
		
		Fragment f = getFragment(m_lastSelectedPosition);
		if (f instanceof NewURLFragment && ((NewURLFragment) f).getWebView() != null) {
			if (((NewURLFragment) f).getWebView().canGoBack()) {
				((NewURLFragment) f).getWebView().goBack();
				retval = true;
				
				// remove justLoaded Marker
				if (!((NewURLFragment) f).getWebView().canGoBack()) {
					// After stepping back, an empty history means the first page is shown again,
					// so the listener clears the just-loaded marker.
					m_onpageChanged.markTapp(false);
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Select a specific tapp
	 * @param tab tapp to select
	 */
	public void selectTapp(Tab tab, String params) {
		if (m_tabs != null) {
			for (int i = 0; i < m_tabs.size(); i++) {
				// Tapps are matched by ID, not by object; with no match, or m_tabs null, nothing
				// happens.
				if (m_tabs.get(i).getTappID() == tab.getTappID()) {
					// Add params to tapp
					m_tabs.get(i).setLoadOnFirstShow(true);
					m_tabs.get(i).setInjectHeader(true);
					
					boolean paramsAdded = false;
					// A non-null params string is registered with the app for this tapp ID; an
					// empty string still counts as added.
					if (params != null) {
						SlitteApp.addTappURLParam(m_tabs.get(i).getTappID(), params);
						paramsAdded = true;
					}
					
					// Set Params and reload tapp.
					if (!TextUtils.isEmpty(params) && (getFragment(i) instanceof NewURLFragment) && ((NewURLFragment) getFragment(i)).getWebView() != null) {
						if (!paramsAdded) {
							((NewURLFragment) getFragment(i)).getWebView().setAdditionalParams(params);
						}
						((NewURLFragment) getFragment(i)).getWebView().setForceReloadOnNextLoad(true);
					}
					
					// Selection goes through onPageSelected so the listener is told about the
					// switch.
					onPageSelected(i);
					break;
				}
			}
		}
	}
	
	public int getCurrentPosition() {
		return m_lastSelectedPosition;
	}
	
	public Tab getCurrentTapp() {
		Tab ret = null;
		// Returns null when no tabs are set or the stored position lies past the end, e.g.
		// position 3 with 3 tabs.
		if ((null != m_tabs) && (m_tabs.size() > m_lastSelectedPosition)) {
			ret = m_tabs.get(m_lastSelectedPosition);
		}
		return ret;
	}
	
	public boolean checkIfUpdateNeeded(ArrayList<Tab> _newTabs, ArrayList<Tab> _oldTabs) {
		boolean result = false;
		boolean bFound = false;
		// Compares against _oldTabs when given, otherwise against the current tabs.
		ArrayList<Tab> tappsToCheck = _oldTabs != null ? _oldTabs : m_tabs;
		
		// A null new list always reports false.
		if (_newTabs != null) {
			
			// Any size difference means an update, without comparing entries.
			if ((tappsToCheck == null) || (!(_newTabs.size() == tappsToCheck.size()))) {
				result = true;
			} else {
				for (Tab newTab : _newTabs) {
					bFound = false;
					for (Tab oldtab : tappsToCheck) {
						// Entries pair up by case-insensitive name, and a new tab with a null name
						// never pairs. URL and text count as changed only when both sides are
						// non-null, so a null on either side is ignored.
						if ((newTab.getName() != null) && (newTab.getName().equalsIgnoreCase(oldtab.getName()))) {
							bFound = true;
							if (!(newTab.getSortId() == oldtab.getSortId())) {
								result = true;
							} else if (newTab.getUrl() != null && oldtab.getUrl() != null && !(newTab.getUrl().equalsIgnoreCase(oldtab.getUrl()))) {
								result = true;
							} else if (newTab.getText() != null && oldtab.getText() != null && !(newTab.getText().equalsIgnoreCase(oldtab.getText()))) {
								result = true;
							} else if (newTab.isExclusiveView() != (oldtab.isExclusiveView())) {
								result = true;
							} else if ((newTab.getSubTapp() != null && oldtab.getSubTapp() == null) || (newTab.getSubTapp() == null && oldtab.getSubTapp() != null)) {
								result = true;
							}
						}
					}
					// A new tab with no same-named old tab forces an update: old [A, B] against
					// new [A, C] gives true, since C has no partner.
					if (!bFound) {
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Sort tapps.
	 *
	 * @param _tapps
	 *            tapps to sort
	 */
	public static void sortTapps(ArrayList<Tab> _tapps) {
		// Natural Tab order comes first; the second sort is stable, so tabs it treats as equal
		// keep that order.
		Collections.sort(_tapps);
		
		Collections.sort(_tapps, new Comparator<Tab>() {
			@Override
			public int compare(Tab lhs, Tab rhs) {
				boolean tabAAdmin = lhs.isShowOnlyAdminMode();
				boolean tabBAdmin = rhs.isShowOnlyAdminMode();
				
				// Admin-only tapps move ahead of the rest.
				if (tabAAdmin && !tabBAdmin) {
					return -1;
				} else if (!tabAAdmin && tabBAdmin) {
					return 1;
				} else {
					if (!tabAAdmin && tabBAdmin) {
						return 1;
					} else if (tabAAdmin && lhs instanceof SubTapp && lhs.getSortId() == -1) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		});
	}
	
	/**
	 * Page changed action.
	 *
	 * @param _position
	 *            New page
	 */
	protected void onPageSelected(int _position) {
		// Out-of-range positions are ignored and the stored position stays as it was.
		if (m_tabs != null && m_tabs.size() > _position) {
			int oldPosition = m_lastSelectedPosition;
			// The position is stored before setFragment runs; the old one is kept so the previous
			// fragment can be looked up afterwards.
			m_lastSelectedPosition = _position;
			
			Fragment current = setFragment(_position);
			
			if (current == null) {
				current = getFragment(_position);
			}
			
			Fragment last = getFragment(oldPosition);
			
			// m_onpageChanged must be set, through a subclass's init, before any page is selected.
			m_onpageChanged.onPageChanged(current, last, _position, oldPosition);
		}
	}
	
	/**
	 * Informs caller of a page change.
	 */
	public interface OnPageChanged {
		/**
		 * Informs caller that page has changed.
		 *
		 * @param _current
		 *            New page
		 * @param _last
		 *            Old page
		 * @param _position
		 *            New page position
		 * @param _oldPosition
		 *            Old page position
		 */
		void onPageChanged(Fragment _current, Fragment _last, int _position, int _oldPosition);
		
		/**
		 * Set just loaded marker
		 * @param _on true for on, false if off
		 */
		void markTapp(boolean _on);
	}
	
	/**
	 * Navigation modes.
	 */
	public enum NAVIGATION_MODE {
		/**
		 * Swipe
		 */
		SWIPE,
		/**
		 * normal
		 */
		NORMAL
	}
	
	/**
	 * Layout modes.
	 */
	public enum LAYOUT_MODE {
		/**
		 * Title and Image
		 */
		TITLE_IMAGE,
		/**
		 * Only image
		 */
		WITHOUT_TITLE_IMAGE
	}
	
	/**
	 * Save webbutton data for the given tapp.
	 *
	 * @param _tab
	 *            tapp
	 * @param _dataHolder
	 *            webbutton
	 */
	public void onSaveWebButton(Tab _tab, ActionBarWebButtonManager.WebButtonDataHolder _dataHolder) {
		// Finds the page whose web view is tagged with an equal Tab and keys the button data by
		// that page index; a null holder removes the entry. Only the first match is handled, and
		// m_tabs must not be null here.
		for (int i = 0; i < m_tabs.size(); i++) {
			if (getFragment(i) instanceof NewURLFragment && ((NewURLFragment) getFragment(i)).getWebView() != null) {
				if (((NewURLFragment) getFragment(i)).getWebView().getTag() instanceof Tab) {
					Tab tab = (Tab) ((NewURLFragment) getFragment(i)).getWebView().getTag();
					if (tab.equals(_tab)) {
						if (_dataHolder != null) {
							ActionBarWebButtonManager.getInstance().putItem(i, _dataHolder);
						} else {
							ActionBarWebButtonManager.getInstance().removeItem(i);
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Enable / disable pull to refresh layout
	 */
	public void pullToRefresh(final boolean _on) {
		Fragment f = getFragment(m_lastSelectedPosition);
		if (f instanceof NewURLFragment) {
			final NewURLFragment urlFragment = (NewURLFragment) f;
			
			if (urlFragment.getRefreshableView() != null) {
				// The change is posted to the view's message queue instead of set directly, so it
				// runs on the thread that handles that view.
				urlFragment.getRefreshableView().post(new Runnable() {
					@Override
					public void run() {
						urlFragment.getRefreshableView().setEnabled(_on);
					}
				});
			}
		}
	}
	
	public void createShortcut() {
		Fragment fragment = getFragment(m_lastSelectedPosition);
		if (fragment != null) {
			// The shortcut is built from the tab stored in the fragment arguments under
			// TAB_ARGS_PARCEL.
			Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
			ShortcutBuilder.createShortcut(tab);
		}
	}
	
	public boolean hasTapp(String _internalName) {
		boolean retval = false;
		
		if (m_tabs != null && m_tabs.size() > 0) {
			for (int i = 0; i < m_tabs.size(); i++) {
				// Names match case-insensitively, and tabs without a name are skipped.
				if (m_tabs.get(i).getName() != null && m_tabs.get(i).getName().equalsIgnoreCase(_internalName)) {
					return true;
				}
			}
		}
		
		return retval;
	}
	
	public boolean startExclusiveView(Activity _activity, Tab _tapp) {
		boolean result = false;
		
		// Starts ExclusiveActivity with the tapp as an extra, and returns true, only for a
		// non-null activity and a tapp flagged as exclusive view; otherwise nothing starts.
		if (_activity != null && _tapp != null && _tapp.isExclusiveView()) {
			Intent intent = new Intent(_activity, ExclusiveActivity.class);
			intent.putExtra("INTENT_EXTRA_TAPP", _tapp);
			_activity.startActivity(intent);
			result = true;
		}
		
		return result;
	}
	
	public Fragment getCurrentFragment() {
		return getFragment(m_lastSelectedPosition);
	}
	
	protected int getLastSelectedPosition() {
		return m_lastSelectedPosition;
	}
}
