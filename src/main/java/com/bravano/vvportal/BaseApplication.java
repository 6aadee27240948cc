package com.bravano.vvportal;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends Application {

    public static BaseApplication instance;

    public static Context appContext;

    public final ExecutorService executor = Executors.newCachedThreadPool();

    public final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

    public final ExecutorService bookExecutor = Executors.newSingleThreadExecutor();

    public final ExecutorService netExecutor = Executors.newFixedThreadPool(3);

    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
