/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): a reward video loader's callbacks.
 */
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener extends TorchAdLoaderListener {
    void onAdVideoPlay();

    void onAdVideoStop();

    /** isPlayCompletion: the video ran its whole length before the close. */
    void onAdClose(boolean isPlayCompletion);
}
