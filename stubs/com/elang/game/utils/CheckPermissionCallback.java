// Stand-in for the login/payment SDK's permission callback (the SDK is not rebuilt here).
package com.elang.game.utils;

public interface CheckPermissionCallback {
    void callback(boolean cando);
}
