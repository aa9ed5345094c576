/*
 * Robolectric tests that start SlitteActivity against a local SiteServer, which serves a temporary
 * copy of stubs/siteserver/example whose address is written to PREF_SERVER_URL. Setup clears the
 * handler maps of both Otto buses and nulls three manager singletons by reflection. Teardown
 * destroys every activity that start() created. Tests change the site by editing its JSON files
 * and downloading settings again, then poll with waitFor until the drawer, its header or a dialog
 * shows the expected state. The helpers read the drawer header, its rows and their key icons, and
 * perform taps on them.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.SlitteActivityStartTest.currentPage;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.drawerEntries;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.drawerOpen;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.loadedUrl;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.adapters.TappListAdapter;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.login.widget.ProfilePictureView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import siteserver.SiteServer;

/**
 * Login, the drawer header, admin mode, check-in and customer cards, from SlitteActivity against the site server stand-in
 * (users anna: groups 1 and 5, a customer card; ben: no groups, no card).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndAccountTest {

    /**
     * Each test gets a fresh folder for the site copy, so one test's edits to those files never
     * reach the next test.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private final Application m_app = RuntimeEnvironment.getApplication();
    /**
     * Holds every activity that start() created, for teardown in stopServer.
     */
    private final List<ActivityController<SlitteActivity>> m_controllers = new ArrayList<>();
    private SiteServer m_server;
    private File m_site;

    @Before
    public void startServer() throws Exception {
        // as in a new process: no earlier activity on the buses, no earlier session, accounts or location
        for (Bus bus : new Bus[]{EventBus.getInstance(), EventBus.getNotificationInstance()}) {
            // handlersByType is Otto's private map of registered subscribers. Clearing it drops
            // subscribers left over from earlier tests, so they no longer receive posted events.
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((java.util.Map<?, ?>) handlers.get(bus)).clear();
        }
        for (Class<?> singleton : new Class<?>[]{LoginManager.class, AccountManager.class, GPSManager.class}) {
            // A renamed or missing INSTANCE field makes getDeclaredField throw, which fails setup
            // for every test.
            Field instance = singleton.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Drops croutons still queued from an earlier test.
        Crouton.cancelAllCroutons();
        m_site = m_tmp.newFolder("site");
        Path example = new File("stubs/siteserver/example").toPath();
        try (Stream<Path> files = Files.walk(example)) {
            // Files.walk lists a directory before its contents, so each directory is copied, which
            // creates it empty, before its files. The root is skipped because the target folder
            // already exists.
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.equals(example)) Files.copy(p, m_site.toPath().resolve(example.relativize(p).toString()));
            }
        }
        m_server = new SiteServer(m_site);
        // The port that start returns is written into PREF_SERVER_URL.
        Preferences.setPreference(m_app, "PREF_SERVER_URL", "http://127.0.0.1:" + m_server.start(0));
    }

    @After
    public void stopServer() {
        // Runs pause, stop and destroy in lifecycle order. A test that destroys its activities
        // itself clears this list so they are not destroyed twice.
        for (ActivityController<SlitteActivity> c : m_controllers) c.pause().stop().destroy();
        Crouton.cancelAllCroutons();
        m_server.stop();
    }

    private SlitteActivity start() throws Exception {
        // setup drives the activity through create, start and resume. The wait ends once a page
        // URL has loaded.
        ActivityController<SlitteActivity> c = Robolectric.buildActivity(SlitteActivity.class).setup();
        m_controllers.add(c);
        waitFor(() -> loadedUrl() != null);
        return c.get();
    }

    /** Edits the site's data file and downloads the settings as the data service does. */
    private void site(String _file, String _from, String _to) throws Exception {
        File f = new File(m_site, _file);
        String data = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // Asserting that the text is present makes a mistyped edit fail here instead of leaving
        // the file unchanged.
        assertTrue(_from, data.contains(_from));
        Files.write(f.toPath(), data.replace(_from, _to).getBytes(StandardCharsets.UTF_8));
        // Downloads the edited settings from the server, and the download must report success.
        assertTrue(new SlitteDataConnector().getSettings());
    }

    private static ExpandableListView drawer(SlitteActivity _a) {
        return (ExpandableListView) _a.findViewById(R.id.left_drawer);
    }

    private static TappListAdapter adapter(SlitteActivity _a) {
        return (TappListAdapter) drawer(_a).getExpandableListAdapter();
    }

    private static View header(SlitteActivity _a, int _id) {
        ExpandableListView d = drawer(_a);
        // Position 0 of the HeaderViewListAdapter is the drawer header, which is searched for the
        // given id.
        return ((HeaderViewListAdapter) d.getAdapter()).getView(0, null, d).findViewById(_id);
    }

    /** The text of a header line, null while it or its container is hidden. */
    private static String headerText(SlitteActivity _a, int _id) {
        View v = header(_a, _id);
        String text = ((TextView) v).getText().toString();
        // Walks from the line up to, but not including, the drawer. Any ancestor that is not
        // VISIBLE makes the line count as hidden.
        for (; v != drawer(_a); v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return null;
        }
        return text;
    }

    /** Taps the drawer's login item as the user named in PREF_LOGIN_USER. */
    private void login(SlitteActivity _a, String _user, String _name) throws Exception {
        // Set before the tap. The poll ends once the header's name line is visible and shows
        // _name.
        Preferences.setPreference(m_app, "PREF_LOGIN_USER", _user);
        header(_a, R.id.llMenueHeaderLoginContainer).performClick();
        waitFor(() -> _name.equals(headerText(_a, R.id.tvMenuHeaderUserName)));
    }

    /** The key icon drawn in the drawer row of the tapp with that text, 0 for none. */
    private static int keyIcon(SlitteActivity _a, String _text) {
        TappListAdapter ad = adapter(_a);
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // Counts real children only. An animating group would report just its single animation
            // row.
            for (int c = 0; c < ad.getRealChildrenCount(g); c++) {
                if (_text.equals(ad.getChild(g, c).getText())) {
                    ImageView key = (ImageView) ad.getRealChildView(g, c, false, null, drawer(_a)).findViewById(R.id.ivTappKeyIcon);
                    // getCreatedFromResId gives the drawable's resource id, which tests compare
                    // with R.drawable.key and key_open.
                    return key.getVisibility() == View.VISIBLE ? shadowOf(key.getDrawable()).getCreatedFromResId() : 0;
                }
            }
        }
        // Returns -1 when no row has that text, which is distinct from 0 for a hidden icon.
        return -1;
    }

    /** Taps a drawer row: a group or a child (ExpandableListView's packed position). */
    private static void click(SlitteActivity _a, long _packed) {
        ExpandableListView d = drawer(_a);
        int flat = d.getFlatListPosition(_packed), group = ExpandableListView.getPackedPositionGroup(_packed);
        // The group's view is passed as the clicked view even for a child. performItemClick
        // dispatches by flat position.
        d.performItemClick(adapter(_a).getGroupView(group, d.isGroupExpanded(group), null, d), flat, d.getItemIdAtPosition(flat));
    }

    private static String current() {
        return BaseNavigationManager.getINSTANCE().getCurrentTapp().getName();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet or the latest one has been dismissed.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * Depth-first search for a TextView with exactly this text, used to find croutons and messages
     * anywhere in the window.
     */
    private static boolean shows(View _v, String _text) {
        if (_v instanceof TextView && _text.equals(((TextView) _v).getText().toString())) return true;
        for (int i = 0; _v instanceof ViewGroup && i < ((ViewGroup) _v).getChildCount(); i++) {
            if (shows(((ViewGroup) _v).getChildAt(i), _text)) return true;
        }
        return false;
    }

    private static void idle(long _ms) {
        // Moves the main looper's clock forward by _ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(_ms));
    }

    private void locate(double _latitude, boolean _permitted) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(_latitude);
        l.setLongitude(7.0);
        l.setTime(System.currentTimeMillis());
        // Sets the GPS last known location at _latitude and longitude 7.0, stamped with the
        // current time.
        shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        // The permission is granted only when asked for. Otherwise it is left as it was.
        if (_permitted) shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void loginItemSignsInAndTheHeaderShowsNamePictureAndBalance() throws Exception {
        new SlitteDataConnector().getSettings();
        SlitteActivity a = start();
        // While logged out, the login item shows, the user header is gone, Shop* has a closed key
        // and the admin group (group 0) is hidden.
        assertEquals("Anmelden", headerText(a, R.id.tvLeftMenuItemText));
        assertEquals(View.GONE, header(a, R.id.llMenuHeaderContainer).getVisibility());
        assertEquals(R.drawable.key, keyIcon(a, "Shop*"));
        assertFalse(adapter(a).getGroup(0).isVisible());

        login(a, "anna", "Anna Beispiel");
        LoginManager lm = LoginManager.getInstance();
        assertTrue(lm.isLoggedIn());
        assertTrue(lm.getFBAccessToken().startsWith("fb-"));
        List<Integer> groups = new ArrayList<>();
        for (UACGroup g : lm.getTobitSession().getUACGroups()) groups.add(g.getGroupID());
        // The session's UAC group ids, in order.
        assertEquals(Arrays.asList(1, 5), groups);
        assertNull(headerText(a, R.id.tvLeftMenuItemText));
        ProfilePictureView picture = (ProfilePictureView) header(a, R.id.ivMenuHeaderUserImage);
        assertEquals(View.VISIBLE, header(a, R.id.llMenuHeaderContainer).getVisibility());
        assertNull(picture.getProfileId()); // no Facebook id: its default picture
        // The balance arrives after the login, so it is polled for.
        waitFor(() -> "Guthaben: 12,50 \u20ac".equals(headerText(a, R.id.tvMenuHeaderUserAccount)));
        waitFor(() -> keyIcon(a, "Shop*") == R.drawable.key_open && adapter(a).getGroup(0).isVisible());

        // Logout must undo each change: the login item returns, the header goes, the key closes
        // and the admin group hides.
        lm.logout(true);
        waitFor(() -> "Anmelden".equals(headerText(a, R.id.tvLeftMenuItemText)));
        assertEquals(View.GONE, header(a, R.id.llMenuHeaderContainer).getVisibility());
        assertEquals(R.drawable.key, keyIcon(a, "Shop*"));
        waitFor(() -> !adapter(a).getGroup(0).isVisible());
    }

    @Test
    public void startRestoresTheSessionRenewsItInTheForegroundAndFollowsTheFacebookConnectSetting() throws Exception {
        Preferences.setPreference(m_app, "PREF_LOGIN_USER", "ben");
        // Setting 2 leads to a login at start without any tap, as the wait below shows.
        site("settings.json", "\"facebookConnect\": 1", "\"facebookConnect\": 2");
        SlitteActivity a = start();
        waitFor(() -> "Ben Muster".equals(headerText(a, R.id.tvMenuHeaderUserName))); // forced login
        String token = LoginManager.getInstance().getTobitSession().getWebToken();

        // back from the background: a new web token
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(a.getPackageName(), 1, null);
        // The shadow process list reports the app in the background, so stopping the activity sets
        // the reload-on-foreground flag that the next line waits for.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        ActivityController<SlitteActivity> c = m_controllers.get(0);
        c.pause().stop();
        waitFor(SlitteApp::isReloadOnForground);
        // Back in the foreground, the session must get a new web token and stay logged in.
        c.restart().resume();
        waitFor(() -> !token.equals(LoginManager.getInstance().getTobitSession().getWebToken()));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // Destroyed here, and the list cleared, so that stopServer does not destroy them again.
        c.pause().stop().destroy();
        m_controllers.clear();

        site("settings.json", "\"facebookConnect\": 2", "\"facebookConnect\": 1");
        Preferences.setPreference(m_app, "PREF_LOGIN_USER", "anna"); // not asked: the stored session comes back
        SlitteActivity b = start();
        // Under setting 1 the stored session returns, so the header still shows the user from
        // before.
        assertEquals("Ben Muster", headerText(b, R.id.tvMenuHeaderUserName));
        assertNull(headerText(b, R.id.tvLeftMenuItemText));

        // Setting 0 leaves nobody logged in and hides both the user header and the login item.
        site("settings.json", "\"facebookConnect\": 1", "\"facebookConnect\": 0");
        SlitteActivity z = start();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals(View.GONE, header(z, R.id.llMenuHeaderContainer).getVisibility());
        assertEquals(View.GONE, header(z, R.id.llMenueHeaderLoginContainer).getVisibility());
    }

    @Test
    public void loginOnlyAndGroupTappsAppearForTheirUsers() throws Exception {
        // All data is downloaded before the activity starts.
        assertTrue(new SlitteDataConnector().getSlitteData(Globals.eDataTypes.All));
        SlitteActivity a = start();
        // Only the public tapps show while nobody is logged in.
        List<String> public_ = Arrays.asList("News", "Aktuelles", "Bilder", "Termine");
        assertEquals(public_, drawerEntries(a));

        login(a, "ben", "Ben Muster");
        // A user without groups gains the login-only tapp with an open key, but the admin group
        // stays hidden.
        waitFor(() -> drawerEntries(a).equals(Arrays.asList("News", "Aktuelles", "Bilder", "Termine", "Mitglieder*")));
        assertFalse(adapter(a).getGroup(0).isVisible());
        assertEquals(R.drawable.key_open, keyIcon(a, "Mitglieder*"));

        LoginManager.getInstance().logout(true);
        waitFor(() -> drawerEntries(a).equals(public_));
        login(a, "anna", "Anna Beispiel");
        // A user in groups 1 and 5 also gets the group tapp Team, and the admin group shows with
        // its first child.
        waitFor(() -> drawerEntries(a).equals(Arrays.asList("News", "Aktuelles", "Bilder", "Termine", "Mitglieder*", "Team")));
        assertTrue(adapter(a).getGroup(0).isVisible());
        assertEquals("Verwaltung", adapter(a).getChild(0, 0).getText());
    }

    @Test
    public void administrationGroupSwitchesAdminModeWhichSurvivesRecreationAndAPickClosesTheDrawer() throws Exception {
        new SlitteDataConnector().getSettings();
        SlitteActivity a = start();
        login(a, "anna", "Anna Beispiel");
        waitFor(() -> adapter(a).getGroup(0).isVisible() && "News".equals(current()));

        // the page marks its tapp: the one shown, though the admin tapp leads the navigation
        Tab news = BaseNavigationManager.getINSTANCE().getCurrentTapp();
        // markTapp sets and clears isNotURLRoot on the tapp being shown.
        a.markTapp(true);
        assertTrue(news.isNotURLRoot());
        a.markTapp(false);
        assertFalse(news.isNotURLRoot());
        // and a push that ignores the tapp shown is not shown
        for (String ignored : new String[]{"News", "Aktuelles"}) {
            // Two push broadcasts, each naming one tapp in ignoretapps.
            m_app.sendBroadcast(new Intent("com.Renrivo.android.slitte.broadcast_input_intent").putExtra("message", "Push " + ignored)
                    .putExtra("type", "2").putExtra("ignoretapps", ignored).putExtra("requestcode", Globals.eRequestCodes.PushMessage.ordinal()));
        }
        // Waiting for the second push first gives the first push the same time to appear before
        // its absence is checked.
        waitFor(() -> shows(a.getWindow().getDecorView(), "Push Aktuelles"));
        assertFalse(shows(a.getWindow().getDecorView(), "Push News"));

        // Tapping group 0 switches to admin mode, expands the group and marks the first UAC group
        // active.
        click(a, ExpandableListView.getPackedPositionForGroup(0));
        assertEquals(Globals.eUserModes.Admin, a.getUserMode());
        assertTrue(drawer(a).isGroupExpanded(0));
        assertTrue(((UACGroup) SlitteApp.getUACGroups().get(0)).isActive());
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        // Picking the group's first child opens that tapp and closes the drawer.
        click(a, ExpandableListView.getPackedPositionForChild(0, 0));
        waitFor(() -> "Verwaltung".equals(current()));
        waitFor(() -> !drawerOpen(a));

        ActivityController<SlitteActivity> c = m_controllers.get(0);
        // recreate keeps the same controller, so teardown still reaches it. Admin mode, the
        // selected child and the expanded group must all survive.
        c.recreate();
        SlitteActivity b = c.get();
        assertEquals(Globals.eUserModes.Admin, b.getUserMode());
        waitFor(() -> adapter(b).getGroup(0).getChildren().get(0).isSelected());
        assertTrue(drawer(b).isGroupExpanded(0));

        ((DrawerLayout) b.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        // Tapping the group again returns to user mode, deactivates the group and shows the first
        // public tapp.
        click(b, ExpandableListView.getPackedPositionForGroup(0));
        assertEquals(Globals.eUserModes.User, b.getUserMode());
        assertFalse(((UACGroup) SlitteApp.getUACGroups().get(0)).isActive());
        waitFor(() -> "News".equals(current()));
        // After a second the drawer is still open: leaving admin mode does not close it.
        idle(1000);
        assertTrue(drawerOpen(b));
    }

    /**
     * PlayServicesThere from MainScreenServicesTest is used as a shadow, and instrumentedPackages
     * lets Robolectric apply it to com.google.android.gms.common classes.
     */
    @Test
    @Config(shadows = MainScreenServicesTest.PlayServicesThere.class, instrumentedPackages = "com.google.android.gms.common")
    public void dailyCheckInAsksForLocationThenChecksInWithTheCustomerCard() throws Exception {
        new SlitteDataConnector().getSettings();
        locate(52.0005, false); // 56 m from the site
        SlitteActivity a = start();
        login(a, "anna", "Anna Beispiel");
        // Without the permission, the check-in location dialog appears after login.
        waitFor(() -> a.getString(R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN).equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming must request fine location. The test grants it and delivers the result
        // itself.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the location in range, the check-in notice from the settings is shown.
        waitFor(() -> SlitteApp.getSettings().getCheckInNotice().equals(dialogMessage()));
        waitFor(() -> "Guthaben: 12,50 \u20ac".equals(headerText(a, R.id.tvMenuHeaderUserAccount)));

        // The stored amount is raised before confirming, so the new balance afterwards shows that
        // the account was fetched again.
        site("users.json", "\"amountAvailable\": 12.5", "\"amountAvailable\": 20");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "CheckIn"
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(R.string.checkin_succeed)));
        waitFor(() -> "Check-in Nr. 1 f\u00fcr Anna Beispiel".equals(dialogMessage()));
        waitFor(() -> "Guthaben: 20,00 \u20ac".equals(headerText(a, R.id.tvMenuHeaderUserAccount)));
        // The server records the check-in in this file.
        assertTrue(new File(m_site, "checkins.json").isFile());
    }

    @Test
    @Config(shadows = MainScreenServicesTest.PlayServicesThere.class, instrumentedPackages = "com.google.android.gms.common")
    public void noCheckInDialogOutOfDistanceNorAfterNeverAgain() throws Exception {
        new SlitteDataConnector().getSettings();
        locate(52.01, true); // 1.1 km from the site, 200 m allowed
        SlitteActivity a = start();
        login(a, "anna", "Anna Beispiel");
        // With the permission granted and the site out of range, no dialog appears at all.
        idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Without the permission, a new settings update brings the permission dialog even at this
        // distance.
        shadowOf(m_app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getInstance().post(new OnUpdateCompleteEvent(Globals.eDataTypes.Settings, true));
        waitFor(() -> a.getString(R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN).equals(dialogMessage()));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        asked.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "never again"
        EventBus.getInstance().post(new OnUpdateCompleteEvent(Globals.eDataTypes.Settings, true));
        idle(1000);
        // The latest dialog is still the one already answered, and it is closed, so no new dialog
        // was created.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(dialogMessage());
    }

    @Test
    public void customerCardIntentNamesItsPersonOrSaysNoAccount() throws Exception {
        SlitteActivity a = start();
        // the page asked for cards (its NFC calls)
        currentPage().getWebView().setNFCEnabled(true);
        currentPage().getWebView().setNFCPersonIDCallbackOn(true);
        currentPage().getWebView().setNFCRfidCallbackOn(true);
        // Collects the OnProCardEvents posted to the main bus.
        List<OnProCardEvent> page = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onProCard(OnProCardEvent _event) {
                page.add(_event);
            }
        };
        EventBus.getInstance().register(listener);

        ActivityController<SlitteActivity> c = m_controllers.get(0);
        // a card held to the device: the system hands the tag to the top activity (pause, new intent, resume)
        c.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3})).resume();
        waitFor(() -> shows(a.getWindow().getDecorView(), "Karte von 123-456 erkannt."));
        // Two events per card: first the RFID, then the account found for it.
        waitFor(() -> page.size() == 2);
        assertEquals("04A1B2C3", page.get(0).getRfid());
        assertEquals("123-456", page.get(1).getAccount().getPersonId());

        // A card whose id the site does not know brings a no-account message, an RFID event and an
        // event without an account.
        c.pause().newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{1, 2})).resume();
        waitFor(() -> shows(a.getWindow().getDecorView(), a.getString(R.string.no_account_with_this_card_found)));
        waitFor(() -> page.size() == 4);
        assertEquals("0102", page.get(2).getRfid());
        assertNull(page.get(3).getAccount());
        // Unregistered before the direct lookups below.
        EventBus.getInstance().unregister(listener);
        // A delta of 0 means the loaded amount must match exactly.
        assertEquals(12.5, AccountManager.getInstance().loadAccountForPersonId("123-456").getAmountAvailable(), 0);
        assertNull(AccountManager.getInstance().loadAccountForPersonId("999"));
    }
}
