/*
 * Turns tab descriptions into the fragments shown in the ViewPager, and supplies a default tab
 * list parsed from a bundled JSON string resource. The enum has one constant, but every method is
 * static, so callers use the type directly. createViewFragment picks the fragment class from the
 * tab's name and type and passes the tab to the fragment as a Parcelable argument.
 */
package com.Renrivo.android.slitte.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.google.gson.Gson;

/**
 * Enumerator for all actions on the tabs
 *
 */
public enum TabManager {

	INSTANCE;

	/**
	 * Returns a tapp response from local resource
	 *
	 * @return The tapp response
	 */
	public static TappsResponse getLocalTapps() {
		TappsResponse retval = null;

		try {
			// A parse or lookup failure is logged and turned into a null result, so callers must
			// handle null.
			retval = new Gson().fromJson(SlitteApp.getAppContext().getString(R.string.tabordernew), TappsResponse.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retval;
	}

	/**
	 * Creates a fragment, which is shown inside the ViewPager
	 *
	 * @param _tab
	 *            The current tab
	 * @return The fragment for the tab
	 */
	public static Fragment createViewFragment(Tab _tab){

		// _tab must be non-null, because its name is read straight away.
		Logger.enter();

		// A tab named "Info" (in any case) has its URL replaced with one built from the two
		// site-id strings, the app name, the system name, the app version code, kiosk mode 0 and a
		// trailing "##norefresh##" marker.
		if (_tab.getName() != null && _tab.getName().equalsIgnoreCase("Info")) {
			String strKioskMode = "&KioskMode=0";
			String strUrl = new StringBuilder().append("http://infotab.example/slitte/InfoTab.aspx?").append("SiteID=").append(SlitteApp.getAppContext().getString(R.string.site_id1)).append("-").append(SlitteApp.getAppContext().getString(R.string.site_id2)).append("&").append("AppName=").append("slitte").append("&").append("SysName=").append("Android&").append("Version=").append(StaticMethods.getVersionCode(SlitteApp.getAppContext()))
					.append(strKioskMode).append("##norefresh##").toString();
			_tab.setUrl(strUrl);
		}

		Fragment returnFragment;

		// The name is checked before the type: an "Albums" tab opens photos even when its type ID
		// is 6. Type 6 opens RSS, and everything else, including "Info", opens the URL fragment.
		if (_tab.getName() != null) {
			if (_tab.getName().equalsIgnoreCase("Albums")) {
				// Fragment.instantiate creates the class by reflection, so each fragment class
				// needs a public no-argument constructor.
				returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), PhotosTapp.class.getName(), TabManager.buildBundle(_tab));
			} else if (_tab.getTappTypeID() == 6) {
				returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), RSSTapp.class.getName(), TabManager.buildBundle(_tab));
			} else {
				returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), TabManager.buildBundle(_tab));
			}
		} else if (_tab.getTappTypeID() == 6) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), RSSTapp.class.getName(), TabManager.buildBundle(_tab));
		} else {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), TabManager.buildBundle(_tab));
		}

		return returnFragment;
	}

	/**
	 * Create a bundle for the tab fragment
	 *
	 * @param _tab
	 *            The tab
	 * @return The created bundle
	 */
	private static Bundle buildBundle(Tab _tab){

		Bundle bundleFragmentArgs = new Bundle();

		// The whole Tab is passed as a Parcelable under the key "TAB_ARGS_PARCEL", so any change
		// to that key must match where the fragments read it.
		bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", _tab);

		return bundleFragmentArgs;

	}
}
