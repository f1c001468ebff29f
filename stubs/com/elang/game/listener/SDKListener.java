// Stand-in for the login/payment SDK's listener (the SDK is not rebuilt here).
package com.elang.game.listener;

public interface SDKListener {
    void onInit(int code);

    void onLogin(Object obj, int code);

    void onLogout(int code);

    void onPay(int code);

    void onExit(int code);
}
