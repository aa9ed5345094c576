/*
 * Main screen activity: it builds the tapp navigation (swipe pager or fragment container, chosen
 * from the navigation manager's two modes), the left drawer that lists the tapps, and a toolbar
 * carrying a web button and an audio-stream button. It then reacts to lifecycle callbacks,
 * incoming intents, broadcasts and event-bus events. Push messages, notification, protocol, beacon
 * and launcher intents become OnSelectTapEvent requests handled by onSelectTabEvent, which
 * resolves the tapp on a background task and applies it on the main thread after a delay. Requests
 * and tapp-list changes that arrive while the activity is paused are parked in fields and replayed
 * in onPostResume.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.adapters.TappListAdapter;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.events.OnWebViewDebuggingChanged;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TestpushManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.chaynsCall.ShowInternalURL;
import com.Renrivo.android.slitte.web.chaynsCall.UploadImageCall;
import com.Renrivo.android.slitte.widgets.FixedViewPager;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged,
        BaseListFragment.OnTappScroll, BaseFragmentActivity.IActivityResult, TappListAdapter.IActivityInfo {

    // INTENT-Bezug
    public static final String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
    /**
     * Bundle key for the user mode. onSaveInstanceState stores the enum ordinal under it and
     * onCreate indexes eUserModes.values() with it, so changing the enum's order changes which
     * mode a saved bundle restores to.
     */
    private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
    /**
     * Request code that onActivityResult compares against. When a result with this code arrives
     * and Bluetooth is on, the beacon handler refreshes its beacons.
     */
    public static int INTENT_BLUETOOTH_ACTIVATED = 15;

    /**
     * Receives the app's internal push broadcasts. onCreate registers it with a sender permission
     * and onDestroy unregisters it. It reads m_tlaListedTabs, m_navigationManager and m_handler of
     * the enclosing activity, all of which onCreate sets before it registers the receiver.
     */
    public class SlitteBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // onReceive only logs and hands the intent to a background thread through
            // TaskExecutor, so the broadcast callback returns at once. The intent is final so the
            // Runnable can capture it.
            Logger.enter();
            // push
            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    String strIntentAction = intent.getAction();
                    // onCreate registers only this action, but the check still keeps any other
                    // action from reaching the parsing below.
                    if (strIntentAction.equals("com.Renrivo.android.slitte.broadcast_input_intent"))
                    {
                        // The "requestcode" extra must be an ordinal of eRequestCodes. When the
                        // extra is missing, the default is the ordinal of Unknown, which matches
                        // neither branch below, so nothing happens.
                        Globals.eRequestCodes eRequestCode = Globals.eRequestCodes.values()[intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal())];
                        Logger.i("Broadcast-Request: " + eRequestCode.name());
                        if (eRequestCode == Globals.eRequestCodes.PushMessage) {
                            final String strMessage = intent.getStringExtra("message");
                            String strType = intent.getStringExtra("type");
                            String strIgnoreTapps = intent.getStringExtra("ignoretapps");
                            // Both message and type are required. A push without either is dropped
                            // here without any refresh.
                            if (strMessage != null && strType != null) {
                                String[] straIgnoreTapps = null;
                                if (strIgnoreTapps != null) {
                                    // The list of tapps to ignore is semicolon separated. For
                                    // example "News;42" gives the two entries "News" and "42".
                                    straIgnoreTapps = strIgnoreTapps.split(";");
                                }
                                boolean showPush = true;
                                // A push is suppressed only when the adapter exists and a current
                                // tapp is known. Each entry is compared, ignoring case, with the
                                // tapp's name, its display text and its numeric ID as a string.
                                // For example, with current tappID 42 the entry "42" matches and
                                // showPush becomes false. Suppression only affects the in-app
                                // notification; the data refreshes further down still run.
                                if (straIgnoreTapps != null && straIgnoreTapps.length > 0 && m_tlaListedTabs != null) {
                                    Tab currentTab = m_navigationManager.getCurrentTapp();
                                    if (currentTab != null) {
                                        for (String tapp : straIgnoreTapps) {
                                            if (tapp.equalsIgnoreCase(currentTab.getName()) || tapp.equalsIgnoreCase(currentTab.getText()) || tapp.equalsIgnoreCase("" + currentTab.getTappID())) {
                                                showPush = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Only the first semicolon field of the type decides what happens.
                                // For example "PaymentNotification;123" gives straType[0] =
                                // "PaymentNotification" and length 2.
                                String[] straType = strType.split(";");
                                // These types show the message as an in-app notification. "3" and
                                // "PaymentNotification" are not in this list, so a type "3"
                                // refreshes the ticker below without showing any message.
                                if (straType[0].contains("OrderNotification")
                                        || straType[0].equals("1")
                                        || straType[0].contains("rss-Tapp")
                                        || straType[0].equals("2")
                                        || straType[0].equals("GoalNoti")
                                        || straType[0].equalsIgnoreCase("ShowTapp")) {
                                    if (showPush) {
                                        // m_handler runs on the main looper, so the notification
                                        // event is posted on the UI thread 1.5 s after the
                                        // broadcast. It goes to the notification bus, which this
                                        // activity only listens on between onResume and onPause.
                                        m_handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                            }
                                        }, 1500);
                                    }
                                }
                                // The ticker data is reloaded through the data service for type
                                // "1", for any type containing "rss-Tapp", and for "3".
                                if (straType[0].equals("1") ||
                                        straType[0].contains("rss-Tapp")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (straType[0].equals("3")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (straType[0].equals("PaymentNotification")) {
                                    try {
                                        // The payment confirmation is shown only when the type has
                                        // at least a second field and the current tapp is not on
                                        // the ignore list. The text shown is fixed, not taken from
                                        // the message.
                                        if (straType.length >= 2) {
                                            if (showPush) {
                                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                            }
                                        }
                                    } catch (NumberFormatException nEx) {
                                        nEx.printStackTrace();
                                    }
                                }
                            }
                        } else if (eRequestCode == Globals.eRequestCodes.PushRegistration) {
                            // Push registration is started through the data service. Its result
                            // comes back as an OnUpdateCompleteEvent, and
                            // onSlitteDataDownloadComplete stores the registration status from it.
                            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                        }
                    }
                }
            });
        }

    }

    /**
     * The drawer list. setLeftMenuHeader adds the header lazily, setLeftMenuFooter adds the
     * settings footer, and group 1 is expanded on create and again after every adapter update.
     */
    private ExpandableListView m_lvLeftMenu = null;
    private DrawerLayout m_DrawerLayout;
    /**
     * Links the toolbar's home button to the drawer. onOptionsItemSelected offers every item to it
     * first.
     */
    private ActionBarDrawerToggle m_DrawerToggle;
    /**
     * Inflated by the first setLeftMenuHeader run and reused after that. onAccountDataLoaded and
     * setFBLoginItem look up their views inside it.
     */
    private View m_llLeftMenuHeader = null;
    /**
     * The drawer's data and also the lookup that onSelectTabEvent uses to resolve a request by
     * name, display text, tapp ID or position.
     */
    private TappListAdapter m_tlaListedTabs = null;

    /**
     * Created in onCreate with the constructor that matches the views present in the chosen
     * layout. It handles the logo, the title image and hiding the bar on scroll.
     */
    private ActionBarManager m_actionBarManager;

    /**
     * Set by the first back press and reset 500 ms later. A second press while it is true leaves
     * the app (see exit).
     */
    private boolean m_bHasClickedBack = false;
    private Toast m_toast = null;
    private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
    private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
    /**
     * The three menu items are null until onCreateOptionsMenu runs, which is why the handlers that
     * touch them check for null first.
     */
    private MenuItem m_miWebButton = null;
    private MenuItem m_miPlayStream = null;
    private MenuItem m_miCreateShortcut = null;
    /**
     * Main-looper handler. Every postDelayed on it runs on the UI thread, including those queued
     * from background threads.
     */
    private Handler m_handler = null;

    /**
     * File-chooser callback and camera Uri stored by OnFileChooserEvent. onActivityResult answers
     * the callback once and then clears it, so a second result cannot reach the same callback.
     */
    private ValueCallback<Uri> m_uploadMessage = null;
    private Uri m_uploadImageUri = null;
    /**
     * Screenshot state shared by two 30 s timers and onTakeASelfie. The values 0 and 1 count
     * selfie events, 2 means a screenshot run is due, and 3 means takeScreenshots was already
     * started. Every caller sets it to 3 before calling takeScreenshots and nothing lowers it, so
     * the sequence runs at most once per activity instance.
     */
    private int m_takeASelfieEventFired = 0;
    private ProgressBar m_pbSlitteActivity = null;
    private ProfilePictureView m_pictureView;
    private boolean m_permissionLocationDialogShowing;

    // Modus
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    /**
     * True from onPause until the next onResume. Tapp selections and tapp-list changes that arrive
     * in that window are parked instead of being applied.
     */
    private boolean m_activityPaused;
    /**
     * Holds only the most recent parked selection, so a newer one replaces an older one.
     * onPostResume replays it.
     */
    private OnSelectTapEvent m_outStandingTappSelectEvent;
    /**
     * Set when a tapp-list change arrives while paused. The event itself is dropped, so
     * onPostResume runs a full refresh with a null event.
     */
    private boolean m_tappsChanged;

    @Override
    protected void onCreate(Bundle _args)
    {
        // Cleared before super.onCreate. onPause, onStop and exit set it back to true.
        SlitteApp.setAppFromBackground(false);

        super.onCreate(_args);
        setActivityResultInterface(this);
        if (_args != null)
        {
            // The ordinal written by onSaveInstanceState. On a fresh start the bundle is null and
            // the mode stays User.
            int tUserMode = _args.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
            m_userMode = Globals.eUserModes.values()[tUserMode];
        }

        // The tapp list from first start is taken and cleared right away. The same list feeds both
        // the drawer adapter and the navigation manager's init below.
        ArrayList<Tab> alAllTabs = SlitteApp.getFirstStartTapps();
        SlitteApp.clearFirstStartTapps();

        m_tlaListedTabs = new TappListAdapter(this, alAllTabs);

        PagerSlidingTabStrip ptsTabNameStrip = null;
        // Navigation mode and layout mode together pick one of four layouts. Each branch builds
        // the ActionBarManager with the views that layout contains; for example SWIPE with
        // WITHOUT_TITLE_IMAGE inflates activity_main_swipe_without_title_image and passes no
        // background holder.
        BaseNavigationManager.NAVIGATION_MODE mode = m_navigationManager.getNavigationMode();
        switch (mode)
        {
            case SWIPE:
            {
                BaseNavigationManager.LAYOUT_MODE layoutMode = m_navigationManager.getLayoutMode();
                switch (layoutMode)
                {
                    case TITLE_IMAGE: {
                        setContentView(R.layout.activity_main_swipe);

                        // Only the swipe layouts contain the tab strip. In NORMAL mode
                        // ptsTabNameStrip stays null, and it is used only in the SWIPE branch of
                        // the second switch.
                        ptsTabNameStrip = (PagerSlidingTabStrip) findViewById(R.id.main_pager_title_strip);

                        View rlActionBar = findViewById(R.id.rlActionBar);
                        View vActionBarBackgroundHolder = findViewById(R.id.vActionBarBackgroundHolder);
                        ImageView ivToolbarLogo = (ImageView) findViewById(R.id.ivToolbarLogo);
                        m_actionBarManager = new ActionBarManager(rlActionBar, ptsTabNameStrip, vActionBarBackgroundHolder, ivToolbarLogo);
                    } break;
                    case WITHOUT_TITLE_IMAGE: {
                        setContentView(R.layout.activity_main_swipe_without_title_image);

                        ptsTabNameStrip = (PagerSlidingTabStrip) findViewById(R.id.main_pager_title_strip);

                        View rlActionBar = findViewById(R.id.rlActionBar);
                        ImageView ivToolbarLogo = (ImageView) findViewById(R.id.ivToolbarLogo);
                        m_actionBarManager = new ActionBarManager(rlActionBar, ptsTabNameStrip, ivToolbarLogo);
                    } break;
                }
            } break;
            case NORMAL:
            {
                BaseNavigationManager.LAYOUT_MODE layoutMode = m_navigationManager.getLayoutMode();
                switch (layoutMode)
                {
                    case TITLE_IMAGE: {
                        setContentView(R.layout.activity_main_normal);
                        View rlActionBar = findViewById(R.id.rlActionBar);
                        View vActionBarBackgroundHolder = findViewById(R.id.vActionBarBackgroundHolder);
                        ImageView ivToolbarLogo = (ImageView) findViewById(R.id.ivToolbarLogo);
                        m_actionBarManager = new ActionBarManager(rlActionBar, (Toolbar) findViewById(R.id.tbMain), vActionBarBackgroundHolder, ivToolbarLogo);
                    } break;
                    case WITHOUT_TITLE_IMAGE: {
                        setContentView(R.layout.activity_main_normal_without_title_image);
                        ImageView ivToolbarLogo = (ImageView) findViewById(R.id.ivToolbarLogo);
                        m_actionBarManager = new ActionBarManager((Toolbar) findViewById(R.id.tbMain), ivToolbarLogo);
                    } break;
                }
            } break;
        }

        // This must come after setContentView, because the toolbar is looked up in the layout that
        // was just inflated.
        Toolbar tbMain = (Toolbar) findViewById(R.id.tbMain);
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(tbMain);
        // Show back button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Navigation is initialised only after setSupportActionBar, because both branches change
        // the support action bar's elevation. Swipe mode drives the pager and tab strip and
        // removes the bar's shadow. Normal mode swaps fragments in rlFragmentContainer and adds an
        // elevation of 10 only for the layout without a title image.
        switch (this.m_navigationManager.getNavigationMode())
        {
            case SWIPE:
            {
                FixedViewPager viewPager = (FixedViewPager) findViewById(R.id.main_view_pager);
                m_navigationManager.init(this, viewPager, ptsTabNameStrip, this, alAllTabs);
                if (this.m_navigationManager.getLayoutMode() == BaseNavigationManager.LAYOUT_MODE.WITHOUT_TITLE_IMAGE)
                    ptsTabNameStrip.setTextShadowVisible(false);

                // Disable shadow for actionbar
                getSupportActionBar().setElevation(0f);
            } break;
            case NORMAL:
            default:
            {
                m_navigationManager.init(this, R.id.rlFragmentContainer, this, alAllTabs);
                if (this.m_navigationManager.getLayoutMode() == BaseNavigationManager.LAYOUT_MODE.WITHOUT_TITLE_IMAGE)
                    getSupportActionBar().setElevation(10f);
            } break;
        }

        // The logo is set once the support action bar exists. onActionbarLogoChanged sets it again
        // later.
        if (m_actionBarManager != null)
            m_actionBarManager.setLogo(getSupportActionBar());

        // Session mitgeben
        LoginManager.getInstance().getSession(this, _args);

        m_pbSlitteActivity = (ProgressBar) findViewById(R.id.pbSlitteActivity);
        // Tints the indeterminate spinner with the Percent100 colour. showProgressBar and
        // hideProgressBar fade it in and out.
        m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

        m_handler = new Handler(getMainLooper());

        // The Facebook-connect setting decides the session at start: 0 logs out, 2 forces a login,
        // and any other value leaves the session as it is.
        if (SlitteApp.getSettings().getFacebookConnect() == 0)
        {
            // Facebook ausgestellt, also abmelden
            LoginManager.getInstance().logout(false);
        }
        else if (SlitteApp.getSettings().getFacebookConnect() == 2)
        {
            // Automatische Facebook Loginerzwingung
            LoginManager.getInstance().login(this, true);
        }

        m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Opening or closing the drawer invalidates the options menu. That runs
        // onCreateOptionsMenu again, which restores the web button and schedules another
        // screenshot timer through prepareProductSettings.
        m_DrawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout, R.drawable.ic_drawer, R.string.location_name)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        m_DrawerToggle.setDrawerIndicatorEnabled(true);
        m_DrawerLayout.setDrawerListener(m_DrawerToggle);

        // ---------------------------------- Linke Leiste aufbauen
        m_lvLeftMenu = (ExpandableListView)findViewById(R.id.left_drawer);

        // runOnUiThread runs its Runnable inline when called on the main thread, so the header and
        // footer are in place before setAdapter below. Older ListView versions require headers and
        // footers to be added before an adapter is set.
        setLeftMenuHeader();
        setLeftMenuFooter();

        m_lvLeftMenu.setAdapter(m_tlaListedTabs);
        // Disable group indicator
        m_lvLeftMenu.setGroupIndicator(null);
        // Default expand group 1
        m_lvLeftMenu.expandGroup(1);
        // The adapter handles both group and child clicks, so tapping a drawer entry is handled
        // inside TappListAdapter.
        m_lvLeftMenu.setOnGroupClickListener(m_tlaListedTabs);
        m_lvLeftMenu.setOnChildClickListener(m_tlaListedTabs);

        m_lvLeftMenu.setDrawingCacheBackgroundColor(getResources().getColor(R.color.slidingmenu_background));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            m_lvLeftMenu.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            m_lvLeftMenu.setSelector(new ColorDrawable(Color.parseColor("#555555")));

        // Receiver anmelden
        m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
        // The sender permission restricts this receiver: only apps holding
        // com.Renrivo.android.slitte.permission.BROADCAST_INPUT can deliver to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
        registerReceiver(m_slitteBroadcastReceiver, filter, "com.Renrivo.android.slitte.permission.BROADCAST_INPUT", null);

        m_networkChangeBroadCast = new NetworkStateChangedBroadcastReceiver();
        // Connectivity changes go to NetworkStateChangedBroadcastReceiver. onDestroy unregisters
        // it along with the push receiver.
        registerReceiver(m_networkChangeBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Push registration, the version check and the push-preference defaults all run on every
        // create. versionCheck does its work on a background thread.
        usePush();

        // Überprüfen ob die aktuelle Clientversion zur auf dem Server gespeicherten Version passt
        versionCheck();

        createPushPreferences();

        // Auf Updates prüfen
        HockeyAppManager.checkForUpdates(this);

        // Beacons nach kurzer Verzögerung aktualisieren
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Beacons are refreshed only on API 18 and above, and only if the database holds any.
            // The database is read on a background thread, the Timer waits 2 s, and runOnUiThread
            // brings the update back to the main thread.
            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    if (DBBeaconManager.getInstance().hasBeacons()) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel(); // ends the timer's thread after this one task
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        BeaconHandler.getInstance().updateBeacons(SlitteActivity.this);
                                    }
                                });
                            }
                        }, 2000);
                    }
                }
            });
        }

        // Reapplies a restored non-User mode. toggleAdminMode(true) activates UAC group 1 and sets
        // Admin, and the header is rebuilt for the new mode.
        if (m_userMode != Globals.eUserModes.User)
        {
            switch (m_userMode) {
                case Admin:
                    toggleAdminMode(true);
                    break;
                default:
                    break;
            }

            setLeftMenuHeader();
        }

        // Starts the stream at launch when the preference is set. The menu usually does not exist
        // yet, so m_miPlayStream is null and handleAudioStream only does the stream part.
        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false)) {
            handleAudioStream();
        }

        // Subtapps prüfen
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                SubTappManager.getINSTANCE().checkSubTapps(true);
            }
        });

        // Start über den Launcher: zuletzt gezeigte Tapp wieder öffnen (onResume wählt sie aus)
        if (_args == null && Intent.ACTION_MAIN.equals(getIntent().getAction()) && !getIntent().hasExtra("PREF_LAST_SELECTED_TAPP")
                && Preferences.exists(this, "PREF_LAST_SELECTED_TAPP"))
            getIntent().putExtra("PREF_LAST_SELECTED_TAPP", Preferences.getPreference(this, "PREF_LAST_SELECTED_TAPP", 0));

        // Einstiegs-TappSelect
        onSelectTabEvent(new OnSelectTapEvent(0, null, OnSelectTapEvent.TapEventType.POSITION));
    }

    @Override
    public void onPageChanged(Fragment _current, Fragment _last, int _currentPosition, int _lastPosition)
    {
        Logger.enter();
        hideProgressBar();

        // Titelbild standardmäßig einblenden, außer die Tapp blendet es aus
        boolean showTitleImage = true;
        // The title image stays visible unless the current page is a web fragment whose WebView
        // carries a Tab tag with isHideTitleImage set. Non-web pages and untagged web views keep
        // the default of true.
        if (_current instanceof NewURLFragment)
        {
            // Überprüfe ob das Webbild angezeigt werden soll
        	if (((NewURLFragment)_current).getWebView() != null && ((NewURLFragment)_current).getWebView().getTag() != null &&
                    ((NewURLFragment)_current).getWebView().getTag() instanceof Tab) {
                Tab tab = (Tab) ((NewURLFragment) _current).getWebView().getTag();
                if (!tab.isHideTitleImage()) {
                    showTitleImage = true;
                }
                else {
                    showTitleImage = false;
                }
            }
        }

        toggleTitleImage(showTitleImage);

        // The web button is hidden at once, and if the new position has a saved button it becomes
        // visible again after 200 ms. Its label is set right away, on the custom action view if
        // there is one, otherwise as the item title. For example, position 2 with a button text
        // "Order" is hidden, relabelled "Order", and shown 200 ms later.
        if (m_miWebButton != null)
        {
            m_miWebButton.setVisible(false);
            if (ActionBarWebButtonManager.getInstance().getItem(_currentPosition) != null) {
                m_lvLeftMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_miWebButton.setVisible(true);
                    }
                }, 200);

                if (m_miWebButton.getActionView() != null) {
                    TextView text = (TextView) m_miWebButton.getActionView().findViewById(R.id.tvTitle);
                    text.setText(ActionBarWebButtonManager.getInstance().getItem(_currentPosition).strButtonText);
                    text.invalidate();
                } else {
                    m_miWebButton.setTitle(ActionBarWebButtonManager.getInstance().getItem(_currentPosition).strButtonText);
                }
            }
        }

        // Each page switch shows the action bar again, undoing any scroll-based hiding from the
        // previous page.
        m_actionBarManager.showActionBar();

        if (_last instanceof NewURLFragment)
        {
            // The page being left gets a JS call, live geolocation is stopped when it was
            // scanning, Bluetooth scanning and its callbacks are removed, and an NFC-off event is
            // posted if it had NFC enabled. onNFCEvent handles that event by calling disableNFC.
            if (((NewURLFragment) _last).getWebView() != null) {
                ((NewURLFragment) _last).getWebView().invokeJSMethode();
                // GeoLocation deaktivieren
                if (((NewURLFragment) _last).getWebView().isGPSScanning())
                {
                    ((NewURLFragment) _last).getWebView().stopLiveGeoLocation();
                    ((NewURLFragment) _last).getWebView().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }
                ((NewURLFragment) _last).getWebView().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                ((NewURLFragment) _last).getWebView().enableBluetoothScan(false);
                ((NewURLFragment) _last).getWebView().setBluetoothCallbackFunction(null);
                if (((NewURLFragment) _last).getWebView().isNFCEnabled())
                    EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }

        // OnVisible aufrufen
        try {
            // onVisible is called only when the fragment's superclass or its superclass's
            // superclass is exactly BaseListFragment, compared by class name. Any exception here,
            // including one from a null fragment, is only printed, so the page switch continues.
            Class tclass = _current.getClass().getSuperclass().getSuperclass();
            if (tclass.getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment)_current).onVisible();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Class tclass = _current.getClass().getSuperclass();
            if (tclass.getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment)_current).onVisible();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any page switch ends a running Bluetooth scan, whichever page started it.
        if (BluetoothManager.getInstance().isActive())
            BluetoothManager.getInstance().stopScan();

        if (_current instanceof NewURLFragment) {
            ((NewURLFragment)_current).onVisible();
            // The newly shown web page is reloaded with reload(false), its WebView and JS timers
            // are resumed, and onFocus is invoked in its JS.
            if (((NewURLFragment)_current).getWebView() != null) {
                ((NewURLFragment)_current).getWebView().reload(false);
                ((NewURLFragment)_current).getWebView().onResume();
                ((NewURLFragment)_current).getWebView().resumeTimers();
                ((NewURLFragment)_current).getWebView().invokeJSMethode("onFocus");
            }
        }
        // RSS and photo tapps are initialised each time they become the current page.
        if (_current instanceof RSSTapp)
            ((RSSTapp)_current).initFragment();
        if (_current instanceof PhotosTapp)
            ((PhotosTapp)_current).initFragment();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Synchronize the state of the drawer indicator with the linked DrawerLayout.
        m_DrawerToggle.syncState();

    }

    /**
     * Called from onAttachedToWindow. The 2 s delayed block runs a full data request only while
     * "first_start" is true (a missing preference counts as true) and then sets it to false, so
     * the full load happens once until preferences are cleared.
     */
    private void scheduleUpdate()
    {
        Logger.enter();
        // Erster Start nach Installation?
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Run once

                    if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
                        startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
                        Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
                    }
            }
        }, 2000);

        // Produktiver Client?
        if (SlitteApp.isProductDevice())
        {

            // SuperUser?
            if (SlitteApp.isEmulator())
            {
                boolean bIsRoot = false;
                Process root = null;
                try
                {
                    root = Runtime.getRuntime().exec("su");
                    if (root != null)
                        bIsRoot = true;
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    if (bIsRoot)
                        root.destroy();
                }
            }

            // Sobald der Nutzer 30 Sekunden nicht die Hauptaktivity verlässt bzw. pausiert wird, sollen Screenshots gespeichert werden.
            m_handler.postDelayed(new Runnable() {
                public void run()
                {
                    if(m_takeASelfieEventFired < 2) {
                        m_takeASelfieEventFired = 3; //prevent from firing onTakeASelfie() method
                    takeScreenshots();
                    }
                }

            }, 30000);

        }
    }

    @Override
    public void onAttachedToWindow()
    {
        Logger.enter();
        super.onAttachedToWindow();
        // Scheduling is tied to window attachment rather than onCreate, so the delayed tasks are
        // queued on m_handler once the window exists.
        scheduleUpdate();
    }

    @Override
    protected void onResume()
    {
        Logger.enter();
        super.onResume();

        // The API client is connected only when Play Services report SUCCESS. onDestroy
        // disconnects it, and connection failures arrive as OnGoogleApiClientConnectionFailed.
        final int playServiceStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (playServiceStatusCode == ConnectionResult.SUCCESS) {
            SlitteApp.getGoogleApiClient().connect();
        }

        // Update last known location
        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            // Stores the last known location. checkPlacesCheckinVisibilty later reads it through
            // GPSManager to compute the check-in distance.
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }

        try {
            // Bestimmte Noti entfernen
            ((NotificationManager)(getSystemService(Context.NOTIFICATION_SERVICE))).cancel(6515);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        try {
            // onRestart also registers with the main bus, so the two registrations can overlap;
            // any exception is only logged. The main bus stays registered until onDestroy, while
            // the notification bus below is unregistered in onPause.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        // Because the notification bus is registered only between onResume and onPause, in-app
        // notification croutons are shown only while the activity is resumed.
        EventBus.getNotificationInstance().register(this);
        if (!SlitteApp.isActivityInForground())
        {
        }
        // Other code reads this flag: the Play Services error dialog and the delayed check-in
        // dialogs only appear while it is true.
        SlitteApp.setIsActivityInForground(true);

        m_activityPaused = false;
        // onWentToBackground sets this flag when the whole app leaves the foreground. It is
        // cleared here, so each return from background gets at most one chance at the rating
        // prompt, and only for Play Store installs.
        if (SlitteApp.showRateDialog())
        {
            SlitteApp.setShowRateDialog(false);
            if (SlitteApp.isInstalledFromPlayStore())
            {
                AppRate.with(this)
                        .setInstallDays(0)
                        .setLaunchTimes(3)
                        .setTitle(getString(R.string.STR_RATE_DIALOG_TITLE,getString(R.string.location_name)))
                        .setMessage(R.string.STR_RATE_DIALOG_CONTENT)
                        .setDialogStyle(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? R.style.RateDialogStyle : 0)
                        .monitor();
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        }

        // Re-evaluates the Wi-Fi rule for the stream button, since the network may have changed
        // while the activity was away.
        checkAudioButtonState();

        try {
            // The navigation manager resumes first. On API 19 and above, members of UAC group 1
            // then get an OnWebViewDebuggingChanged event. Any exception is only logged.
            m_navigationManager.onResume();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (SlitteApp.isInUACGroup(1))
                    EventBus.getInstance().post(new OnWebViewDebuggingChanged());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

        HockeyAppManager.checkForCrashes(this);

        // The last-tapp extra is removed before the selection is issued, so a later onResume with
        // the same intent does not select it again.
        if (getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP"))
        {
            final int tappId = getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0);
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");

            onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID));
        }

        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"))
        {
            // App wurde gestartet, indem der Nutzer auf eine Notification geklickt hat, in der eine Tapp angegeben wurde
            if (getIntent().hasExtra("id") && getIntent().hasExtra("type"))
            {

                final String type = getIntent().getStringExtra("type");
                // A type such as "rss-News" becomes the tapp name "News" and is posted as a NAME
                // selection after 200 ms. Clearing the intent keeps the next onResume from
                // handling it again.
                if (type != null && type.contains("rss-")) {
                    final String tmpTappName = type.replace("rss-", "");
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(new OnSelectTapEvent(tmpTappName, null, OnSelectTapEvent.TapEventType.NAME));
                        }
                    }, 200);

                    setIntent(null);
                }
            }
            else if (getIntent().hasExtra("type"))
            {
                String type = getIntent().getStringExtra("type");
                // The "tappname" extra is parsed as an ID. "17" selects tapp ID 17; "News" fails
                // to parse, keeps -1 and is selected by name; "0" is also passed on as a name. The
                // intent is cleared only when tappname is present.
                if (type != null && type.equalsIgnoreCase("ShowTapp")) {
                    final String tapp = getIntent().getStringExtra("tappname");
                    int tappId = -1;
                    try {
                        tappId = Integer.parseInt(tapp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tapp != null) {
                        final int fTappID = tappId;
                        if (tappId > 0) {
                            m_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getInstance().post(new OnSelectTapEvent(fTappID, null, OnSelectTapEvent.TapEventType.TAPPID));
                                }
                            }, 200);
                        } else {
                            m_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getInstance().post(new OnSelectTapEvent(tapp, null));
                                }
                            }, 200);
                        }
                        setIntent(null);
                    }
                }
            }
        }
        else if (getIntent() != null && getIntent().getAction() != null && (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())))
        {
            // NFC-ID wurde gescannt
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(getIntent()));
                }
            }, 200);
        }
        else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI"))
        {
            // App wurde gestartet mit einem Intent, der auf ein Beaconevent reagiert
            int intentValue = getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
            // Only a positive action value triggers anything. The parameter string is passed to
            // the two-argument selection event, and the intent is cleared afterwards.
            if (intentValue > 0)
            {
                String param = getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
                // Ausführen
                onSelectTabEvent(new OnSelectTapEvent(param, null));
                setIntent(null);
            }
        }
        else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(INTENT_ACTION_CHAYNS_PROTOCOL))
        {
            // AppAufruf vom Webbrowser
            Uri data = getIntent().getData();
            if (data != null)
            {
                String server = data.getAuthority();
                if (server != null)
                {
                    // Only the authority "selectTapp" is handled. The parameters are tried in the
                    // order InternalName, ShowName, TappID, Position, and the first one present
                    // wins; the optional "query" value goes along as the selection's params. For
                    // example ?TappID=12&query=x selects ID 12 with params "x". A TappID that is
                    // not a number above 0 leaves the intent in place and selects nothing.
                    if (server.equalsIgnoreCase("selectTapp"))
                    {
                        // Hole query
                        String queryParam = null;
                        if (data.getQueryParameter("query") != null)
                            queryParam = data.getQueryParameter("query");

                        if (data.getQueryParameter("InternalName") != null)
                        {
                            String internalName = data.getQueryParameter("InternalName");
                            onSelectTabEvent(new OnSelectTapEvent(internalName, queryParam, OnSelectTapEvent.TapEventType.NAME));
                            setIntent(null);
                        }
                        else if (data.getQueryParameter("ShowName") != null)
                        {
                            String showName = data.getQueryParameter("ShowName");
                            onSelectTabEvent(new OnSelectTapEvent(showName, queryParam, OnSelectTapEvent.TapEventType.TEXT));
                            setIntent(null);
                        }
                        else if (data.getQueryParameter("TappID") != null)
                        {
                            String strTappID = data.getQueryParameter("TappID");
                            int tappId = -1;
                            try {
                                tappId = Integer.parseInt(strTappID);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (tappId > 0) {
                                onSelectTabEvent(new OnSelectTapEvent(tappId, queryParam, OnSelectTapEvent.TapEventType.TAPPID));
                                setIntent(null);
                            }
                        }
                        else if (data.getQueryParameter("Position") != null)
                        {
                            String position = data.getQueryParameter("Position");
                            onSelectTabEvent(new OnSelectTapEvent(position, queryParam, OnSelectTapEvent.TapEventType.POSITION));
                            setIntent(null);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        Logger.enter();
        super.onStart();

        // A test push is handled on every start while the settings ask for one. registerTracker is
        // paired with stopTracking in onDestroy.
        if (SlitteApp.getSettings().getSendTestPush())
            TestpushManager.getInstance().handleTestpush();

        LoginManager.getInstance().registerTracker();

    }

    @Subscribe
    public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed _event)
    {
        if (_event != null) {
            if (SlitteApp.isActivityInForground()) {
                // The error dialog is shown only while the activity is in the foreground. If Play
                // Services supply no dialog for this error code, nothing is shown.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(_event.getErrorCode(), this, 913);
                if (errorDialog != null)
                    errorDialog.show();
            }

        }
    }

    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged _event)
    {
        if (m_actionBarManager != null)
            m_actionBarManager.setLogo(getSupportActionBar());
    }

    @Override
    protected void onRestart() {
        Logger.enter();
        super.onRestart();
        try {
            EventBus.getInstance().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

        // Both flags were set by onWentToBackground. The web token is renewed unless the splash
        // screen already fetched the data, and both flags are then reset so a later restart does
        // not repeat the renewal.
        m_navigationManager.onRestart();

        // Kommt wieder in den Vordergrund
        if (SlitteApp.isReloadOnForground()) {
            if (!SlitteApp.IsSplashscreenGetSlitteData()) {
                LoginManager.getInstance().renewWebToken();
            }
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            SlitteApp.setReloadOnForground(false);
        }
    }

    @Override
    protected void onPause()
    {
        Logger.enter();
        super.onPause();

        try {
            // Only the notification bus is dropped here. Selection and tapp-change events still
            // arrive on the main bus and are parked because m_activityPaused is set below.
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        SlitteApp.setIsActivityInForground(false);

        m_activityPaused = true;
        SlitteApp.setAppFromBackground(true);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Logger.enter();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called from onStop. A background task looks at the running processes; if this package is
     * still in the foreground (another of its activities took over) it does nothing. Otherwise it
     * arms reload-on-foreground and the rating dialog for the next return. If the process list is
     * null it only logs and arms nothing.
     */
    private void onWentToBackground() {
        Logger.enter();

        m_navigationManager.onBackground();

        TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Logger.enter();
                ActivityManager activityManager = (ActivityManager) SlitteActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    Logger.e("App Killed");
                    return null;
                }
                final String packageName = SlitteActivity.this.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        Logger.e("App in Foreground");
                        return null;
                    }
                }

                SlitteApp.setReloadOnForground(true);
                SlitteApp.setShowRateDialog(true);
                SlitteApp.setIsSplashscreenGetSlitteData(false);

                return null;
            }

        });
    }

    @Override
    protected void onStop()
    {
        Logger.enter();
        super.onStop();

        // onWentToBackground is started before the navigation manager stops; its process check
        // runs on a background task.
        onWentToBackground();

        m_navigationManager.onStop();

        // When the app is no longer in the foreground, the stream is stopped unless playing in the
        // background is allowed, and the app-start audio service is stopped in either case. In the
        // null-process-list branch, STOP is sent only when a stream is playing; the other branch
        // sends it whenever background play is off.
        TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Logger.enter();
                final Intent intent = new Intent(SlitteActivity.this, AudioStreamService.class);
                intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");

                ActivityManager activityManager = (ActivityManager) SlitteActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {

                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false) && SlitteApp.isPlayStream()) {
                        SlitteActivity.this.startService(intent);
                    }
                    SlitteActivity.this.stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                final String packageName = SlitteActivity.this.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        return null;
                    }
                }

                if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                    SlitteActivity.this.startService(intent);
                }
                    SlitteActivity.this.stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                return null;
            }

        });

        SlitteApp.setAppFromBackground(true);

        // Beacon monitoring is restarted on every stop, so it continues while the activity is not
        // visible.
        BeaconHandler.getInstance().restartBeaconMonitoring();
    }

    @Override
    protected void onDestroy()
    {
        Logger.enter();
        SlitteApp.setAppFromBackground(false);
        // The API client connected in onResume is disconnected here, and the welcome notification
        // is removed together with the activity.
        SlitteApp.getGoogleApiClient().disconnect();

        NotificationManager notificationManager = ((NotificationManager)(getSystemService(Context.NOTIFICATION_SERVICE)));
        notificationManager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);

        try {
            // super.onDestroy and the navigation manager's teardown are each wrapped, so a failure
            // in one does not stop the receivers, bus and database cleanup below.
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            m_navigationManager.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (m_slitteBroadcastReceiver != null)
        {
            try {
                unregisterReceiver(m_slitteBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (m_networkChangeBroadCast != null)
        {
            try {
                unregisterReceiver(m_networkChangeBroadCast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The stop event is posted while this activity is still registered with the main bus; only
        // then is the activity unregistered.
        try {
            // Alle DataThreads sofort beenden
            EventBus.getInstance().post(new OnStopDataTransferEvent());
            EventBus.getInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

        if (SlitteApp.isPlayStream()) {
            final Intent intent = new Intent(this, AudioStreamService.class);
            intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            startService(intent);
        }

        // The tab database is closed last among the data cleanups, after the stop event asked the
        // data threads to end.
        DBTabsManager.getInstance().close();

        LoginManager.getInstance().stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.enter();
        super.onActivityResult(requestCode, resultCode, data);

        // Bestimmte Rückruffunktion ?
        if (requestCode == ShowInternalURL.INTERNAL_URL_CLOSE_RESULT && data != null)
        {
            String object = data.getExtras().getString("BUNDLE_RESULT_OBJECT");
            Fragment f = m_navigationManager.getCurrentFragment();
            if (f != null && f instanceof NewURLFragment) {
                if (((NewURLFragment) f).getWebView() != null)
                    ((NewURLFragment) f).getWebView().closeInternalFired(object);
            }
        }
        // Request code 4 answers the pending file chooser. A camera capture returns no data, so
        // the Uri stored in advance is used instead; only RESULT_OK passes a Uri, and anything
        // else passes null. The callback is cleared after it has been answered.
        if (requestCode == 4)
        {
            if (m_uploadMessage != null)
            {
                Uri uri = data == null ? m_uploadImageUri : data.getData();
                Uri rUri = null;
                if (resultCode == Activity.RESULT_OK)
                    rUri = uri;

                m_uploadMessage.onReceiveValue(rUri);
                m_uploadMessage = null;
            }
        }
        else
        {
            // Any result with another request code answers a still-pending chooser with null, so a
            // WebView never waits on a chooser that cannot complete.
            if (m_uploadMessage != null)
            {
                m_uploadMessage.onReceiveValue(null);
                m_uploadMessage = null;
            }
            // Beacons are refreshed only if Bluetooth is on when the result arrives.
            if (requestCode == INTENT_BLUETOOTH_ACTIVATED)
            {
                if (SlitteApp.isBluetoothOn())
                    BeaconHandler.getInstance().updateBeacons(this);
            }
            if (requestCode == 16)
            {
                EventBus.getInstance().post(new OnBluetoothEnabledCallback());
            }
            // Camera results are passed to the navigation manager with the raw data intent, which
            // may be null.
            if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE)
            {
                m_navigationManager.onActivityResult(data);
            }
            // Request code 684 carries speech-recognition results. The result list is passed to
            // the current web page, or null when recognition was cancelled or returned no data.
            if (requestCode == 684)
            {
                Fragment f = m_navigationManager.getCurrentFragment();
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (f != null && f instanceof NewURLFragment) {
                        if (((NewURLFragment) f).getWebView() != null)
                            ((NewURLFragment) f).getWebView().fireSpeechToTextCallback(result);
                    }
                }
                else
                {
                    if (f != null && f instanceof NewURLFragment) {
                        if (((NewURLFragment) f).getWebView() != null)
                            ((NewURLFragment) f).getWebView().fireSpeechToTextCallback(null);
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.enter();
        Logger.e("OnSaveInstanceState");
        // The mode is stored before super so that it travels in the same bundle that onCreate
        // reads back.
        outState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on every onCreateOptionsMenu, so each menu rebuild queues another 30 s timer. The
     * counter guard lets only the first one that fires take screenshots.
     */
    private void prepareProductSettings() {
        Logger.enter();
        // Produktiver Client?
        if (SlitteApp.isProductDevice()) {
                m_handler.postDelayed(new Runnable() {
                    public void run() {
                        // Sobald der Nutzer 30 Sekunden nicht die Hauptaktivity verlässt bzw. pausiert wird, sollen Screenshots gespeichert werden.
                        if(m_takeASelfieEventFired < 2) {
                            m_takeASelfieEventFired = 3; //prevent from firing onTakeASelfie() method
                            takeScreenshots();
                        }
                    }
                }, 30000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.enter();
        prepareProductSettings();

        getMenuInflater().inflate(R.menu.menu_main, menu);

        // All three items start hidden except the shortcut, which is shown only in User mode. The
        // web and stream buttons are made visible further down if their conditions hold.
        m_miWebButton = menu.findItem(R.id.menu_item_web_button);
        m_miPlayStream = menu.findItem(R.id.menu_slitte_play_audio);
        m_miCreateShortcut = menu.findItem(R.id.menu_item_create_shortcut);
        m_miPlayStream.setVisible(false);
        m_miWebButton.setVisible(false);
        m_miCreateShortcut.setVisible(m_userMode == Globals.eUserModes.User);

        // From API 11 the web and stream buttons get custom action views. Clicks on an action view
        // do not reach onOptionsItemSelected by themselves, so each view forwards its click
        // explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View mWebButton = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_webbutton, null);
            mWebButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(m_miWebButton);
                }

            });
            m_miWebButton.setActionView(mWebButton);

            View mPlayStream = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.item_menu_playstream, null);
            mPlayStream.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(m_miPlayStream);
                }

            });
            m_miPlayStream.setActionView(mPlayStream);
        }

        // The drawer rebuilds the menu when it opens or closes: the current page's button stays.
        ActionBarWebButtonManager.WebButtonDataHolder webButton = ActionBarWebButtonManager.getInstance().getItem(m_navigationManager.getCurrentPosition());
        if (webButton != null) {
            m_miWebButton.setVisible(true);
            if (m_miWebButton.getActionView() != null)
                ((TextView) m_miWebButton.getActionView().findViewById(R.id.tvTitle)).setText(webButton.strButtonText);
            else
                m_miWebButton.setTitle(webButton.strButtonText);
        }

        // The button is shown if the settings carry a stream URL or a playback-control URL was
        // stored. checkAudioButtonState, called right after, keeps it visible only when the
        // settings URL is set and the Wi-Fi rule allows playing.
        if (SlitteApp.getSettings() != null && !TextUtils.isEmpty(SlitteApp.getSettings().getStreamURL()) || Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisible(true);
        }

        checkAudioButtonState();

        // The icon follows SlitteApp.isPlayStream(): a stop icon while playing, a play icon
        // otherwise. The wait cursor is hidden in both cases because no request is pending at menu
        // creation.
        if (SlitteApp.isPlayStream())
        {
            if (m_miPlayStream.getActionView() != null) {
                Logger.e("PlayStream Button!");
                ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_stream));
                icon.setVisibility(View.VISIBLE);
                ProgressBar waitcursor = ((ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor));
                waitcursor.setVisibility(View.GONE);
                m_miPlayStream.getActionView().invalidate();
            } else {
                Logger.e("PlayStream Button!No Custom View");
                m_miPlayStream.setIcon(R.drawable.ic_action_stop_stream);
            }
        }
        else
        {
            if (m_miPlayStream.getActionView() != null) {
                Logger.e("PlayStream Button!");
                ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_stream));
                icon.setVisibility(View.VISIBLE);
                ProgressBar waitcursor = ((ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor));
                waitcursor.setVisibility(View.GONE);
                m_miPlayStream.getActionView().invalidate();
            } else {
                Logger.e("PlayStream Button!No Custom View");
                m_miPlayStream.setIcon(R.drawable.ic_action_play_stream);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Logger.enter();
        Logger.e("Item ID: " + item.getItemId());

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (m_DrawerToggle.onOptionsItemSelected(item))
            return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_slitte_play_audio)
        {
            // Only when starting playback is the play icon replaced by the wait cursor.
            // onAudioStreamStatusChange swaps it back once the service reports its state.
            if (!SlitteApp.isPlayStream()) {
                if (m_miPlayStream.getActionView() != null) {
                    Logger.e("PlayStream Button!");
                    ((ImageView)m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton)).setVisibility(View.GONE);
                    ((ProgressBar)m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor)).setVisibility(View.VISIBLE);
                }
            }
            handleAudioStream();
        }
        else if (item.getItemId() == R.id.menu_item_web_button)
        {
            // Welchen Button drücken wir?
            ActionBarWebButtonManager.getInstance().getItem(m_navigationManager.getCurrentPosition()).loadJSMethod();
        }
        else if (item.getItemId() == R.id.menu_item_create_shortcut)
        {
            m_navigationManager.createShortcut();
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void selectAlbumEvent(OnSelectAlbumEvent _event)
    {
        Logger.enter();
        // A value made only of digits is looked up as a numeric album ID, anything else by name.
        // For example "42" calls getAlbum(42L) and "Summer" calls getAlbum("Summer"). If no album
        // is found, nothing opens.
        String strAlbum = _event.getSelectedAlbum();
        Intent showAlbumIntent = new Intent(this, PhotoAlbumImagesActivity.class);
        Album album = null;
        if (strAlbum.matches("\\d+"))
            album = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(strAlbum));
        else
            album = DBAlbumsManager.getInstance().getAlbum(strAlbum);
        if (album != null)
        {
            showAlbumIntent.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
            startActivity(showAlbumIntent);
        }
    }

    @Subscribe
    public void onSelectTabEvent(final OnSelectTapEvent _event)
    {
        Logger.enter();
        // While paused the event is only remembered; onPostResume calls this method again with it.
        if (m_activityPaused)
            m_outStandingTappSelectEvent = _event;
        else
        {
            m_outStandingTappSelectEvent = null;
            // Öffne fälliges Fragment
            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, TappListAdapter.TappChooseResult>() {
                @Override
                protected TappListAdapter.TappChooseResult doInBackground(Void... params) {
                    if (_event != null && _event.getType() != null) {
                        TappListAdapter.TappChooseResult result = null;
                        // Resolution runs in the background against the adapter. UNKNOWN tries
                        // tapp ID, then name, then display text, then position, and stops at the
                        // first hit.
                        switch (_event.getType()) {
                            case NAME:
                                result = m_tlaListedTabs.getTappByName(_event.getName());
                                break;
                            case TEXT:
                                result = m_tlaListedTabs.getTappByShowName(_event.getText());
                                break;
                            case TAPPID:
                                result = m_tlaListedTabs.getTappByTappId(_event.getTappID());
                                break;
                            case POSITION:
                                result = m_tlaListedTabs.getTappByPosition(_event.getPosition());
                                break;
                            case UNKNOWN:
                                result = m_tlaListedTabs.getTappByTappId(_event.getTappID());
                                if (result == null)
                                    result = m_tlaListedTabs.getTappByName(_event.getName());
                                if (result == null)
                                    result = m_tlaListedTabs.getTappByShowName(_event.getText());
                                if (result == null)
                                    result = m_tlaListedTabs.getTappByPosition(_event.getPosition());
                                break;
                        }
                        // If nothing matches, the first tapp is used. For example, an unknown name
                        // "Missing" resolves to position 0.
                        if (result == null) {
                            // Lade Tapp Index 0
                            result = m_tlaListedTabs.getTappByPosition(0);
                        }
                        if (result != null) {
                            // Exclusive views and SubTapps are started directly from here and
                            // return null, so onPostExecute does nothing for them. Only ordinary
                            // tapps are passed on to the navigation manager.
                            if (result.getTapp().isExclusiveView())
                            {
                                // Exclusiver View, also für direkt nehmen
                                m_navigationManager.startExclusiveView(SlitteActivity.this, result.getTapp());
                            }
                            else
                            {
                                // Standardfunktion
                                if (!(result.getTapp() instanceof SubTapp))
                                    return result;
                                else {
                                    Intent intent = new Intent(SlitteActivity.this, WebActivity.class);
                                    intent.putExtra("INTENT_EXTRA_TAPP", result.getTapp());
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(final TappListAdapter.TappChooseResult result) {
                    // The drawer is closed first if the event asks for it. The switch itself
                    // happens 500 ms later and checks the paused flag again, parking the event if
                    // the activity was paused in the meantime.
                    if (result != null) {
                        if (_event != null && _event.isMenuForceClose())
                            m_DrawerLayout.closeDrawers();

                        m_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_activityPaused) {
                                    m_navigationManager.selectTapp(result.getTapp(), _event.getParams());
                                    m_tlaListedTabs.selectTapp(result.getTapp());
                                } else
                                    m_outStandingTappSelectEvent = _event;
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Logger.enter();
        // Back closes an open drawer first, then lets the navigation manager use it. Only when
        // neither consumes it does exit run.
        if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            m_DrawerLayout.closeDrawers();
        } else if (!m_navigationManager.onBackPressed()) {
            exit();
        }
    }

    /**
     * Two presses within 500 ms are needed. The first shows the toast and arms the flag; the
     * second, while armed, stops the data threads, sets the kill-test preference, moves the task
     * to the back and stops the stream. For example, presses at 0 ms and 300 ms leave the app,
     * while presses at 0 ms and 600 ms only show the toast twice.
     */
    private void exit()
    {
        Logger.enter();
        if (m_toast == null)
            m_toast = Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT);

        if (m_bHasClickedBack)
        {
            m_toast.cancel();
            // Alle DataThreads sofort beenden
            EventBus.getInstance().post(new OnStopDataTransferEvent());
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_KILLED_APP_TEST", true);
            moveTaskToBack(true);
            SlitteApp.setAppFromBackground(true);

            if (SlitteApp.isPlayStream()) {
                final Intent intent = new Intent(this, AudioStreamService.class);
                intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                startService(intent);
            }

        } else {
            m_toast.show();
            m_bHasClickedBack = true;
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.enter();
                    m_bHasClickedBack = false;
                }
            }, 500);
        }
    }

    @Subscribe
    public void onCheckedInEvent(OnCheckedInEvent _event)
    {
        // The timestamp is stored first. checkPlacesCheckinVisibilty compares it with today's 6
        // o'clock threshold to allow at most one check-in per period.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
            }
        });

        // Grandcard checkin gleich mit durchführen
        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getAcceptsTobitCard() > 0) {

            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    // Checkin kommt vom Server
                    final ResponseStatus result = new SlitteDataConnector().checkInUser();
                    if (result != null) {
                        if (result.getStatusCode() == 8) {
                            // Anzeige einer Messagebox wenn diese nicht leer ist
                            if (result.getStatusMessage() != null && !TextUtils.isEmpty(result.getStatusMessage())) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
                                    }
                                });
                            }
                        }
                    }

                    // Accountdaten direkt neu laden
                    AccountManager.getInstance().loadAccountData();
                }
            });



        }
    }

    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event)
    {
        Logger.enter();
        // The crouton needs the UI thread, while bus events may be posted from background threads,
        // as the push receiver's do.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
            }
        });
    }

    private void usePush()
    {
        Logger.enter();
        // Überprüfen ob Push überhaupt möglich ist
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // If no status is stored, FIRST_START is assumed. Registration is attempted on each
            // create until the stored status is DONE or NO_PUSH; onSlitteDataDownloadComplete
            // writes DONE or TRY_AGAIN.
            C2DMBaseReceiver.eC2DMRegStati eStatus = StaticMethods.getC2DMStatusFromPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.FIRST_START);
            Logger.d("Push Status: " + eStatus.name());
            if (eStatus != C2DMBaseReceiver.eC2DMRegStati.DONE && eStatus != C2DMBaseReceiver.eC2DMRegStati.NO_PUSH)
            {
                C2DMessaging.registerDeviceForC2DM(SlitteApp.getAppContext(), "YOUR_GCM_SENDER_ID", PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()));
            }
        }
    }

    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged _event)
    {
        // A changed subtapp triggers the same rebuild as a changed tapp list, with the flag set to
        // true.
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    @Subscribe
    public void onTabsChangedEvent(final OnTabsChangedEvent _event)
    {
        Logger.enter();

        // While paused only the flag is set; onPostResume later runs this method with a null
        // event.
        if (m_activityPaused)
            m_tappsChanged = true;
        else {

            // Tabs haben geändert
            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<Tab>>() {
                @Override
                protected ArrayList<Tab> doInBackground(Void... params) {
                    // Subtapps prüfen
                    SubTappManager.getINSTANCE().checkSubTapps();

                    // Cache prüfen
                    AppCacheManager.getINSTANCE().checkCache();

                    // Ordnen der Tapps
                    HashMap<String, Tab> hmAllTabsFromRes = getPreparedTabs();
                    ArrayList<Tab> alAllTabs = new ArrayList<Tab>();
                    alAllTabs.addAll(hmAllTabsFromRes.values());
                    if (alAllTabs.size() == 0) {
                        alAllTabs = null;
                    } else {
                        // Überprüfe ob Subtapps geändert wurden
                        boolean tappChange = false;
                        ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE().getSubTapps(false);
                        if (subTapps != null && subTapps.size() > 0) {
                            // Sind eventuell Tapps Parent für Subtapps
                            for (SubTapp subTapp : subTapps) {
                                // A subtapp marked as replacing its parent is attached to the
                                // first tapp whose ID it claims. Any other subtapp is added as a
                                // tapp of its own.
                                if (subTapp.isReplaceParent()) {
                                    for (Tab tapp : alAllTabs) {
                                        if (subTapp.isMySubTapp(tapp.getTappID())) {
                                            // SubTapp gefunden
                                            tapp.setSubTapp(subTapp);
                                            break;
                                        }
                                    }
                                } else {
                                    alAllTabs.add(subTapp);
                                }
                            }
                        }
                        Tab opmTapp = SlitteApp.getOPMTapp();
                        if (opmTapp != null)
                            alAllTabs.add(opmTapp);

                        ArrayList<Tab> oldTabs = null;
                        if (m_tlaListedTabs != null && m_tlaListedTabs.getCount() > 0) {
                            oldTabs = new ArrayList<Tab>();
                            // Compares against the adapter's current items: a null item, or a
                            // SubTapp whose ID is no longer among the new subtapps, counts as a
                            // change. For example, an old SubTapp 900 that is missing from
                            // subTapps sets tappChange to true.
                            for (int i = 0; i < m_tlaListedTabs.getCount(); i++) {
                                Tab item = m_tlaListedTabs.getItem(i);
                                boolean found = false;
                                if (item != null) {
                                    found = true;
                                }
                                if (item instanceof SubTapp) {
                                    found = false;
                                    for (int y = 0; y < subTapps.size(); y++) {
                                        if (item.getTappID() == subTapps.get(y).getTappID())
                                            found = true;
                                    }
                                }

                                if (found)
                                    oldTabs.add(item);
                                else
                                    tappChange = true;

                            }
                        }

                        // If the quick comparison found nothing, the navigation manager makes the
                        // final decision. A null result means there is nothing to update, and
                        // onPostExecute then does nothing.
                        if (!tappChange)
                            tappChange = m_navigationManager.checkIfUpdateNeeded(alAllTabs, oldTabs);

                        if (tappChange)
                            BaseNavigationManager.sortTapps(alAllTabs);
                        else
                            alAllTabs = null;
                    }

                    return alAllTabs;
                }

                @Override
                protected void onPostExecute(ArrayList<Tab> tabs) {
                    if (!m_activityPaused && tabs != null && tabs.size() != 0)
                    {
                        Tab tTempCurrent = m_navigationManager.getCurrentTapp();
                        final String strTabName;
                        // The current tapp's name is remembered before the adapter changes.
                        // Without a current tapp the string "0" is used, which falls back to the
                        // first tapp if no lookup in onSelectTabEvent matches it.
                        if (tTempCurrent != null)
                            strTabName = tTempCurrent.getName();
                        else
                            strTabName = "0";
                        m_tlaListedTabs.update(tabs, new ICallback()
                        {
                            @Override
                            public void callback()
                            {
                                m_lvLeftMenu.expandGroup(1);
                            }

                        });

                        // If the user lost UAC group 1 membership while in Admin mode, the
                        // activity drops back to User mode.
                        if (m_userMode == Globals.eUserModes.Admin && !SlitteApp.isInUACGroup(1)) {
                            toggleUserMode();
                        }

                        // A change that only affects the left menu reselects the remembered tapp
                        // through every lookup type. A full change first updates the navigation,
                        // then 200 ms later selects either the tapp named by the event or the
                        // remembered one, and optionally opens the drawer 300 ms after that.
                        if (_event != null && _event.isOnlyLeftMenuChange()) {
                            onSelectTabEvent(new OnSelectTapEvent(strTabName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
                        } else {
                            // Veraltete Daten der Tapps aktualisieren
                            m_navigationManager.update(tabs);

                            m_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressBar();
                                    // Analog Tabwechsel
                                    if (!m_activityPaused)
                                        onSelectTabEvent(new OnSelectTapEvent((_event != null && _event.getTappName() != null) ? _event.getTappName() : strTabName, null, (_event != null) && _event.forceCloseDrawer()));

                                    if (_event != null && _event.forceShowDrawer()) {
                                        m_DrawerLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_DrawerLayout.openDrawer(Gravity.LEFT);
                                            }
                                        }, 300);
                                    }
                                }
                            }, 200);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onResume has already cleared m_activityPaused, so the replayed selection goes through
        // instead of being parked again.
        if (m_outStandingTappSelectEvent != null)
            onSelectTabEvent(m_outStandingTappSelectEvent);
        if (m_tappsChanged) {
            onTabsChangedEvent(null);
            m_tappsChanged = false;
        }
        
        // Kioskmode
        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        // In kiosk mode with a tapp ID above 0 and leaving disabled, the kiosk activity is started
        // with the tapp from the database every time this activity resumes. The tapp's header
        // injection and URL-loaded state are reset before it is handed over.
        if (appModeSettings.getTappId() > 0) {
            if (appModeSettings.isTappNotLeaving()) {
                Tab tapp = DBTabsManager.getInstance().getTabByTappID(appModeSettings.getTappId());
                if (tapp != null) {
                    Intent intent = new Intent(SlitteActivity.this, KioskTappActivity.class);
                    tapp.setInjectHeader(false);
                    tapp.setUrlLoaded(false);
                    intent.putExtra("INTENT_EXTRA_TAPP", tapp);
                    if (appModeSettings.isTappFullscreen())
                        intent.putExtra("INTENT_EXTRA_FULLSCREEN", "true");
                    if (appModeSettings.isTappNotLeaving())
                        intent.putExtra("INTENT_EXTRA_NOT_LEAVING", "true");
                    startActivity(intent);
                }
            }
        }
    }

    @Subscribe
    public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent _event)
    {
        Logger.enter();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAudioButtonState();
            }
        });

        // The header is refreshed after every data download. Only All and PushRegistration
        // downloads store a push status: DONE on success, TRY_AGAIN on failure, which makes
        // usePush retry on the next create.
        setLeftMenuHeader();
        switch (_event.getDataType()) {
            case All:
            case PushRegistration:
                if (_event.isSuccess()) {
                    StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.DONE);
                } else {
                    StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
                }
                break;
            default: break;
        }

        // The check-in dialog is attempted 200 ms later and only if the activity is still in the
        // foreground.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SlitteApp.isActivityInForground())
                    showCheckinDialog();
            }
        }, 200);
    }

    private void showCheckinDialog() {
        Logger.enter();
        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getAcceptsTobitCard() > 0) {

            // Datum der letzten Dialoganzeige laden
            final long lTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(),
                    "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);
            // The threshold is today at hour 6, keeping the current minutes and seconds. For
            // example, at 14:37 the threshold is 06:37 today; a dialog last shown yesterday at
            // 20:00 is earlier, so it may be shown again, while one shown today at 07:00 blocks
            // it.
            Time tStamp = new Time();
            tStamp.set(lTimeStamp);

            Time tNow = new Time();
            tNow.set(System.currentTimeMillis());
            tNow.hour = 6;
            tNow.normalize(true);

            // Wenn kein Eintrag vorhanden ist oder der Eintrag vor heute 6 Uhr liegt
            if (tStamp.before(tNow) && m_userMode == Globals.eUserModes.User)
            {
                // Requires User mode, a non-empty check-in notice and a positive answer from
                // checkPlacesCheckinVisibilty. The show time is stored before the dialog opens, so
                // the dialog appears at most once per threshold period.
                if (!TextUtils.isEmpty(SlitteApp.getSettings().getCheckInNotice()))
                {
                    // Checkin überprüfen
                    checkPlacesCheckinVisibilty(new IValueCallback<Boolean>()
                    {
                        @Override
                        public void callback(Boolean Value)
                        {
                            if (Value)
                            {
                                Preferences.setPreference(SlitteApp.getAppContext(),
                                        "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                                // Dialog für CheckIn anzeigen
                                DialogManager.show(SlitteActivity.this, null, SlitteApp.getSettings().getCheckInNotice(), "CheckIn", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        LoginManager.getInstance().checkin(SlitteActivity.this, getCallbackManager());
                                    }

                                }, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Answers false unless the Google API client is connected, a Facebook token exists, no
     * check-in happened since today's 6 o'clock threshold, a maximum distance is configured and
     * the device is within it. For example, with a maximum of 150, a distance of 120 m gives true
     * and 200 m gives false.
     */
    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback)
    {
        Logger.enter();
        if (callback != null) {
            if (!SlitteApp.isGoogleApiClientConnected()) {
                callback.callback(false);
            } else {
                if (!TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken())) {
                    // Datum des letzten Checkins laden
                    long lTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);
                    Time tStamp = new Time();
                    tStamp.set(lTimeStamp);
                    Time tNow = new Time();
                    tNow.set(System.currentTimeMillis());
                    tNow.hour = 6;
                    tNow.normalize(true);

                    // Wenn kein Eintrag vorhanden ist oder der Eintrag vor heute 6 Uhr liegt
                    if (tStamp.before(tNow)) {
                        // Maximale Checkin-Distanz konfiguriert?
                        if (SlitteApp.getSettings().getMaxCheckInDistance() > 0) {

                            // The provider string is only a label here; distanceTo uses the
                            // latitude and longitude from the settings and returns metres.
                            final Location placeLocation = new Location("passive");
                            placeLocation.setLatitude(SlitteApp.getSettings().getLatitude());
                            placeLocation.setLongitude(SlitteApp.getSettings().getLongitude());

                            // On API 23 and above without location permission, a reason dialog is
                            // shown unless the user turned it off. Choosing 1 requests the
                            // permission and then runs the same distance check; choosing -1 stores
                            // that the dialog should not be shown again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
                                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true)) {
                                    m_permissionLocationDialogShowing = true;
                                    DialogManager.showPermissionReasonDialog(this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>() {
                                        @Override
                                        public void callback(Integer Value) {
                                             switch (Value) {
                                                case 1:
                                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                                        @Override
                                                        public void callback(Boolean Value) {
                                                            if (Value) {
                                                                Location currentLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                                                                if (currentLocation == null) {
                                                                    Logger.i("Keine Location verfügbar");
                                                                    callback.callback(false);
                                                                }
                                                                else {
                                                                    double dDistance = currentLocation.distanceTo(placeLocation);
                                                                    Logger.i("Distance in m: " + dDistance + " Maxcheckindistance: " + SlitteApp.getSettings().getMaxCheckInDistance());
                                                                    if (dDistance <= SlitteApp.getSettings().getMaxCheckInDistance()) {
                                                                        callback.callback(true);
                                                                    }
                                                                }
                                                            } else {
                                                                callback.callback(false);
                                                            }
                                                        }
                                                    });
                                                    break;
                                                case -1: {
                                                    // Nicht mehr anzeigen
                                                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // The location comes from GPSManager's last known location, which
                                // onResume refreshes when permission is granted. With no location
                                // available the answer is false.
                                Location currentLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                                if (currentLocation == null) {
                                    Logger.i("Keine Location verfügbar");
                                    callback.callback(false);
                                    return;
                                }
                                double dDistance = currentLocation.distanceTo(placeLocation);
                                Logger.i("Distance in m: " + dDistance + " Maxcheckindistance: " + SlitteApp.getSettings().getMaxCheckInDistance());
                                if (dDistance <= SlitteApp.getSettings().getMaxCheckInDistance()) {
                                    callback.callback(true);
                                    return;
                                }
                            }
                        }
                    }
                }
                callback.callback(false);
            }
        }
    }

    private void versionCheck() {
        Logger.enter();
        // The check runs on a background thread and only when a network connection exists.
        // ClientVersionChecker reports back through callbackClientVersionCheckResult.
        TaskExecutor.executeAsynchronous(new Runnable() {

            @Override
            public void run() {
                if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                    ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);
                        clientVersionChecker.checkVersion(SlitteApp.getAppContext());
                }
            }
        });
    }

    @Override
    public void onTappScroll(int _scrollY, boolean _up) {
        // Scroll offsets from list tapps go to the action bar manager, which hides or shows the
        // bar accordingly.
        m_actionBarManager.onTappScroll(_scrollY, _up);
    }

    public void toggleTitleImage(final boolean show) {
        // Only web fragments react. The page is asked to recalculate its layout only when the
        // manager reports that the title image was actually toggled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = m_navigationManager.getCurrentFragment();
                if (fragment instanceof NewURLFragment)
                {
                    boolean toggled = m_actionBarManager.hideTitleImage(!show);
                    if (toggled)
                        ((NewURLFragment)fragment).recalculateView(); // Force reflow of final content
                }
            }
        });
    }

    @Override
    public float getScrollY() {
        return m_actionBarManager.getScrollY();
    }

    @Override
    public void showActionBar() {
        m_actionBarManager.showActionBar();
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        // Image options come from the current web page's WebView; any other page, or a page
        // without a WebView, gives null.
        Fragment f = m_navigationManager.getCurrentFragment();
        if (f != null && f instanceof NewURLFragment) {
            if (((NewURLFragment) f).getWebView() != null)
                return ((NewURLFragment) f).getWebView().getImageOptions();
        }
        return null;
    }

    @Override
    public Globals.eUserModes getUserMode() {
        return m_userMode;
    }

    @Override
    public void toggleMode(Globals.eUserModes mode) {
        switch (mode) {

            case Admin:
                toggleAdminMode(true);
                break;
            case User:
                toggleUserMode();
                break;
            default: break;
        }
    }

    @Override
    public boolean isAdmin() {
        // Admin here means membership in UAC group 1 as reported by SlitteApp, independent of the
        // current m_userMode.
        return SlitteApp.isInUACGroup(1);
    }

    @Override
    public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, final String _strMessage) {

        Logger.enter();

        // WARNING shows a dismissable message. STOP shows a dialog whose button finishes this
        // activity. OK does nothing.
        if (_eVersionCheckStatus == ClientVersionChecker.eVersionCheckStati.WARNING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
                }
            });

        } else if (_eVersionCheckStatus == ClientVersionChecker.eVersionCheckStati.STOP) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SlitteActivity.this.finish();
                        }
                    }, false);
                }
            });

        } else if (_eVersionCheckStatus == ClientVersionChecker.eVersionCheckStati.OK) {

        }
    }

    @Subscribe
    public void onSaveWebButton(OnSaveWebButtonMethodEvent _event) {

        Logger.enter();
        // The button data is stored in the navigation manager first, so the lookup for the current
        // position below already sees the new button, with the same 200 ms re-show as in
        // onPageChanged.
        m_navigationManager.onSaveWebButton(_event.getTab(), _event.getWebButtonDataHolder());
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (m_miWebButton != null)
                {
                    m_miWebButton.setVisible(false);
                    if (ActionBarWebButtonManager.getInstance().getItem(m_navigationManager.getCurrentPosition()) != null) {
                        m_lvLeftMenu.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                m_miWebButton.setVisible(true);
                            }
                        }, 200);
                        if (m_miWebButton.getActionView() != null) {
                            TextView text = (TextView) m_miWebButton.getActionView().findViewById(R.id.tvTitle);
                            text.setText(ActionBarWebButtonManager.getInstance().getItem(m_navigationManager.getCurrentPosition()).strButtonText);
                            text.invalidate();
                        } else {
                            m_miWebButton.setTitle(ActionBarWebButtonManager.getInstance().getItem(m_navigationManager.getCurrentPosition()).strButtonText);
                        }
                    }
                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    public void enableNFC() {
        Logger.enter();
        try {
            // Foreground dispatch sends tag and tech intents back to this activity through a
            // SINGLE_TOP PendingIntent, so they arrive in onNewIntent and then onResume. Only
            // MifareUltralight is listed as a tech. Any exception, for example when the activity
            // is not in the foreground, is only logged.
            IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            tag.addCategory(Intent.CATEGORY_DEFAULT);
            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            IntentFilter[] intentFiltersArray = new IntentFilter[]{tag, tech};
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            String[][] techList = new String[][]{new String[]{
                    MifareUltralight.class.getName()
            }};
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }
    }

    public void disableNFC() {
        Logger.enter();
        // Does nothing on devices without an NFC adapter. Exceptions from disabling are only
        // printed; onPageChanged, toggleAdminMode and toggleUserMode call this.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null)
        {
            try {
                nfcAdapter.disableForegroundDispatch(this);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private boolean checkIntentAndInitNewCard(String _personID)
    {
        // Forwards with a TAN of 0.
        return checkIntentAndInitNewCard(_personID, 0);
    }

    private boolean checkIntentAndInitNewCard(String _personID, int _tan)
    {
        // Acts only if the current page is a web fragment with NFC enabled. The account is looked
        // up on the calling thread, then the notification and an OnProCardEvent are posted on the
        // UI thread, even when no account was found. Returns true when it handled the ID.
        boolean result = false;
        if (_personID != null) {
            Fragment lastFragment = m_navigationManager.getCurrentFragment();
            if (lastFragment instanceof NewURLFragment && ((NewURLFragment) lastFragment).getWebView() != null &&
                    ((NewURLFragment)lastFragment).getWebView().isNFCEnabled()) {
                result = true;
                Logger.e("PersonID ID:" + _personID);
                final Account account = AccountManager.getInstance().loadAccountForPersonId(_personID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (account == null)
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                        else
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                        EventBus.getInstance().post(new OnProCardEvent(account));
                    }
                });
            }
        }
        return result;
    }

    private boolean checkIntentAndInitNewCard(Intent _intent, final boolean _onlyNotification, final Fragment fragment)
    {
        Logger.enter();
        if (_intent != null)
        {
            // Returns false right away unless the given fragment is a web page with NFC enabled,
            // before the intent's action is looked at.
            if (!(fragment instanceof NewURLFragment) || ((NewURLFragment)fragment).getWebView() == null || !((NewURLFragment)fragment).getWebView().isNFCEnabled())
                return false;
            String strIntentAction = _intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) ||
                    NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) ||
                    NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
            {
                if (!_onlyNotification) {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // The vibration pattern alternates off and on times in milliseconds: start at
                    // once, vibrate 150, pause 100, vibrate 150, pause 100. The -1 means it does
                    // not repeat.
                    long[] pattern = {0, 150, 100, 150, 100};
                    v.vibrate(pattern, -1);
                }

                NFCReader nfcReader = new NFCReader();

                String strRfId = nfcReader.getDataFromIntent(_intent);
                Logger.e("NFC ID:" + strRfId);
                // The RFID is read from the intent and matched to an account on the calling
                // thread. The OnProCardEvent is posted only when this is not a notification-only
                // call.
                final Account account = AccountManager.getInstance().loadAccountForRFID(strRfId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (account == null)
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                        else
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                        if (!_onlyNotification)
                            EventBus.getInstance().post(new OnProCardEvent(account));
                    }

                });

                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event) {
        Logger.enter();
        // Wenn das NFC in Javascript schon getriggert wurde, unterdrücken wirs
        final Fragment f = m_navigationManager.getCurrentFragment();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (f instanceof NewURLFragment) {
                    NewURLFragment urlFragment = (NewURLFragment)f;
                    if (urlFragment.getWebView() != null) {
                        if (urlFragment.getWebView().isNFCRfidCallbackOn()) {
                            String rfid = NFCManager.getInstance().getRFID(_event.getIntent());
                            EventBus.getInstance().post(new OnProCardEvent(rfid));
                        }
                        if (urlFragment.getWebView().isNFCPersonIDCallbackOn()) {
                            checkIntentAndInitNewCard(_event.getIntent(), false, f);
                            setIntent(null);
                            return;
                        }
                    }
                    setIntent(null);
                }
                checkIntentAndInitNewCard(_event.getIntent(), true, null);
                setIntent(null);
            }
        });
    }

    @Override
    public void onNewIntent(Intent _intent) {
        Logger.enter();
        // setIntent runs before super, so the onResume that follows sees the new intent. Removing
        // the "type" extra for IntercomNoti makes the notification branch in onResume skip this
        // intent.
        setIntent(_intent);
        super.onNewIntent(_intent);

        if (_intent != null && getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") && getIntent().hasExtra("type")) {
            if (getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti"))
                getIntent().removeExtra("type");

        }
    }

    @Subscribe
    public void onTakeASelfie(OnTakeASelfie _event) {
        Logger.enter();
        // Each event raises the counter up to 2, and 5 s later the first Runnable that sees
        // exactly 2 starts the screenshots. For example, one event gives 1 and nothing happens; a
        // second event gives 2, and 5 s later the counter becomes 3 and the screenshots begin,
        // while any later check sees 3 and skips.
        if(m_takeASelfieEventFired < 2) {
            m_takeASelfieEventFired ++;
        }
        m_handler.postDelayed(new Runnable() {
            public void run() {
                if(m_takeASelfieEventFired == 2) {
                    m_takeASelfieEventFired = 3; //prevent from firing the method again
                takeScreenshots();
            }
            }
        }, 5000);

    }

    private void takeScreenshots()
    {
        Logger.enter();
        // Timeline from the call: screenshot 1 at 1 s, drawer opened at 3 s, screenshot 2 and the
        // settings screen at 8 s. The inner delays of 2 s and 7 s are counted from the 1 s mark.
        m_handler.postDelayed(new Runnable() {
            public void run() {
                takeScreenshot(1);

                m_handler.postDelayed(new Runnable() {
                    public void run()
                    {
                        // Seitenmenü öffnen
                        runOnUiThread(new Runnable() {
                            public void run()
                    {

                                m_DrawerLayout.openDrawer(Gravity.LEFT);
                          }
                        });
                        }
                }, 2000);

                m_handler.postDelayed(new Runnable() {
                    public void run()
                    {
                        takeScreenshot(2);
                        //Settings öffnen
                        Intent preferenceActivity = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
                        startActivity(preferenceActivity);
                }
                }, 7000);
        }
        }, 1000);

    }

    private void takeScreenshot(int _iPictureCounter)
    {
        Logger.enter();
        // Files go to /sdcard/, or to /mnt/shared/Screenshots/ on an emulator, named after the
        // sanitized location name plus the counter, for example Name-1.png.
        String rootDir = "/sdcard/";
        if (SlitteApp.isEmulator())
            rootDir = "/mnt/shared/Screenshots/";

        View view = m_navigationManager.getRootView();
        view.setBackgroundColor(Color.BLACK);
        view.setDrawingCacheEnabled(true);
        // The root view's drawing cache is used as the bitmap, so the drawing cache must be
        // enabled first; it is disabled again at the end.
        Bitmap bitmap = view.getDrawingCache();
        String strLocationName = SlitteApp.getAppContext().getString(R.string.location_name);
        strLocationName = StaticMethods.removeInvalidCharsForScreenshots(strLocationName);
        File file = new File(rootDir + strLocationName + "-" + _iPictureCounter + ".png");

        // SPeichern
        try
        {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Bitmap bitmap2 = view.getDrawingCache();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bmButtonBar =   BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, options);

        // The second image is a full-display RGB_565 canvas: the view at the top, the button bar
        // drawn directly below the view's height, then everything scaled to 480x800. For example,
        // a 1080x1700 view on a 1080x1920 display gets the bar at y = 1700.
        Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmOverlay, new Matrix(), null);
        canvas.drawBitmap(bitmap2, 0, 0, null);

        Rect srcRect = new Rect(0,0, bmButtonBar.getWidth(), bmButtonBar.getHeight());
        Rect dstRect = new Rect(srcRect);
        dstRect.offset(0, bitmap2.getHeight());
        canvas.drawBitmap(bmButtonBar, srcRect, dstRect, null);

        // Screenshot noch skalieren
        Bitmap finalResized = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);

        // SPeichern
        File amazonfile = new File(rootDir + strLocationName + "-" + _iPictureCounter + "_amazon" + ".png");
        try
        {
            amazonfile.createNewFile();
            FileOutputStream ostream = new FileOutputStream(amazonfile);
            finalResized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        finalResized.recycle();
        bmButtonBar.recycle();
        bmOverlay.recycle();
        bitmap2.recycle();
        bitmap.recycle();
        view.setDrawingCacheEnabled(false);


        // Only the first file is passed to the media scanner; the scaled file is written but not
        // scanned.
        MediaScannerConnection.scanFile(SlitteApp.getAppContext(),
                new String[] { file.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Logger.i("ExternalStorage", "Scanned " + path + ":");
                        Logger.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    @Subscribe
    public void onAudioStreamStatusChange(final OnAudioStreamStatusChangedEvent _event)
    {
        // The play state is stored before any UI work, so SlitteApp.isPlayStream() is correct even
        // while the menu does not exist.
        SlitteApp.setIsPlayStream(_event.isIsPlaying());
        if (m_miPlayStream != null)
        {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Logger.enter();
                    // Below API 11 the action view is removed, so the icon branch is always used
                    // there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        m_miPlayStream.setActionView(null);
                    }
                    if (_event.isIsPlaying()) {
                        if (m_miPlayStream.getActionView() != null) {
                            Logger.e("PlayStream Button!");
                            ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
                            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_stop_stream));
                            icon.setVisibility(View.VISIBLE);
                            ProgressBar waitcursor = ((ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor));
                            waitcursor.setVisibility(View.GONE);
                            m_miPlayStream.getActionView().invalidate();
                        } else {
                            Logger.e("PlayStream Button!No Custom View");
                            m_miPlayStream.setIcon(R.drawable.ic_action_stop_stream);
                        }
                    } else {
                        if (m_miPlayStream.getActionView() != null) {
                            Logger.e("PlayStream Button!");
                            ImageView icon = (ImageView) m_miPlayStream.getActionView().findViewById(R.id.ivPlayButton);
                            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_stream));
                            icon.setVisibility(View.VISIBLE);
                            ProgressBar waitcursor = ((ProgressBar) m_miPlayStream.getActionView().findViewById(R.id.pgWaitCursor));
                            waitcursor.setVisibility(View.GONE);
                            m_miPlayStream.getActionView().invalidate();
                        } else {
                            Logger.e("PlayStream Button!No Custom View");
                            m_miPlayStream.setIcon(R.drawable.ic_action_play_stream);
                        }
                    }

                    checkAudioButtonState();
                }
            });
        }
    }

    @Subscribe
    public void OnFileChooserEvent(OnFileChooserEvent _event)
    {
        Logger.enter();
        // Stored until onActivityResult. Request code 4 answers with a result Uri or with this
        // camera Uri, and any other code answers with null.
        m_uploadMessage = _event.getUploadMessage();
        m_uploadImageUri = _event.getImageUri();
    }

    /**
     * Returns true only when the settings carry a stream URL and the Wi-Fi-only rule does not
     * block it. For example, with Wi-Fi-only on and only mobile data, the button is hidden, a
     * playing stream is stopped, and the result is false. The visibility preference is updated
     * only when the menu exists.
     */
    private boolean checkAudioButtonState()
    {
        // Überprüfen ob Stream überhaupt angezeigt wird, wenn WLAN gefordert wird
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (SlitteApp.getSettings() != null && !TextUtils.isEmpty(SlitteApp.getSettings().getStreamURL())) {
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false) && !networkInfo.isConnected()) {
                if (m_miPlayStream != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                    m_miPlayStream.setVisible(false);
                }
                if (SlitteApp.isPlayStream()) {
                    Intent intent = new Intent(this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    startService(intent);
                }
            } else
            {
                if (m_miPlayStream != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                    m_miPlayStream.setVisible(true);
                }
                result = true;
            }
        } else
        {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisible(false);
            }
        }

        return result;
    }

    private void handleAudioStream() {
        Logger.enter();

        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisible(true);
        }

        // Acts as a toggle: a STOP intent while playing, a START intent otherwise, both with the
        // URL. The icon is updated later, when the service reports back through
        // OnAudioStreamStatusChangedEvent.
        if (SlitteApp.getSettings() != null && checkAudioButtonState())
        {
            String strUrl = SlitteApp.getSettings().getStreamURL();
            if (!TextUtils.isEmpty(strUrl))
            {
                Intent intent = new Intent(this, AudioStreamService.class);
                if (SlitteApp.isPlayStream())
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                else
                    intent.setAction("com.Renrivo.android.slitte.START_STREAM");
                intent.putExtra("INTENT_EXTRA_STREAM_URL", strUrl);
                startService(intent);
            }
        }
    }

    @Subscribe
    public void onNFCEvent(OnNFCEvent _event)
    {
        // onPageChanged posts false for this event when leaving a page that had NFC enabled.
        if (_event.isActivate())
            enableNFC();
        else
            disableNFC();
    }

    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent _event) {
        Logger.enter();
        // The header is refreshed only after a successful login, but the delayed check-in dialog
        // is attempted either way.
        if (_event.isSuccess()) {
            setLeftMenuHeader();
        }

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SlitteApp.isActivityInForground())
                    showCheckinDialog();
            }
        }, 200);
    }

    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event) {
        // Any non-User mode is reset on logout. toggleUserMode also deactivates UAC group 1 and
        // turns NFC off; the header is rebuilt in every case.
        if (m_userMode != Globals.eUserModes.User) {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }
        setLeftMenuHeader();
    }

    private void createPushPreferences()
    {
        // Standardeinstellung der News Push der Preference initialisieren
        if (!Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND"))
            Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", true);
        if (!Preferences.exists(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE"))
            Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE", true);
    }

    private HashMap<String, Tab> getPreparedTabs() {
        ArrayList<Integer> uacIDs = new ArrayList<>();
        // The IDs of the session's UAC groups are collected only when settings exist; without them
        // the tabs are fetched for an empty group list.
        if (SlitteApp.getSettings() != null) {
            ArrayList<UACGroup> uacGroups = LoginManager.getInstance().getTobitSession().getUACGroups();
            if (uacGroups != null) {
                for (int i = 0; i < uacGroups.size(); i++) {
                    uacIDs.add(uacGroups.get(i).getGroupID());
                }
            }
        }
        // Hole die Tapps die angezeigt werden sollen
        HashMap<String, Tab> hmAllTabsFromRes = DBTabsManager.getInstance().getTabs(uacIDs);
        // These entries are removed so they do not appear in the drawer or the pager. remove does
        // nothing when a key is absent.
        hmAllTabsFromRes.remove("Config");
        hmAllTabsFromRes.remove("Account");
        hmAllTabsFromRes.remove("Scheduler");
        hmAllTabsFromRes.remove("eTickets");
        hmAllTabsFromRes.remove("ActiveCards");
        hmAllTabsFromRes.remove("OpenBookings");
        hmAllTabsFromRes.remove("KioskMode");
        hmAllTabsFromRes.remove("Ticker");
        hmAllTabsFromRes.remove("Articles");
        return hmAllTabsFromRes;
    }

    private void setFBLoginItem(final View _header) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The login row is shown only when logged out, the connect setting is not 0, the
                // login button is enabled and the app mode does not deactivate login. Its click
                // closes the drawer and starts a login that is not forced.
                if (!LoginManager.getInstance().isLoggedIn() && SlitteApp.getSettings().getFacebookConnect() != 0 &&
                        SlitteApp.getSettings().showLoginButton() && !SlitteApp.getAppModeSettings().isDeactivateLogin()) {
                    _header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.VISIBLE);
                    ImageView ivLeftMenuLogoutImage = (ImageView) _header.findViewById(R.id.ivLeftMenuLogoutImage);
                    ivLeftMenuLogoutImage.setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
                    TextView tvLeftMenuItemText = (TextView) _header.findViewById(R.id.tvLeftMenuItemText);
                    tvLeftMenuItemText.setTextColor(getResources().getColor(R.color.Percent100));
                    tvLeftMenuItemText.setText(R.string.fb_login);

                    _header.findViewById(R.id.llMenueHeaderLoginContainer).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            m_DrawerLayout.closeDrawers();

                            // Anmeldeprozess starten
                            LoginManager.getInstance().login(SlitteActivity.this, false);
                        }
                    });
                } else {
                    _header.findViewById(R.id.llMenueHeaderLoginContainer).setVisibility(View.GONE);
                }
            }
        });
    }

    private void setLeftMenuHeader()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());
                // The header is inflated only once, when the list has none, so repeated calls
                // reuse the same view.
                if (m_lvLeftMenu.getHeaderViewsCount() == 0)
                {
                    m_llLeftMenuHeader = inflater.inflate(R.layout.menu_header, null);
                    m_lvLeftMenu.addHeaderView(m_llLeftMenuHeader);
                }

                setFBLoginItem(m_llLeftMenuHeader);

                // Logged-in state shows the account line, the profile container and the name.
                // Clicking the container selects tapp ID -2 through the normal selection path.
                if (LoginManager.getInstance().isLoggedIn())
                {
                    // Accountdaten setzten
                    onAccountDataLoaded(null);

                    View llMenuHeaderContainer = m_llLeftMenuHeader.findViewById(R.id.llMenuHeaderContainer);
                    llMenuHeaderContainer.setVisibility(View.VISIBLE);
                    llMenuHeaderContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSelectTabEvent(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID));
                        }
                    });
                    // Profilbild anzeigen
                    if (m_pictureView == null) {
                        m_pictureView = (ProfilePictureView)m_llLeftMenuHeader.findViewById(R.id.ivMenuHeaderUserImage);
                        m_pictureView.setPresetSize(ProfilePictureView.SMALL);
                        m_pictureView.setDefaultProfilePicture(BitmapFactory.decodeResource(getResources(), R.drawable.menu_login));
                    }

                    TextView tvMenuHeaderUserName = (TextView)m_llLeftMenuHeader.findViewById(R.id.tvMenuHeaderUserName);

                    m_pictureView.getViewTreeObserver();
                    m_pictureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            v.removeOnLayoutChangeListener(this); // each header refresh adds one
                            m_pictureView.setProfileId(LoginManager.getInstance().getFBID());
                        }
                    });
                    m_pictureView.requestLayout();
                    tvMenuHeaderUserName.setText(LoginManager.getInstance().getName());
                }
                else
                {
                    m_llLeftMenuHeader.findViewById(R.id.llMenuHeaderContainer).setVisibility(View.GONE);
                }
            }

        });

    }

    @Subscribe
    public void onAccountDataLoaded(OnAccountDataLoaded _event) {
        Logger.enter();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Gibt es ein zugewiesenes Konto soll dies im Header angezeigt werden
                TextView tvMenuHeaderUserAccount = (TextView)m_llLeftMenuHeader.findViewById(R.id.tvMenuHeaderUserAccount);
                // The account line is hidden and cleared first, so a user without a visible
                // private account never keeps an old balance.
                tvMenuHeaderUserAccount.setVisibility(View.GONE);
                // Letzte Zeile immer zu Beginn zurücksetzen
                tvMenuHeaderUserAccount.setText("");

                // The balance of the private account is shown only when SlitteApp allows account
                // visibility and the account exists. setLeftMenuHeader also calls this directly
                // with a null event.
                if (SlitteApp.checkAccountVisibility())
                {
                    Account account = AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE);
                    if (account != null)
                    {
                        tvMenuHeaderUserAccount.setVisibility(View.VISIBLE);
                        String strAmount = getString(R.string.account_qrCodeSaldo, StaticMethods.createPriceString(account.getAmountAvailable(), true, false));
                        tvMenuHeaderUserAccount.setText(strAmount);
                    }
                }
            }

        });
    }

    public void showProgressBar() {
        if (m_pbSlitteActivity != null)
        {
            // Posting through the view's queue makes both methods callable from any thread. The
            // fade-out animation is applied only if the bar was visible.
            m_pbSlitteActivity.post(new Runnable() {

                @Override
                public void run() {
                    Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
                    m_pbSlitteActivity.setVisibility(View.VISIBLE);
                    m_pbSlitteActivity.setAnimation(anim);
                }
            });
        }
    }

    public void hideProgressBar()
    {
        if (m_pbSlitteActivity != null)
        {
            m_pbSlitteActivity.post(new Runnable() {

                @Override
                public void run() {
                    if (m_pbSlitteActivity.getVisibility() == View.VISIBLE)
                    {
                        Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_pbSlitteActivity.setAnimation(anim);
                    }
                    m_pbSlitteActivity.setVisibility(View.GONE);
                }
            });
        }
    }

    private void toggleAdminMode(boolean _on)
    {
        Logger.enter();

        // Only UAC group 1 entries whose active flag differs from _on are flipped, which sets them
        // to _on. For example, _on = true with the group inactive activates it, sets Admin and
        // disables NFC; if the group is already active, nothing changes, including m_userMode.
        boolean found = false;
        if (SlitteApp.getUACGroups() != null)
        {
            for (int j = 0; j < SlitteApp.getUACGroups().size(); j++)
            {
                if (SlitteApp.getUACGroups().get(j).getGroupID() == 1 && SlitteApp.getUACGroups().get(j).isActive() != _on)
                {
                    found = true;
                    if (!SlitteApp.getUACGroups().get(j).isActive())
                        _on = true;
                    else
                        _on = false;
                    SlitteApp.getUACGroups().get(j).setActive(_on);
               }
            }
        }
        if (found)
        {
            m_userMode = Globals.eUserModes.Admin;
            disableNFC();
        }
    }

    private void toggleUserMode()
    {
        Logger.enter();

        // Every UAC group 1 entry is deactivated, whatever its state, before the mode returns to
        // User and NFC is turned off.
        if (SlitteApp.getUACGroups() != null)
        {
            for (int j = 0; j < SlitteApp.getUACGroups().size(); j++)
            {
                if (SlitteApp.getUACGroups().get(j).getGroupID() == 1)
                    SlitteApp.getUACGroups().get(j).setActive(false);
            }
        }
        m_userMode = Globals.eUserModes.User;
        disableNFC();
    }

    @Subscribe
    public void onShowPlayPauseButton(OnShowPlayPauseButton _event) {
        // Acts only when the menu exists and a stream URL is known from either source. Hiding the
        // button also stops a playing stream.
        if (m_miPlayStream != null && (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null)  != null || (SlitteApp.getSettings() != null && SlitteApp.getSettings().getStreamURL() != null))) {

            if (_event.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                        m_miPlayStream.setVisible(true);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                        m_miPlayStream.setVisible(false);
                    }
                });
                // Audiostream spielt, wir müssen ihn beenden
                if (SlitteApp.isPlayStream()) {
                    final Intent intent = new Intent(this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                    startService(intent);
                }
            }
        }
    }

    /**
     * Mark an tapp with a indicator to see that this is not loaded through the tapp-url.
     * @param _active Active or not
     */
    @Override
    public void markTapp(boolean _active) {
        // The adapter is redrawn only when the flag actually changes, and only for the current
        // tapp.
        if (m_tlaListedTabs != null) {
            Tab currentTab = m_navigationManager.getCurrentTapp();
            if (currentTab != null && currentTab.isNotURLRoot() != _active) {
                currentTab.setIsNotURLRoot(_active);
                m_tlaListedTabs.notifyDataSetChanged();
            }
        }
    }

    public void pullToRefresh(boolean _on) {
        // Forwarded unchanged to the navigation manager.
        m_navigationManager.pullToRefresh(_on);
    }

    private void setLeftMenuFooter()
    {
        // The footer opens the settings screen. onCreate adds it together with the header, before
        // the adapter is set.
        View footer = LayoutInflater.from(this).inflate(R.layout.left_menu_footer, null, false);
        TextView tvLeftMenuFooterText = (TextView)footer.findViewById(R.id.tvLeftMenuFooterText);
        tvLeftMenuFooterText.setText(R.string.settings);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlitteActivity.this.startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
            }
        });

        m_lvLeftMenu.addFooterView(footer);
    }
}
