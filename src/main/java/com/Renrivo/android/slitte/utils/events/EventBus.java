package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's two otto buses (data events and notifications). A post from another thread is handed
 * to the main thread, so handlers always run there.
 */
public class EventBus extends Bus {
    private static final EventBus INSTANCE = new EventBus("data");
    private static final EventBus NOTIFICATION_INSTANCE = new EventBus("notification");

    private EventBus(String _identifier) {
        super(ThreadEnforcer.ANY, _identifier);
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getNotificationInstance() {
        return NOTIFICATION_INSTANCE;
    }

    @Override
    public void post(final Object _event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(_event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(_event);
                }
            });
        }
    }
}
