/*
 * Handles JPush broadcasts by branching on the intent action. Registration IDs, connection changes
 * and rich-push callbacks are only logged. Custom messages and notifications that arrive are
 * forwarded as an app broadcast, but only while MainActivity is in the foreground. When a
 * notification is opened, a url is read from its JSON extra, saved in preferences and opened in
 * NavActivity.
 */
package com.main.JFAndroidClient.jPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.main.JFAndroidClient.activity.MainActivity;
import com.main.JFAndroidClient.activity.NavActivity;
import com.main.JFAndroidClient.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d("jPush","[MyReceiver] 接收Registration Id : " + regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d("jPush","[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			broadcastMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d("jPush","[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d("jPush","[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
			broadcastMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d("jPush","[MyReceiver] 用户点击打开了通知");
			String url = "";
			try {
				// A missing extra becomes an empty string, which fails JSON parsing and is caught,
				// leaving url empty so no activity starts. A JSON object without a url key also
				// throws and ends the same way.
				JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", ""));
				url = jsonObject.getString("url");
                // An empty url is not saved, so any url stored earlier under jPushActionUrl stays
                // in place.
                if(!TextUtils.isEmpty(url)){
	                PrefUtil.saveString("jPushActionUrl",url,context);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 打开自定义的Activity
			if(!TextUtils.isEmpty(url)){
				Intent i = new Intent(context, NavActivity.class);
				i.putExtra("url",url);
				// For example, a url that ends in #go_webapp also gets showTop=true; with any
				// other ending that extra is left unset.
				if(url.endsWith("#go_webapp")){
					i.putExtra("showTop",true);
				}
				// NEW_TASK is required because a receiver's Context is not an Activity. SINGLE_TOP
				// reuses a NavActivity already at the top of the stack instead of creating a
				// second one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d("jPush","[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w("jPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d("jPush","[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 将推送消息转发为应用内广播
	private void broadcastMessage(Context context, Bundle bundle) {
		// When MainActivity is not in the foreground, the message is dropped, not queued.
		if (MainActivity.isForeground) {
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent("com.jiafu.permission.JPUSH_MESSAGE");
			msgIntent.putExtra("message", message);
			// extras is only attached when it is non-empty, so listeners read null for it
			// otherwise.
			if (!TextUtils.isEmpty(extras)) {
				msgIntent.putExtra("extras", extras);
			}
			context.sendBroadcast(msgIntent);
		}
	}
}
