/*
 * Hosts the tabbed ContentFragment after login, tracks whether the screen is in the foreground and
 * drives the unread-message badge msgMark. The badge changes from two sources: onResume asks the
 * page's getUnReadNums() for a count, and a receiver registered in onCreate shows the badge when a
 * push-message broadcast arrives. contentFragment is static so selectTab can be called without an
 * instance, and it points at the fragment created most recently. Pressing back twice within two
 * seconds exits the app.
 */
package com.main.JFAndroidClient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.main.JFAndroidClient.R;
import com.main.JFAndroidClient.fragment.ContentFragment;
import com.main.JFAndroidClient.base.BaseActivity;
import com.main.JFAndroidClient.util.LogUtil;
import com.main.JFAndroidClient.util.PrefUtil;
import com.main.JFAndroidClient.globle.CustomApplication;

public class MainActivity extends BaseActivity {

    /**
     * True between onResume and onPause; static so code outside this activity can read it.
     */
    public static boolean isForeground = false;

    private static ContentFragment contentFragment;
    private long lastBackPressTime;
    private MessageReceiver messageReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("-- MainActivity - --");
        PrefUtil.saveString("autoLoginState","1",this);
        setContentView(R.layout.activity_main);
        setupLanguage();
        showContentFragment();

    }

    /**
     * The receiver is registered here, so it is registered once per onCreate. On first run
     * "zh-Hans" is only stored; setLanguage is not called until a later launch finds it.
     */
    private void setupLanguage() {
        registerMessageReceiver();
        // When no language is stored, zh-Hans is stored.
        String language = PrefUtil.getString("language", "", this);

        if (TextUtils.isEmpty(language)){

            PrefUtil.saveString("language","zh-Hans",this);
        }else {

            setLanguage(language);
        }
    }

    private void showContentFragment(){

        contentFragment = new ContentFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fl_main,contentFragment, "TAG_CONTENT_MENU");
        transaction.commit();
    }

    //跳转到布局
    public static void selectTab(int index){

        // Works only after some MainActivity has run showContentFragment; before that the static
        // field is null.
        contentFragment.selectTab(index);
    }

    //双击事件退出App
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // lastBackPressTime starts at 0, so the first press always shows the toast. Example: a
            // press at 10000 ms shows the toast; a press at 11500 ms (difference 1500) exits; a
            // press at 12500 ms instead (difference 2500) shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - lastBackPressTime >2000){

                Toast.makeText(this,getResources().getString(R.string.exit),Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }else {
                CustomApplication.exitApp();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    //推送消息注册的接收器
    public void registerMessageReceiver(){

        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 puts this receiver early for ordered broadcasts of this action.
        filter.setPriority(1000);
        filter.addAction("com.jiafu.permission.JPUSH_MESSAGE");
        registerReceiver(messageReceiver,filter);
    }
    //记录app当前状态
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (webView != null){
            // The callback gets the script's result as a JSON string. "null" or "0" hides the
            // badge, and any other count such as "3" shows it.
            webView.evaluateJavascript("getUnReadNums()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String o) {
                    handleResult(o);
                }

                public void handleResult(String result){

                    LogUtil.log("未读消息个数====="+ result);
                    if (result.equals("null") || Integer.valueOf(result) == 0) {
                        contentFragment.msgMark.setVisibility(View.INVISIBLE);
                    } else {
                        contentFragment.msgMark.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    //记录App当前状态
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }
    //销毁消息推送的接收器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
        // Paired with registerReceiver in registerMessageReceiver, which runs once per onCreate.
        unregisterReceiver(messageReceiver);
    }

    //接收推送消息的接收器
    public class MessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.jiafu.permission.JPUSH_MESSAGE".equals(intent.getAction())){

                // Any matching broadcast shows the badge whatever it carries; the next onResume
                // may hide it again if the count is 0.
                contentFragment.msgMark.setVisibility(View.VISIBLE);
            }
        }
    }
}
