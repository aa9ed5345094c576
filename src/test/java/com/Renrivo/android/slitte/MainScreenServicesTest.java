/*
 * Drives the main activity under Robolectric through its services: push registration and messages,
 * tapp selection from links, notifications, beacon intents and pinned shortcuts, reopening from
 * the launcher, the audio stream button with its wifi and lifecycle rules, the settings screen,
 * back-press exit, web-token renewal with the rate dialog, HockeyApp checks, product-device
 * screenshots, beacon monitoring and the Google API client. Every activity is built through start,
 * which records its controller for tearDown and waits until a page has loaded. setUp clears bus
 * handlers, navigation fragments, croutons and static SlitteApp flags left by earlier tests, then
 * registers this instance on the bus so m_stops and m_btCallbacks count events posted during the
 * test. Service starts and stops are read back from the shadow application's recorded queues
 * rather than run by the framework.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.SlitteActivityStartTest.drawerOpen;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.loadedUrl;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.net.*;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.tobit.models.TobitSession;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.UpdateManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;

/**
 * The main screen's own services, each started the way the app or the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenServicesTest {
    /**
     * Actions compared with the action of queued AudioStreamService intents in nextService.
     */
    private static final String STOP = AudioStreamService.ACTION_STOP_STREAM, START = AudioStreamService.ACTION_START_STREAM;
    private final Application m_app = RuntimeEnvironment.getApplication();
    /**
     * Every activity controller a test starts; tearDown closes those a test has not already
     * removed and closed itself.
     */
    private final List<ActivityController<?>> m_controllers = new ArrayList<>();
    /**
     * Class names drained from the shadow's stopped-service queue; kept because
     * getNextStoppedService consumes each entry, so a later call to stopped still sees stops
     * drained earlier.
     */
    private final List<String> m_stopped = new ArrayList<>();
    /**
     * Counts of bus events received while this instance is registered; JUnit builds a new instance
     * per test, so each test starts at zero.
     */
    private int m_stops, m_btCallbacks;

    /**
     * Counted so tests can assert that closing or exiting posts exactly one stop-data-transfer
     * event.
     */
    @Subscribe public void onStopDataTransfer(OnStopDataTransferEvent _event) { m_stops++; }

    /**
     * Counted so the beacon test can assert one callback for its request code.
     */
    @Subscribe public void onBluetoothEnabled(OnBluetoothEnabledCallback _event) { m_btCallbacks++; }

    @Before
    public void setUp() {
        // bus registrations, pages and croutons of activities of earlier tests (some never destroyed)
        for (Object bus : new Object[]{EventBus.getInstance(), EventBus.getNotificationInstance()})
            ((Map<?, ?>) getField(bus, "handlersByType")).clear();
        BaseNavigationManager.getINSTANCE().clearAllFragments();
        Crouton.cancelAllCroutons();
        // Static flags outlive a test in the same JVM, so a stream, rate dialog or pending reload
        // from an earlier test would change this start.
        SlitteApp.setIsPlayStream(false);
        SlitteApp.setShowRateDialog(false);
        SlitteApp.setReloadOnForground(false);
        // Registered only after the clearing above, which would otherwise remove this subscriber
        // as well.
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered first, so events posted while the remaining activities are destroyed are
        // not counted; no test reads the counters after this point.
        EventBus.getInstance().unregister(this);
        // Closing takes each activity through pause, stop and destroy.
        for (ActivityController<?> c : m_controllers) c.close();
    }

    private ActivityController<SlitteActivity> start(Intent _intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, then waitFor polls until a
        // URL has loaded, so every test begins with its first tapp shown.
        ActivityController<SlitteActivity> c = Robolectric.buildActivity(SlitteActivity.class, _intent).setup();
        m_controllers.add(c);
        waitFor(() -> loadedUrl() != null);
        return c;
    }

    private ActivityController<SlitteActivity> start() throws Exception {
        return start(new Intent(m_app, SlitteActivity.class));
    }

    /**
     * Name of the tapp the navigation manager currently shows.
     */
    private static String current() {
        return BaseNavigationManager.getINSTANCE().getCurrentTapp().getName();
    }

    private void pref(String _key, boolean _value) {
        Preferences.setPreference(m_app, _key, _value);
    }

    /**
     * Runs the main looper's tasks due within the given time while advancing its clock, e.g.
     * idle(600) runs callbacks posted with delays of up to 600 ms.
     */
    private static void idle(long _ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_ms));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals _text exactly; isShown
     * also requires every ancestor to be visible, so a hidden message does not count.
     */
    private static boolean shows(View _view, String _text) {
        if (_view instanceof TextView && _text.equals(((TextView) _view).getText().toString()) && _view.isShown()) return true;
        for (int i = 0; _view instanceof ViewGroup && i < ((ViewGroup) _view).getChildCount(); i++)
            if (shows(((ViewGroup) _view).getChildAt(i), _text)) return true;
        return false;
    }

    /**
     * Builds the broadcast the app's push receiver handles: the request code is the PushMessage
     * ordinal, and ignoretapps lists tapp names separated by semicolons.
     */
    private Intent push(String _type, String _message, String _ignore) {
        return new Intent("com.Renrivo.android.slitte.broadcast_input_intent").setPackage(m_app.getPackageName())
                .putExtra("requestcode", Globals.eRequestCodes.PushMessage.ordinal())
                .putExtra("message", _message).putExtra("type", _type).putExtra("ignoretapps", _ignore);
    }

    /**
     * Counts every recorded service start whose data-type extra equals _type's ordinal; the -1
     * default keeps intents without the extra from matching ordinal 0, and getAllStartedServices
     * does not consume, so repeated counts are stable.
     */
    private int dataRequests(Globals.eDataTypes _type) {
        int n = 0;
        for (Intent i : shadowOf(m_app).getAllStartedServices())
            if (i.getIntExtra(SlitteDataService.SLITTE_DATA_TYPE, -1) == _type.ordinal()) n++;
        return n;
    }

    @Test
    public void pushRegistersOnceAndAMessageShowsUnlessTheShownTappIsIgnoredAndTickerTypesLoadTheTicker() throws Exception {
        start();
        // The first start asks the data service for push registration and stores the sender id
        // read below.
        waitFor(() -> dataRequests(Globals.eDataTypes.PushRegistration) == 1);
        assertEquals("YOUR_GCM_SENDER_ID", Preferences.getPreference(m_app, "PREF_C2DM_SENDER_ID", null));
        // the data service's report of the finished registration
        EventBus.getInstance().post(new OnUpdateCompleteEvent(Globals.eDataTypes.PushRegistration, true));
        assertEquals(C2DMBaseReceiver.eC2DMRegStati.DONE, StaticMethods.getC2DMStatusFromPrefs(m_app, null));
        // Removed from the list before closing so tearDown does not close it a second time.
        m_controllers.remove(0).close();

        // an admin in user mode: the admin tapp is navigable but not listed in the menu
        LoginManager.getInstance().setTobitSession(new Gson().fromJson("{'webToken':'t','uacGroups':[{'groupID':1}]}", TobitSession.class));
        View screen = start().get().getWindow().getDecorView();
        assertEquals("News", current());
        // Still one request across both starts: with the status DONE the second start does not
        // register again.
        assertEquals(1, dataRequests(Globals.eDataTypes.PushRegistration));

        // A type 1 message whose ignore list contains news while News is shown: the ticker still
        // loads once, but after 2 s of looper time the text is not on screen.
        m_app.sendBroadcast(push("1", "ignored", "Foo;news"));
        waitFor(() -> dataRequests(Globals.eDataTypes.Ticker) == 1);
        idle(2000);
        assertFalse(shows(screen, "ignored"));

        // A type 2 message whose ignore list leaves the shown tapp out is displayed, and the
        // ticker count stays at 1, so this push loaded no ticker.
        m_app.sendBroadcast(push("2", "Neue Nachricht", "Aktuelles;4"));
        waitFor(() -> shows(screen, "Neue Nachricht"));
        assertEquals(1, dataRequests(Globals.eDataTypes.Ticker));
    }

    private static Intent deepLink(String _query) {
        // Builds a selectTapp link delivered under the app's protocol action; the query picks the
        // tapp by InternalName, ShowName, TappID or Position as used below.
        return new Intent(SlitteActivity.INTENT_ACTION_CHAYNS_PROTOCOL, Uri.parse("renrivo://selectTapp?" + _query));
    }

    private static Intent notification(String _type, String _tappName) {
        // The extra type chooses the handling; without a tapp name the intent carries only id 7.
        Intent i = new Intent("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION").putExtra("type", _type);
        return _tappName == null ? i.putExtra("id", 7) : i.putExtra("tappname", _tappName);
    }

    /** Delivers an intent to the running activity the way the system does (onNewIntent between pause and resume). */
    private static void select(ActivityController<SlitteActivity> _c, Intent _intent, String _tapp) throws Exception {
        // _tapp must not be null; waitFor polls until the shown tapp's name matches, so each
        // selection has finished before the next intent arrives.
        _c.pause().newIntent(_intent).resume();
        waitFor(() -> _tapp.equals(current()));
    }

    @Test
    public void startingIntentsAndTheShortcutSelectTheirTapp() throws Exception {
        // the start's own selection and the link's take effect in the order they were asked for
        ActivityController<SlitteActivity> c = start(deepLink("InternalName=Shop&query=a%3D1"));
        // The encoded query a%3D1 reaches the shop page decoded as a=1 on its URL.
        waitFor(() -> "Shop".equals(current()) && loadedUrl().endsWith("/shop?a=1"));

        select(c, deepLink("ShowName=Bilder"), "Albums");
        select(c, deepLink("TappID=5"), "Info");
        // An rss- type followed by a tapp name selects that tapp when the notification carries
        // only an id.
        select(c, notification("rss-Shop", null), "Shop");
        select(c, notification("ShowTapp", "Info"), "Info");
        // A numeric tapp name selects News here, the tapp the start itself shows.
        select(c, notification("ShowTapp", "1"), "News");
        select(c, new Intent("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")
                .putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 1).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "Shop"), "Shop");
        select(c, deepLink("Position=1"), "Aktuelles");
        // menuItem waits until the toolbar menu contains the shortcut item, so the action below
        // cannot find it missing.
        menuItem(c.get(), R.id.menu_item_create_shortcut);
        ((Toolbar) c.get().findViewById(R.id.tbMain)).getMenu().performIdentifierAction(R.id.menu_item_create_shortcut, 0);
        // The one shortcut pinned by that action, labelled with the tapp shown at the time.
        ShortcutInfo shortcut = m_app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Aktuelles", shortcut.getShortLabel().toString());
        select(c, deepLink("InternalName=Info"), "Info");
        // The pinned shortcut's intent, delivered like any other, reselects Aktuelles after Info.
        select(c, shortcut.getIntent(), "Aktuelles");

        // A non-numeric TappID leaves the selection as it was; idling a second gives any delayed
        // handling time to run before the check.
        c.pause().newIntent(deepLink("TappID=x")).resume();
        idle(1000);
        assertEquals("Aktuelles", current());
    }

    @Test
    public void launcherStartReopensTheLastTappShownOrElseTheFirst() throws Exception {
        // The launcher intent names no tapp, so a first start shows the first tapp, News.
        Intent launcher = m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName());
        ActivityController<SlitteActivity> c = start(launcher);
        idle(1000);
        assertEquals("News", current());
        select(c, deepLink("TappID=5"), "Info");
        // Removed before closing so tearDown does not close it again.
        m_controllers.remove(c);
        c.close();

        // A copy, so each activity gets its own intent object.
        start(new Intent(launcher));
        waitFor(() -> "Info".equals(current()));
        // Idling after the wait checks that Info stays shown instead of being replaced later by
        // the first tapp.
        idle(1000);
        assertEquals("Info", current());
        m_controllers.remove(0).close();

        Preferences.setPreference(m_app, "PREF_LAST_SELECTED_TAPP", 999); // a tapp the site no longer has
        start(new Intent(launcher));
        idle(1000);
        assertEquals("News", current());
    }

    /**
     * The toolbar menu is filled after setup, so findItem may return null at first; the wait
     * covers that.
     */
    private static MenuItem menuItem(Activity _activity, int _id) throws Exception {
        Menu menu = ((Toolbar) _activity.findViewById(R.id.tbMain)).getMenu();
        waitFor(() -> menu.findItem(_id) != null);
        return menu.findItem(_id);
    }

    /**
     * Consumes the started-service queue up to and including the first match; intents passed over
     * are lost, so a second call only sees later starts, and null means the queue ran out.
     */
    private Intent nextService(Class<?> _service, String _action) {
        for (Intent i; (i = shadowOf(m_app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(_service.getName()) && _action.equals(i.getAction())) return i;
        return null;
    }

    private boolean stopped(Class<?> _service) {
        // Drains all newly stopped services into m_stopped before checking, since each entry can
        // be read only once.
        for (Intent i; (i = shadowOf(m_app).getNextStoppedService()) != null; ) m_stopped.add(i.getComponent().getClassName());
        return m_stopped.contains(_service.getName());
    }

    private static int icon(View _button) {
        // Resource id the play button's drawable was created from, compared with drawable ids to
        // read the button's state.
        return shadowOf(((ImageView) _button.findViewById(R.id.ivPlayButton)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Points the settings at a stream under the server URL and gives the shadow media player a
     * source of 60000 ms duration with a 100 ms preparation delay.
     */
    private static String setStream() {
        String url = SlitteApp.getServerUrl() + "/stream";
        SlitteApp.setSettings(new Gson().fromJson("{'streamURL':'" + url + "'}", Settings.class));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        return url;
    }

    @Test
    public void playButtonStartsAndStopsTheStream() throws Exception {
        String url = setStream();
        MenuItem play = menuItem(start().get(), R.id.menu_slitte_play_audio);
        assertTrue(play.isVisible());
        View button = play.getActionView();
        assertEquals(R.drawable.ic_action_play_stream, icon(button));

        button.performClick();
        // A click shows the wait cursor and queues a start; Robolectric does not run started
        // services, so the test builds the service from that intent itself.
        assertEquals(View.VISIBLE, button.findViewById(R.id.pgWaitCursor).getVisibility());
        Intent startStream = nextService(AudioStreamService.class, START);
        assertEquals(url, startStream.getStringExtra("INTENT_EXTRA_STREAM_URL"));
        // Flags 0, start id 1.
        ServiceController<AudioStreamService> service = Robolectric.buildService(AudioStreamService.class, startStream).create().startCommand(0, 1);
        waitFor(() -> icon(button) == R.drawable.ic_action_stop_stream);
        assertTrue(SlitteApp.isPlayStream());
        assertEquals(View.GONE, button.findViewById(R.id.pgWaitCursor).getVisibility());

        button.performClick();
        // The queued stop intent goes to the same service instance with start id 2.
        service.get().onStartCommand(nextService(AudioStreamService.class, STOP), 0, 2);
        waitFor(() -> icon(button) == R.drawable.ic_action_play_stream);
        assertFalse(SlitteApp.isPlayStream());
    }

    /**
     * Sets the shadow wifi network to connected or disconnected, then broadcasts
     * CONNECTIVITY_ACTION so registered receivers read the new state.
     */
    private void setWifi(boolean _on) {
        shadowOf(m_app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                _on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, _on));
        m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void wifiOnlyStreamFollowsTheConnection() throws Exception {
        setStream();
        pref("PREF_AUDIO_ONLY_ON_WIFI", true);
        setWifi(false);
        MenuItem play = menuItem(start().get(), R.id.menu_slitte_play_audio);
        // With wifi off and the wifi-only preference set, the play item is hidden from the start.
        assertFalse(play.isVisible());

        setWifi(true);
        waitFor(play::isVisible);
        // Marked as playing so that losing wifi must also stop the stream, not only hide the item.
        SlitteApp.setIsPlayStream(true);
        setWifi(false);
        waitFor(() -> !play.isVisible());
        assertNotNull(nextService(AudioStreamService.class, STOP));
    }

    private void toBackground(ActivityController<SlitteActivity> _c) throws Exception {
        // A cached-importance process makes the app treat itself as in the background once it
        // stops; the wait holds until it sets its reload-on-foreground flag.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(m_app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(m_app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        _c.pause().stop();
        waitFor(SlitteApp::isReloadOnForground);
    }

    @Test
    public void lifecycleStreamPlaysOnStartStopsInTheBackgroundUnlessAllowedAndDestroyClosesDown() throws Exception {
        String url = setStream();
        pref("PREF_AUDIO_PLAY_ON_START", true);
        pref("PREF_AUDIO_PLAY_IN_BACKGROUND", true);
        ActivityController<SlitteActivity> c = start();
        // Play-on-start queues a stream start with the stream URL.
        assertEquals(url, nextService(AudioStreamService.class, START).getStringExtra("INTENT_EXTRA_STREAM_URL"));

        toBackground(c);
        waitFor(() -> stopped(AppStartAudioService.class));
        // Background play is allowed, so going to the background stops the start-up audio service
        // but not the stream.
        assertNull(nextService(AudioStreamService.class, STOP));
        // Id of the tapp shown, stored when the app went to the background.
        assertEquals(1, Preferences.getPreference(m_app, "PREF_LAST_SELECTED_TAPP", 0));

        c.restart().start().resume();
        // Cleared so only a stop recorded after the return satisfies the next wait.
        m_stopped.clear();
        pref("PREF_AUDIO_PLAY_IN_BACKGROUND", false);
        toBackground(c);
        waitFor(() -> stopped(AppStartAudioService.class));
        assertNotNull(nextService(AudioStreamService.class, STOP));

        m_controllers.remove(c);
        c.close();
        // Destroying posts exactly one stop-data-transfer event and leaves DBTabsManager's
        // database field null.
        assertEquals(1, m_stops);
        assertNull(getField(DBTabsManager.getInstance(), "database"));
    }

    @Test
    public void settingsFooterOpensThePreferencesTheAppReads() throws Exception {
        SlitteActivity activity = start().get();
        ListAdapter drawer = ((ExpandableListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // The settings footer is the drawer's last entry; clicking its view starts the preference
        // activity, which the test then builds by hand from the recorded intent.
        drawer.getView(drawer.getCount() - 1, null, null).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        ActivityController<SlittePreferenceActivity> c = Robolectric.buildActivity(SlittePreferenceActivity.class, settings).setup();
        m_controllers.add(c);
        idle(100);

        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(R.id.flActContainer);
        // One tap flips each stored value; the asserts read them back through Preferences and
        // expect a data service start carrying a setting extra.
        for (String key : new String[]{"PREF_AUDIO_ONLY_ON_WIFI", "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND"})
            f.findPreference(key).performClick(f.getPreferenceScreen()); // a tap on its row
        assertTrue(Preferences.getPreference(m_app, "PREF_AUDIO_ONLY_ON_WIFI", false));
        assertFalse(Preferences.getPreference(m_app, "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", true));
        assertTrue(shadowOf(m_app).getAllStartedServices().stream().anyMatch(_i -> _i.hasExtra(SlitteDataService.SLITTE_SETTING)));
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithin500ms() throws Exception {
        SlitteActivity activity = start().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(Gravity.LEFT, false);
        // With the drawer open, back only closes it and shows no exit toast.
        activity.onBackPressed();
        waitFor(() -> !drawerOpen(activity));
        assertNull(ShadowToast.getLatestToast());

        // With the drawer closed the first back only shows the exit toast.
        activity.onBackPressed();
        assertEquals(m_app.getString(R.string.exit_toast_text), ShadowToast.getTextOfLatestToast());
        // After 600 ms the earlier press has expired, so this press counts as a first one again
        // and nothing stops.
        idle(600);
        activity.onBackPressed();
        assertEquals(0, m_stops);
        // This press comes 400 ms after the previous one, inside 500 ms, so the app exits: one
        // stop event, the kill flag stored and the app marked as from the background.
        idle(400);
        activity.onBackPressed();
        assertEquals(1, m_stops);
        assertTrue(Preferences.getPreference(m_app, "PREF_KILLED_APP_TEST", false));
        assertTrue(SlitteApp.isAppFromBackground());
    }

    @Test
    public void comingBackRenewsTheWebTokenAndTheThirdLaunchShowsTheRateDialog() throws Exception {
        // A local HTTP server on a free port answers /login with a renewed token; its URL becomes
        // the server URL the app reads.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", _ex -> {
            _ex.sendResponseHeaders(200, 0);
            _ex.getResponseBody().write("{'webToken':'renewed'}".getBytes());
            _ex.close();
        });
        server.start();
        try {
            Preferences.setPreference(m_app, "PREF_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort());
            Preferences.setPreference(m_app, "PREF_LOGIN_USER", "anna");
            LoginManager.getInstance().setTobitSession(new Gson().fromJson("{'webToken':'old'}", TobitSession.class));
            // Records an installer package for the app before it starts.
            m_app.getPackageManager().setInstallerPackageName(m_app.getPackageName(), "com.android.vending");
            ActivityController<SlitteActivity> c = start();
            // Each pass checks no dialog is showing yet, then sends the app to the background and
            // back; after the third return the rate dialog is showing.
            for (int launch = 1; launch <= 3; launch++) {
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
                toBackground(c);
                c.restart().start().resume();
            }
            AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rate.isShowing());
            assertEquals(m_app.getString(R.string.STR_RATE_DIALOG_TITLE, m_app.getString(R.string.location_name)), shadowOf(rate).getTitle());
            // The dialog's context wraps the themed context twice, so the style is read from the
            // inner wrapper.
            assertEquals(R.style.RateDialogStyle, ((ContextThemeWrapper) ((ContextThemeWrapper) rate.getContext()).getBaseContext()).getThemeResId());
            // The renewal runs off the main thread, so the token is polled rather than read at
            // once.
            waitFor(() -> "renewed".equals(LoginManager.getInstance().getTobitSession().getWebToken()));
        } finally {
            // Stopped with no delay, also when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void hockeyAppChecksUpdatesAndOffersSavedCrashesAtTheSettingsServer() throws Exception {
        // Loads HockeyApp's constants from the app so saveException can store a crash for the
        // start to offer.
        Constants.loadFromContext(m_app);
        ExceptionHandler.saveException(new IllegalStateException("crash"), null);
        start();
        String url = m_app.getString(R.string.hockeyapp_server_url);
        assertEquals("127.0.0.1", Uri.parse(url).getHost());
        // Private static fields read by reflection show that the update task and the crash manager
        // both use the app's configured server URL, which points at a local host.
        assertEquals(url, getField(getStaticField(UpdateManager.class, "updateTask"), "urlString"));
        assertEquals(url, getStaticField(CrashManager.class, "urlString"));
        AlertDialog crash = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(crash.isShowing());
        assertEquals(m_app.getString(net.hockeyapp.android.R.string.hockeyapp_crash_dialog_message), shadowOf(crash).getMessage());
    }

    @Test
    public void productDeviceTakesScreenshotsAfter30sAndOpensSettings() throws Exception {
        pref("PREF_PRODUCT_DEVICE", true);
        SlitteActivity activity = start().get();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // 40 s of looper time covers the 30 s delay; two screenshots named after the location,
        // ending in -1.png and -2.png, are handed to the media scanner.
        idle(40000);
        String name = StaticMethods.removeInvalidCharsForScreenshots(m_app.getString(R.string.location_name));
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) assertTrue(path, path.matches(".*/" + name + "-[12]\\.png"));
        // After the screenshots the drawer is open and the settings activity has been started.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        assertEquals(SlittePreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int beacons() {
        return BeaconHandler.getInstance().getMonitoredBeacons();
    }

    private static void result(Activity _activity, int _request) {
        // Starts a Bluetooth enable request with the given request code, then has the shadow
        // deliver RESULT_OK for it as the system would.
        Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        _activity.startActivityForResult(enable, _request);
        shadowOf(_activity).receiveResult(enable, Activity.RESULT_OK, null);
    }

    @Test
    public void storedBeaconsAreMonitoredAfterStartAndBluetoothOnAndRestartedOnStop() throws Exception {
        // No beacons are stored before the first start.
        assertFalse(DBBeaconManager.getInstance().hasBeacons());
        SQLiteDatabase db = m_app.openOrCreateDatabase("slitte.db", 0, null);
        // Rows are written straight into the app's database, values in table column order.
        db.execSQL("INSERT INTO beacons VALUES ('b1', 1, 1)");
        ActivityController<SlitteActivity> c = start();
        waitFor(() -> beacons() == 1);

        db.execSQL("INSERT INTO beacons VALUES ('b2', 1, 2)");
        c.pause().stop();
        // Stopping reloads monitoring, so the row added after start is already counted.
        assertEquals(2, beacons());
        c.restart().start().resume();

        db.execSQL("INSERT INTO beacons VALUES ('b3', 1, 3)");
        // While the adapter still reports Bluetooth off, an OK result reloads nothing; after
        // enabling it the third row is monitored.
        result(c.get(), SlitteActivity.INTENT_BLUETOOTH_ACTIVATED);
        assertEquals(2, beacons());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        result(c.get(), SlitteActivity.INTENT_BLUETOOTH_ACTIVATED);
        assertEquals(3, beacons());

        // A result for request code 16 posts one Bluetooth-enabled callback event.
        result(c.get(), 16);
        assertEquals(1, m_btCallbacks);
        db.close();
    }

    /** Stands in for the device's Play services: reports them installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesThere {
        @Implementation
        public int isGooglePlayServicesAvailable(Context _context) {
            // Returning SUCCESS makes the activity build and connect its Google API client.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesThere.class, instrumentedPackages = "com.google.android.gms.common")
    public void googleApiClientConnectsOnResumeUntilDestroyAndAReportedFailureShowsPlayServicesErrorDialog() throws Exception {
        // The Config instruments the Play services common package so this shadow replaces the
        // availability check; resuming the activity connects the client.
        ActivityController<SlitteActivity> c = start();
        assertTrue(SlitteApp.isGoogleApiClientConnected());
        idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A reported version-update-required failure makes the activity show Play services' error
        // dialog.
        EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));
        m_controllers.remove(c);
        // Destroying the activity disconnects the client.
        c.close();
        assertFalse(SlitteApp.isGoogleApiClientConnected());
    }
}
