/*
 * Holds process-wide device and app details in a lazily created singleton. init stores the
 * application Context, reloads the cached push token and ad id from preferences, and reads the
 * device's ANDROID_ID from Settings.Secure. Methods that touch resources, including the static
 * getLanguage, need getInstance().init(...) to have run first; otherwise the stored context is
 * null. setDeviceToken writes through to the same preference key that init reads, so a token
 * survives restarts.
 */
package com.fenmenia.download.common;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

// Application의 객체 제어
public class AppInformation {

    private static final String PROPERTY_ID = "U387-1";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    static AppInformation instance = null;
    String deviceToken; // gcm token
    String deviceId; // 장치 아이디
    String androidAdId; // 광고 아이디
    boolean gettingAndroidId = false;
    Context applicationContext; // 장치의 Application Context

    public static AppInformation getInstance() {
        if (instance == null)
            instance = new AppInformation();
        return instance;
    }

    // 장치의 언어정보를 가져온다.
    @SuppressWarnings("deprecation")
    public static String getLanguage() {
        return instance.applicationContext.getResources().getConfiguration().locale.getLanguage();
    }

    public void init(Context applicationContext) {
        this.applicationContext = applicationContext;

        deviceToken = PrefUtil.getStrValue(applicationContext, "deviceToken", null);
        androidAdId = PrefUtil.getStrValue(applicationContext, "androidAdId", null);
        // Application의 장치 아이디를 가져오는 부분
        deviceId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    // dpi 값을 가져온다.
    public float getDensity() {
        return applicationContext.getResources().getDisplayMetrics().density;
    }

    // dpi를 픽셀로 변경한다.
    public float DPToPixel(float dp) {
        // Multiplies by the display density scale, e.g. density 2.0 turns 16 dp into 32 px.
        // PixelToDP divides by the same factor, so at that density 48 px becomes 24 dp.
        float p = applicationContext.getResources().getDisplayMetrics().density;

        return dp * p;
    }

    // Pixcel를 dpi로 변경한다.
    public float PixelToDP(float pixcel) {
        float p = applicationContext.getResources().getDisplayMetrics().density;

        return pixcel / p;
    }

    public String getAndroidAdId() {
        return androidAdId;
    }

    public boolean isGettingAndroidId() {
        return gettingAndroidId;
    }

    public void setDeviceToken(String token) {
        deviceToken = token;
        PrefUtil.setStrValue(applicationContext, "deviceToken", token);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    // getLangCode은 장치의 언어를 2글자로 리턴한다.
    public String getLangCode(Context context) {
        // Reads from the passed context rather than the stored one, so it works even before init
        // has run.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    // 장치가 한국인지 리턴한다.
    public boolean isKorean(Context context) {
        String lang = getLangCode(context);
        // Putting the constant first means a null language returns false instead of throwing.
        return "ko".equals(lang);
    }

    // 장치가 Google사용 장치 인지 리턴한다.
    public static boolean isGoogle() {
        return true;
    }

    public String getDeviceType() {
        return "android";
    }

    public String getStore() {
        return "google";
    }

    public void saveInstatnceState(Bundle outState) {
    }

    public void restoreInstatnceState(Bundle savedInstanceState) {
    }

}
