package ru.pelraro.woof;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import org.androidannotations.api.d;

import ru.pelraro.util.concurrency.ThreadPool;

public class WoofApplication extends Application {

    d<GifDrawableController> stateHolder;
    d<ThreadPool> threadPool;
    d<net.hockeyapp.im.a_2> hockeyApp;

    public static com.e.a.a_2 analytics;

    public long startTime;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super so the base context is attached, and before any class kept in a
        // secondary dex is loaded.
        MultiDex.install(base);
    }
}
