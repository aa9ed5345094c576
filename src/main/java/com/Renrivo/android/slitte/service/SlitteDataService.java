/*
 * Runs data requests in an IntentService, choosing the work from the intent's extras. A data-type
 * extra, holding a Globals.eDataTypes ordinal written by DataIntentFactory, selects a
 * SlitteDataConnector call and ends with an OnUpdateCompleteEvent on the EventBus. Other extras
 * trigger saving push settings or handling the local tapps. The service stays registered on the
 * bus from onCreate to onDestroy, so an OnStopDataTransferEvent can stop the connector's transfer.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

public class SlitteDataService extends IntentService {

	/**
	 * Intent extra holding an eDataTypes ordinal; it takes precedence over the other three extras,
	 * for which only their presence matters and whose values are never read.
	 */
	public static final String SLITTE_DATA_TYPE = "SLITTE_DATA_TYPE";
    public static final String SLITTE_SETTING = "SLITTE_SETTING";
    public static final String SLITTE_SAVE_DEVICE_NAME = "SLITTE_SAVE_DEVICE_NAME";
    public static final String CHAYNS_SAVE_LOCAL_TAPPS = "CHAYNS_SAVE_LOCAL_TAPPS";

    /**
     * One connector per service instance, created in the constructor and shared by the worker
     * thread and the tasks handed to TaskExecutor.
     */
    private SlitteDataConnector m_sdcDataService;

    public static class DataIntentFactory {

		/**
		 * Stores the ordinal, not the name, so sender and receiver rely on the same enum order;
		 * onHandleIntent maps it back with values()[ordinal].
		 */
		public static Intent createDataRequestIntent( Globals.eDataTypes _eDataType ) {
            Logger.enter();
			Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
			intent.putExtra(SLITTE_DATA_TYPE, _eDataType.ordinal() );
			return intent;
		}
	}
	
	public SlitteDataService() {
		super("SlitteDataService");
        Logger.enter();
        m_sdcDataService = new SlitteDataConnector();
	}

    @Override
    public void onCreate() {
        Logger.enter();
        super.onCreate();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time; the access token is refreshed
     * before any branch is taken.
     */
    @Override
	protected void onHandleIntent(Intent _intent) {
        Logger.enter();

        if (null != _intent) {
            // update access token
            m_sdcDataService.updateAccessToken();

            if (_intent.hasExtra(SLITTE_DATA_TYPE)) {

                // This lookup sits outside the try block, so an ordinal beyond the enum's range
                // throws from here and no completion event is posted. The default 0 is never used
                // because hasExtra was checked first.
                final Globals.eDataTypes eType = Globals.eDataTypes.values()[_intent.getIntExtra(SLITTE_DATA_TYPE,
                        0)];

                // Stays true for Settings, User and Tabs, whose requests run asynchronously; the
                // event for those is posted without waiting for them.
                boolean bSuccess = true;

                try {
                    switch (eType) {
                        case Settings:
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    m_sdcDataService.getSettings();
                                }
                            });
                            break;
                        case User:
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    m_sdcDataService.getUser();
                                }
                            });
                            break;
                            case Tabs:
                                TaskExecutor.executeAsynchronous( new Runnable() {
                                    @Override
                                    public void run() {
                                        m_sdcDataService.getTapps();
                                    }
                                });

                                // download ticker if in first start mode
                                boolean bFirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);
                                // On first start the location ticker is fetched synchronously on
                                // this worker thread while the tapps request runs on the executor;
                                // its result does not affect bSuccess.
                                if ( bFirstStart ) {
                                    m_sdcDataService.getLocationTicker();
                                }
                                break;
                            case PushRegistration:
                                // The push registration status is written from the settings
                                // request: DONE on success, C2DM_REG_TRY_AGAIN on failure. It runs
                                // here so that the completion event reports the same outcome.
                                bSuccess = m_sdcDataService.getSettings();
                                if (bSuccess) {
                                    StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(),
                                            C2DMBaseReceiver.eC2DMRegStati.DONE);
                                } else {
                                    StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(),
                                            C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
                                }
                                break;
                        default:
                            // Every other data type runs synchronously, and its boolean result
                            // goes into the event.
                            bSuccess = m_sdcDataService.getSlitteData(eType);
                            break;
                    }
                } catch ( Exception e ) {
                    // An exception is reported as a failure in the completion event.
                    bSuccess = false;
                    e.printStackTrace();
                    Logger.e( e.getMessage() );
                }

                // broadcast update complete
                OnUpdateCompleteEvent upcEvent = new OnUpdateCompleteEvent(eType, bSuccess);
                // Posted for every data type that got past the ordinal lookup, including after an
                // exception.
                EventBus.getInstance().post(upcEvent);
            } else if ( _intent.hasExtra( SLITTE_SETTING ) || _intent.hasExtra( SLITTE_SAVE_DEVICE_NAME )  ) {
                m_sdcDataService.savePushSettings();
            } else if ( _intent.hasExtra( CHAYNS_SAVE_LOCAL_TAPPS ) ) {
                m_sdcDataService.handleTapps(TabManager.getLocalTapps());
            }
		}
	}

    /**
     * Delivered through the EventBus while the service is registered; it asks the shared connector
     * to stop its transfer.
     */
    @Subscribe
    public void onStopTransfer( OnStopDataTransferEvent _event ) {
        Logger.enter();

        m_sdcDataService.stopDataTransfer();
    }


}
