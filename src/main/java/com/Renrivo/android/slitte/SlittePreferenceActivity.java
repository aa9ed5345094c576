/*
 * Shows the settings fragment under a toolbar and, while the screen is resumed, listens on the
 * default shared preferences. A change to any key starting with PREFERENCES_PUSH_SETTINGS_ starts
 * SlitteDataService with the SLITTE_SETTING extra; other keys are ignored.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.service.SlitteDataService;

/**
 * Settings screen over the default shared preferences (push sound/vibration, audio stream);
 * a changed push setting is sent to the server through SlitteDataService.
 */
public class SlittePreferenceActivity extends BaseFragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The preferences of res/xml/preferences.xml. */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle _args) {
            super.onCreate(_args);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle _args) {
        Logger.enter();
        super.onCreate(_args);
        setToolbarContentView();
        setTitle(R.string.settings);
        // A saved state means the fragment manager restores the fragment itself, so it is added
        // only when there is none.
        if (_args == null)
            getFragmentManager().beginTransaction().replace(R.id.flActContainer, new SettingsFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes made while the screen is not
        // in front start no service.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences _prefs, String _key) {
        // The key can be null, which is checked before the prefix test.
        if (_key != null && _key.startsWith("PREFERENCES_PUSH_SETTINGS_"))
            startService(new Intent(this, SlitteDataService.class).putExtra(SlitteDataService.SLITTE_SETTING, true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
