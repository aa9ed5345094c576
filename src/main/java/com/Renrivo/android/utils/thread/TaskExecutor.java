package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work: plain Runnables on a cached thread pool, AsyncTasks in parallel on
 * AsyncTask.THREAD_POOL_EXECUTOR.
 */
public final class TaskExecutor {
    private static final ExecutorService m_executor = Executors.newCachedThreadPool();

    private TaskExecutor() {}

    public static void executeAsynchronous(Runnable _runnable) {
        m_executor.execute(_runnable);
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> _task, P... _params) {
        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
    }
}
