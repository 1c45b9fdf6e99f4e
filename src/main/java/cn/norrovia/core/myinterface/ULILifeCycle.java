/*
 * Declares a no-argument callback for each Activity lifecycle stage. It also declares callbacks
 * carrying the activity's data for results, back presses, configuration changes, new intents and
 * window attachment.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle, as a module sees it.
 */
public interface ULILifeCycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onAttachedToWindow();
}
