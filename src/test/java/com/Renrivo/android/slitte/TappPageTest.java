/*
 * Tests tapp web pages. start opens SlitteActivity and waits until News is loaded. jsCall reaches
 * the JavaScript interface registered as chaynsApp from a separate thread and then idles the
 * looper, as a page script does, and js reads the script last evaluated on a WebView. select pairs
 * a SELECT_TAB call with a wait for the target URL. storeTapps writes the local tapps to the tabs
 * table, with tapp 4 altered, before a test starts the app, and hostedUrl reads the page URL shown
 * in a separate tapp activity. tearDown destroys every built activity and clears the static login
 * and settings.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.SlitteActivityStartTest.currentPage;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.loadedUrl;
import static com.Renrivo.android.slitte.SlitteActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.sdk.login.tobit.models.TobitSession;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Tapp pages: loading in NewURLFragment's ChaynsWebView, the page bridge and its calls, the callbacks the activity results
 * answer, the tapp activities and the header.
 */
@RunWith(RobolectricTestRunner.class)
public class TappPageTest {

    private static final String NEWS = "https://site.example/tapp/news";
    private static final String SHOP = "https://site.example/tapp/shop";
    /**
     * The script evaluated on a page each time it is shown.
     */
    private static final String FOCUS = "if(window.onFocus)onFocus()";

    private final List<ActivityController<?>> m_controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : m_controllers) {
            controller.pause().stop().destroy();
        }
        // The session and the settings are static and would otherwise carry over into the next
        // test.
        LoginManager.getInstance().setTobitSession(null);
        SlitteApp.setSettings(null);
    }

    private <T extends Activity> T open(Class<T> _class, Intent _intent) {
        // setup() runs the activity up to resumed; the controller is recorded so tearDown can
        // destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(_class, _intent).setup();
        m_controllers.add(controller);
        return controller.get();
    }

    /** Starts the app (first tapp News loaded). */
    private SlitteActivity start() throws Exception {
        SlitteActivity activity = open(SlitteActivity.class, null);
        waitFor(() -> NEWS.equals(loadedUrl()));
        return activity;
    }

    /** The tabs table holds the local tapps, the Shop tapp (id 4) changed by _change. */
    private static void storeTapps(Consumer<Tab> _change) {
        // Every local tapp is stored; only id 4 is passed through _change first. The tests call
        // this before start, so the activity reads the changed rows.
        for (Tab tab : TabManager.getLocalTapps().getTapps()) {
            if (tab.getTappID() == 4) {
                _change.accept(tab);
            }
            DBTabsManager.getInstance().addTab(tab);
        }
    }

    /** Sends a bridge call the way the page's script does: window.chaynsApp.jsCall(json), off the UI thread. */
    static void jsCall(ChaynsWebView _webView, String _json) throws Exception {
        ChaynsWebView.Bridge bridge = (ChaynsWebView.Bridge) shadowOf(_webView).getJavascriptInterface("chaynsApp");
        // join makes the call finish before the looper idles, so main-thread work the bridge
        // posted is queued by then and runs in the idle.
        Thread thread = new Thread(() -> bridge.jsCall(_json));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ChaynsWebView page() {
        return currentPage().getWebView();
    }

    static String js(ChaynsWebView _webView) {
        // Only the last script is kept, so assertions see just the most recent evaluation.
        return shadowOf(_webView).getLastEvaluatedJavascript();
    }

    /** Page call SELECT_TAB with _value, then waits until _url is loaded. */
    private static void select(String _value, String _url) throws Exception {
        jsCall(page(), "{\"action\":\"SELECT_TAB\",\"value\":" + _value + "}");
        waitFor(() -> _url.equals(loadedUrl()));
    }

    @Test
    public void pageLoadsItsTappUrlWithParamsOncePerShow() throws Exception {
        start();
        ChaynsWebView news = page();
        // The WebView sits directly in the fragment's refreshable view, a SwipeRefreshLayout.
        assertSame(currentPage().getRefreshableView(), news.getParent());
        assertTrue(news.getParent() instanceof SwipeRefreshLayout);
        // Loading a subpage first shows that going back to News later reloads the tapp URL.
        news.loadUrl(NEWS + "/artikel");

        // Numbered action 13 selects tapp 4 and passes params, which are joined with & into the
        // query, giving SHOP?a=1&b=2.
        jsCall(news, "{\"action\":13,\"value\":{\"id\":4,\"params\":[\"a=1\",\"b=2\"]}}");
        waitFor(() -> (SHOP + "?a=1&b=2").equals(loadedUrl()));
        // The page being left gets onBlur and the newly shown one gets the focus script.
        assertEquals("if(window.onBlur)onBlur()", js(news));
        assertEquals(FOCUS, js(page()));

        // back on News: the kept page loads its tapp URL again; the Shop params were used up
        select("{\"internalName\":\"News\"}", NEWS);
        // The same WebView instance is reused when News is shown again.
        assertSame(news, page());
        assertEquals(FOCUS, js(news));
        // No params are passed this time, so Shop loads its bare URL.
        select("{\"id\":4}", SHOP);

        // a (pull-to-refresh) reload that finishes gets the header's height as top padding
        shadowOf(page()).performSuccessfulPageLoadClientCallbacks();
        page().reload(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The padding equals the header's height for web views, in px.
        assertEquals("document.body.style.paddingTop='" + ActionBarManager.getActionBarHeightForWebView() + "px'", js(page()));
    }

    @Test
    public void reloadsOnlyWhenForcedOrTheLoginChanged() throws Exception {
        start();
        ChaynsWebView news = page();
        news.loadUrl(NEWS + "/artikel");
        // A plain show with no forced reload keeps the subpage.
        currentPage().onVisible();
        assertEquals(NEWS + "/artikel", loadedUrl());

        news.setAdditionalParams("x=1");
        // An unforced reload keeps the current URL; a forced one loads the tapp URL with the
        // additional params, giving ?x=1.
        news.reload(false);
        assertEquals(NEWS + "/artikel", loadedUrl());
        news.reload(true);
        assertEquals(NEWS + "?x=1", loadedUrl());

        // The tapp URL param for tapp 1 and the force flag apply on the next show, and the URL
        // carries p=2 without the earlier x=1.
        SlitteApp.addTappURLParam(1, "p=2");
        news.setForceReloadOnNextLoad(true);
        currentPage().onVisible();
        assertEquals(NEWS + "?p=2", loadedUrl());

        news.loadUrl(NEWS + "/artikel");
        // Pause and resume with an unchanged login keep the subpage.
        m_controllers.get(0).pause().resume();
        assertEquals(NEWS + "/artikel", loadedUrl());
        m_controllers.get(0).pause();
        TobitSession session = new TobitSession();
        session.setWebToken("token");
        // The login changes between pause and resume, so resuming loads the bare tapp URL.
        LoginManager.getInstance().setTobitSession(session);
        m_controllers.get(0).resume();
        assertEquals(NEWS, loadedUrl());
    }

    @Test
    public void backGoesBackInThePageFirstThenLeaves() throws Exception {
        SlitteActivity activity = start();
        ChaynsWebView news = page();
        Tab tab = BaseNavigationManager.getINSTANCE().getCurrentTapp();
        shadowOf(news).pushEntryToHistory(NEWS);
        shadowOf(news).pushEntryToHistory(NEWS + "/artikel");
        // The visited-history callback with a second history entry marks the tab as away from its
        // URL root.
        shadowOf(news).getWebViewClient().doUpdateVisitedHistory(news, NEWS + "/artikel", false);
        assertTrue(tab.isNotURLRoot());

        // The first back goes one step back in the WebView and clears the flag, without showing a
        // toast.
        activity.onBackPressed();
        assertEquals(1, shadowOf(news).getGoBackInvocations());
        assertFalse(tab.isNotURLRoot());
        assertNull(ShadowToast.getLatestToast());

        // At the URL root, back shows the exit toast instead of leaving.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeCallsSelectTappsOpenTheUserPageAndInternalUrls() throws Exception {
        SlitteActivity activity = start();
        // A tapp can be selected by showName, position or id.
        select("{\"showName\":\"Shop*\"}", SHOP);
        select("{\"position\":0}", NEWS);
        jsCall(page(), "{\"action\":\"OPEN_USER_PAGE\"}");
        waitFor(() -> "https://site.example/tapp/user".equals(loadedUrl()));
        select("{\"id\":1}", NEWS);

        ChaynsWebView news = page();
        // Numbered action 31, with a URL, a title and a callback, starts an activity for result
        // with the internal URL request code.
        jsCall(news, "{\"action\":31,\"value\":{\"url\":\"https://site.example/intern\",\"title\":\"Intern\",\"callback\":\"onClose\"}}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowInternalURL.INTERNAL_URL_CLOSE_RESULT, started.requestCode);
        WebActivity web = open(WebActivity.class, started.intent);
        assertEquals("Intern", web.getTitle());
        ChaynsWebView internal = (ChaynsWebView) ((ViewGroup) web.findViewById(R.id.flActContainer)).getChildAt(0);
        assertEquals("https://site.example/intern", shadowOf(internal).getLastLoadedUrl());

        jsCall(internal, "{\"action\":\"CLOSE_INTERNAL_URL\",\"value\":{\"data\":\"fertig\"}}");
        assertTrue(web.isFinishing());
        // Robolectric does not return results by itself, so the result of the finished WebActivity
        // is handed back to the main activity by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // The callback named in the call receives the closing data as closeParam.
        assertEquals("onClose({\"closeParam\":\"fertig\"})", js(news));
    }

    @Test
    public void bridgeRefusesUnknownCommandsMissingFieldsAndBadJson() throws Exception {
        SlitteActivity activity = start();
        ChaynsWebView news = page();
        String focus = js(news);
        // An unknown name, an unused number, action 31 without its url, SELECT_TAB without a
        // value, truncated JSON, an array and an empty object.
        for (String json : Arrays.asList("{\"action\":\"NO_SUCH_CALL\"}", "{\"action\":47}", "{\"action\":31,\"value\":{\"title\":\"x\"}}",
                "{\"action\":\"SELECT_TAB\"}", "{\"action\":", "[2]", "{}")) {
            jsCall(news, json);
        }
        // One second of looper time lets any delayed reaction surface before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No script was evaluated after the focus call, and tapp 1 is still current.
        assertEquals(focus, js(news));
        assertEquals(1, BaseNavigationManager.getINSTANCE().getCurrentTapp().getTappID());
    }

    @Test
    public void activityResultsAnswerOnlyRegisteredCallbacks() throws Exception {
        SlitteActivity activity = start();
        ChaynsWebView news = page();
        List<String> speech = new ArrayList<>();
        // A string callback is called as a JavaScript function with the quoted result, while a
        // Consumer callback receives the result list.
        news.setCallback(ChaynsWebViewCallback.QR_CODE, "onQr");
        news.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, speech::add);

        activity.onActivityResult(CameraActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.INTENT_QR_CODE_RESULT, "4711"));
        assertEquals("onQr(\"4711\")", js(news));
        activity.onActivityResult(684, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hallo", "welt"))));
        assertEquals("[[\"hallo\",\"welt\"]]", speech.toString());

        // answered callbacks are gone; removed ones and unregistered ones get nothing
        news.setCallback(ChaynsWebViewCallback.QR_CODE, "onQr2");
        news.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, speech::add);
        news.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, "onClose");
        news.removeCallback(ChaynsWebViewCallback.QR_CODE);
        // The QR callback was removed, and removeCallbacks clears the rest, so these three results
        // answer nothing.
        activity.onActivityResult(CameraActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
        news.removeCallbacks();
        activity.onActivityResult(684, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(ShowInternalURL.INTERNAL_URL_CLOSE_RESULT, Activity.RESULT_OK, new Intent().putExtra("BUNDLE_RESULT_OBJECT", "{}"));
        // The last script and the single speech result are still those of the first round.
        assertEquals("onQr(\"4711\")", js(news));
        assertEquals(1, speech.size());
    }

    @Test
    public void tappActivitiesShowTheirTapp() throws Exception {
        storeTapps(tab -> tab.setIsExclusiveTapp(true));
        SlitteActivity activity = start();

        // an exclusive tapp opens on its own
        select("{\"id\":4}", NEWS);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent exclusive = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExclusiveActivity.class.getName(), exclusive.getComponent().getClassName());
        open(ExclusiveActivity.class, exclusive);
        waitFor(() -> SHOP.equals(hostedUrl(ExclusiveActivity.class)));

        // an internal URL without callback and title: WebActivity titled with the location name
        jsCall(page(), "{\"action\":\"SHOW_URL\",\"value\":{\"url\":\"https://site.example/intern\"}}");
        WebActivity web = open(WebActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.location_name), web.getTitle());

        // a sub tapp in WebActivity
        SubTapp sub = new Gson().fromJson("{\"tappID\":77,\"text\":\"Unterseite\",\"url\":\"https://site.example/sub\"}", SubTapp.class);
        // A sub tapp passed as an intent extra sets the title and the page URL.
        WebActivity subPage = open(WebActivity.class, new Intent(activity, WebActivity.class).putExtra("INTENT_EXTRA_TAPP", sub));
        assertEquals("Unterseite", subPage.getTitle());
        waitFor(() -> "https://site.example/sub".equals(hostedUrl(WebActivity.class)));
    }

    /** URL loaded by the tapp page the last opened activity of _class hosts. */
    private String hostedUrl(Class<? extends BaseFragmentActivity> _class) {
        // Searches from the newest controller back and stops at the first activity of _class, even
        // when that activity yields null.
        for (int i = m_controllers.size() - 1; i >= 0; i--) {
            if (_class.isInstance(m_controllers.get(i).get())) {
                Object f = ((BaseFragmentActivity) m_controllers.get(i).get()).getSupportFragmentManager().findFragmentById(R.id.flActContainer);
                return f instanceof NewURLFragment && ((NewURLFragment) f).getWebView() != null
                        ? shadowOf(((NewURLFragment) f).getWebView()).getLastLoadedUrl() : null;
            }
        }
        return null;
    }

    @Test
    public void kioskModeShowsTheTappFullScreenWithoutLeaving() throws Exception {
        // The app mode names tapp 4, which cannot be left and is shown full screen.
        SlitteApp.setSettings(new Gson().fromJson("{\"appMode\":{\"tappId\":4,\"tappNotLeaving\":true,\"tappFullscreen\":true}}", Settings.class));
        SlitteActivity activity = start();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KioskTappActivity.class.getName(), intent.getComponent().getClassName());
        KioskTappActivity kiosk = open(KioskTappActivity.class, intent);
        waitFor(() -> SHOP.equals(hostedUrl(KioskTappActivity.class)));
        // The kiosk window carries the fullscreen flag, and back does not finish the activity.
        assertTrue((kiosk.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        kiosk.onBackPressed();
        assertFalse(kiosk.isFinishing());
    }

    @Test
    public void pageScrollSlidesTheHeaderAndATappHidingTheTitleImageTogglesIt() throws Exception {
        storeTapps(tab -> tab.setHideTitleImage(true));
        SlitteActivity activity = start();
        View header = activity.findViewById(R.id.rlActionBar);
        View background = activity.findViewById(R.id.vActionBarBackgroundHolder);
        View titleImage = activity.findViewById(R.id.ivMainImageView);
        // The toolbar height minus the header height is how far the header can slide up. It must
        // be below -20 so that a 20 px scroll stays within that range.
        float end = activity.findViewById(R.id.tbMain).getHeight() - header.getHeight();
        assertTrue(end < -20);

        page().scrollTo(0, 20);
        // The header moves up by the scroll distance, and the background's alpha is the scroll
        // divided by the range; for example, a range of 100 gives 0.2.
        assertEquals(-20f, header.getTranslationY(), 0.01f);
        assertEquals(20f / -end, background.getAlpha(), 0.01f);
        page().scrollTo(0, 0);
        assertEquals(0f, header.getTranslationY(), 0.01f);

        assertEquals(View.VISIBLE, titleImage.getVisibility());
        int height = header.getHeight();
        // Shop hides the title image, so the header shrinks; back on News, the image shows again.
        select("{\"id\":4}", SHOP);
        assertEquals(View.GONE, titleImage.getVisibility());
        assertTrue(header.getLayoutParams().height < height);
        select("{\"id\":1}", NEWS);
        assertEquals(View.VISIBLE, titleImage.getVisibility());
    }
}
