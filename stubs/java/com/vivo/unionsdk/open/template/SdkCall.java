// Stand-in for the vivo union SDK's SdkCall: a call carrying its name.
package com.vivo.unionsdk.open.template;

public class SdkCall {
    private final String call;

    public SdkCall(String call) {
        this.call = call;
    }

    public String getCall() {
        return call;
    }
}
