/*
 * Hosts one web page in a WebView and lets that page drive native features through a JavaScript
 * bridge registered as AndroidInterface: clipboard copy, QR scanning, payment through PayTask,
 * fingerprint confirmation, nav-bar changes, language switching and location. Startup reads the
 * URL and display flags from the launching Intent, may offer fingerprint payment, and then loads
 * the page. Native results go back to the page by evaluating JavaScript, such as
 * touchWithResult(0) or touchWithResult(1) after a fingerprint attempt and weixinAppPayCall with a
 * stored error code in onStart. The fingerprint flow shares cancelSignal, loadingDialog and
 * failedAttempts between androidTouchPay, cancelFingerprint and FingerprintAuthCallback, while the
 * "fingerprint" preference records the user's choice. Back handling depends on the isback flag,
 * the loaded URL and whether a right-hand label was passed.
 */
package com.main.JFAndroidClient.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.base.BaseActivity;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.BitmapUtil;
import com.main.JFAndroidClient.util.DialogHelper;
import com.main.JFAndroidClient.util.LogUtil;
import com.main.JFAndroidClient.util.PrefUtil;
import com.main.JFAndroidClient.custom_view.TwoButtonDialog;
import com.meiqia.meiqiasdk.f.k;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NavActivity extends BaseActivity implements View.OnClickListener{
    private ProgressBar progressBar;
    private RelativeLayout leftLayout, rightLayout, topLayout;
    private ImageView navImage;

    /**
     * Taken from the "right" extra; when non-empty, the right button replaces the left one and
     * opens tab 0 of MainActivity, and the back key does the same.
     */
    private String rightText = "";
    /**
     * Taken from the "isback" extra; when true, both the left button and the back key ask for
     * confirmation and run app.cancelPay() before leaving.
     */
    private boolean backOnCancel = false;
    /**
     * Taken from the "showTop" extra; it defaults to false, so pages opened without it have no top
     * bar.
     */
    private boolean showTopBar = false;

    /**
     * Created anew by each androidTouchPay call that starts authentication, and dismissed by the
     * buttons or by FingerprintAuthCallback.
     */
    private TwoButtonDialog loadingDialog;
    private FingerprintManager fingerprintManager;
    /**
     * A fresh signal is made for each touch-pay request because a cancelled CancellationSignal
     * stays cancelled; cancelFingerprint sets it back to null.
     */
    private CancellationSignal cancelSignal;
    /**
     * Reset to 0 before each authentication; onAuthenticationFailed stops the sensor on the fourth
     * failure.
     */
    private int failedAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        topLayout = findViewById(R.id.top_layout);
        webView = findViewById(R.id.wv_nav);
        titleView = findViewById(R.id.tv_title);
        leftLayout = findViewById(R.id.btn_left);
        statusText = findViewById(R.id.function_tv);
        navImage = findViewById(R.id.function_img);
        rightLayout = findViewById(R.id.btn_right);
        progressBar = findViewById(R.id.pb_Top);
        // Hidden at start; onProgressChanged only updates its value and hides it again at 100.
        progressBar.setVisibility(View.GONE);
        retryButton = findViewById(R.id.btn_refresh);
        leftLayout.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // Runs after every view field is assigned, because initNav uses topLayout, statusText,
        // rightLayout and webView.
        initNav();
    }


    private void initNav() {
        // The bridge is added before loadUrl so the first page load can already see the
        // AndroidInterface object.
        configureWebView(webView);
        webView.addJavascriptInterface(new JsBridge(NavActivity.this), "AndroidInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                NavActivity.this.progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    // INVISIBLE rather than GONE keeps the bar's layout space once loading reaches
                    // 100.
                    NavActivity.this.progressBar.setVisibility(View.INVISIBLE);
                }
            }

        });
        Intent intent = getIntent();
        // lastUrl is the page to load and also decides the back behaviour in onClick and
        // onKeyDown.
        lastUrl = intent.getStringExtra("url");
        rightText = intent.getStringExtra("right");
        backOnCancel = intent.getBooleanExtra("isback", false);
        showTopBar = intent.getBooleanExtra("showTop", false);
        // Only an explicit showTop=true keeps the top bar.
        if (!showTopBar) {
            topLayout.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty also covers a null extra, so the right-button setup runs only when a
        // real label was passed.
        if (!TextUtils.isEmpty(rightText)) {
            statusText.setText(rightText);
            leftLayout.setVisibility(View.GONE);
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NavActivity.this, MainActivity.class);
                    startActivity(intent);
                    // This activity is not finished here, so it stays in the back stack under
                    // MainActivity.
                    MainActivity.selectTab(0);
                }
            });
            // Without the fingerprint permission the page is told 0 at once; the post queues the
            // call on the WebView's thread after the current setup step.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                webView.post(new Runnable() {
                    // evaluateJavascript needs API 19, which is why this runnable is marked for
                    // KITKAT.
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void run() {
                        webView.evaluateJavascript("touchWithResult(0)",null);
                    }
                });
            }
            // FingerprintManager exists only from API 23, so the service is looked up only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    String fingerprintPref = PrefUtil.getString("fingerprint", "0", this);
                    // "0" is the default for a user who has never answered; showFingerprintDialog
                    // stores "1" for yes or "-1" for no, so the offer appears once until the value
                    // goes back to "0".
                    if(fingerprintPref.equals("0")){
                        showFingerprintDialog();
                    }
                }
            }
        }
        System.out.println("-- nav url is : " + lastUrl);
        // The page loads only after the bridge, chrome client and nav flags are in place.
        webView.loadUrl(lastUrl);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // With isback set, leaving asks first; only "yes" runs app.cancelPay().
                if (backOnCancel) {
                    DialogHelper.showDialog(this,getResources().getString(R.string.cancel),getResources().getString(R.string.cancelTips),getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Navigation happens in the callback, so MainActivity tab 3
                                    // opens only after the page script has returned; the returned
                                    // value is ignored.
                                    webView.evaluateJavascript("app.cancelPay()", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            returnToMain(value);
                                        }

                                        public void returnToMain(String result) {
                                            Intent intent = new Intent(NavActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            MainActivity.selectTab(3);
                                            NavActivity.this.finish();
                                        }
                                    });
                                }
                            }
                        ,getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else if (lastUrl.endsWith("/h5/msorder/list/1#go_webapp")) {
                    startActivity(new Intent(this, MainActivity.class));
                    MainActivity.selectTab(3);
                    finish();
                } else {
                    // Walks back through WebView history first and closes the screen only when no
                    // history is left.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();

                    }
                }

                break;
            case R.id.btn_refresh:
                // The retry button reloads the current page as it is.
                webView.reload();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backOnCancel) {
                DialogHelper.showDialog(this,getResources().getString(R.string.cancel),getResources().getString(R.string.cancelTips),getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                webView.evaluateJavascript("app.cancelPay()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        returnToMain(value);
                                    }

                                    public void returnToMain(String result) {
                                        Intent intent = new Intent(NavActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        MainActivity.selectTab(3);
                                        NavActivity.this.finish();
                                    }
                                });
                            }
                        },getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else if (lastUrl.contains("/h5/msorder/list/1#go_webapp")) {
                startActivity(new Intent(this, MainActivity.class));
                MainActivity.selectTab(3);
                finish();
            } else if (!TextUtils.isEmpty(rightText)) {
                startActivity(new Intent(this, MainActivity.class));
                MainActivity.selectTab(0);
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();

                }
            }
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JsBridge{
        private Context context;

        public JsBridge(Context c){
            context = c;
        }

        @JavascriptInterface
        public void jsCallAndroid(String str){
            // Only logs the message from the page.
            LogUtil.log("** jsCallAndroid **"+str);
        }

        @JavascriptInterface
        public void androidCancelPay(String str){
            String trueurl = str.substring(str.indexOf("http"),str.length()-1);
            // Opens another NavActivity on top with only the url extra, so every display flag
            // takes its default.
            Intent intent = new Intent(NavActivity.this, NavActivity.class);
            intent.putExtra("url", trueurl);
            startActivity(intent);
        }

        @JavascriptInterface
        public void androidTouchPay(String str){
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                JSONObject jsonObject = new JSONObject(str);
                String flag = jsonObject.getString("");
                if(flag.equals("1")){
                    PrefUtil.removeString("fingerprint",NavActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelSignal = new CancellationSignal();
            // A missing permission sends touchWithResult(0), and the method then goes on to the
            // checks below.
            if (ContextCompat.checkSelfPermission(NavActivity.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                webView.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void run() {
                        webView.evaluateJavascript("touchWithResult(0)",null);
                    }
                });
            }
            // The SDK check comes first so the fingerprint calls run only on API 23 and up;
            // authentication starts only for a user whose preference is "1", and every other case
            // reports 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()
                    && PrefUtil.getString("fingerprint", "0", NavActivity.this).equals("1")) {
                failedAttempts = 0;
                // No crypto object, no flags, and no handler, so the callbacks arrive on the main
                // looper.
                fingerprintManager.authenticate(null, cancelSignal, 0, new FingerprintAuthCallback(), null);
                // Cancelling the dialog also stops the sensor so it does not keep listening after
                // the dialog is gone.
                loadingDialog = new TwoButtonDialog(NavActivity.this, false, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelFingerprint();
                    }
                });
                loadingDialog.setTitle("请验证已有指纹，完成付款");
                // This button stops the sensor, closes the dialog and reports 0 to the page.
                loadingDialog.setOkButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelFingerprint();
                        loadingDialog.dismiss();
                        webView.post(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                webView.evaluateJavascript("touchWithResult(0)",null);
                            }
                        });
                    }
                });
                // This button stops the sensor and closes the dialog but sends nothing to the
                // page.
                loadingDialog.setCancelButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelFingerprint();
                        loadingDialog.dismiss();
                    }
                });
            }else{
                webView.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void run() {
                        webView.evaluateJavascript("touchWithResult(0)",null);
                    }
                });
            }
        }

        @JavascriptInterface
        public void androidScan(){
            LogUtil.log("");
            // Starts the scanner with request code 0, built from the application context.
            startActivityForResult(new Intent(getApplicationContext(), CaptureActivity.class), 0);
        }


        @JavascriptInterface
        public void jsCallAndroidCopy(String str){
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Every double quote is removed before copying, so "\"abc\"" puts abc on the clipboard
            // under the label "text".
            cmb.setPrimaryClip(ClipData.newPlainText("text", str.replace("\"","")));
        }

        @JavascriptInterface
        public void aliPay(final String payInfo) {
            // payV2 blocks until the payment flow ends, so it runs on a new thread and its result
            // map goes to the inherited uiHandler as message code 3.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(NavActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = result;
                    uiHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();

        }

        @JavascriptInterface
        public void androidSetNav(String str) {
            LogUtil.log("** androidSetNav **"+str);
            try {
                // Every square bracket is removed, so a one-element array such as
                // [{"navTitle":"A"}] parses as {"navTitle":"A"}; brackets inside values are
                // removed too.
                str = str.replace("[","").replace("]","");
                JSONObject responseJsonObject = new JSONObject(str);
                // Keys are checked as substrings of the raw text; when both are present, navTitle
                // wins over navImg.
                if(str.contains("navTitle")) {
                    final String title = responseJsonObject.getString("navTitle");
                    if(!TextUtils.isEmpty(title)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The title goes into statusText, the same view that shows the
                                // right-hand label.
                                statusText.setText(title);
                            }
                        });
                    }
                } else if (str.contains("navImg")) {
                    String imgStr = responseJsonObject.getString("navImg");
                    if(!TextUtils.isEmpty(imgStr)){
                        // The bitmap is fetched on the bridge thread and kept in the inherited
                        // cachedBitmap so the UI runnable can show it.
                        cachedBitmap = BitmapUtil.getBitmapFromUrl(imgStr);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navImage.setImageBitmap(cachedBitmap);
                            }
                        });
                    }
                }
                // Checked apart from the title and image; navUrl wins over navJs, and each call
                // replaces the right button's click handler.
                if(str.contains("navUrl")) {
                    final String rightUrl = responseJsonObject.getString("navUrl");
                    if(!TextUtils.isEmpty(rightUrl)){
                        rightLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The right button opens the given URL in a new NavActivity with
                                // the top bar shown.
                                Intent intent = new Intent(NavActivity.this, NavActivity.class);
                                intent.putExtra("url", rightUrl);
                                intent.putExtra("showTop", true);
                                startActivity(intent);
                            }
                        });
                    }
                }else if (str.contains("navJs")) {
                    final String js = responseJsonObject.getString("navJs");
                    if(!TextUtils.isEmpty(js)) {
                        rightLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The stored script runs each time the right button is tapped.
                                webView.evaluateJavascript(js,null);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void androidMeiQia(String str) {
            LogUtil.log(""+str);
            try {
                JSONObject responseJsonObject = new JSONObject(str);
                HashMap<String,String> customMap = new HashMap<>();
                // Each top-level key is copied with its value as a string; org.json's getString
                // turns numbers and booleans into their text form.
                for (Iterator iter = responseJsonObject.keys(); iter.hasNext(); ) {
                    String key = String.valueOf(iter.next());
                    String value = responseJsonObject.getString(key);
                    customMap.put(key, value);
                }
                // The map is handed to the calls on k, and the Intent they return is started.
                Intent intent = new k(NavActivity.this).a(customMap).a();
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void androidReplaceLanguage(String str) {
            LogUtil.log("** androidReplaceLanguage **"+str);
            try {
                JSONObject responseJsonObject = new JSONObject(str);
                // A missing "language" key throws, so setLanguage is not called.
                String language = responseJsonObject.getString("language");
                setLanguage(language);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void getLocation(String json) {
            LogUtil.log("** getLocation **");
            LogUtil.log(""+json);
            try {
                final JSONObject jsonObject = new JSONObject(json);
                // Both parm1 and parm2 are required; if either is missing, startLocation is not
                // reached.
                String showPermission = jsonObject.getString("parm2");
                // Only the exact value "1" turns the permission prompt on.
                showPermissionDialog = showPermission.equals("1");
                AppState.userId = jsonObject.getString("parm1");
                LogUtil.log("**  location  **"+"是否提醒用户:"+showPermissionDialog+""+AppState.userId);

                // Called last, after showPermissionDialog and AppState.userId have been set from
                // the page's data.
                startLocation();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onStart() {
        // onStart also runs when the user comes back from another app, so results saved to
        // preferences while away are handled here.
        super.onStart();
        String errCodeString = PrefUtil.getString("errCode", null, getApplication());
        if (errCodeString != null) {
            // The stored code is put into the script as it is, so a stored "0" becomes
            // weixinAppPayCall(0).
            String callback =  String.format("weixinAppPayCall(%s)", errCodeString);
            webView.evaluateJavascript(callback, null);
            // Removing the key after the call means each stored code reaches the page only once.
            PrefUtil.removeString("errCode", getApplication());
            LogUtil.log(callback);

            LogUtil.log("微信支付后 回调 JS");
        }
        pendingUrl = PrefUtil.getString("jPushActionUrl","", this);
        LogUtil.log("onStart ** isOnline is"+ AppState.isOnline);
        // A pending URL is loaded only when one is stored and AppState.isOnline is true; otherwise
        // it stays in preferences.
        if(!TextUtils.isEmpty(pendingUrl) && AppState.isOnline) {
            loadPendingUrl();
        }
    }

    /**
     * Setting the signal to null makes later calls do nothing, so the buttons, dialog cancel and
     * callbacks can all call this without cancelling twice.
     */
    private void cancelFingerprint(){
        if(cancelSignal != null){
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    private void showFingerprintDialog(){
        DialogHelper.showDialog(this, "开通指纹支付","",getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "1" is the only value that lets androidTouchPay start the sensor.
                        PrefUtil.saveString("fingerprint","1",NavActivity.this);
                    }
                }
                ,getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    // "-1" is neither the default "0" nor "1", so initNav does not ask again and
                    // touch pay reports 0.
                    PrefUtil.saveString("fingerprint","-1",NavActivity.this);
                    dialog.dismiss();
                }
                });
    }

    @TargetApi(Build.VERSION_CODES.M)
    public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Errors are only logged; the dialog stays open and the page is not told.
            LogUtil.log("");
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationFailed() {
            // With failedAttempts starting at 0, failures one to three raise it to 3 and the
            // fourth failure sees 3 > 2, stops the sensor, closes the dialog and reports 0.
            if (failedAttempts > 2) {
                cancelFingerprint();
                loadingDialog.dismiss();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("touchWithResult(0)",null);
                    }
                });
                Toast.makeText(NavActivity.this, "", Toast.LENGTH_SHORT).show();

            } else {
                failedAttempts++;
                Toast.makeText(NavActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // On success the sensor is stopped and the dialog closed, and touchWithResult(1) is
            // sent 800 ms later through a Handler tied to the current thread's looper.
            cancelFingerprint();
            loadingDialog.dismiss();
            Toast.makeText(NavActivity.this, "", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("touchWithResult(1)",null);
                }
            }, 800);
        }
    }
}
