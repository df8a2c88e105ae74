/*
 * Starts the push SDK, the WeChat API and two other SDKs when the process is created, and stores
 * the application Context in a static field. It also keeps a static, synchronized list of live
 * activities. A lifecycle callback adds each activity when it is created and removes it when it is
 * destroyed, so finishAllActivities and exitApp can finish every tracked activity and empty the
 * list.
 */
package com.main.JFAndroidClient.globle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.e;
import com.main.JFAndroidClient.util.LogUtil;
import com.meiqia.core.d.m;
import com.meiqia.meiqiasdk.f.g;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CustomApplication extends Application {
	/**
	 * Assigned in onCreate and null until then.
	 */
	protected static Context appContext;
	// 记录activity 集合
	private static List<Activity> activityList = Collections.synchronizedList(new LinkedList<Activity>());

	@Override
	public void onCreate() {
		super.onCreate();
		// jpush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID",false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 统计
		e.a(this);
		e.a(false);
		// 初始化全局Context
		appContext = getApplicationContext();
		// The callbacks are registered in onCreate, so activities created from then on are added
		// to activityList.
		registerActivityLifecycle();

		initMeiqia();
	}

	private void initMeiqia() {
		g.a(this, "YOUR_MEIQIA_APP_KEY", new m() {
			@Override
			public void a(String clientId) {
			}

			@Override
			public void a(int code, String message) {
			}
		});
	}

	/**
	 * 添加到activityList.
	 *
	 * @param activity
	 *            the activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	       LogUtil.log("-- activityList:size: " + activityList.size());
	}

	/**
	 * 移除activity.
	 *
	 * @param activity
	 *            the activity
	 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
		LogUtil.log("activityList:size:"+activityList.size());
	}

	/**
	 * 退出整个APP
	 */
	public static void finishAllActivities() {
		if (activityList != null) {
			for (Activity activity : activityList) {
				activity.finish();
			}
			// finish() only schedules destruction, so the list is emptied here; the
			// onActivityDestroyed calls that arrive later find nothing left to remove.
			activityList.clear();
		}
	}

	/**
	 * 退出整个APP
	 */
	public static void exitApp() {
		try {
			LogUtil.log("****    appExit     ****");
			// Any exception from finishing activities is swallowed, so exitApp never throws.
			finishAllActivities();
		} catch (Exception e) {
		}
	}

	private void registerActivityLifecycle() {
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {

				if (activityList != null || !activityList.isEmpty()) {
					// The contains check skips activities that are not in the list, for example
					// those already removed by finishAllActivities.
					if (activityList.contains(activity)) {
						removeActivity(activity);
					}
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Each new activity goes through addActivity, which also logs the new list size.
				addActivity(activity);
			}
		});
	}
}
