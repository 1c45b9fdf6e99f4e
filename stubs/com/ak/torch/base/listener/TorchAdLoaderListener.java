/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): the callbacks of every loader.
 */
package com.ak.torch.base.listener;

public interface TorchAdLoaderListener {
    void onAdLoadSuccess(String adSpaceId);

    void onAdLoadFailed(int errorCode, String errorMsg);

    void onAdShow();

    void onAdClick();
}
