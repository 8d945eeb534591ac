package com.fenmenia.download.common;

/**
 * 어플리케이션 환경을 구성하기 위한 변수
 * 
 */
public class Constants {

    public static final String TAG = "AppLog"; // 로그 TAG

    public static final String MARKET_URL = "market://details?id=com.fenmenia.sootube"; // 구글마켓 URL

    // 구글 푸시
    public static String SERVER_DOMAIN = "api-server.example/"; // 서버 도메인
    public static String SERVER_IP = "10.1.6.138"; // 테스트 서버
    public static String GCM_ProjectKey = "YOUR_GCM_PROJECT_KEY";
    public static String FCM_ProjectKey = "YOUR_FCM_PROJECT_KEY";

    // 개발모드
    public static final boolean IS_DEV_MODE = false;

    /**
     * Needs AppInformation.init to have run first, or there is no context to read from.
     */
    public static String getString(int id) {
        return AppInformation.getInstance().getApplicationContext().getString(id);
    }

    /**
     * SERVER_DOMAIN already ends in a slash, so name should not begin with one.
     */
    public static String getAPIUrl(String name) {
        return "https://" + Constants.SERVER_DOMAIN + name;
    }
}
