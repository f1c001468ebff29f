// Stand-in for the login/payment SDK's init settings (the SDK is not rebuilt here).
package com.elang.game.model;

import android.content.Context;

public class SdkInitInfo {
    private Context mCtx;

    public void setmCtx(Context mCtx) {
        this.mCtx = mCtx;
    }
}
