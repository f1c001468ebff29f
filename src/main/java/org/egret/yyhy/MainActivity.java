/*
 * Hosts an HTML5 game inside the Egret native player and connects it to the ELManager SDK for
 * init, login, payment, role reporting and exit. The game's JavaScript calls names registered in
 * setExternalInterfaces, which lead to the gameSDK* methods, and results go back through
 * callExternalInterface under names such as onLoginSuccess, onLogout and checkNetCB. Login needs
 * two flags: a JS login request sets canlogin, SDK init success sets isInitSucceed, and checkLogin
 * calls login only when both are true, so whichever happens last triggers it. A second path
 * downloads a zip package on a worker thread into a preload folder under the cache directory,
 * unzips it beside itself and reports progress through two Handlers that read the shared count and
 * totalSize fields. The nested AndroidBug5497Workaround resizes the content view when the soft
 * keyboard changes the visible height.
 */
package org.egret.yyhy;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elang.game.ELManager;
import com.elang.game.listener.SDKListener;
import com.elang.game.model.CallbackInfo;
import com.elang.game.model.ELPayInfo;
import com.elang.game.model.RoleInfos;
import com.elang.game.model.SdkInitInfo;
import com.elang.game.utils.CheckPermissionCallback;
import com.elang.game.utils.CheckSdkPermissionNew;
import com.elang.game.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game host activity; instance, activity and wifiUtil are assigned only near the end of onCreate,
 * after the GL and initialize checks pass, and the JS handlers rely on them.
 */
public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * Start page passed to nativeAndroid.initialize, and also the URL whose directory part,
     * through getFileDirByUrl, names the preload subfolder for downloaded packages.
     */
    private final String gameUrl = "https://game.example/game/index.html";
    /**
     * Holds the latest package URL received through gameServicePrepare; empty until then.
     */
    private String zipUrl = "";
    /**
     * Overwritten in onCreate with a path under getCacheDir() before the player config reads it.
     */
    private String preloadPath = "/sdcard/egretGame/";

    private EgretNativeAndroid nativeAndroid;
    boolean isLandscape = false;

    /**
     * Set once the SDK reports code 0 in onInit; while it is false, every checkLogin call starts
     * init again.
     */
    private boolean isInitSucceed;
    /**
     * True after a successful SDK login, false after logout or a failed login; exitImp uses it to
     * choose between the SDK exit flow and a local confirm dialog.
     */
    private boolean islogined;
    /**
     * Set only by the JS login request and never cleared, so after the first request every
     * successful init also starts a login.
     */
    private boolean canlogin;

    private Activity activity;
    /**
     * Static reference set in onCreate; the checkNet, goLink and clearAllCache handlers and the
     * error paths reach the activity through it.
     */
    public static MainActivity instance;

    PermissionPageUtils permissionPage;

    /**
     * Receives every SDK result; each handler treats code 0 as success and turns the result into
     * flag updates and calls back into the game's JavaScript.
     */
    SDKListener mListener = new SDKListener() {
        @Override
        public void onInit(int code) {
            // A successful init re-enters checkLogin, so a login the game requested before init
            // finished is carried out now.
            if (code == 0) {
                Log.i(TAG, "初始化成功");
                isInitSucceed = true;
                checkLogin();
            } else {
                Log.i(TAG, "初始化失败");
            }
        }

        @Override
        public void onLogin(Object obj, int code) {
            if(code == 0) {
                CallbackInfo callbackInfo = (CallbackInfo) obj;
                LogUtil.log("callbackInfo==>>" + callbackInfo.toString());

                // The JSON sent to the game carries the SDK uid and sign; tstamp, channelUserId
                // and packageId are always empty strings.
                JSONObject loginJson = new JSONObject();
                try {
                    loginJson.put("uid", callbackInfo.uid);
                    loginJson.put("tstamp", "");
                    loginJson.put("sign", callbackInfo.sign);
                    loginJson.put("channelUserId", "");
                    loginJson.put("packageId", "");

                    // The flag is set only after every put succeeds; onLoginSuccess is still sent
                    // if a put threw, with whatever fields were added.
                    islogined =true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nativeAndroid.callExternalInterface("onLoginSuccess", loginJson.toString());
            } else {
                // Any nonzero code clears islogined, so a later exit takes the dialog path in
                // exitImp.
                islogined  = false;
                // 登录失败或退出登录，回到登录界面
                nativeAndroid.callExternalInterface("onLogout", "");
            }
        }

        @Override
        public void onLogout(int code) {
            // Only code 0 is handled; other logout codes leave islogined and the game unchanged.
            if (code == 0) {
                islogined  = false;
                nativeAndroid.callExternalInterface("onLogout", "");
            }
        }

        @Override
        public void onPay(int code) {
            // Payment results are only logged; nothing is reported back to the game.
            if (code == 0){
                LogUtil.log("\n支付流程完成");
            }
            else{
                LogUtil.log("\n支付失败或者退出支付页面");
            }
        }

        @Override
        public void onExit(int code) {
            LogUtil.log("exitcode:"+code);
            // Code 0 means the SDK confirmed exit: it is destroyed and the process is killed, so
            // no further activity lifecycle callbacks run. Other codes keep the game running.
            if (code == 0){
                ELManager.getInstace().sdkDestroy();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Starts init only while isInitSucceed is false, so after success this does nothing; each call
     * made before the SDK answers starts another init.
     */
    private  void  gameSDKInit(){
        if (!isInitSucceed){
            init();
        }
    }

    /**
     * Passes this activity as the SDK context and mListener as the callback target; the outcome
     * arrives later in mListener.onInit.
     */
    private void init() {
        SdkInitInfo initInfo = new SdkInitInfo();
        initInfo.setmCtx(MainActivity.this);   //配置游戏主Activity
        ELManager.getInstace().init(initInfo,
                mListener);
    }

    /**
     * The order matters: the permission check starts first, then init is attempted, and login runs
     * only when init has already succeeded and the game asked for login. When init is still
     * pending, onInit calls back here to finish the login.
     */
    private void checkLogin(){
        initPermission();
        gameSDKInit();
        if (isInitSucceed && canlogin)
            ELManager.getInstace().login();
    }

    /**
     * Entry point for the JS login request: the flag keeps the request alive until init completes.
     */
    private void gameSDKLogin(){
        canlogin = true;
        checkLogin();
    }

    private void gameSDKLogout(){
        ELManager.getInstace().logout();
    }

    /**
     * One payment object reused across calls; each gameSDKPay overwrites the fields it sets before
     * passing the object to the SDK.
     */
    ELPayInfo paymentInfo = new ELPayInfo();
    /**
     * Parses the game's order JSON and forwards it to the SDK. Every key read with getString or
     * getLong is required: a missing one throws JSONException, which is printed, and no payment
     * starts. money must parse as a long.
     */
    private void gameSDKPay(String json){
        try {
            JSONObject obj = new JSONObject(json);
            paymentInfo.setServer_id(obj.getString("mServerID"));
            paymentInfo.setCp_orderid(obj.getString("order"));
            paymentInfo.setAmount(obj.getLong("money"));
            paymentInfo.setRole_id(obj.getString("mGameRoleID"));
            paymentInfo.setRole_name(obj.getString("mGameRoleName"));
            paymentInfo.setServer_name(obj.getString("mServerName"));
            paymentInfo.setRole_balance(obj.getString("mGameRoleGold"));
            paymentInfo.setRole_level(obj.getString("mGameRoleLevel"));
            paymentInfo.setVip_level(obj.getString("mGameRoleVip"));


            paymentInfo.setParty_name(obj.getString("partyName"));

            // Coin amount, goods count and extra are fixed values, not taken from the JSON.
            paymentInfo.setCoin( 10 );
            // Goods id joins two fields, e.g. ctype "gem" and id "6" give "gem_6"; the name is
            // also used as the description.
            paymentInfo.setGoods_id(obj.getString("ctype") + "_" + obj.getString("id"));
            paymentInfo.setGoods_name(obj.getString("name"));
            paymentInfo.setGoods_num("1");
            paymentInfo.setGoods_desc(obj.getString("name"));
            paymentInfo.setExtra("");

            ELManager.getInstace().pay(paymentInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * The three role reports differ only in the type code passed to gameSDKExport.
     */
    private void gameSDKCreateRole(String json){
        gameSDKExport(1,json);
    }

    private void gameSDKEnterGame(String json){
        gameSDKExport(2,json);
    }

    private void gameSDKRoleLevelUp(String json){
        gameSDKExport(3,json);
    }

    /**
     * Builds a role report from the game JSON. role_id, role_level, server_id, username,
     * server_name and partyName are required; a missing one throws, prints and skips the report.
     * The remaining fields are fixed values.
     */
    private void gameSDKExport(Integer type ,String json){
        try {
            JSONObject obj = new JSONObject(json);
            RoleInfos roleInfo = new RoleInfos();
            roleInfo.setType(type); // 1:创建角色，2:进入游戏，3:角色升级

            roleInfo.setRole_id(obj.getString("role_id"));
            roleInfo.setRole_level(obj.getString("role_level"));
            roleInfo.setServer_id(obj.getString("server_id"));
            roleInfo.setRole_name(obj.getString("username"));

            roleInfo.setServer_name(obj.getString("server_name"));                       //区服名
            // Both timestamps are whole seconds from currentTimeMillis()/1000, e.g. 12,345,999 ms
            // gives "12345".
            roleInfo.setRole_time( (System.currentTimeMillis()/1000) + "" );      //角色创建时间,注意是当前时间
            roleInfo.setRole_balance("0");    //角色余额
            roleInfo.setParty_name(obj.getString("partyName"));       //角色所属帮派
            roleInfo.setFriendlist("没有");       //角色好友关系列表
            roleInfo.setParty_id("9527");         //帮派ID
            roleInfo.setParty_roleid("绝情");     //帮派角色ID
            roleInfo.setParty_rolename("无情");   //帮派角色名
            roleInfo.setRole_gender("男");        //角色性别
            roleInfo.setProfession("战士");       //角色职业
            roleInfo.setChl_uid("");              //渠道角色ID
            roleInfo.setRoleUpLevelTime(System.currentTimeMillis()/1000 + ""); //角色升级时间,注意是当前时间
            ELManager.getInstace().sdkRoleInfo(roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gameSDKExitGame(){
        exitImp();
    }

    /**
     * Logged-in players exit through the SDK, whose onExit callback kills the process on code 0.
     * Otherwise a local confirm dialog appears: its positive button finishes the activity and
     * kills the process, and cancel leaves the game running.
     */
    private void exitImp(){
        if (islogined){
            ELManager.getInstace().sdkExit();
        }else {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).setNegativeButton("取消", null).show();
        }

    }

    /**
     * Same outcome as mListener.onExit: on code 0 the SDK is destroyed and the process is killed.
     */
    public void onExit(int code){
        if (code == 0){
            ELManager.getInstace().sdkDestroy();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Reached from the exitPre interface and from onBackPressed; it leads to exitImp.
     */
    private void gameSDKExit(){
        gameSDKExitGame();
    }


	/*
     * 获取角色创建时间
	 */
    private long getRoleCreateTime() {
        // Whole seconds, truncated: 12,345,999 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

	/*
     * 获取升级时间
	 */
    private long getRoleLevelUpTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Created lazily in initPermission, so the permission check runs at most once per activity
     * instance.
     */
    CheckSdkPermissionNew checkSdkPermissionNew = null;

    /**
     * The callback only logs whether the SDK may proceed; the result does not gate init or login
     * here.
     */
    private void initPermission() {
        if (checkSdkPermissionNew == null) {
            checkSdkPermissionNew = new CheckSdkPermissionNew(MainActivity.this,
                    false, new CheckPermissionCallback() {
                @Override
                public void callback(boolean cando) {
                    Log.i(TAG, cando + "");
                }
            });

            checkSdkPermissionNew.checkPermission();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player must exist before the GL check and the config below, which are read from it.
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the method returns early, leaving the content view, instance,
        // activity and wifiUtil unset.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        // Preload files live under the app cache directory; the path ends in a slash so the output
        // of getFileDirByUrl can be appended directly.
        preloadPath = getCacheDir().getAbsolutePath() + "/sdcard/egretGame/";
        nativeAndroid.config.preloadPath = preloadPath;
        // Interfaces are registered before initialize, so they exist when the game starts calling
        // them.
        setExternalInterfaces();

        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // The player's root layout becomes the content view; AndroidBug5497Workaround needs it in
        // place because it attaches to the first child of android.R.id.content.
        setContentView(nativeAndroid.getRootFrameLayout());
        AndroidBug5497Workaround.assistActivity(this);
        // Lays the splash image over the player until the game calls stopSplash.
        addTop();
        permissionPage = new PermissionPageUtils(this);
        wifiUtil = new WifiUtil(this);
        Log.i(TAG, "onCreate: getWifiState() " + wifiUtil.getWifiState());
        Log.i(TAG, "onCreate: getWifiState() " + wifiUtil.getWifiState());
        // Registered here and unregistered in onDestroy.
        wifiUtil.registerWifiReceiver();
        // Set last, so JS callbacks that use activity or instance depend on onCreate having
        // completed.
        instance = this;
        activity = this;
    }

    /**
     * Registers each name the game's JavaScript can call; most handlers forward to a gameSDK*
     * method or answer through callExternalInterface under a matching reply name.
     */
    private void setExternalInterfaces() {

        // 监听测试
        nativeAndroid.setExternalInterface("sendToNative",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.d(TAG, "Get message: " + message);
                        // Echo test: the message comes straight back on sendToJS with a prefix.
                        nativeAndroid.callExternalInterface("sendToJS",
                                "Get message: " + message);
                    }
                });

        //监听状态
        nativeAndroid.setExternalInterface("@onState",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.e(TAG, "Get @onState: " + message);
                    }
                });

        //监听错误
        nativeAndroid.setExternalInterface("@onError",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        Log.e(TAG, "Get @onError: " + message);
                    }
                });
        //监听js报错
        nativeAndroid.setExternalInterface("@onJSError",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                    }

                });
        nativeAndroid.setExternalInterface("getSystemMsg", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.e(TAG, "Get @onState: " + s);
                // Replies on onGetSystemMsg with brand, model and OS version from SystemUtil; the
                // incoming string is only logged.
                JSONObject json = new JSONObject();
                try {
                    json.put("deviceBrand", SystemUtil.getDeviceBrand());
                    json.put("systemModel", SystemUtil.getSystemModel());
                    json.put("systemVersion", SystemUtil.getSystemVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeAndroid.callExternalInterface("onGetSystemMsg",
                        json.toString());
            }
        });

        nativeAndroid.setExternalInterface("stopSplash",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        stopSplash();
                    }
                });
        nativeAndroid.setExternalInterface("login",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKLogin();
                    }
                });
        nativeAndroid.setExternalInterface("logout",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKLogout();
                    }
                });
        nativeAndroid.setExternalInterface("switchUser",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        // Account switching goes straight to the SDK with no local flag change.
                        ELManager.getInstace().sdkSwitchUser();
                    }
                });
        nativeAndroid.setExternalInterface("doPay",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKPay(message);
                    }
                });
        // Selecting a server is reported as entering the game, role report type 2.
        nativeAndroid.setExternalInterface("exportServerSelected",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKEnterGame(message);
                    }
                });
        nativeAndroid.setExternalInterface("exportCreate",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKCreateRole(message);
                    }
                });
        nativeAndroid.setExternalInterface("exportLevel",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKRoleLevelUp(message);
                    }
                });
        nativeAndroid.setExternalInterface("exitPre",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKExit();
                    }
                });
        nativeAndroid.setExternalInterface("exit",
                new INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String message) {
                        gameSDKExitGame();
                    }
                });


        // Each call adds another splash ImageView; stopSplash hides only the one stored last in
        // image.
        nativeAndroid.setExternalInterface("gameServiceInitialize", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                addTop();
            }
        });


        nativeAndroid.setExternalInterface("exit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                exitImp();
            }
        });

        // Copies the raw message as plain text with no label.
        nativeAndroid.setExternalInterface("copy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
//				获得剪切板管理器
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
//				设置内容到剪切板
                cmb.setPrimaryClip(ClipData.newPlainText(null, s));
            }
        });

        nativeAndroid.setExternalInterface("paste", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clipData = cmb.getPrimaryClip();
                // Only the first clip item is read, coerced to text so that non-text items still
                // give a string; a missing or empty clip sends an empty string.
                if (clipData != null && clipData.getItemCount() > 0) {
//              数据表明剪切板非空.
                    String copyStr = clipData.getItemAt(0).coerceToText(activity).toString();//获取内容
                    nativeAndroid.callExternalInterface("pasteCb", copyStr);
                } else {
//						剪切板空
                    nativeAndroid.callExternalInterface("pasteCb", "");
                }
            }
        });

        nativeAndroid.setExternalInterface("checkNet", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Replies 1 when Wi-Fi is available, 2 for any other available network, and 0 when
                // no active network is available.
                if (isNetworkConnected()) {
                    if (isWifiConnected()) {
                        nativeAndroid.callExternalInterface("checkNetCB", "1");
                    } else {
                        nativeAndroid.callExternalInterface("checkNetCB", "2");
                    }
                } else {
                    nativeAndroid.callExternalInterface("checkNetCB", "0");
                }
            }

            // Uses the active network's isAvailable; false when instance is unset or there is no
            // active network.
            public boolean isNetworkConnected() {
                if (MainActivity.instance != null) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) MainActivity.instance
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mNetworkInfo = mConnectivityManager
                            .getActiveNetworkInfo();
                    if (mNetworkInfo != null) {
                        return mNetworkInfo.isAvailable();
                    }
                }
                return false;
            }
            // Looks up the Wi-Fi network by type; it is reached only after an active network was
            // found, so the reply 1 needs both checks to pass.
            public boolean isWifiConnected() {
                if (MainActivity.instance != null) {
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) MainActivity.instance
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWiFiNetworkInfo != null) {
                        return mWiFiNetworkInfo.isAvailable();
                    }
                }
                return false;
            }
        });


        // The message is the package zip URL; preloadGame starts the download, and later progress
        // and results arrive on gameSessionState, gameSessionInfoComplete, gameunSessionState,
        // gameSessionInfo, updateErro or unzipErro.
        nativeAndroid.setExternalInterface("gameServicePrepare", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                preloadGame(message);
            }
        });

        // Registered with an empty body, as are getRoleHeadUrl and isVisitor, so these calls are
        // accepted and do nothing.
        nativeAndroid.setExternalInterface("fbkInivit", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });

        nativeAndroid.setExternalInterface("getRoleHeadUrl", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }


        });

        nativeAndroid.setExternalInterface("goLink", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                // First targets the stock browser component directly; the NEW_TASK flag lets it
                // start in its own task.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(message);
                intent.setData(contentUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                try {
                    MainActivity.instance.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no stock browser: any app that views the link
                    intent.setComponent(null);
                    MainActivity.instance.startActivity(intent);
                }

            }
        });

        nativeAndroid.setExternalInterface("isVisitor", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
            }
        });

        nativeAndroid.setExternalInterface("goAppStore", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String pkgName) {
                //跳转到官方应用商店
                try {
                    // An empty package name does nothing; any failure, including a missing store
                    // app, is shown as a toast with the exception text.
                    if (pkgName.isEmpty()) {
                        return;
                    }
                    Uri uri = Uri.parse("market://details?id=" + pkgName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    /**
                     * 从activity之外启动 activity，这里必须要加上FLAG_ACTIVITY_NEW_TASK，这个flag就是开启一个新的task，
                     * 你都开启新的task了，所以相应的创建新的Activity
                     */
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

        });


        // Clears caches through CacheDataManager, then confirms on clearAllCacheSuc.
        nativeAndroid.setExternalInterface("clearAllCache", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                CacheDataManager.clearAllCache(instance);
                nativeAndroid.callExternalInterface("clearAllCacheSuc", "");
            }
        });


    }

    @Override
    protected void onResume() {
        // Each lifecycle event is forwarded to the SDK before super; the player is also resumed
        // here and paused in onPause.
        nativeAndroid.resume();
        ELManager.getInstace().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        nativeAndroid.pause();
        ELManager.getInstace().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ELManager.getInstace().onStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        ELManager.getInstace().onStart(this);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        ELManager.getInstace().onReStart(this);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // wifiUtil is null when onCreate returned early, so the receiver is unregistered only if
        // it was registered.
        if (wifiUtil != null)
            wifiUtil.unregisterWifiReceiver();
        ELManager.getInstace().sdkDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent into the exit flow instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gameSDKExitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Forwarded to the SDK before the default handling, as is onActivityResult below.
        ELManager.getInstace().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELManager.getInstace().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then the exit flow.
        super.onBackPressed();
        gameSDKExit();
    }

    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked: a grant retries SDK init, while a denial or an empty
        // result opens the dialog that links to the app's settings page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            gameSDKInit();
        else
            getPermission(null);
    }

    /**
     * The View argument is ignored; the positive button opens this app's details page in system
     * settings, and cancel just closes the dialog.
     */
    public void getPermission(View view) {
        new AlertDialog.Builder(this).setTitle("权限设置")
                .setMessage("应用缺乏必要的权限，是否前往手动授予该权限？")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                }).setNegativeButton("取消", null).create().show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void addTop() {
        startImg();
    }

    //停止启动图
    public void stopSplash() {
        stopImg();

    }


    private ActionBar.LayoutParams params;

    //闪屏图片
    private ImageView image;

    /**
     * Adds a full-screen, centre-cropped image of R.drawable.back on top of the existing content
     * and keeps it in image for stopImg.
     */
    public void startImg() {
        params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.back);
        this.addContentView(image, params);
    }

    /**
     * Requires startImg to have run, since image is assigned only there.
     */
    public void stopImg() {
        image.setVisibility(View.GONE);
    }


    WifiUtil wifiUtil;


    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there.
     * It ignores the message and sends the current count and totalSize fields, e.g.
     * "8192/5000000", on gameunSessionState.
     */
    final Handler unzipHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            nativeAndroid.callExternalInterface("gameunSessionState", count + "/"+totalSize );

        }
    };

    /**
     * With gameUrl as given, getFileDirByUrl yields https/game.example/game/, so the package is
     * stored at preloadPath followed by that path.
     */
    private void preloadGame(String message) {
        zipUrl = message;

        String dataPath = preloadPath + getFileDirByUrl(gameUrl);
        File dir = new File(dataPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        downloadGameRes(zipUrl, dataPath);
    }

    /**
     * Shared progress counters: the worker thread writes them while the Handlers read them on the
     * main thread. count is reset to 0 before the download and again before the unzip, while
     * totalSize keeps the download's reported length.
     */
    int count;
    int totalSize;

    /**
     * Reports download progress on gameSessionState; one message is queued for each chunk written.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            nativeAndroid.callExternalInterface("gameSessionState", count + "/"+totalSize );
        }
    };

    private void downloadGameRes(final String zipUrl, final String path) {
        // The random suffix gives each download a fresh file name, such as game.zip?v=0.42.
        final File file = new File(path + "game.zip?v=" + Math.random());
        // Deletes every plain file already in the target directory, including earlier packages;
        // subdirectories holding extracted content stay.
        File[] childFiles = file.getParentFile().listFiles();
        if (childFiles != null) {
            for (int i = 0; i < childFiles.length; i++) {
                if (childFiles[i].isFile()) {
                    Log.d("photoPath -->> ", childFiles[i].getPath());
                    childFiles[i].delete();
                }
            }
        }
        // The download and the unzip both run on this worker thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = true;
                HttpURLConnection ucon = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // A random query value is added to the request URL as well, e.g. zipUrl
                    // followed by ?v=0.42.
                    URL url = new URL(zipUrl + "?v=" + Math.random());
                    ucon = (HttpURLConnection)url.openConnection();
                    ucon.setRequestProperty("Connection", "close");
                    // The reported length is the target for the completion check below; -1 means
                    // the server sent no length.
                    totalSize = ucon.getContentLength();
                    Log.e("Preload", "文件总大小:" + totalSize);
                    int responseCode = ucon.getResponseCode();
                    count = 0;
                    // a non-200 response downloads nothing and is judged by the size check below
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        inputStream = ucon.getInputStream();
                        fileOutputStream = new FileOutputStream(file, true);
                        byte buf[] = new byte[1024];
                        // Reads up to 1024 bytes at a time; after each write, count grows and a
                        // progress message is queued.
                        while (true) {
                            int length = inputStream.read(buf);
                            if (length != -1) {

                                fileOutputStream.write(buf, 0, length);
                                count += length;
                                handler.sendEmptyMessage(count);
                            } else {
                                break;
                            }
                        }
                    }
                    // Drops progress messages still in the queue, so none arrives after the
                    // download ends.
                    handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    // Any exception while connecting or reading marks failure and reports the
                    // first error text; isSuccess then skips the completion check.
                    isSuccess = false;
                    updateErro("加载失败1");
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (ucon != null) {
                            ucon.disconnect();
                        }
                    } catch (Exception e) {
                        // A failure while closing also counts as a failed download.
                        isSuccess = false;
                        updateErro("加载失败2");
                    }
                }
                // Completion requires count to equal totalSize exactly: a 5,000,000-byte body with
                // a matching length goes on to unzip, and any other count reports the third error
                // text.
                if (isSuccess) {
                    if (count == totalSize) {
                        nativeAndroid.callExternalInterface("gameSessionInfoComplete", "");
                        unzip(file);
                    } else {
                        updateErro("加载失败3");
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Any download failure clears the caches through CacheDataManager, logs both byte counts and
     * passes the text to the game on updateErro.
     */
    private void updateErro(String info){
        CacheDataManager.clearAllCache(instance);
        Log.e("Preload", info + "   已下载字节数：" + count + "  更新包字节数:" + totalSize);
        nativeAndroid.callExternalInterface("updateErro", info);
    }


    /**
     * Like updateErro, but the game receives an empty string instead of the text.
     */
    private void unzipErro(String info){
        CacheDataManager.clearAllCache(instance);
        Log.e("Preload", info + "   已下载字节数：" + count + "  更新包字节数:" + totalSize);
        nativeAndroid.callExternalInterface("unzipErro", "");
    }


    /**
     * Extracts into the zip's own directory. count now tracks extracted bytes while totalSize
     * still holds the download length, so progress compares those two. A failure in any entry
     * stops the rest, keeps the zip and reports unzipErro; success deletes the zip and signals
     * gameSessionInfo on the main thread.
     */
    private void unzip(final File file) {

        String outputDirectory = file.getParent() + "/";
        try {
            InputStream is = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(is));
            count = 0;
            ZipEntry entry = null;
            while ((entry = zipIn.getNextEntry()) != null) {
                try {
                    String fileName = entry.getName();

                    File temp = new File(outputDirectory + fileName);
                    // skip entries that would land outside the output directory
                    if (!temp.getCanonicalPath().startsWith(
                            new File(outputDirectory).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Entries ending in a slash are directories: they are created and carry no
                    // data.
                    if (fileName.endsWith("/")) {
                        temp.mkdirs();
                        continue;
                    }
                    // Parent folders are created on demand because file entries may come before
                    // their directory entries.
                    File dir = new File(temp.getParent());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(temp);
                    int bufferSize = 1024;
                    BufferedOutputStream bos = new BufferedOutputStream(fos, bufferSize);
                    int length = 0;
                    byte[] buffer = new byte[bufferSize];
                    // reportedCount restarts at 0 for each entry while count keeps growing, so the
                    // first read of a later entry usually reports at once. For a first entry of
                    // 10,000 bytes read in full 1024-byte chunks, reports go out at 5120 and
                    // 10,000.
                    int reportedCount = 0;
                    while ((length = zipIn.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                        count += length;

                        if (count - reportedCount > 4096){
                            reportedCount = count;
                            unzipHandler.sendEmptyMessage(count);
                        }
                    }
                    bos.flush();
                    bos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    unzipErro("解压失败1");
                    return;
                }
            }
            // 关闭流
            zipIn.close();
        } catch (Exception e) {
            e.printStackTrace();
            unzipErro("解压失败2");
            return;
        }
        unzipHandler.removeCallbacksAndMessages(null);
        // The zip is removed only after every entry was extracted.
        file.delete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeAndroid.callExternalInterface("gameSessionInfo", "");
            }
        });
    }

    /**
     * Keeps everything up to and including the last slash, turns the first :// into / and replaces
     * any remaining colon with the literal #0A. For the given gameUrl the result is
     * https/game.example/game/; a host written as host:8080 would become host#0A8080.
     */
    private static String getFileDirByUrl(String url) {
        String result = url.substring(0, url.lastIndexOf('/') + 1);
        result = result.replaceFirst("://", "/").replace(":", "#0A");
        return result;
    }

    // 软键盘弹出时调整内容高度的解决方案
    public static class AndroidBug5497Workaround {

        // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

        public static void assistActivity(Activity activity) {
            // The instance stays alive through the layout listener it registers, so the result
            // does not need to be stored.
            new AndroidBug5497Workaround(activity);
        }

        private View mChildOfContent;
        /**
         * Last visible height that was acted on; it starts at 0, so the first layout pass always
         * resizes.
         */
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams frameLayoutParams;

        /**
         * Attaches to the first child of the content frame, which must already exist, and reacts
         * on every global layout pass.
         */
        private AndroidBug5497Workaround(Activity activity) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        /**
         * Compares the visible height with the root view height: a gap larger than a quarter of
         * the root counts as the keyboard being up. Example: root 2000 px and visible 1200 px give
         * a gap of 800 > 500, so the child gets 1200; visible 1950 gives a gap of 50, so it gets
         * back 2000.
         */
        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                // Remembered so that later passes with the same height, including the one
                // triggered by requestLayout, do nothing.
                usableHeightPrevious = usableHeightNow;
            }
        }

        /**
         * Visible window height, bottom minus top of the frame not covered by system bars or the
         * keyboard.
         */
        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top);
        }
    }
}
