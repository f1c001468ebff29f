/*
 * Checks what a launch leaves behind and the path taken on a device without OpenGL ES 2.0. On a
 * normal launch, the engine has every interface registered in order and is initialized with the
 * game URL and a preload folder under the cache. The content frame holds the engine's container
 * and then a visible splash.
 */
package org.egret.yyhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends GameHarness {

    @Test
    public void launchStartsEngineWithInterfacesAndShowsSplash() {
        List<String> engine = logs(EgretNativeAndroid.TAG);
        // distinct keeps the order of first registration and drops any repeats.
        List<String> registered = engine.stream().filter(m -> m.startsWith("setExternalInterface "))
                .map(m -> m.substring("setExternalInterface ".length())).distinct().collect(Collectors.toList());
        assertEquals(List.of("sendToNative", "@onState", "@onError", "@onJSError", "getSystemMsg", "stopSplash",
                "login", "logout", "switchUser", "doPay", "exportServerSelected", "exportCreate", "exportLevel",
                "exitPre", "exit", "gameServiceInitialize", "copy", "paste", "checkNet", "gameServicePrepare",
                "fbkInivit", "getRoleHeadUrl", "goLink", "isVisitor", "goAppStore", "clearAllCache"), registered);
        // The preload path is the cache folder plus "/sdcard/egretGame/".
        assertTrue(engine.contains("initialize https://game.example/game/index.html preloadPath "
                + activity.getCacheDir().getAbsolutePath() + "/sdcard/egretGame/"));

        FrameLayout content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        ImageView splash = (ImageView) content.getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.back, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deviceWithoutGlEs2GetsToastOnly() {
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x10000 is ES 1.0, where
        // the launch used 0x20000.
        setGlEsVersion(0x10000);
        // Only onCreate runs, on a second activity next to the one launched in the harness.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // On this path, nothing is added to the content frame; only the toast is shown.
        assertEquals(0, ((FrameLayout) bare.findViewById(android.R.id.content)).getChildCount());
    }
}
