/*
 * Robolectric tests that drive the main screen through its page bridge. Every test starts
 * SlitteActivity with start(), and most then send JSON commands through pageCall the way a page
 * script would. After each command they drain the main looper and check views, toolbar items,
 * started activities, preferences or the last script evaluated on the current page. Helpers shared
 * with SlitteActivityStartTest find the current page and wait for asynchronous loading. Several
 * tests end with leaveTapp, which switches to tapp 4, to show that scans, callbacks and listeners
 * bound to the page stop once it is left.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.SlitteActivityStartTest.currentPage;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.drawerEntries;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.loadedUrl;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.slitte.adapters.TappListAdapter;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.sdk.login.tobit.models.TobitSession;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The page commands the main screen answers: each is sent the way a tapp page sends it (window.chaynsApp.jsCall from
 * the page's JavaScript thread) and followed through the app to the screen, the activity or the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCommandsTest {

    /**
     * Set by start() and destroyed in tearDown. Tests that need lifecycle steps (pause, new
     * intent, resume) or the permission request use it directly.
     */
    private ActivityController<SlitteActivity> m_controller;

    /** Starts the main screen with its first tapp page loaded; the navigation keeps no page of an earlier start. */
    private SlitteActivity start() throws Exception {
        // The navigation manager is reached through a static accessor, so its fragments live
        // longer than one activity and would otherwise be seen by currentPage().
        BaseNavigationManager.getINSTANCE().clearAllFragments();
        // setup() takes the activity through create, start and resume, so the bridge and toolbar
        // exist afterwards.
        m_controller = Robolectric.buildActivity(SlitteActivity.class).setup();
        // Page loading is asynchronous. Every helper below reads currentPage(), so start() only
        // returns after a first URL has loaded.
        waitFor(() -> loadedUrl() != null);
        return m_controller.get();
    }

    /** The script the page got last. */
    private static String lastJs() {
        // The shadow keeps only the most recent script, so tests read this right after the step
        // that should produce it.
        return shadowOf(currentPage().getWebView()).getLastEvaluatedJavascript();
    }

    @After
    public void tearDown() {
        // Each test ends its activity here, so the next start() builds a fresh one.
        m_controller.pause().stop().destroy();
    }

    /** The page sends _json through its bridge, from its JavaScript thread. */
    private static void pageCall(String _json) throws Exception {
        // Fetches the object the page registered under the name its scripts use, window.chaynsApp.
        ChaynsWebView.Bridge bridge = (ChaynsWebView.Bridge) shadowOf(currentPage().getWebView()).getJavascriptInterface("chaynsApp");
        // jsCall runs off the main thread, as it does from a page. join() waits for it to return
        // before the test goes on.
        Thread js = new Thread(() -> bridge.jsCall(_json));
        js.start();
        js.join();
        // Whatever the bridge posted to the main thread runs here. Without this, assertions would
        // still see the screen as it was before the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem menuItem(Activity _activity, int _id) {
        // Reads the item from the tbMain toolbar's menu. Callers must look it up again after the
        // menu is rebuilt.
        return ((Toolbar) _activity.findViewById(R.id.tbMain)).getMenu().findItem(_id);
    }

    /** The page leaves its tapp: it selects the shop tapp. */
    private static void leaveTapp() throws Exception {
        pageCall("{\"action\":\"SELECT_TAB\",\"value\":{\"id\":4}}");
        // Waits for both the tapp switch and the new page's URL, so later checks see the state
        // after leaving and not during it.
        waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentTapp().getTappID() == 4 && loadedUrl() != null);
    }

    @Test
    public void captionButtonShowsThePageTextAndATapRunsThePageMethod() throws Exception {
        SlitteActivity activity = start();
        // The action is sent as the number 5. The assertions show it is handled like the named
        // caption-button command used further down.
        pageCall("{\"action\":5,\"value\":{\"text\":\"Merken\",\"callback\":\"onSave\"}}");
        MenuItem button = menuItem(activity, R.id.menu_item_web_button);
        waitFor(button::isVisible);
        assertEquals("Merken", ((TextView) button.getActionView().findViewById(R.id.tvTitle)).getText().toString());

        button.getActionView().performClick();
        // The tap evaluates a guarded call, so a page without window.onSave gets no script error.
        assertEquals("if(window.onSave)onSave()", lastJs());

        // opening the drawer builds the menu again
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The item is looked up again because rebuilding the menu can replace it. The page's text
        // must survive the rebuild.
        button = menuItem(activity, R.id.menu_item_web_button);
        assertTrue(button.isVisible());
        assertEquals("Merken", ((TextView) button.getActionView().findViewById(R.id.tvTitle)).getText().toString());

        pageCall("{\"action\":\"HIDE_CAPTIONBUTTON\"}");
        // Hiding acts on the item fetched after the rebuild.
        assertFalse(button.isVisible());
    }

    @Test
    public void waitCursorPullToRefreshAndTitleImageFollowThePage() throws Exception {
        SlitteActivity activity = start();
        View waitCursor = activity.findViewById(R.id.pbSlitteActivity);
        pageCall("{\"action\":\"SHOW_WAITCURSOR\",\"value\":{\"enabled\":true}}");
        assertEquals(View.VISIBLE, waitCursor.getVisibility());
        pageCall("{\"action\":\"SHOW_WAITCURSOR\",\"value\":{\"enabled\":false}}");
        assertEquals(View.GONE, waitCursor.getVisibility());

        pageCall("{\"action\":\"ENABLE_PTR\",\"value\":{\"enabled\":false}}");
        // ENABLE_PTR switches the enabled state of the pull-to-refresh view itself.
        assertFalse(currentPage().getRefreshableView().isEnabled());
        pageCall("{\"action\":\"ENABLE_PTR\",\"value\":{\"enabled\":true}}");
        assertTrue(currentPage().getRefreshableView().isEnabled());

        View titleImage = activity.findViewById(R.id.ivMainImageView);
        pageCall("{\"action\":\"TOGGLE_TITLE_IMAGE\",\"value\":{\"show\":false}}");
        assertEquals(View.GONE, titleImage.getVisibility());
        pageCall("{\"action\":\"TOGGLE_TITLE_IMAGE\",\"value\":{\"show\":true}}");
        assertEquals(View.VISIBLE, titleImage.getVisibility());
    }

    @Test
    public void subTappsAreListedOnTheirOwnOrInPlaceOfTheirParentAndOpenInWebActivity() throws Exception {
        SlitteActivity activity = start();
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        TappListAdapter adapter = (TappListAdapter) drawer.getExpandableListAdapter();
        // Parent 1 with no replaceParent flag, so the subtapp gets its own row in the drawer's
        // general group (group 1).
        pageCall("{\"action\":\"CREATE_OR_UPDATE_SUBTAPP\",\"value\":{\"tappID\":100,\"parentTappID\":1,\"name\":\"Extra\","
                + "\"text\":\"Extra\",\"url\":\"https://site.example/tapp/extra\",\"sortId\":6}}");
        waitFor(() -> child(adapter, 100) >= 0);
        // The full drawer list shows the new entry last, after the existing tapps.
        assertEquals("[News, Aktuelles, Bilder, Shop*, Info, Extra]", drawerEntries(activity).toString());

        // Simulates tapping the row: group 1, the child index found by tapp id, no view and id 0.
        // The adapter decides from the group and position alone.
        adapter.onChildClick(drawer, null, 1, child(adapter, 100), 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The started WebActivity receives the SubTapp as a parcelable under INTENT_EXTRA_TAPP.
        assertEquals(100, ((SubTapp) opened.getParcelableExtra("INTENT_EXTRA_TAPP")).getTappID());

        // Action 69 with replaceParent true attaches the subtapp to parent 4's existing row, so no
        // new row is added. Its colours are given as hex strings.
        pageCall("{\"action\":69,\"value\":{\"tappID\":101,\"parentTappID\":4,\"text\":\"Heute\",\"url\":\"https://site.example/tapp/today\","
                + "\"replaceParent\":true,\"color\":\"#ff0000\",\"colorText\":\"#ffffff\"}}");
        // Waits until the row of tapp 4 carries the subtapp.
        waitFor(() -> adapter.getChild(1, child(adapter, 4)).getSubTapp() != null);
        // Builds the row view with no view to reuse, so the colours are applied fresh.
        View row = adapter.getRealChildView(1, child(adapter, 4), false, null, drawer);
        // "#ff0000" has no alpha part and is read as fully opaque, which gives 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) row.findViewById(R.id.rlLeftMenuItemContainer).getBackground()).getColor());
        assertEquals(0xffffffff, ((TextView) row.findViewById(R.id.tvTappName)).getCurrentTextColor());

        pageCall("{\"action\":\"CLOSE_OR_REMOVE_SUBTAPP\",\"value\":{\"tappID\":100}}");
        pageCall("{\"action\":\"CLOSE_OR_REMOVE_SUBTAPP\",\"value\":{\"tappID\":101}}");
        // Both removals must undo their effects: row 100 disappears, and row 4 keeps its place but
        // loses its subtapp.
        waitFor(() -> child(adapter, 100) < 0 && adapter.getChild(1, child(adapter, 4)).getSubTapp() == null);
    }

    @Test
    public void nfcRfidCallbackGetsTheScannedCardUntilTheTappIsLeft() throws Exception {
        // Makes an NFC adapter and the NFC system feature available, so the app can enable
        // foreground dispatch.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SlitteActivity activity = start();
        pageCall("{\"action\":\"NFC_CALLBACK_RFID\",\"value\":{\"enabled\":true,\"callback\":\"onCard\"}}");
        assertTrue(currentPage().getWebView().isNFCRfidCallbackOn());
        // Enabling the callback turns on foreground dispatch for this activity.
        assertEquals(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());

        // the card reaches the activity through NFC foreground dispatch: pause, new intent, resume
        m_controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0a, 0x1b})).resume();
        // The tag ID bytes 0x0a and 0x1b reach the page as the upper-case hex string "0A1B".
        waitFor(() -> "onCard(\"0A1B\")".equals(lastJs()));

        leaveTapp();
        // Leaving the tapp turns foreground dispatch off again for the same activity.
        assertEquals(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getDisabledActivity());
    }

    @Test
    public void liveLocationGoesToThePageUntilTheTappIsLeftAndNullWithoutPermission() throws Exception {
        start();
        pageCall("{\"action\":\"REQUEST_GEO_LOCATION\",\"value\":{\"callback\":\"onPos\"}}");
        // The first request has no location permission, so the app asks for it. The test answers
        // that request as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(m_controller.get()).getLastRequestedPermission();
        m_controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission still answers the page, with null.
        assertEquals("onPos(null)", lastJs());

        // With the permission granted, the second request starts GPS scanning without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pageCall("{\"action\":\"REQUEST_GEO_LOCATION\",\"value\":{\"callback\":\"onPos\"}}");
        ChaynsWebView page = currentPage().getWebView();
        assertTrue(page.isGPSScanning());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix goes to the registered location listeners. Idling lets any main-thread
        // delivery run.
        shadowOf(lm).simulateLocation(location(51.5, 7.25));
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets latitude, longitude and accuracy. The 5.0 comes from the accuracy set in
        // location().
        assertEquals("onPos({\"latitude\":51.5,\"longitude\":7.25,\"accuracy\":5.0})", shadowOf(page).getLastEvaluatedJavascript());

        leaveTapp();
        assertFalse(page.isGPSScanning());
        // Leaving may itself send a script to the page. Whatever came last is recorded, and a
        // later fix must not replace it.
        String blur = shadowOf(page).getLastEvaluatedJavascript();
        shadowOf(lm).simulateLocation(location(52.0, 8.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(blur, shadowOf(page).getLastEvaluatedJavascript());
    }

    /**
     * Builds a GPS fix with an accuracy of 5 metres, timestamped with the current clock.
     */
    private static Location location(double _latitude, double _longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(_latitude);
        location.setLongitude(_longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void bluetoothScanReportsFoundDevicesUntilTheTappIsLeft() throws Exception {
        start();
        pageCall("{\"action\":\"BLUETOOTH_SEARCH\",\"value\":{\"callback\":\"onDevice\"}}");
        ChaynsWebView page = currentPage().getWebView();
        assertTrue(page.isBluetoothScan() && BluetoothManager.getInstance().isActive());
        // The found device is fed straight into the shared BluetoothManager, as if a scan had
        // reported it.
        BluetoothManager.getInstance().onDeviceFound(new BluetoothManager.Device("Tag", "AA:BB:CC:DD:EE:FF", -60));
        // The page gets name, address and signal strength (rssi) as one JSON object.
        assertEquals("onDevice({\"name\":\"Tag\",\"address\":\"AA:BB:CC:DD:EE:FF\",\"rssi\":-60})", lastJs());

        leaveTapp();
        assertFalse(page.isBluetoothScan() || BluetoothManager.getInstance().isActive());
        // Leaving also clears the stored callback name, not only the scan flags.
        assertNull(page.getBluetoothCallbackFunction());
    }

    @Test
    public void playbackCommandsShowAndHideThePlayButton() throws Exception {
        SlitteActivity activity = start();
        MenuItem play = menuItem(activity, R.id.menu_slitte_play_audio);
        pageCall("{\"action\":\"PLAYBACK_CONTROL_SHOW_PLAY_ICON\",\"value\":{\"show\":true}}");
        // The play button stays hidden while no stream URL is known.
        assertFalse("no stream yet", play.isVisible());

        // Action 22 stores the stream URL in preferences. Action 23 below then acts as the
        // show-play-icon command.
        pageCall("{\"action\":22,\"value\":{\"url\":\"https://site.example/stream\"}}");
        assertEquals("https://site.example/stream", Preferences.getPreference(activity, "PREF_PLAYBACK_CONTROL_STREAMURL", null));
        pageCall("{\"action\":23,\"value\":{\"show\":true}}");
        assertTrue(play.isVisible());
        pageCall("{\"action\":23,\"value\":{\"show\":false}}");
        // The preference defaults to true here, so the check fails unless hiding actually stored
        // false.
        assertFalse(play.isVisible() || Preferences.getPreference(activity, "PREF_PLAYBACK_BUTTON_VISIBLE", true));
    }

    @Test
    public void qrScanAnswersThePageWithTheScannedCodeOrNull() throws Exception {
        SlitteActivity activity = start();
        // Runs once with a scanned code and once with none (null).
        for (String code : new String[]{"T-42", null}) {
            pageCall("{\"action\":\"SCAN_QR_CODE\",\"value\":{\"callback\":\"onQR\"}}");
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, scan.requestCode);
            // Starts the camera activity with the requested intent plus the code. The test relies
            // on it finishing with a result built from that extra.
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(scan.intent).putExtra("INTENT_EXTRA_QR_CODE", code)).setup().get();
            // Hands the camera's result code and intent back to the main screen, as the system
            // would.
            shadowOf(activity).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            // A code reaches the callback as a quoted string, and no code as a bare null.
            assertEquals("onQR(" + (code == null ? "null" : "\"" + code + "\"") + ")", lastJs());
        }
    }

    @Test
    public void speechToTextAnswersThePageWithTheTextsOrNullWithoutRecognizer() throws Exception {
        SlitteActivity activity = start();
        pageCall("{\"action\":\"SPEECH_TO_TEXT\",\"value\":{\"callback\":\"onSpeech\"}}");
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The speech request must use request code 684, so its result is routed back to the speech
        // callback.
        assertEquals(684, speech.requestCode);
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hallo welt"))));
        assertEquals("onSpeech([\"hallo welt\"])", lastJs());

        // Robolectric now fails to start activities that no installed app resolves. The speech
        // intent then finds no recognizer, and the page must get null.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pageCall("{\"action\":\"SPEECH_TO_TEXT\",\"value\":{\"callback\":\"onSpeech\"}}");
        assertEquals("onSpeech(null)", lastJs());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void pickedImageReturnsToThePageFittedToItsRequestedSize() throws Exception {
        SlitteActivity activity = start();
        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The source image is 200 x 100 pixels.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // without options the picked file itself goes to the page, then fitted into 40 x 40
        assertEquals(Uri.fromFile(png), pick(activity, png));
        // The options ask for at most 40 x 40 at quality 80 for the next pick.
        pageCall("{\"action\":\"FILE_CHOOSER\",\"value\":{\"options\":{\"maxWidth\":40,\"maxHeight\":40,\"quality\":80}}}");
        Bitmap fitted;
        // The returned Uri is opened by its path, so the page must be given a file Uri.
        try (FileInputStream in = new FileInputStream(pick(activity, png).getPath())) {
            fitted = BitmapFactory.decodeStream(in);
        }
        // The image is fitted keeping its aspect ratio: the scale is min(40/200, 40/100) = 0.2,
        // which gives 40 x 20.
        assertEquals(40, fitted.getWidth());
        assertEquals(20, fitted.getHeight());
    }

    /** The page's file input opens the chooser, the user picks _file; returns what the page gets. */
    private static Uri pick(SlitteActivity _activity, File _file) {
        // A one-element holder lets the lambda store the Uris the chooser delivers.
        Uri[][] picked = new Uri[1][];
        WebView page = currentPage().getWebView();
        // Calls the chrome client's chooser hook directly, as the page's file input would. The
        // params ask for one image.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, _uris -> picked[0] = _uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(_activity).getNextStartedActivityForResult();
        // The chooser must use request code 4, so its result finds its way back to this callback.
        assertEquals(4, chooser.requestCode);
        shadowOf(_activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(_file)));
        return picked[0][0];
    }

    /** Records what the app does with web contents debugging. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Boxed so that null can mean the app never called the method, which is different from
         * calling it with false.
         */
        static Boolean s_debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean _enabled) {
            s_debugging = _enabled;
        }
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void webContentsDebuggingIsTurnedOnForAdmins() throws Exception {
        // The field is static and survives between tests, so it is reset before start().
        RecordingWebView.s_debugging = null;
        start();
        // Without a session, starting the screen does not touch the debugging setting.
        assertNull(RecordingWebView.s_debugging);
        // A session whose uacGroups contains group 1. The test expects this to enable debugging.
        LoginManager.getInstance().setTobitSession(new Gson().fromJson("{\"uacGroups\":[{\"groupID\":1}]}", TobitSession.class));
        // The setting is applied on resume, so the activity is paused and resumed after logging
        // in.
        m_controller.pause().resume();
        assertTrue(RecordingWebView.s_debugging);
    }

    @Test
    public void callsMissingARequiredFieldAreRefused() throws Exception {
        SlitteActivity activity = start();
        // Caption button without a callback, subtapp without a url, wait cursor without a value:
        // each lacks a field its command needs.
        pageCall("{\"action\":\"SHOW_CAPTIONBUTTON\",\"value\":{\"text\":\"Merken\"}}");
        pageCall("{\"action\":\"CREATE_OR_UPDATE_SUBTAPP\",\"value\":{\"tappID\":102,\"parentTappID\":1,\"text\":\"Ohne URL\"}}");
        pageCall("{\"action\":\"SHOW_WAITCURSOR\"}");
        // Idling for one second also runs delayed main-thread tasks, so a late effect of a refused
        // call would show up too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(menuItem(activity, R.id.menu_item_web_button).isVisible());
        // A refused subtapp call creates no subtapp at all.
        assertTrue(SubTappManager.getINSTANCE().getSubTapps(false).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.pbSlitteActivity).getVisibility());
    }

    /** Index of the tapp in the drawer's general group, or -1. */
    private static int child(TappListAdapter _adapter, int _tappId) {
        // Linear scan over group 1, the group the drawer tests use. Returns the first row whose
        // tapp id matches.
        for (int i = 0; i < _adapter.getRealChildrenCount(1); i++) {
            if (_adapter.getChild(1, i).getTappID() == _tappId) return i;
        }
        return -1;
    }
}
