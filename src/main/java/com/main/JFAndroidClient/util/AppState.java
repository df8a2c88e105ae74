package com.main.JFAndroidClient.util;

/**
 * 全局状态：各界面共享读写
 */
public class AppState {
    public static String deviceId = "";
    public static boolean isOnline = false; // 是否已登录
    public static String userId = ""; // 定位回调 setLoc 的用户id
    public static int pushSequence = 1; // 推送 alias/tag 请求序号
    public static double latitude;
    public static double longitude;
    public static boolean autoLogin = false; // 是否自动登录
}
