/*
 * Splash screen that asks a server for the newest app version, then either offers an update or
 * moves on to the login or main page. onCreate starts the fade-in and the asynchronous check. The
 * OkHttp callback thread fills the update fields, waits out the minimum splash time and sends code
 * 1 or 2 to the handler. On the main thread the handler then shows the update dialog or calls
 * enterMainScreen. Results from the store or download page come back through onActivityResult,
 * which decides using forceUpdate and marketOpened.
 */
package com.main.JFAndroidClient.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.util.AppState;
import com.main.JFAndroidClient.util.LogUtil;
import com.main.JFAndroidClient.util.Md5Util;
import com.main.JFAndroidClient.util.PrefUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：检查版本更新，然后进入登录页或主页
 */
public class SplashActivity extends Activity {
    /**
     * This and the next three fields are written by onResponse on the network callback thread.
     * They are read on the main thread only after the handler message arrives, so they must be
     * fields rather than locals.
     */
    private boolean forceUpdate; // 是否强制更新
    private String version; // 服务器apk 版本
    private String apkUrl;
    private String updateContent;
    /**
     * True only when the store intent started without throwing; onActivityResult uses it to choose
     * between entering the app and exiting.
     */
    private boolean marketOpened;
    /**
     * Minimum time in milliseconds the splash stays visible, and also the fade-in length; being
     * static, it is shared by every instance.
     */
    private static int splashDelay=1500;
    private RelativeLayout rootLayout;
    //得到服务器版本号，判断是否比本地版本号高，如果高则更新，否则进入下一页面
    //子线程处理网络请求，主线程处理ui要用消息队列
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                    case 1:
                        // 弹出对话框提示用户更新
                        showUpdateDialog();
                        break;
                    case 2:
                        // 进入主界面
                        enterMainScreen();
                   break;
            }
        };
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rootLayout=findViewById(R.id.rl_root);
        // The request runs asynchronously, so the fade below starts at once while the check is
        // still in flight.
        checkVersion();

        AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
        aa.setDuration(splashDelay);//淡入时长与 splash 最短停留时间一致
        rootLayout.startAnimation(aa);
    }
    /**
     * Returns null, after printing the stack trace, when the package manager cannot find this
     * app's own package.
     */
    private PackageInfo getPackageInfo() {
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // getPackageName()获取当前应用的包名
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }
    /**
     * The signature is the MD5 of platform, timestamp and key joined with no separator. Only the
     * digest and the timestamp are sent, so the server can rebuild the same string to check it.
     * Both timeouts are 5 seconds, so an unreachable server reaches onFailure after about that
     * long.
     */
    private void checkVersion(){
        String platform="ANDROID";
        // Taken before the request so both callbacks can measure how long the splash has already
        // been shown.
        final long startTime=System.currentTimeMillis();
        String timeStamp=getTimestamp();
        String keyStr="YOUR_SIGN_KEY";
        String signStr=platform+timeStamp+keyStr;
        String  signMd5=Md5Util.md5(signStr);
        LogUtil.log("signMd5--"+signMd5);
        OkHttpClient client =new OkHttpClient.Builder().
             connectTimeout(5L, TimeUnit.SECONDS).
             readTimeout(5L, TimeUnit.SECONDS).
             build();
        // -Djf.versionUrl points the check at another server (a stand-in on this machine)
        String action = System.getProperty("jf.versionUrl", "https://m.app.example/h5/version/get");
        // HttpUrl.parse returns null for text that is not an http or https URL, so the property
        // must hold a full URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(action).newBuilder();
        urlBuilder.addQueryParameter("platform",platform);
        urlBuilder.addQueryParameter("signature",signMd5);
        urlBuilder.addQueryParameter("timestamp",timeStamp);
        String urlStr=urlBuilder.build().toString();
        Request request=new Request.Builder().url(urlStr).build();
        // A single message is shared by both callbacks; OkHttp calls only one of them per call, so
        // it is sent once.
        final Message message = Message.obtain();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e);
                message.what = 2;
                // 休眠为了让 splash 至少停留 splashDelay 毫秒
                long endTime = System.currentTimeMillis();
                long timeDiff = endTime - startTime;
                try {
                    // Example: a failure after 400 ms sleeps 1100 ms, while one after 2000 ms
                    // sends at once. The sleep blocks the callback thread, not the UI.
                    if (timeDiff < splashDelay) {
                        Thread.sleep(splashDelay - timeDiff);
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is parsed whatever the HTTP status. getBoolean and getString throw
                    // JSONException when a key is missing, which lands in the catch below.
                    String json=response.body().string();
                    JSONObject obj = new JSONObject(json);
                    forceUpdate = obj.getBoolean("isForceUpdate");
                    version = obj.getString("version");
                    apkUrl = obj.getString("addr");
                    updateContent=obj.getString("context");

                    LogUtil.log("本地版本"+getVersionName());
                    LogUtil.log("服务器app版本"+version);
                    LogUtil.log("apk地址"+apkUrl);
                    LogUtil.log("是否强制更新:"+forceUpdate);
                    LogUtil.log("更新内容 "+updateContent);
                    // Compared number by number: "1.10" is newer than "1.9".
                    if(compareVersion(version, getVersionName())>0){//需要更新
                        message.what=1;
                    }else{//本地版本不低于服务器版本，直接进入
                        message.what = 2;
                        LogUtil.log("版本对比结果"+compareVersion(version, getVersionName()));
                    }
                } catch (JSONException | IOException e1) {
                    LogUtil.log("请求错误");
                    e1.printStackTrace();
                    // Malformed or incomplete JSON, or a broken body, is treated like "no update"
                    // and goes straight to the next screen.
                    message.what = 2;
                }
                finally {
                    // 休眠为了让 splash 至少停留 splashDelay 毫秒
                    long endTime = System.currentTimeMillis();
                    long timeDiff = endTime - startTime;
                    try {
                        if (timeDiff < splashDelay) {
                            Thread.sleep(splashDelay - timeDiff);
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Runs on the main thread from the handler, after onResponse has filled version, updateContent
     * and forceUpdate.
     */
    protected void showUpdateDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);//对话框
        builder.setTitle("发现新版本:"+version);
        builder.setMessage(updateContent);

        // A forced update has no negative button, and backing out of the dialog ends the process,
        // so the store is the only way forward.
        if(forceUpdate){//不升级不能使用APP
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    System.exit(0);//取消则退出APP
                }
            });
            builder.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppMarket();
                }
            });

        }else{//可以暂不更新
            // For an optional update, declining or cancelling with back leads to the same next
            // screen as when no update exists.
            builder.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppMarket();
                }
            });
            builder.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.log("取消更新");
                    enterMainScreen();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    enterMainScreen();
                }
            });
        }
        builder.show();
    }

    // 更新APP
    private void openAppMarket(){
        //通过包名来指向app应用市场，失败时改用下载地址
        try {
            // The id is this app's own package name, so the store opens on this app's page.
            String marketUri="market://details?id="+getPackageName();
            Intent intent=new Intent(Intent.ACTION_VIEW);
            // Restricting the intent to one store package makes startActivityForResult throw when
            // that store is not installed, which sends control to the download link instead.
            intent.setPackage("com.tencent.android.qqdownloader");//腾讯应用宝
            intent.setData(Uri.parse(marketUri));
            startActivityForResult(intent,0);
            marketOpened=true;
        }catch (Exception e){
            marketOpened=false;
            openDownloadUrl();
        }
    }
    //通过连接指向app相应的服务器地址path；结果同样回到 onActivityResult
    private void openDownloadUrl(){
        // apkUrl is the addr value from the server response. Request code 0 matches the store
        // path, so onActivityResult cannot tell the two apart and relies on marketOpened.
        Uri uri=Uri.parse(apkUrl);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent,0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under a forced update, any return from the store or the download page ends the process.
        // For an optional update, coming back from the store enters the app, while coming back
        // from the download link exits.
        if(forceUpdate){
            System.exit(0);
        }else{
            if(marketOpened){
                enterMainScreen();
            }else{
                System.exit(0);
            }
        }

    }
    private void enterMainScreen(){
        Intent intent=new Intent();
        // autoLoginState defaults to 0, so a missing preference shows the login page; any other
        // value counts as auto-login.
        if(PrefUtil.getString("autoLoginState","0",this).equals("0")){//弹出登录框
            intent.setClass(SplashActivity.this,LoginActivity.class);
        }else{
            //进入主页
            AppState.autoLogin = true;//用户是自动登录的
            intent.setClass(SplashActivity.this, MainActivity.class);
            intent.putExtra("class", "splash");
        }
        startActivity(intent);
        // finish removes the splash, so pressing back on the next screen does not return here.
        finish();
    }
    // 按数字逐段比较版本号（位数多的段更大），缺少的段按 0 计
    private static int compareVersion(String a, String b){
        String[] x=a.split("\\."), y=b.split("\\.");
        for(int i=0;i<Math.max(x.length,y.length);i++){
            String p=i<x.length?x[i]:"0", q=i<y.length?y[i]:"0";
            int c=p.length()!=q.length()?p.length()-q.length():p.compareTo(q);
            if(c!=0){
                return c;
            }
        }
        return 0;
    }
    //返回版本号
    private String getVersionName(){
        // This is the installed versionName, the local side of compareVersion.
        return getPackageInfo().versionName;
    }
    private String getTimestamp(){
        // Fourteen digits of local time, from year to second, with no separators; the same string
        // is both signed and sent, so the two must stay identical.
        SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
        Date date=new Date();
        String nowStr=df.format(date);
        LogUtil.log(nowStr);
        return  nowStr;
    }
}
