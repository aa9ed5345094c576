package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.Collections;

/**
 * Asks the site server for a test push to this user.
 */
public class TestpushManager {

    private static TestpushManager INSTANCE;

    public static synchronized TestpushManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TestpushManager();
        }
        return INSTANCE;
    }

    private TestpushManager() {}

    /** POST /testpush with the web token, on a worker thread. */
    public void handleTestpush() {
        Logger.enter();
        final String token = LoginManager.getInstance().getTobitSession().getWebToken();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                new SlitteDataConnector().send("POST", "/testpush", Collections.singletonMap("token", token));
            }
        });
    }
}
