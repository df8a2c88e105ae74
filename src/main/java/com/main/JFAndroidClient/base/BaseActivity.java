/*
 * Base activity for screens that show a WebView. It colours the status bar, configures the
 * WebView, routes its navigation to native screens, and passes native results back into the page
 * as JavaScript calls. The WebView client and uiHandler use webView, retryButton, titleView and
 * statusText without null checks, so a subclass must assign them before pages load. Location runs
 * from startLocation through the permission request and onRequestPermissionsResult to the AMap
 * client, whose locationListener stores the fix in AppState. uiHandler turns numbered messages
 * into view changes or page calls such as setLoc. A pushed URL waits in pendingUrl until
 * loadPendingUrl finds the app online.
 */
package com.main.JFAndroidClient.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.activity.LoginActivity;
import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.activity.NavActivity;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.WebCacheCleaner;
import com.main.JFAndroidClient.util.DialogHelper;
import com.main.JFAndroidClient.util.LogUtil;
import com.main.JFAndroidClient.util.NetworkChecker;
import com.main.JFAndroidClient.util.PayResultParser;
import com.main.JFAndroidClient.util.PrefUtil;
import com.main.JFAndroidClient.util.StatusBarHelper;
import com.main.JFAndroidClient.receivers.NetBroadcastReceiver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*
   activity基类 基本配置
 */

public class BaseActivity extends AppCompatActivity {
    /**
     * Set from NetworkChecker only in onCreate via checkNetworkState; isNetworkReady reads this
     * snapshot, so it does not follow later connectivity changes.
     */
    private int networkState;
    public WebView webView;
    public Button retryButton;
    public TextView statusText; //状态显示
    public TextView titleView;  // 标题
    /**
     * Compared with each intercepted URL in shouldOverrideUrlLoading; while it is empty every
     * non-tel navigation is blocked from loading in place.
     */
    public String lastUrl = "";  // 上次的链接
    /**
     * Kept until loadPendingUrl actually loads it; if the app is offline it stays set, and a later
     * call, for example through uiHandler message 4, can load it.
     */
    public String pendingUrl; // 正在执行的链接 来自推送
    /**
     * When false, a denied location request simply ends, with no dialog and no setLoc call to the
     * page.
     */
    public boolean showPermissionDialog = false; // 不允许权限时是否弹窗
    private boolean autoRequestPermission = true;
    public AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Held in a field so the dialog's click listener, which runs later, can open the dial screen
     * for the last tel link tapped.
     */
    private Intent dialIntent = null;
    public static NetBroadcastReceiver.NetworkChangeListener netListener;
    public Bitmap cachedBitmap;// 缓存的bitmap 销毁时回收
    /**
     * Storage permissions are requested together with location, so on Android 6.0 and later
     * location starts only once all four are granted.
     */
    protected String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned readiness is ignored here; only networkState is recorded for later
        // isNetworkReady calls.
        checkNetworkState();
        /*状态栏颜色 调用*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarHelper.setColor(this, getResources().getColor(R.color.colorStatusBar));
        }
    }

    /* 界面初始化：软键盘弹出时缩小页面，输入框不被遮挡 */
    protected void initActivity() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    //--check network state
    private boolean checkNetworkState() {
        networkState = NetworkChecker.getNetworkState(this);
        return isNetworkReady();
    }

    protected boolean isNetworkReady() {
        // States 0 and 1 count as ready; -1 and any other value count as not ready.
        if (networkState == 1 || networkState == 0) {
            return true;
        } else if (networkState == -1) {
            return false;
        }
        return false;
    }

    /**
     * webview的相关设置
     *
     * @param webView 待设置
     */
    public void configureWebView(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Before KitKat, images are held back until onPageFinished turns them on, so the text can
        // render first; from KitKat on they load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        setWebClient(webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP sub-resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        String ua = webView.getSettings().getUserAgentString();
        // Appends a marker to the platform user agent, e.g. "Mozilla/5.0 ... Mobile Safari/537.36
        // _jfAndroid", so every request from this WebView carries it.
        webView.getSettings().setUserAgentString(ua + " _jfAndroid");
    }

    private void setWebClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            // 页面开始加载......
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            // 已经提交要显示的页面
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            //页面完成加载
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page that finishes at a URL ending in #go_back closes this screen; the steps
                // below still run on it.
                if (url.endsWith("#go_back")) {
                    finish();
                }
                // evaluateJavascript returns the title JSON-encoded, e.g. "Home" with its quotes,
                // and handleResult removes them before setting titleView; quotes inside the title
                // are removed as well.
                BaseActivity.this.webView.evaluateJavascript("document.title", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String s) {
                        LogUtil.log("** webTitle **" + s);
                        s = s.replace("\"", "");
                        titleView.setText(s);
                    }
                });
                // A finished load undoes the error state set by uiHandler message 1 or 2.
                BaseActivity.this.webView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
                // Completes the deferred pre-KitKat image loading set up in configureWebView.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("-- 过滤 url -- " + url);
                boolean overrided = false;
                // Takes the text after the first colon, e.g. "tel:123456" gives "123456" as the
                // number shown in the dialog.
                String destPhone = url.split(":")[1];
                if (url.startsWith("tel")) {
                    Uri uri = Uri.parse(url);
                    dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                    // The dial screen opens only if the user confirms; ACTION_DIAL fills in the
                    // number without placing the call.
                    DialogHelper.showDialog(BaseActivity.this, null, destPhone, "拨打",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(dialIntent);
                                }
                            }, "取消", null);
                    overrided = true;
                } else {
                    String currentUrl = url.split(":")[1];
                    String lUrl = TextUtils.isEmpty(lastUrl) ? "" : lastUrl.split(":")[1];
                    // 与上次链接相同或链接为空时直接拦截
                    overrided = (!currentUrl.equals(lUrl) && !TextUtils.isEmpty(lastUrl) && !TextUtils.isEmpty(url))
                            ? ((!BaseActivity.this.getClass().equals(LoginActivity.class) && handleSpecialUrl(url)) ? true
                            : super.shouldOverrideUrlLoading(view, url)) : true;
                }
                return overrided;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the retry button and hides the WebView via uiHandler message 1.
                uiHandler.sendEmptyMessage(1);
                LogUtil.log("加载失败...");
            }

        });

    }

    /*url 跳转*/
    private boolean handleSpecialUrl(String url) {

        // True when one of the patterns below matched and a native screen was opened or this one
        // closed; shouldOverrideUrlLoading then blocks the WebView load.
        boolean matched = true;
        Intent intent;

        // Built up front for the branches that open the URL in NavActivity; those branches differ
        // only in the extras they add.
        Intent navIntent = new Intent(BaseActivity.this, NavActivity.class);
        navIntent.putExtra("url", url);
        // Branches are tested in order with substring checks, so the first match wins;
        // #go_webapp_nonav must stay before #go_webapp, which it also contains.
        if (url.contains("user/login")) { //跳转到原生登录界面
            intent = new Intent();
            // NEW_TASK with CLEAR_TASK makes the login screen the only activity left in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(BaseActivity.this, LoginActivity.class);
            // On logout the saved token, push alias and tags are removed and AppState is marked
            // offline before the login screen starts.
            PrefUtil.removeString("token", BaseActivity.this);
            JPushInterface.deleteAlias(BaseActivity.this, AppState.pushSequence);
            JPushInterface.cleanTags(BaseActivity.this, AppState.pushSequence);
            AppState.isOnline = false;
            startActivity(intent);
        } else if (url.contains("#go_success")) {  //原生成功界面
            navIntent.putExtra("showTop", true);
            navIntent.putExtra("right", getResources().getString(R.string.done));
            startActivity(navIntent);
        } else if (url.contains("gateway/portal")) {  //wifi跳转页面
            navIntent.putExtra("showTop", true);
            navIntent.putExtra("isback", true);
            startActivity(navIntent);
        } else if (url.contains("/h5/user/center")) {  //跳原生个人中心页面
            intent = new Intent(BaseActivity.this, MainActivity.class);
            startActivity(intent);
            // Tab 3 here, and tab 0 for /h5/index, is selected on MainActivity, and this screen
            // then closes.
            MainActivity.selectTab(3);
            finish();
        } else if (url.contains("#go_webapp_nonav")) {
            startActivity(navIntent);
        } else if (url.contains("#go_webapp")) {
            navIntent.putExtra("showTop", true);
            startActivity(navIntent);
            // Only this branch adds the slide-in-from-right transition.
            overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
        } else if (url.contains("#go_back")) {
            finish();
        } else if (url.endsWith("/h5/index")) {  //跳到首页
            intent = new Intent(BaseActivity.this, MainActivity.class);
            startActivity(intent);
            MainActivity.selectTab(0);
            finish();
        } else {
            matched = false;
        }
        return matched;
    }
    /* 获取定位信息 ***************************************************************************************************************************************************************************************************************************/

    /*定位*/
    public void startLocation() {
        LogUtil.log("** funStartLocation");
        // Option and client are created lazily and reused on later calls, so repeated calls only
        // start location again.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationOption.setOnceLocationLatest(true);
        }
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
        }

        /**
         * 动态申请定位权限 在6.0系统以上 需要动态申请
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0, location starts only after requestLocationPermissions finds
            // nothing missing or onRequestPermissionsResult sees every permission granted, and
            // nothing starts while autoRequestPermission is false; earlier versions start at once.
            if (autoRequestPermission) {
                requestLocationPermissions(locationPermissions);
            }
        } else {
            locationClient.startLocation();
        }
    }

    /*定位回调监听*/
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null result is ignored.
            if (null != aMapLocation) {
                // On error code 0 the fix is stored in AppState, the page is told through message
                // 5, and the client stops, so each start delivers one fix.
                if (aMapLocation.getErrorCode() == 0) {//可以在回调中解析amapLocation获取相应内容。
                    AppState.latitude = aMapLocation.getLatitude();//获取纬度
                    AppState.longitude = aMapLocation.getLongitude();//获取经度
                    LogUtil.log("** location 纬度 " + AppState.latitude);
                    LogUtil.log(" ** location 经度 " + AppState.longitude);
                    uiHandler.sendEmptyMessage(5);
                    locationClient.stopLocation();
                } else {
                    //定位失败:
                    //错误码:errorCode
                    //错误信息:errorInfo
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // Errors are only logged; no message 6 is sent, so the page gets no setLoc
                    // call in this case.
                    LogUtil.log("** location 出错");
                }
            }
        }
    };


    /* 推送 - 获取推送信息 ***************************************************************************************************************************************************************************************************************************/

    /*执行推送url 的跳转 单独调js*/
    protected void loadPendingUrl() {
        // Does nothing while offline or when no URL is waiting, leaving pendingUrl set for a later
        // attempt.
        if (AppState.isOnline && !TextUtils.isEmpty(pendingUrl)) {
            LogUtil.log("执行 ** funLoadJpushPostUrl");
            LogUtil.log("** postUrl is " + pendingUrl);
            statusText.setText("");
            // Stops any page still loading before switching to the pushed URL.
            webView.stopLoading();
            webView.loadUrl(pendingUrl);
            // Cleared both in memory and in preferences under jPushActionUrl, so the same pushed
            // URL is not loaded again from either place.
            pendingUrl = "";
            PrefUtil.removeString("jPushActionUrl", getApplicationContext());
        }
    }

    /**
     * 动态获取权限 主要针对6.0 系统以上
     */

    // 1. 申请权限
    private void requestLocationPermissions(String... permissions) {
        List<String> needRequestPermissionList = findUngrantedPermissions(permissions);
        // Request code 0 routes the answer to onRequestPermissionsResult; with nothing to request,
        // location starts right away.
        if (null != needRequestPermissionList
                && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(
                    new String[needRequestPermissionList.size()]), 0);
        } else {
            locationClient.startLocation();
        }
    }

    // 2. 查询申请失败的权限
    private List<String> findUngrantedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permissions) {
            LogUtil.log("--" + perm + "--  :  " + ContextCompat.checkSelfPermission(this, perm));
            // A permission is requested again when it is not granted, or when the platform says a
            // rationale should be shown, which happens after an earlier denial.
            if (ActivityCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissionList.add(perm);
                LogUtil.log("-- 添加申请权限 : " + perm);
            }
        }
        return needRequestPermissionList;
    }

    // 3. 判断是否权限都已经申请成功
    private boolean allGranted(int[] grantResults) {
        // An empty array yields true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, the location request, is handled.
        if (requestCode == 0) { // 定位权限的申请回调
            if (allGranted(grantResults)) {
                locationClient.startLocation();
            } else if (showPermissionDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setTitle("需要打开定位服务");
                builder.setMessage("应用列表-->示例应用-->权限-->打开您的位置");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                        startActivityForResult(intent, 100);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uiHandler.sendEmptyMessage(6);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        uiHandler.sendEmptyMessage(6);
                    }
                });
                builder.show();
            }
        }
    }

    //handler 异步处理
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 and 2 show the retry button and hide the WebView, and 2 also stops the load; 3
            // hands a payment result to the page; 4 loads pendingUrl; 5 and 6 report location
            // success or failure to the page.
            switch (msg.what) {
                case 1:
                    retryButton.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    retryButton.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    webView.stopLoading();
                    break;
                case 3: //alipay 回调
                    // msg.obj must be a Map<String, String>; the parsed result is inserted as is
                    // into alipayAppPayCall(...), so it must already be a valid JavaScript
                    // argument.
                    PayResultParser parser = new PayResultParser((Map<String, String>) msg.obj);
                    String payResult = parser.getResult();
                    LogUtil.log("aliPayResult:" + payResult);
                    String strJs = String.format("alipayAppPayCall(%s)", payResult);
                    webView.evaluateJavascript(strJs, null);
                    break;
                case 4: //执行 正在执行的链接
                    loadPendingUrl();
                    break;
                case 5: //定位成功后的 js调用
                    // For userId 7 and a fix at 30.5, 120.1 this builds setLoc(7,"30.5,120.1");
                    // userId goes in unquoted.
                    String strJs1 = "setLoc(" + AppState.userId + ",\"" + AppState.latitude + ","
                            + AppState.longitude + "\")";
                    LogUtil.log("** location strJs " + strJs1);
                    webView.evaluateJavascript(strJs1, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            handleResult(s);
                        }

                        public void handleResult(String s) {
                            LogUtil.log(" ** location call js return s " + s);
                        }
                    });
                    break;
                case 6:  //定位失败回调
                    // Same call with an empty location string, e.g. setLoc(7,"").
                    String strJs2 = "setLoc(" + AppState.userId + "," + "\"\")";
                    LogUtil.log("** location strJs " + strJs2);
                    webView.evaluateJavascript(strJs2, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            handleResult(s);
                        }

                        public void handleResult(String s) {
                            LogUtil.log(" ** location call js return s " + s);
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 〈推送-添加Tags、添加Alias〉
     */
    public void setPushAlias(String tag, String alias) {
        // If either value is empty, both are replaced by fixed defaults, so the device is always
        // registered with some alias and tag.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(alias)) {
            tag = "0000000000";
            alias = "0000";
        }
        Set<String> set = new HashSet<>();
        // A one-character tag is dropped, so an empty tag set is sent.
        if (tag.length() > 1) {
            set.add(tag);//这里可对应多个tag标签
        }
        //调用JPush API设置Alias
        JPushInterface.setAlias(this, AppState.pushSequence, alias);
        //调用JPush API设置Tag
        JPushInterface.setTags(this, AppState.pushSequence, set);
    }

    /* 登出的处理 移除cookie ***************************************************************************************************************************************************************************************************************************/
    public void clearCookies() {
        // Clears the web cache first; cookies are removed only from Android 5.0 on, and the
        // asynchronous callbacks below ignore their results.
        WebCacheCleaner.clear(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    handleCookieResult(aBoolean);
                }

                public void handleCookieResult(Boolean aBoolean) {
                }
            });
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    handleCookieResult(aBoolean);
                }

                public void handleCookieResult(Boolean aBoolean) {
                }
            });
        }
    }

    /*国际化 设置语言***************************************************************************************************************************************************************************************************************************/

    protected void setLanguage(String lang) {
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        Locale locale = Locale.getDefault();
        // zh is checked before en; anything else keeps the device default locale, and the raw lang
        // string is saved in every case.
        if (lang.contains("zh")) {
            locale = Locale.CHINA;
        } else if (lang.contains("en")) {
            locale = Locale.ENGLISH;
        }
        config.locale = locale;
        // Resources looked up after this use the new locale; text already on screen is not
        // refreshed here.
        resources.updateConfiguration(config, resources.getDisplayMetrics());// 应用设置
        PrefUtil.saveString("language", lang, BaseActivity.this);// 保存设置
    }

    /* 扫码结果交给页面；从设置页返回后重新定位 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result, whatever its request code, goes to the page; JSONObject.quote
        // escapes the text and wraps it in quotes, e.g. a"b becomes "a\"b".
        if (resultCode == RESULT_OK){

            // Any RESULT_OK result is expected to carry a "result" extra; without extras,
            // data.getExtras() returns null and this throws.
            Bundle bundle =  data.getExtras();
            String result = bundle.getString("result");
            String jsCode = "setHkbShopInfo(" + JSONObject.quote(result) + ")";
            webView.evaluateJavascript(jsCode,null);
        }

        // Returning from the settings screen opened in onRequestPermissionsResult retries
        // location, which checks the permissions again.
        if (requestCode == 100) {

            if (showPermissionDialog){
                startLocation();
            }
        }
    }

    /* *  单个activity 销毁回收内存 ************************************************************************************************************************************/

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        LogUtil.log("**** onNewIntent ** url is **" + url);
        // A url extra replaces pendingUrl and loads at once if online; an intent without one
        // leaves pendingUrl unchanged.
        if (!TextUtils.isEmpty(url)) {
            pendingUrl = url;
            loadPendingUrl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause below, so JPush sees this activity's resume and
        // pause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling at most once and nulling the field keeps later code from touching a recycled
        // bitmap.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (locationClient != null) {
            // Releases the location client created by startLocation.
            locationClient.onDestroy();
        }
        // Only a hint; the runtime may ignore it.
        System.gc();
    }
}
