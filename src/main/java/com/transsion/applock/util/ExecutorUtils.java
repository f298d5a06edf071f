/*
 * Gives the app one shared pool for background work and a Handler bound to the main looper for
 * posting results back to the UI thread. execute just forwards to getExecutor, which on API 11 and
 * later hands out the platform AsyncTask.THREAD_POOL_EXECUTOR.
 */
package com.transsion.applock.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程使用工具类
 */
public class ExecutorUtils {

    //CPU核数
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    //核心线程数
    private static final int corePoolSize = cpuCount + 1;
    //最大线程数
    private static final int maxPoolSize = cpuCount * 2 + 1;

    public static Looper mainLooper = Looper.getMainLooper();
    public static Handler mainHandler = new Handler(mainLooper);

    private static ExecutorService executor = null;
    private static ScheduledExecutorService scheduledExecutor = null;

    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    public static ExecutorService getExecutor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            if (executor == null) {
                // Fallback pool for older platforms: with 4 CPUs it keeps 5 core threads and
                // queues up to 128 tasks before growing to 9 threads. Past that, execute throws
                // RejectedExecutionException under the default abort policy.
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(128));
            }
        }
        return executor;
    }
    
    @SuppressLint("NewApi")
    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
