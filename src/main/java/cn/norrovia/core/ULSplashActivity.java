/*
 * Records itself in splashActivity and starts the SDK when created, so a missing or bad config
 * makes onCreate throw. On destruction it disposes the modules before calling the superclass.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher. In this app it is also the game's activity, so it starts and disposes the SDK.
 */
public class ULSplashActivity extends Activity {
    public static Activity splashActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        NorroViaManager.init(this);
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.dispose();
        super.onDestroy();
    }
}
