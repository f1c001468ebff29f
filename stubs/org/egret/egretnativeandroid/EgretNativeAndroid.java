// Stand-in for the Egret native runtime (a game engine and renderer, not rebuilt here): it keeps the
// interfaces that the app registers, lets the game side call one by name (callFromGame), and logs each
// call that the app makes to the game under the tag GAME_TAG as "NAME MESSAGE".
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    public static final String TAG = "EgretNativeAndroid";
    public static final String GAME_TAG = "EgretGame";
    private static EgretNativeAndroid current;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        Log.d(TAG, "setExternalInterface " + name);
        interfaces.put(name, callback);
    }

    public boolean initialize(String gameUrl) {
        Log.i(TAG, "initialize " + gameUrl + " preloadPath " + config.preloadPath);
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void callExternalInterface(String name, String message) {
        Log.i(GAME_TAG, name + " " + message);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    /** The game's side: calls the interface that the app registered under name, as the game's JavaScript does. */
    public static void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = current.interfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no interface " + name);
        } else {
            callback.callback(message);
        }
    }
}
