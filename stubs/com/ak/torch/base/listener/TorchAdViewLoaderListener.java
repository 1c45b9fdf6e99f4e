/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): a banner or interstitial
 * loader's callbacks.
 */
package com.ak.torch.base.listener;

public interface TorchAdViewLoaderListener extends TorchAdLoaderListener {
    void onAdClose();
}
