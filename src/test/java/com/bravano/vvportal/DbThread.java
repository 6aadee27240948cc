/*
 * Runs jobs on the app's dbExecutor and blocks the caller until each finishes; a job's failure
 * surfaces as an ExecutionException.
 */
package com.bravano.vvportal;

import java.util.concurrent.Callable;

public final class DbThread {

    private DbThread() {
    }

    public static <T> T call(Callable<T> job) throws Exception {
        return BaseApplication.instance.dbExecutor.submit(job).get();
    }

    public static void run(Runnable job) throws Exception {
        BaseApplication.instance.dbExecutor.submit(job).get();
    }
}
