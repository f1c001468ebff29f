// Stand-in for the login/payment SDK (sign-in and billing services, not rebuilt here). It answers through the
// SDKListener on the main thread after the call returns: init -> onInit(0); login -> onLogin with a uid and sign
// that it makes; logout and switch user -> onLogout(0); pay -> onPay(1), unpaid, always; sdkExit -> onExit(0).
// It logs each call, and what pay and sdkRoleInfo were handed.
package com.elang.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elang.game.listener.SDKListener;
import com.elang.game.model.CallbackInfo;
import com.elang.game.model.ELPayInfo;
import com.elang.game.model.RoleInfos;
import com.elang.game.model.SdkInitInfo;

import java.util.UUID;
import java.util.function.Consumer;

public class ELManager {
    public static final String TAG = "ELManager";
    private static ELManager instance;
    private SDKListener listener;

    public static ELManager getInstace() {
        if (instance == null) {
            instance = new ELManager();
        }
        return instance;
    }

    private void answer(String call, Consumer<SDKListener> answer) {
        Log.i(TAG, call);
        SDKListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> answer.accept(target));
        }
    }

    public void init(SdkInitInfo initInfo, SDKListener listener) {
        this.listener = listener;
        answer("init", l -> l.onInit(0));
    }

    public void login() {
        CallbackInfo info = new CallbackInfo();
        info.uid = UUID.randomUUID().toString();
        info.sign = Integer.toHexString((info.uid + System.currentTimeMillis()).hashCode());
        answer("login", l -> l.onLogin(info, 0));
    }

    public void logout() {
        answer("logout", l -> l.onLogout(0));
    }

    public void sdkSwitchUser() {
        answer("sdkSwitchUser", l -> l.onLogout(0));
    }

    public void pay(ELPayInfo payInfo) {
        answer("pay " + payInfo, l -> l.onPay(1));
    }

    public void sdkRoleInfo(RoleInfos roleInfo) {
        Log.i(TAG, "sdkRoleInfo " + roleInfo);
    }

    public void sdkExit() {
        answer("sdkExit", l -> l.onExit(0));
    }

    public void sdkDestroy() {
        Log.i(TAG, "sdkDestroy");
        listener = null;
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onReStart(Activity activity) {
        Log.i(TAG, "onReStart");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
