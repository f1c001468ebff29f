// Stand-in for the login/payment SDK's login answer (the SDK is not rebuilt here).
package com.elang.game.model;

public class CallbackInfo {
    public String uid;
    public String sign;

    @Override
    public String toString() {
        return "CallbackInfo{uid=" + uid + ", sign=" + sign + "}";
    }
}
