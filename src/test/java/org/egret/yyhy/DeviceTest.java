/*
 * Checks the device-facing interfaces MainActivity offers the game. These cover resizing content
 * for the keyboard, echo and system info, the splash, the clipboard, the network type, links and
 * store pages, and logging of the wifi state. Each test calls an interface by name and reads the
 * game's messages from the log, or sets Robolectric shadows for display, build, clipboard,
 * connectivity and package manager first.
 */
package org.egret.yyhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

public class DeviceTest extends GameHarness {

    @Test
    public void keyboardResizesContentByVisibleFrame() {
        // The content frame's first child is the container whose layout height the activity
        // adjusts.
        View child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        int rootHeight = child.getRootView().getHeight();
        // Worked with a root of 1000: a visible height of 800 leaves the container at 1000, 500
        // sets it to 500, and 1000 returns it to 1000.
        int[] visible = {rootHeight * 4 / 5, rootHeight / 2, rootHeight};
        int[] expected = {rootHeight, rootHeight / 2, rootHeight};
        for (int i = 0; i < visible.length; i++) {
            // The default display's height serves as the visible frame, and dispatchOnGlobalLayout
            // runs the activity's layout listener at once.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible[i]);
            child.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(expected[i], child.getLayoutParams().height);
        }
    }

    @Test
    public void echoAndSystemInfo() throws Exception {
        // ShadowBuild sets Build.BRAND, Build.MODEL and Build.VERSION.RELEASE, which SystemUtil
        // returns.
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Rocket 2");
        ShadowBuild.setVersionRelease("15");
        call("sendToNative", "x");
        call("getSystemMsg", "");
        // sendToNative answers through sendToJS with "Get message: " in front of what it was sent.
        assertEquals("sendToJS Get message: x", toGame().get(0));
        JSONObject info = new JSONObject(toGame().get(1).substring("onGetSystemMsg ".length()));
        // The three fields are joined with "|" so that one assertion checks all of them.
        assertEquals("Acme|Rocket 2|15", info.getString("deviceBrand") + "|" + info.getString("systemModel") + "|"
                + info.getString("systemVersion"));
    }

    @Test
    public void splashHidesAndShowsAgain() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        call("stopSplash", "");
        // The splash is the content's second child; stopSplash hides it as GONE rather than
        // removing it.
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        call("gameServiceInitialize", "");
        // After gameServiceInitialize, the content's last child is a visible splash drawn from
        // R.drawable.back.
        ImageView splash = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(R.drawable.back, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clipboardCopyAndPaste() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        call("paste", "");
        call("copy", "a");
        call("paste", "");
        assertEquals(List.of("pasteCb ", "pasteCb a"), toGame());
    }

    @Test
    public void checkNetTellsWifiOtherOrNone() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        call("checkNet", "");
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        call("checkNet", "");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        call("checkNet", "");
        // The codes are 1 while the wifi network is known, 2 once it is null but another network
        // is active, and 0 once there is no active network.
        assertEquals(List.of("checkNetCB 1", "checkNetCB 2", "checkNetCB 0"), toGame());
    }

    @Test
    public void linksOpenBrowserAndStore() {
        call("goLink", "http://www.example.com/news");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/news", link.getDataString());
        // By default, Robolectric starts any intent, so the explicit stock browser component goes
        // through.
        assertEquals("com.android.browser.BrowserActivity", link.getComponent().getClassName());

        call("goAppStore", "com.store.app");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.store.app", store.getDataString());
        assertNull(store.getPackage());

        // An empty package name starts nothing.
        call("goAppStore", "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a device without the stock browser: the link goes to the app that views it
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com/news"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.other.browser";
        browser.activityInfo.name = "com.other.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        call("goLink", "http://www.example.com/news");
        link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.example.com/news", link.getDataString());
        // The fallback intent has no component; it is the one that the registered viewer resolves.
        assertNull(link.getComponent());
    }

    @Test
    public void wifiStateLoggedWhileActivityLives() {
        // Robolectric's wifi starts enabled, and onCreate logs that state.
        assertTrue(logs("MainActivity").contains("onCreate: getWifiState() " + WifiManager.WIFI_STATE_ENABLED));
        Intent change = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
        activity.sendBroadcast(change);
        idle();
        assertEquals(List.of("wifi state changed: " + WifiManager.WIFI_STATE_DISABLING), logs("WifiUtil"));
        controller.destroy();
        ShadowLog.clear();
        activity.sendBroadcast(change);
        idle();
        // After destroy, and once the log is cleared, the same broadcast leaves no WifiUtil line,
        // so the receiver is gone.
        assertTrue(logs("WifiUtil").isEmpty());
    }
}
