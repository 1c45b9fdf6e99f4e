/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): what its three loaders share. A
 * load runs on the main looper and fails when the ad space id is empty; a shown ad is a plain
 * view with its text and a "Close" text.
 */
package com.ak.torch.core.loader.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

public abstract class TorchRenderAdLoader {
    /** The load error when the ad space id is empty. */
    public static final int ERROR_NO_AD_SPACE = 40001;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final TorchAdSpace adSpace;
    private final ViewGroup container;
    private final String adText;
    private final TorchAdLoaderListener listener;
    private View adView;

    /** container: where the ad shows, or null: over the activity. */
    protected TorchRenderAdLoader(Activity activity, TorchAdSpace adSpace, ViewGroup container, String adText, TorchAdLoaderListener listener) {
        this.activity = activity;
        this.adSpace = adSpace;
        this.container = container;
        this.adText = adText;
        this.listener = listener;
    }

    public void loadAds() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adSpace.getAdSpaceId().isEmpty()) {
                    listener.onAdLoadFailed(ERROR_NO_AD_SPACE, "ad space id is empty");
                } else {
                    listener.onAdLoadSuccess(adSpace.getAdSpaceId());
                    onAdLoaded();
                }
            }
        });
    }

    protected void onAdLoaded() {
        showAdView();
    }

    /**
     * Called after a click on "Close" has removed the ad.
     */
    protected abstract void onAdClosed();

    protected void showAdView() {
        LinearLayout view = new LinearLayout(activity);
        view.addView(newText(adText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        }));
        view.addView(newText("Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                onAdClosed();
            }
        }));
        if (container == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container.addView(view);
        }
        adView = view;
        listener.onAdShow();
    }

    private TextView newText(String text, View.OnClickListener onClick) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setPadding(24, 24, 24, 24);
        textView.setOnClickListener(onClick);
        return textView;
    }

    public void destroy() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
