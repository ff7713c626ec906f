/*
 * Holds shared app settings as public static fields: default push sound and vibration flags,
 * intent extra names, relative web paths for push and widget links, and the web host. The fields
 * are not final, so any code can reassign them at runtime.
 */
package com.elvezo.hi.gngcare.common;

/**
 * Title : 상수 데이터 관리 사용자 환경에 따라 변경될 수 있는 요소를 모아 놓음.
 */
public class Const {
    public static boolean PUSH_MODE_DEFAULT_SOUND = true;
    public static boolean PUSH_MODE_DEFAULT_VIBRATION = true;

    public static String EXTRA_PUSH_TYPE = "pushType";
    public static String EXTRA_INFO_SN = "infoSn";
    public static String EXTRA_GOTO_URL = "gotoUrl";

    /**
     * Each _P path is a format template: getPushLinkUrl fills its single %s with the push key and
     * prefixes WEB_HOST, so key 12 with type 20 gives WEB_HOST plus this path ending in
     * CHLDRN_LIFYEA_MM=12.
     */
    public static String PUSH_LINK_20_P = "/Home/Contents?TYPE=p1&BIRTH_CHL_YN=N&MBER_GRAD=20&CHLDRN_LIFYEA_MM=%s";
    public static String PUSH_LINK_21_P = "/Home/Contents?TYPE=p2&BIRTH_CHL_YN=N&MBER_GRAD=20&CHLDRN_LIFYEA_MM=%s";
    public static String PUSH_LINK_22_P = "/Home/Contents?TYPE=c1&BIRTH_CHL_YN=Y&MBER_GRAD=20&CHLDRN_AFT_LIFYEA_WEEK=%s";
    public static String PUSH_LINK_24_P = "/Home/Contents?TYPE=c2&BIRTH_CHL_YN=Y&MBER_GRAD=10&CHLDRN_AFT_LIFYEA_WEEK=%s";
    /**
     * Paths without the _P suffix take no key and are appended to WEB_HOST unchanged.
     */
    public static String PUSH_LINK_01 = "/Home/fevermap";
    public static String PUSH_LINK_30 = "/Health/";
    public static String PUSH_LINK_31 = "/Health/?MOM=Y";

    public static String ACTION_GOTO_URL = "com.elvezo.hi.gngcare.actionGotoUrl";

    // 웹 호스트 정보
    public static String WEB_HOST = "https://webhost.example";

    public static String WIDGET_LINK_11 = "/Health/";
    public static String WIDGET_LINK_12 = "/Health/?MOM=Y";
    public static String WIDGET_LINK_21 = "/Home/";
}
