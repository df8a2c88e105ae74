/*
 * Shows a login web page in a WebView and moves on to MainActivity once the page navigates to the
 * site index. On Android M and later, READ_PHONE_STATE is requested first. The permission answer
 * then either resolves a device id before opening the WebView or opens the WebView directly, so
 * the WebView is only set up after that answer. The page talks back through LoginJsInterface:
 * jsCallAndroid marks the user online or offline from the name it receives and stores that name,
 * and getLocation records the user id and starts location. AppState carries the device id, online
 * flag and user id that this screen shares with the rest of the app.
 */
package com.main.JFAndroidClient.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.base.BaseActivity;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.DeviceUtil;
import com.main.JFAndroidClient.util.LogUtil;
import com.main.JFAndroidClient.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActivity();
        // Marks auto-login as off while the login screen is up; MainActivity writes "1" back in
        // its own onCreate.
        PrefUtil.saveString("autoLoginState","0",this);
        // Runtime permissions exist only from API 23, so older devices go straight to the WebView
        // and never resolve a device id here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            checkPhonePermission();
        }else {

            initWebView();
        }
    }

    /**
     * The bridge is registered before loadUrl so the page's scripts can reach it under the name
     * "AndroidInterface" from the first load.
     */
    private void initWebView() {

        webView = findViewById(R.id.wv_login);
        configureWebView(webView);
        webView.addJavascriptInterface(new LoginJsInterface(this),"AndroidInterface");
        loadLoginPage();
        setupWebClient();
    }
    /**
     * The stored name is only measured for the log; the page loaded is the same whatever is
     * stored.
     */
    private void loadLoginPage() {

        String name = PrefUtil.getString("userNameLoginLocal", "", this);
        PrefUtil.getString("userPasswordLocal", "", this);

        int nameLen = name.length();
        LogUtil.log("userName"+nameLen);
        webView.loadUrl("https://m.mall.example/h5/user/login");
    }

    private void setupWebClient(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                LogUtil.log("-- 拦截Url -- url is :" + url);
                // Reaching the site index means login succeeded. The same check runs in
                // onPageStarted as well; navigateToMain opens the main screen only once.
                if (url.endsWith("/h5/index")){
                    navigateToMain();
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                LogUtil.log("-- wvLogin -- pageStrat -- url is  " + url);
                if (url.endsWith("/h5/index")){
                    navigateToMain();
                }

            }
            @Override
            public void onPageFinished(WebView view, String url) {

                // Turns automatic image loading back on after any page finishes, if it is off at
                // that point.
                if (!view.getSettings().getLoadsImagesAutomatically()){
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

        });
    }
    /**
     * shouldInterceptRequest is called on a WebView worker thread while onPageStarted runs on the
     * UI thread, so both can reach this for one navigation; the lock serialises them and the
     * isFinishing check makes the later call return.
     */
    private synchronized void navigateToMain() {
        if (isFinishing()) {
            return;
        }
        LogUtil.log("-- 跳转到首页 --");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("class","login");
        startActivity(intent);
        finish();

    }

    /**
     * Request code 3 ties this request to the matching case in onRequestPermissionsResult; if the
     * permission is already granted, the device id is resolved at once.
     */
    private void checkPhonePermission(){

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(LoginActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE},3);
        }else {
            initDeviceId();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case 3:
                // An empty grantResults array, as on a cancelled request, counts as a denial; both
                // branches end in initWebView, the granted one by way of initDeviceId.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    initDeviceId();
                }else {

                    initWebView();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults); // 定位权限 (0) 由 BaseActivity 处理
                break;
        }

    }
    /**
     * The device id is read from DeviceUtil only when none is stored yet and is then persisted, so
     * later launches reuse the stored value. The WebView starts only after AppState.deviceId is
     * set.
     */
    private void initDeviceId(){

        String deviceId = PrefUtil.getString("deviceId","",this);
        if (TextUtils.isEmpty(deviceId)){
            AppState.deviceId = DeviceUtil.getDeviceId(this);
            PrefUtil.saveString("deviceId",AppState.deviceId,this);

        }else {
            AppState.deviceId = deviceId;
        }
        initWebView();
        LogUtil.log("设备识别号为"+AppState.deviceId);
    }


    public class LoginJsInterface {

        private Context context;

        public LoginJsInterface(Context context){

            this.context = context;
        }

        @JavascriptInterface
        public void jsCallAndroid(String s){

            LogUtil.log("jsCallAndroid from LoginActivity:"+s);
            try {
                LogUtil.log("** js call android json 解析");
                // Expects a JSON object such as {"parm1":"user1","uid":"12","eid":"34"}. That
                // example gives a name of length 5, so the user goes online, and both ids are
                // longer than 1, so setPushAlias("34","12") runs. Malformed JSON goes to the
                // catch, and nothing is stored.
                JSONObject jsonObject = new JSONObject(s);
                //登录有值 此值大于0
                // A missing "parm1" counts as an empty one.
                String userName = "";
                if (jsonObject.has("parm1")){
                    LogUtil.log("** jsonObject has parm1");
                    userName = jsonObject.getString("parm1");
                    LogUtil.log("** parm1 is : " + userName + " ** len is " + userName.length());
                }else {
                    LogUtil.log("** jsonObject not has parm1");
                }
                if(userName.length() > 0){
                    LogUtil.log("** isOnLine == ture");
                    //标记登录状态
                    AppState.isOnline = true;
                    uiHandler.sendEmptyMessage(4);
                }else{
                    LogUtil.log("** isOnLine == false");
                    AppState.isOnline = false;
                    // An empty name means logged out: cookies are cleared (API 21+ only, results
                    // ignored), the stored password is dropped and the page is reloaded on the UI
                    // thread.
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                                handleResult(value);
                            }

                            public void handleResult(Boolean value) {

                            }
                        });
                        cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                                handleResult(value);
                            }
                            public void handleResult(Boolean value){

                            }
                        });

                    }

                    PrefUtil.removeString("userPasswordLocal",LoginActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.reload();
                        }
                    });
                }

                String alias = null;
                if (jsonObject.has("uid")){
                    alias = jsonObject.getString("uid");
                }
                String tag = null;
                if (jsonObject.has("eid")){
                    tag = jsonObject.getString("eid");
                }
                // Saved even when empty, so a logged-out call overwrites the stored name with "".
                PrefUtil.saveString("userNameLoginLocal",userName,getApplicationContext());

                // Each id needs at least two characters; note the call passes the tag first and
                // the alias second.
                if (alias != null && tag != null && alias.length() > 1 && tag.length() > 1){
                    setPushAlias(tag,alias);
                }

                LogUtil.log("s.length is ** " + userName.length() + "s is **" + userName);
                LogUtil.log("strAlias is: " + alias + "strTag is:  " + tag);
                LogUtil.log("callAndroid 账号:" + s);
            }catch (JSONException e){
                LogUtil.log("js call android 报错" +e);
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getLocation(String s){

            LogUtil.log("** getLocation **");
            LogUtil.log("** 用户数据 **" + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                String parm2 = jsonObject.getString("parm2");
                // Only "1" turns showPermissionDialog on. getString throws when a key is absent.
                // If parm1 is missing, the flag is already set, but userId is not stored and
                // location does not start.
                showPermissionDialog = parm2.equals("1");
                String userId = jsonObject.getString("parm1");
                AppState.userId = userId;
                LogUtil.log("**  location  **" + "是否提醒用户:" + showPermissionDialog + "--" + "用户Id:" + userId );
                startLocation();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
