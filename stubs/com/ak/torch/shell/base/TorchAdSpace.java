/*
 * Stand-in for the Torch ad SDK (an ad service, not rebuilt): an ad space, by its id.
 */
package com.ak.torch.shell.base;

public class TorchAdSpace {
    private final String adSpaceId;

    public TorchAdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }
}
