/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): an interstitial over the
 * activity; show() loads it, then shows it.
 */
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.TorchRenderAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderInterstitialAdLoader extends TorchRenderAdLoader {
    private final TorchAdViewLoaderListener listener;

    public TorchRenderInterstitialAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
        super(activity, adSpace, null, "Interstitial ad", listener);
        this.listener = listener;
    }

    public void show() {
        loadAds();
    }

    @Override
    protected void onAdClosed() {
        listener.onAdClose();
    }
}
