package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work: plain Runnables on a cached thread pool, AsyncTasks one after another
 * (AsyncTask's default serial executor), so they take effect in the order they are asked.
 */
public final class TaskExecutor {
    private static final ExecutorService m_executor = Executors.newCachedThreadPool();

    private TaskExecutor() {}

    public static void executeAsynchronous(Runnable _runnable) {
        m_executor.execute(_runnable);
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> _task, P... _params) {
        _task.execute(_params);
    }
}
