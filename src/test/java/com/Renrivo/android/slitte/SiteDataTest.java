/*
 * Tests the app's data downloads end to end against a local site server that serves a per-test
 * copy of stubs/siteserver/example from a temporary folder on a free loopback port. setUp copies
 * the tree, starts the server and points PREF_SERVER_URL at it. It also clears the shared
 * singletons and registers the test on the EventBus, so that onUpdateComplete collects each
 * OnUpdateCompleteEvent into m_completed. Tests either catch the service intents the activity
 * starts (started) and run them in a built SlitteDataService (run), or issue requests themselves
 * (request), and then poll with waitFor, which drives the main looper. Between requests, tests
 * change the server's answers by editing the copied JSON files with read and write.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.SlitteActivityStartTest.drawerEntries;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.loadedUrl;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.stream.Stream;

import siteserver.SiteServer;

/**
 * The site's data against the site server stand-in (a copy of stubs/siteserver/example on a free loopback port): the requests of
 * SlitteDataService through SlitteDataConnector, the drawer refresh after a download, the ticker and photo tapps, the client version
 * check, the check-in and the test push.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteDataTest {
    /**
     * Each test gets a fresh folder that is removed after it, so edits to the served files never
     * carry over into the next test.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private final Context m_ctx = RuntimeEnvironment.getApplication();
    /**
     * Each controller built by a test is recorded here so tearDown can take it through pause, stop
     * and destroy.
     */
    private final List<ActivityController<?>> m_activities = new ArrayList<>();
    private final List<ServiceController<?>> m_services = new ArrayList<>();
    /**
     * Filled by onUpdateComplete; request and the tests clear it before starting the request whose
     * event they then read at index 0.
     */
    private final List<OnUpdateCompleteEvent> m_completed = new ArrayList<>();
    private File m_site;
    private SiteServer m_server;
    /**
     * Set by start(0), and passed back to start after a stop so the URL stored in PREF_SERVER_URL
     * stays valid.
     */
    private int m_port;

    /**
     * Otto delivers to this method only while setUp's registration is in force.
     */
    @Subscribe
    public void onUpdateComplete(OnUpdateCompleteEvent _event) {
        m_completed.add(_event);
    }

    @Before
    public void setUp() throws Exception {
        // Files.walk lists each directory before its contents, so every directory is created
        // before any file is copied into it.
        m_site = m_tmp.newFolder("site");
        Path from = Paths.get("stubs/siteserver/example");
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the method reference to Iterable lets the stream feed a for loop while the
            // try block still closes it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = m_site.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        m_server = new SiteServer(m_site);
        // Port 0 lets the server pick a free port, which start returns.
        m_port = m_server.start(0);
        // Set before any activity or service is built, so their requests go to this server.
        Preferences.setPreference(m_ctx, "PREF_SERVER_URL", "http://127.0.0.1:" + m_port);
        // Runs before registering, so a session or sub tapp left by an earlier test cannot shape
        // this test's first events.
        resetSingletons();
        EventBus.getInstance().register(this);
    }

    /** The process-wide singletons outlive a test. */
    private static void resetSingletons() {
        // Logs out and removes sub tapps -7 and -8, the ones the tabs test adds.
        LoginManager.getInstance().setTobitSession(null);
        SubTappManager.getINSTANCE().removeSubTapp(-7);
        SubTappManager.getINSTANCE().removeSubTapp(-8);
    }

    @After
    public void tearDown() {
        // Unregisters first so events posted while the services shut down are not collected.
        EventBus.getInstance().unregister(this);
        // Follows the Android lifecycle order; an activity has to be paused and stopped before it
        // is destroyed.
        for (ActivityController<?> c : m_activities) c.pause().stop().destroy();
        for (ServiceController<?> c : m_services) c.destroy();
        m_server.stop();
        resetSingletons();
    }

    /**
     * Reads a served file as UTF-8 so a test can edit its JSON by string replacement and write it
     * back.
     */
    private String read(String _file) throws Exception {
        return new String(Files.readAllBytes(new File(m_site, _file).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String _file, String _json) throws Exception {
        Files.write(new File(m_site, _file).toPath(), _json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * setup() runs create, start and resume; the wait makes sure the first tapp page has loaded a
     * URL before the test goes on.
     */
    private SlitteActivity start() throws Exception {
        ActivityController<SlitteActivity> c = Robolectric.buildActivity(SlitteActivity.class).setup();
        m_activities.add(c);
        waitFor(() -> loadedUrl() != null);
        return c.get();
    }

    /** Waits for the next service request the app starts that matches, skipping others. */
    private static Intent started(Predicate<Intent> _match) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the shadow's queue of started services, checking found first so no intent is
            // taken after a match; each intent that does not match is consumed and dropped.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (_match.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent started(Globals.eDataTypes _type) throws Exception {
        // An intent without the extra yields -1, which no ordinal equals, so it is skipped.
        return started(i -> i.getIntExtra(SlitteDataService.SLITTE_DATA_TYPE, -1) == _type.ordinal());
    }

    /** Runs the request in SlitteDataService as Android does after startService. */
    private void run(Intent _request) {
        // create then startCommand with flags 0 and start id 1 feeds the intent to the service the
        // way the system does. The controller is kept so tearDown destroys the service.
        m_services.add(Robolectric.buildService(SlitteDataService.class, _request).create().startCommand(0, 1));
    }

    /** Runs a data request and returns the success its OnUpdateCompleteEvent reports. */
    private boolean request(Globals.eDataTypes _type) throws Exception {
        // Cleared first so that index 0 holds this request's event. The type assertion makes a
        // stray event from another request fail the test instead of being read as this one.
        m_completed.clear();
        run(SlitteDataService.DataIntentFactory.createDataRequestIntent(_type));
        waitFor(() -> !m_completed.isEmpty());
        assertEquals(_type, m_completed.get(0).getDataType());
        return m_completed.get(0).isSuccess();
    }

    private static C2DMBaseReceiver.eC2DMRegStati pushStatus() {
        // Reads the push registration status stored in the preferences.
        return StaticMethods.getC2DMStatusFromPrefs(RuntimeEnvironment.getApplication(), null);
    }

    /** Waits until the background tasks and the main looper are idle. */
    private static void settle() throws Exception {
        // The cast gives access to the pool's active count and queue, which AsyncTask itself does
        // not expose.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Done three times, because work that runs on the looper can start new background tasks
        // after a round already looked idle.
        for (int i = 0; i < 3; i++) {
            // a request to a stopped or hung server may hold a pool thread until its connect and read timeouts (15 s each)
            for (int j = 0; j < 200 && pool.getActiveCount() > 0; j++) {
                Thread.sleep(200);
            }
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
            // Also runs delayed messages that fall due within the next 600 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private static void signIn(String _user) throws Exception {
        // The stored user name is what login picks up; no activity is passed, so the user can be
        // signed in before any screen exists.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_LOGIN_USER", _user);
        LoginManager.getInstance().login(null, false);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void firstStartLoadsAllFromTheServerIntoTheScreen() throws Exception {
        SlitteActivity activity = start();
        // The activity's start asks for a full download, which only happens once the captured
        // request is run in the service.
        run(started(Globals.eDataTypes.All));

        // logged out: no tapp needing a login, a group (Team: 5) or admin rights
        waitFor(() -> drawerEntries(activity).toString().equals("[News, Aktuelles, Bilder, Termine]"));
        // The stored tapp timestamp must equal the served tapps.json file's modification time.
        assertEquals(new File(m_site, "tapps.json").lastModified(), Preferences.getPreference(m_ctx, "PREF_TAPP_TIMESTAMP", 0L));
        waitFor(() -> pushStatus() == C2DMBaseReceiver.eC2DMRegStati.DONE);
        assertEquals("Schön, dass du da bist! Jetzt einchecken?", SlitteApp.getSettings().getCheckInNotice());
        assertEquals(2, SlitteDataConnector.getTickerItems(2).size());
        assertEquals(2, DBAlbumsManager.getInstance().getAlbums().size());
        File background = new File(FileManager.getImagePath(m_ctx, FileManager.eImageTypes.BackgroundImage, "background_image.png"));
        assertArrayEquals(Files.readAllBytes(new File(m_site, "files/background.png").toPath()), Files.readAllBytes(background.toPath()));
        // The logo data is stored as JSON, with the URL built from this test's port and timestamp
        // 1.
        assertEquals("{\"url\":\"http://127.0.0.1:" + m_port + "/files/logo.png\",\"timestamp\":1}",
                Preferences.getPreference(m_ctx, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null));
        ImageView logo = (ImageView) activity.findViewById(R.id.ivToolbarLogo);
        waitFor(() -> logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null);
        // With the logo shown, the title is null; in the launcher test, which has no server data,
        // the title is the location name.
        assertNull(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tabsAfterAUserRefreshShowTheSessionsGroupsSortedWithSubTappsAndKeepTheCurrentTapp() throws Exception {
        signIn("anna");
        SlitteActivity activity = start();
        // Admin mode adds the Verwaltung entry that the wait below looks for.
        activity.toggleMode(Globals.eUserModes.Admin);
        waitFor(() -> drawerEntries(activity).contains("Verwaltung"));
        assertEquals("News", BaseNavigationManager.getINSTANCE().getCurrentTapp().getName());

        // the site takes Anna out of the team and moves News to the end; the page adds a sub tapp below Termine
        write("users.json", read("users.json").replace(", {\"groupID\": 5, \"name\": \"Team\"}", "").replace("Anna Beispiel", "Anna B."));
        write("tapps.json", read("tapps.json").replace("\"sortId\": 1, \"tappTypeID\": 0", "\"sortId\": 50, \"tappTypeID\": 0"));
        // Sub tapp -7 hangs below parent 2 and -8 below parent 4. Only Anmeldung is expected after
        // the refresh.
        SubTappManager.getINSTANCE().createOrUpdateSubTapp(new Gson().fromJson(
                "{\"tappID\": -7, \"name\": \"Anmeldung\", \"text\": \"Anmeldung\", \"sortId\": 6, \"parentTappID\": 2}", SubTapp.class));
        SubTappManager.getINSTANCE().createOrUpdateSubTapp(new Gson().fromJson(
                "{\"tappID\": -8, \"name\": \"Korb\", \"text\": \"Korb\", \"sortId\": 6, \"parentTappID\": 4}", SubTapp.class));
        // Korb is seen in the drawer before the refresh, so its absence from the final list shows
        // that the refresh dropped it.
        waitFor(() -> drawerEntries(activity).contains("Korb"));
        // The user request runs first so the session's groups are up to date when the tabs are
        // filtered.
        assertTrue(request(Globals.eDataTypes.User));
        waitFor(() -> "Anna B.".equals(LoginManager.getInstance().getName()));
        assertTrue(request(Globals.eDataTypes.Tabs));

        waitFor(() -> drawerEntries(activity).contains("Mitglieder*"));
        // News, moved to sortId 50, now comes last, behind the sub tapp and the team's entry.
        assertEquals("[Verwaltung, Aktuelles, Bilder, Termine, Mitglieder*, Anmeldung, News]", drawerEntries(activity).toString());
        // The navigation keeps News as the current tapp and marks it selected again at adapter
        // position 5.
        waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentPosition() == 5
                && BaseNavigationManager.getINSTANCE().getCurrentTapp().isSelected());
        assertEquals("News", BaseNavigationManager.getINSTANCE().getCurrentTapp().getName());
    }

    @Test
    public void failedOrEmptyDownloadsLeaveTheStoredDataAndTheDrawer() throws Exception {
        SlitteActivity activity = start();
        List<String> local = drawerEntries(activity);

        // Truncated JSON makes getTapps report false.
        write("tapps.json", "{\"tapps\": [{\"tappID\": 1,");
        assertFalse(new SlitteDataConnector().getTapps());
        // An array where an object is expected makes getSettings fail and leaves the check-in
        // notice unset.
        write("settings.json", "[1]");
        assertFalse(new SlitteDataConnector().getSettings());
        assertNull(SlitteApp.getSettings().getCheckInNotice());

        // With the server down, the full download fails, push registration falls back to trying
        // again, and the ticker, check-in and album reads get nothing.
        m_server.stop();
        assertFalse(request(Globals.eDataTypes.All));
        waitFor(() -> pushStatus() == C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
        assertFalse(new SlitteDataConnector().getLocationTicker());
        assertNull(new SlitteDataConnector().checkInUser());
        assertTrue(DBAlbumsManager.getInstance().getAlbums().isEmpty());
        // Restarted on the same port so the stored server URL still reaches it.
        m_server.start(m_port);
        // An album list holding only null counts as a failed download.
        write("albums.json", "[null]");
        assertFalse(request(Globals.eDataTypes.Album));

        // a site whose only tapp is for its team (group 5) has none for a visitor
        write("tapps.json", "{\"tapps\": [{\"tappID\": 8, \"name\": \"Team\", \"text\": \"Team\", \"uacIDs\": [5]}]}");
        // The download succeeds even though no tapp is left for a visitor; the same holds for an
        // empty list.
        assertTrue(new SlitteDataConnector().getTapps());
        write("tapps.json", "{\"tapps\": []}");
        assertTrue(new SlitteDataConnector().getTapps());
        // Lets any late drawer update run first, so the comparison also catches a delayed clearing
        // of the drawer.
        settle();
        assertEquals(local, drawerEntries(activity));
    }

    @Test
    public void aShownTappThatTheSiteRemovesLeavesTheScreenForTheFirst() throws Exception {
        SlitteActivity activity = start();
        // Shows tapp 5, which the served tapps do not include.
        EventBus.getInstance().post(new OnSelectTapEvent(5, null, OnSelectTapEvent.TapEventType.TAPPID));
        waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentTapp().getTappID() == 5 && loadedUrl() != null);
        Fragment info = BaseNavigationManager.getINSTANCE().getCurrentFragment();

        assertTrue(request(Globals.eDataTypes.Tabs));
        waitFor(() -> drawerEntries(activity).contains("Termine"));
        // After the tabs refresh, the fragment of the removed tapp is no longer added to the
        // activity.
        assertFalse(info.isAdded());
        waitFor(() -> "News".equals(BaseNavigationManager.getINSTANCE().getCurrentTapp().getName()));
    }

    @Test
    public void pushRequestsStoreTheStatusAndThePushSettingsAndLocalTappsComeBack() throws Exception {
        start();
        // Kept so the same registration request can be run again once the server is down.
        Intent registration = started(Globals.eDataTypes.PushRegistration);
        run(registration);
        waitFor(() -> pushStatus() == C2DMBaseReceiver.eC2DMRegStati.DONE);

        // Opening the preferences screen starts the request that carries SLITTE_SETTING; the sound
        // flag is set to false before that request runs.
        ActivityController<SlittePreferenceActivity> prefs = Robolectric.buildActivity(SlittePreferenceActivity.class).setup();
        m_activities.add(prefs);
        Preferences.setPreference(m_ctx, "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", false);
        run(started(i -> i.hasExtra(SlitteDataService.SLITTE_SETTING)));
        run(new Intent(m_ctx, SlitteDataService.class).putExtra(SlitteDataService.SLITTE_SAVE_DEVICE_NAME, true));
        // Splitting into three pieces means deviceName occurs twice in push.json, which is the
        // awaited state after the settings request and the device name request.
        waitFor(() -> new File(m_site, "push.json").isFile() && read("push.json").split("deviceName").length == 3);
        String sent = read("push.json");
        assertTrue(sent, sent.contains("\"pushSound\":false") && sent.contains("\"pushVibrate\":true") && sent.contains("\"c2dmStatus\":\"DONE\""));

        assertTrue(new SlitteDataConnector().getTapps());
        assertTrue(DBTabsManager.getInstance().getTabs().containsKey("Termine"));
        // Replaces the stored tabs with the local tapps, so Shop appears and the served Termine
        // goes away.
        run(new Intent(m_ctx, SlitteDataService.class).putExtra(SlitteDataService.CHAYNS_SAVE_LOCAL_TAPPS, true));
        waitFor(() -> DBTabsManager.getInstance().getTabs().containsKey("Shop"));
        assertFalse(DBTabsManager.getInstance().getTabs().containsKey("Termine"));

        m_server.stop();
        run(registration);
        waitFor(() -> pushStatus() == C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
        // After everything settles, the status must still be C2DM_REG_TRY_AGAIN, so no late task
        // changes it afterwards.
        settle();
        assertEquals(C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN, pushStatus());
        m_server.start(m_port);
    }

    @Test
    public void tickerPushReloadsTheTickerThatTheRSSTappShows() throws Exception {
        start();
        // The ticker file served for tapp 2 is replaced with a single entry.
        write("ticker/2.json", "[{\"title\": \"Eilmeldung\", \"text\": \"Heute geschlossen.\", \"date\": \"2026-07-01\"}]");
        m_completed.clear();
        // A push message of type rss-Tapp;2 makes the app start a ticker request, which the test
        // catches and runs.
        m_ctx.sendBroadcast(new Intent("com.Renrivo.android.slitte.broadcast_input_intent").setPackage(m_ctx.getPackageName())
                .putExtra("requestcode", Globals.eRequestCodes.PushMessage.ordinal()).putExtra("message", "Neu").putExtra("type", "rss-Tapp;2"));
        run(started(Globals.eDataTypes.Ticker));
        waitFor(() -> !m_completed.isEmpty());
        assertTrue(m_completed.get(0).isSuccess());

        EventBus.getInstance().post(new OnSelectTapEvent(2, null, OnSelectTapEvent.TapEventType.TAPPID));
        // Tapp 2 opens as an RSSTapp whose list shows exactly the one new entry.
        waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentFragment() instanceof RSSTapp
                && ((ListFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getListView().getChildCount() == 1);
        View item = ((ListFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getListView().getChildAt(0);
        assertEquals("Eilmeldung", ((TextView) item.findViewById(android.R.id.text1)).getText().toString());
        // The second line of the row joins the date and the text with a newline.
        assertEquals("2026-07-01\nHeute geschlossen.", ((TextView) item.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void photosTappOpensTheTappedAlbumWithItsImages() throws Exception {
        SlitteActivity activity = start();
        assertTrue(request(Globals.eDataTypes.Album));
        // Selects the photos tapp by name rather than by id.
        EventBus.getInstance().post(new OnSelectTapEvent("Albums", null, OnSelectTapEvent.TapEventType.NAME));
        waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentFragment() instanceof PhotosTapp
                && ((ListFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getListView().getChildCount() == 2);
        ListView albums = ((ListFragment) BaseNavigationManager.getINSTANCE().getCurrentFragment()).getListView();
        assertEquals("Eröffnung", ((TextView) albums.getChildAt(1)).getText().toString());

        // Robolectric records started activities without launching them, so the album activity is
        // built from the recorded intent.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoAlbumImagesActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PhotoAlbumImagesActivity> c = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, open).setup();
        m_activities.add(c);
        // The first row is the Sommerfest album, and its images fill the grid that sits first in
        // the container.
        assertEquals("Sommerfest", c.get().getTitle().toString());
        ViewGroup grid = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.flActContainer)).getChildAt(0);
        waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(0)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void clientVersionCheckIsOkOrWarnsOrStopsTheApp() throws Exception {
        SlitteActivity activity = start();
        // With the served defaults, the version check shows no dialog at all.
        new ClientVersionChecker(activity).checkVersion(m_ctx);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With these values the check warns: the dialog can be dismissed, and confirming it leaves
        // the activity running.
        write("clientversion.json", "{\"minVersion\": 1, \"latestVersion\": 2, \"warningMessage\": \"Neu\", \"stopMessage\": \"Alt\"}");
        new ClientVersionChecker(activity).checkVersion(m_ctx);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Neu", shadowOf(warning).getMessage().toString());
        assertTrue(shadowOf(warning).isCancelable());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        write("clientversion.json", "{\"minVersion\": 2, \"latestVersion\": 2, \"warningMessage\": \"Neu\", \"stopMessage\": \"Alt\"}");
        new ClientVersionChecker(activity).checkVersion(m_ctx);
        // Waits for a new dialog instance, since the warning stays the latest until the stop
        // dialog replaces it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alt", shadowOf(stop).getMessage().toString());
        assertFalse(shadowOf(stop).isCancelable());
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work that finishes the activity after the stop dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkInWithACustomerCardShowsTheServersMessageAndTestPushIsAskedWhenSet() throws Exception {
        // Turns the test push on and blanks the check-in notice, so the later dialog text has to
        // come from the check-in answer.
        write("settings.json", read("settings.json").replace("\"sendTestPush\": false", "\"sendTestPush\": true")
                .replace("Schön, dass du da bist! Jetzt einchecken?", ""));
        signIn("anna");
        request(Globals.eDataTypes.Settings);
        waitFor(() -> SlitteApp.getSettings().getSendTestPush());
        start();
        // Starting the activity with sendTestPush set makes the app post the test push, which must
        // carry the session's web token.
        waitFor(() -> new File(m_site, "testpush.json").isFile());
        assertTrue(read("testpush.json").contains(LoginManager.getInstance().getTobitSession().getWebToken()));

        // The check-in event makes the app show the message the server returns for the check-in.
        EventBus.getInstance().post(new OnCheckedInEvent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Check-in Nr. 1 für Anna Beispiel", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void stopDataTransferAbortsARunningDownload() throws Exception {
        // a request whose body never ends keeps the one-threaded server busy, so the next download hangs
        try (Socket stall = new Socket(InetAddress.getLoopbackAddress(), m_port)) {
            // Content-Length announces 99 bytes but only one is sent, so the server keeps reading
            // this body.
            stall.getOutputStream().write("POST /push HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 99\r\n\r\n{".getBytes(StandardCharsets.UTF_8));
            run(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album));
            waitFor(() -> {
                // The stop event is posted again on every round, so it also takes effect if the
                // download had not begun when the first one was posted.
                EventBus.getInstance().post(new OnStopDataTransferEvent());
                return !m_completed.isEmpty();
            });
        }
        // The aborted download reports failure and stores no albums.
        assertFalse(m_completed.get(0).isSuccess());
        assertTrue(DBAlbumsManager.getInstance().getAlbums().isEmpty());
    }
}
