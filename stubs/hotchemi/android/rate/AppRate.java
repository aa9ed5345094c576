// Stands in for the android-rate "rate this app" library (modified form with setDialogStyle): own small replacement of the called members.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;

/**
 * Counts launches and asks for a store rating once enough launches and days have passed.
 */
public final class AppRate {

    private static final String PREFS = "app_rate";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_NEVER = "never";

    private static AppRate INSTANCE;

    private final SharedPreferences m_preferences;
    private int m_installDays = 10;
    private int m_launchTimes = 10;
    private String m_title;
    private int m_message;
    private int m_dialogStyle;

    private AppRate(Context _context) {
        m_preferences = _context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppRate with(Context _context) {
        if (INSTANCE == null) {
            INSTANCE = new AppRate(_context);
        }
        return INSTANCE;
    }

    public AppRate setInstallDays(int _days) {
        m_installDays = _days;
        return this;
    }

    public AppRate setLaunchTimes(int _times) {
        m_launchTimes = _times;
        return this;
    }

    public AppRate setTitle(String _title) {
        m_title = _title;
        return this;
    }

    public AppRate setMessage(int _resId) {
        m_message = _resId;
        return this;
    }

    public AppRate setDialogStyle(int _style) {
        m_dialogStyle = _style;
        return this;
    }

    /**
     * Records the install date on first use and counts this launch.
     */
    public void monitor() {
        SharedPreferences.Editor editor = m_preferences.edit();
        if (!m_preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, m_preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * Shows the rate dialog when the launches and days are reached and "never" was not chosen.
     */
    public static boolean showRateDialogIfMeetsConditions(final Activity _activity) {
        final AppRate rate = with(_activity);
        final SharedPreferences prefs = rate.m_preferences;
        long installed = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        // This stub checks only the never flag, the launch count and the days since install, while
        // android-rate also checks a remind interval and can require a number of counted events
        // before the dialog is shown.
        boolean meets = !prefs.getBoolean(KEY_NEVER, false) && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= rate.m_launchTimes
                && System.currentTimeMillis() - installed >= rate.m_installDays * DateUtils.DAY_IN_MILLIS;
        if (meets) {
            Context context = rate.m_dialogStyle != 0 ? new ContextThemeWrapper(_activity, rate.m_dialogStyle) : _activity;
            // The three button texts are fixed English strings in this stub, while android-rate
            // takes them from its own localized string resources.
            new AlertDialog.Builder(context)
                    .setTitle(rate.m_title)
                    .setMessage(rate.m_message != 0 ? _activity.getString(rate.m_message) : null)
                    .setPositiveButton("Rate now", (d, w) -> {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        try {
                            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _activity.getPackageName())));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    })
                    .setNeutralButton("Later", (d, w) -> prefs.edit().putInt(KEY_LAUNCH_TIMES, 0).apply())
                    .setNegativeButton("No, thanks", (d, w) -> prefs.edit().putBoolean(KEY_NEVER, true).apply())
                    .show();
        }
        return meets;
    }
}
