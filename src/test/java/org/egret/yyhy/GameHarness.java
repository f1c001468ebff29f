package org.egret.yyhy;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** MainActivity started as its host starts it, on a device with OpenGL ES 2.0; the game's part in call(). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Before
    public void launch() {
        setGlEsVersion(0x20000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The game calls the interface registered under name; then the main looper runs what that posted. */
    static void call(String name, String message) {
        EgretNativeAndroid.callFromGame(name, message);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app sent to the game, each as "NAME MESSAGE". */
    static List<String> toGame() {
        return logs(EgretNativeAndroid.GAME_TAG);
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
