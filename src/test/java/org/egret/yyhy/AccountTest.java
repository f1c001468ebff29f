/*
 * Drives login, logout, switch user, exit, the storage permission answer and the lifecycle through
 * MainActivity, as the game would. It checks what reached the SDK by the ELManager log tag and
 * what reached the game by the game tag. Each SDK answer is posted to the main looper, so call()
 * and idle() are what let those answers run.
 */
package org.egret.yyhy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.elang.game.ELManager;
import com.elang.game.utils.LogUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class AccountTest extends GameHarness {

    /** What the SDK was told after the activity's start (onStart, onResume). */
    static List<String> sdkCalls() {
        List<String> calls = logs(ELManager.TAG);
        // Fails at once if the launch ever logs something else first, since every later index
        // would shift.
        assertEquals(List.of("onStart", "onResume"), calls.subList(0, 2));
        return calls.subList(2, calls.size());
    }

    @Test
    public void loginChecksPermissionInitsOnceAndLogsInOnce() throws Exception {
        // Per the assertions below, one login from the game leads to the storage permission
        // request, an SDK init and an SDK login.
        call("login", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(List.of("init", "login"), sdkCalls());
        assertEquals(1, toGame().size());
        // The game message is "onLoginSuccess " followed by JSON, so the name and its space are
        // cut off before parsing.
        JSONObject answer = new JSONObject(toGame().get(0).substring("onLoginSuccess ".length()));
        // LogUtil's first line echoes the SDK's CallbackInfo with the same uid and sign that the
        // game received.
        assertEquals("callbackInfo==>>CallbackInfo{uid=" + answer.getString("uid") + ", sign="
                + answer.getString("sign") + "}", logs(LogUtil.TAG).get(0));
        // getString throws on a missing key, so the concatenation being "" proves that all three
        // keys are present and empty.
        assertEquals("", answer.getString("tstamp") + answer.getString("channelUserId") + answer.getString("packageId"));

        call("login", "");
        // The second login reaches the SDK without a second init.
        assertEquals(List.of("init", "login", "login"), sdkCalls());
        assertTrue(toGame().get(1).startsWith("onLoginSuccess "));

        // A non-zero login code, even with null info, reaches the game as "onLogout " with an
        // empty message.
        activity.mListener.onLogin(null, 1);
        assertEquals("onLogout ", toGame().get(2));
    }

    @Test
    public void failedInitLogsInNobody() {
        // No idle here, so the SDK's posted onInit(0) never runs; only the direct onInit(1) below
        // is delivered, and login never reaches the SDK.
        EgretNativeAndroid.callFromGame("login", "");
        activity.mListener.onInit(1);
        assertEquals(List.of("init"), sdkCalls());
        assertTrue(logs("MainActivity").contains("初始化失败"));
    }

    @Test
    public void permissionAnswerInitsOrOpensSettings() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A grant result of 0 is PERMISSION_GRANTED; it leads straight to init.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0});
        idle();
        assertEquals(List.of("init"), sdkCalls());

        // A result of -1 is PERMISSION_DENIED; it opens a dialog whose positive button leads to
        // this app's details page in the system settings.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限设置", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:org.egret.yyhy", settings.getDataString());
    }

    @Test
    public void logoutAndSwitchUserTellTheGame() {
        call("login", "");
        call("logout", "");
        call("switchUser", "");
        assertEquals(List.of("init", "login", "logout", "sdkSwitchUser"), sdkCalls());
        // Index 0 is the login success; logout and switch user each end in the SDK's onLogout(0),
        // so the game gets two "onLogout " messages.
        assertEquals(List.of("onLogout ", "onLogout "), toGame().subList(1, 3));
    }

    @Test
    public void exitAsksFirstWhenNotLoggedIn() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
        // The negative button only closes the dialog: the activity keeps running and the process
        // is not killed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // exitPre shows the dialog again; after exit, the positive button finishes the activity
        // and kills the process.
        call("exitPre", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        call("exit", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Without a login, exit never touches the SDK, not even for init.
        assertTrue(sdkCalls().isEmpty());
    }

    @Test
    public void exitWhenLoggedInGoesThroughSdk() {
        call("login", "");
        call("exit", "");
        // Once logged in, exit reaches the SDK as sdkExit and then sdkDestroy, and the process is
        // killed.
        assertEquals(List.of("init", "login", "sdkExit", "sdkDestroy"), sdkCalls());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifeCycleReachesEngineAndSdk() {
        // onReStart precedes onStart on restart; onActivityResult is called directly with request
        // 3 and result 4, which the SDK log echoes.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(3, 4, null);
        controller.destroy();
        assertEquals(List.of("onPause", "onStop", "onReStart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 3 4", "sdkDestroy"), sdkCalls());
        // The first "resume" comes from the launch; the engine then sees pause and resume once
        // each.
        assertEquals(List.of("resume", "pause", "resume"), logs(EgretNativeAndroid.TAG).stream()
                .filter(m -> m.equals("pause") || m.equals("resume")).collect(Collectors.toList()));
        // No receivers remain on the application after destroy, which shows that the wifi receiver
        // was unregistered.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
