/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): a reward video, whose "video"
 * runs a fixed length of main-looper time.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.loader.view.TorchRenderAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

/**
 * This stub shows only a text view and lets a fixed 15-second main-looper timer stand for the
 * video, where the Torch SDK plays the served ad video.
 */
public class TorchRenderRewardAdLoader extends TorchRenderAdLoader {
    public static final long VIDEO_LENGTH_MILLIS = 15000;
    private final TorchAdRewordLoaderListener listener;
    private boolean isReady;
    private boolean isPlayCompletion;
    private final Runnable videoStop = new Runnable() {
        @Override
        public void run() {
            isPlayCompletion = true;
            listener.onAdVideoStop();
        }
    };

    public TorchRenderRewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener listener) {
        super(activity, adSpace, null, "Reward video", listener);
        this.listener = listener;
    }

    @Override
    protected void onAdLoaded() {
        isReady = true;
    }

    /**
     * True from a successful load until show().
     */
    public boolean isReady() {
        return isReady;
    }

    public void show() {
        if (!isReady) {
            return;
        }
        isReady = false;
        isPlayCompletion = false;
        showAdView();
        listener.onAdVideoPlay();
        mainHandler.postDelayed(videoStop, VIDEO_LENGTH_MILLIS);
    }

    @Override
    protected void onAdClosed() {
        mainHandler.removeCallbacks(videoStop);
        listener.onAdClose(isPlayCompletion);
    }
}
