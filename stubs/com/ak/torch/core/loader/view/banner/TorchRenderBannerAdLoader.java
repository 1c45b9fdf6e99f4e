/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): a banner, shown in its container
 * as soon as it loads.
 */
package com.ak.torch.core.loader.view.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.TorchRenderAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderBannerAdLoader extends TorchRenderAdLoader {
    private final TorchAdViewLoaderListener listener;

    public TorchRenderBannerAdLoader(Activity activity, TorchAdSpace adSpace, ViewGroup container, TorchAdViewLoaderListener listener) {
        super(activity, adSpace, container, "Banner ad", listener);
        this.listener = listener;
    }

    @Override
    protected void onAdClosed() {
        listener.onAdClose();
    }
}
