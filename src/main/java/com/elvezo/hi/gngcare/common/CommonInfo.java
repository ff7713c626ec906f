package com.elvezo.hi.gngcare.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.elvezo.hi.gngcare.GngApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Title : 공통 정적 데이터 관리
 */
public class CommonInfo {
    private static final String TAG = "";

    private static final boolean mShowLog = false;
    private static final boolean mDebug = false;
    /**
     * Encrypted preferences cached by getSecPreferences on its first successful call and reused
     * afterwards. It stays null below API 23 or after a failed creation, so the next call tries
     * again.
     */
    private static SharedPreferences mPrefInst = null;

    /**
     * File name of the encrypted preferences. Renaming it leaves values written earlier behind in
     * the old file.
     */
    private final static String SP_NAME = "GNGC";
    /**
     * Preference key names. Each key must always be used with one value type, since reading it
     * with a getter of another type throws ClassCastException. Renaming a key makes the value
     * stored under the old name unreachable.
     */
    private final static String KEY_INSTANCE_ID_TOKEN = "2d3276f0-9b36-488d-9097-dfda7d336587";
    private final static String KEY_MESSAGING_TOKEN = "010c8980-c09b-434e-a0ad-a2b58e3ccf91";
    private final static String KEY_URL_DATA = "2cc54afd-9178-43e4-80da-998ccdf1cd0f";
    private final static String KEY_ACCOUNT_DATA = "5a318927-f2b3-49d2-8aa3-dcc8e463ded3";
    private final static String KEY_CACHE_DATE = "c2158f12-2a3d-487c-b7a1-9e952e8d1d79";
    private final static String KEY_ENABLE_BIOMETRIC = "b792ffaa-0ee2-4c6d-9506-8b53b731f4ef";
    private final static String KEY_REG_GOOGLE_FITNESS = "a42f3c9b-48cb-4f33-9cb3-d67654bc3c1c";
    private final static String KEY_SEC_SERVER_TOKEN = "23ef2c57-69b8-45be-99f1-ce713afc0051";
    private final static String KEY_GOOGLE_FITNESS_UPLOAD_DATE = "666e9ac8-4991-400d-882a-e85cc3670a1c";
    private final static String KEY_WIDGET_DATA = "88a0fb4b-8020-432c-98f2-5264795aad44";
    private final static String KEY_PERMISSION_GUIDE = "9c410ef8-6095-4118-bf3e-60811641f2f9";
    private final static String KEY_SERVER_TOKEN= "3fe02738-17a1-4bfd-be13-e299894691ba";

    private static String ANDROID_KEYSTORE = "AndroidKeyStore";
    public static String BIOM_KEY_NAME = "KBIOM";
    /**
     * getCipher builds its transformation from these three values, and generateSecKey creates the
     * key with the same block mode and padding. The two must stay in step or Cipher.init fails.
     */
    private static String ENCRYPTION_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    private static String ENCRYPTION_BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    private static String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * AES key length in bits for the keystore key.
     */
    private static int KEY_SIZE = 256;

    /**
     * Held in memory only. Nothing in this class writes it to preferences.
     */
    public static String SESSION_TOKEN;

    /**
     * 공통 : 로그 출력 자리 (현재 아무 동작 안 함)
     * @param message 출력 내용
     */
    private static void printLog(String message) {
    }

    /**
     * 공통 : 디버깅 정보 출력 자리 (현재 아무 동작 안 함)
     * @param e 예외 객체
     */
    public static void printDebugInfo(Exception e) {
    }

    /**
     * 공통 : App Version 정보 리턴
     * @param context Context 정보
     * @return App Version
     */
    public static String getAppVersion(Context context) {
        PackageInfo pinfo = null;

        try {
            // Looking up the app's own package. The empty-string fallback is used only if that
            // lookup throws.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            printDebugInfo(e);
            return "";
        }

        return pinfo.versionName;
    }
    
    /**
     * 공통 : App 버전 코드 정보 리턴
     * @param context Context 정보
     * @return App 버전 코드 정보
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo pinfo = null;

        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            printDebugInfo(e);
            return 0;
        }

        return pinfo.versionCode;
    }

    /**
     * 공통 : OS Version 정보 리턴
     * @param context Context 정보
     * @return OS Version
     */
    public static String getOsVersion(Context context) {
        // VERSION_CODES constants are static, so the object given to getInt is ignored, and the
        // context argument is not used. The first constant equal to SDK_INT supplies the name. If
        // nothing matches, an empty string is returned.
        Field[] fields = Build.VERSION_CODES.class.getFields();

        for (Field field : fields) {
            String fieldName = field.getName();
            // A field that cannot be read as an int keeps -1. SDK_INT is never negative, so such a
            // field never matches.
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                printDebugInfo(e);
            } catch (IllegalAccessException e) {
                printDebugInfo(e);
            } catch (NullPointerException e) {
                printDebugInfo(e);
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                return fieldName;
            }
        }

        return "";
    }

    /**
     * 공통 : Top 액티비티 체크
     * @param context Context 정보
     * @return true (Top)
     */
    public static boolean isActivated(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // Asks for the top task only. Since Lollipop the platform limits this list to the
            // caller's own tasks.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

            for (ActivityManager.RunningTaskInfo info : list) {
                // True only when the top activity's class name contains the package name. Activity
                // classes outside that package prefix are not counted.
                if(info.topActivity.getClassName().contains(context.getPackageName())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            printDebugInfo(e);
        }

        return false;
    }

    /**
     * 공통 : Push 푸시 링크 정보
     * @param type 푸시 메시지 유형
     * @param key 키
     * @return 푸시 메시지 링크 정보
     */
    public static String getPushLinkUrl(int type, String key) {
        // Unknown types return null. For the parameterised links, key fills the single %s. For
        // example, type 20 with key "6" ends in CHLDRN_LIFYEA_MM=6. A null key is written as the
        // text null.
        String url = null;

        switch (type) {
            case 1: url = Const.WEB_HOST + Const.PUSH_LINK_01; break;
            case 20: url = Const.WEB_HOST + String.format(Const.PUSH_LINK_20_P, key); break;
            case 21: url = Const.WEB_HOST + String.format(Const.PUSH_LINK_21_P, key); break;
            case 22: url = Const.WEB_HOST + String.format(Const.PUSH_LINK_22_P, key); break;
            case 24: url = Const.WEB_HOST + String.format(Const.PUSH_LINK_24_P, key); break;
            case 30: url = Const.WEB_HOST + Const.PUSH_LINK_30; break;
            case 31: url = Const.WEB_HOST + Const.PUSH_LINK_31; break;
        }

        return url;
    }

    /**
     * 공통 : App 인덱스 획득
     * @return App 인덱스
     */
    public static String getAppIndex() {
        Calendar now = Calendar.getInstance();
        // Formatted in the device's time zone. SS prints milliseconds with at least two digits: 7
        // ms gives "07" and 123 ms gives "123", so the result is 14 or 15 characters long. Two
        // calls within the same millisecond return the same index.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmssSS");
        return dateFormat.format(now.getTime());
    }

    /**
     * 공통 : 버전 비교
     * @param curVersion 현재 버전
     * @param newVersion 신규 버전
     * @return 1 (현재 버전이 높은 경우), 0 (같은 경우), -1 (신규 버전이 높은 경우)
     */
    public static int compareAppVersion(String curVersion, String newVersion) {
        // A null on either side counts as equal.
        if (curVersion == null || newVersion == null) return 0;

        try {
            // Parts are compared as numbers from the left, so "1.10" is newer than "1.9". Extra
            // trailing parts count only when non-zero: "1.2" vs "1.2.0" gives 0, and "1.2" vs
            // "1.2.1" gives -1. A non-numeric or empty part yields 0, unless an earlier part has
            // already decided the result.
            String[] currentVersion = curVersion.split("\\.");
            String[] lastVersion = newVersion.split("\\.");
            int size = Math.min(currentVersion.length, lastVersion.length);

            for (int i = 0; i < size; i++) {
                int curVal = Integer.parseInt(currentVersion[i]);
                int newVal = Integer.parseInt(lastVersion[i]);
                if (curVal > newVal) {
                    return 1;
                } else if (curVal == newVal) {
                    continue;
                } else return -1;
            }
            for (int i = size; i < lastVersion.length; i++) if (Integer.parseInt(lastVersion[i]) > 0) return -1;
            for (int i = size; i < currentVersion.length; i++) if (Integer.parseInt(currentVersion[i]) > 0) return 1;
        } catch (NumberFormatException e) {
            printDebugInfo(e);
        }

        return 0;
    }

    /**
     * 공통 : 패키지 이름
     * @param context Context 정보
     * @return 패키지 이름
     */
    public static String getPackageName(Context context) {
        if (context != null) return context.getPackageName();
        else return "";
    }

    /**
     * 공통 : 생체인식 지원 여부
     * @param context Context 정보
     * @return true (지원 됨)
     */
    public static boolean isSupportedBiometric(Context context) {
        // Only strong biometrics count. That is the class able to unlock keystore keys created
        // with user authentication required.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * 공통 : Cipher 획득
     * @return Cipher
     */
    public static Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Builds "AES/CBC/PKCS7Padding".
        return Cipher.getInstance(ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING);
    }

    /**
     * 공통 : 보안키 생성
     * @param keyName 키 명
     * @return 보안키
     */
    public static SecretKey generateSecKey(String keyName) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            // The AndroidKeyStore must be loaded with null before use, since it takes no stream or
            // password.
            keyStore.load(null);
            // An existing key under keyName is reused, so encryption and later decryption get the
            // same key. A new key is generated only when the alias is missing.
            SecretKey storedKey = (SecretKey) keyStore.getKey(keyName, null);
            if (storedKey != null) return storedKey;

            // No validity duration is set, so every use of this key needs fresh user
            // authentication. A cipher initialised with it works only after the user
            // authenticates, for example through a biometric prompt given that cipher.
            KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(ENCRYPTION_BLOCK_MODE)
                    .setEncryptionPaddings(ENCRYPTION_PADDING)
                    .setKeySize(KEY_SIZE)
                    .setUserAuthenticationRequired(true)
                    .build();

            KeyGenerator keyGenerator = KeyGenerator.getInstance(ENCRYPTION_ALGORITHM, ANDROID_KEYSTORE);
            keyGenerator.init(keyGenSpec);

            return keyGenerator.generateKey();
        } catch (KeyStoreException e) {
            printDebugInfo(e);
        } catch (CertificateException e) {
            printDebugInfo(e);
        } catch (NoSuchAlgorithmException e) {
            printDebugInfo(e);
        } catch (IOException e) {
            printDebugInfo(e);
        } catch (UnrecoverableKeyException e) {
            printDebugInfo(e);
        } catch (NoSuchProviderException e) {
            printDebugInfo(e);
        } catch (InvalidAlgorithmParameterException e) {
            printDebugInfo(e);
        }

        // Any keystore or generation failure above ends here with null.
        return null;
    }

    /**
     * 공통 : 암호화용 Cipher 획득
     * @param keyName 키 명
     * @return 암호화 Cipher (실패 시 null)
     */
    public static Cipher getCipherForEncrypt(String keyName) {
        Cipher cipher = null;

        try {
            cipher = getCipher();
            SecretKey key = generateSecKey(keyName);
            // In encrypt mode the cipher picks a random IV. The caller has to keep cipher.getIV()
            // and pass it to getCipherForDecrypt.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (NoSuchPaddingException e) {
            printDebugInfo(e);
        } catch (NoSuchAlgorithmException e) {
            printDebugInfo(e);
        } catch (InvalidKeyException e) {
            printDebugInfo(e);
        }

        return null;
    }

    /**
     * 공통 : 복호화용 Cipher 획득
     * @param keyName 키 명
     * @param iv 암호화 Cipher 의 IV (Cipher.getIV())
     * @return 복호화 Cipher (실패 시 null)
     */
    public static Cipher getCipherForDecrypt(String keyName, byte[] iv) {
        Cipher cipher = null;

        try {
            cipher = getCipher();
            SecretKey key = generateSecKey(keyName);
            // iv must be the 16-byte IV from the matching encrypt cipher. A wrong length throws
            // InvalidAlgorithmParameterException, and null is returned.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher;
        } catch (NoSuchPaddingException e) {
            printDebugInfo(e);
        } catch (NoSuchAlgorithmException e) {
            printDebugInfo(e);
        } catch (InvalidKeyException e) {
            printDebugInfo(e);
        } catch (InvalidAlgorithmParameterException e) {
            printDebugInfo(e);
        }

        return null;
    }


    /**
     * 개별데이터 : 캐시 정보 설정
     * @param context Context 정보
     * @param date 날짜 정보
     */
    public static void setCacheDate(Context context, int date) {
        setData(context, KEY_CACHE_DATE, date);
    }

    /**
     * 개별데이터 : 캐시 정보 획득
     * @param context Context 정보
     * @return 날짜 정보
     */
    public static int getCacheDate(Context context) {
        return getData(context, KEY_CACHE_DATE, 0);
    }

    /**
     * 개별데이터 : 인스턴스 ID 토큰 정보 설정
     * @param context Context 정보
     * @param token 토큰 정보
     */
    public static void setInstanceIdToken(Context context, String token) {
        setData(context, KEY_INSTANCE_ID_TOKEN, token);
    }

    /**
     * 개별데이터 : 인스턴스 ID 토큰 정보 획득
     * @param context Context 정보
     * @return 토큰 정보
     */
    public static String getInstanceIdToken(Context context) {
        return getData(context, KEY_INSTANCE_ID_TOKEN);
    }

    /**
     * 개별데이터 : 메시지 토큰 정보 설정
     * @param context Context 정보
     * @param token 토큰 정보
     */
    public static void setMessagingToken(Context context, String token) {
        setData(context, KEY_MESSAGING_TOKEN, token);
    }

    /**
     * 개별데이터 : 메시지 토큰 정보 획득
     * @param context Context 정보
     * @return 토큰 정보
     */
    public static String getMessagingToken(Context context) {
        return getData(context, KEY_MESSAGING_TOKEN);
    }

    /**
     * 개별데이터 : URL 정보 설정
     * @param context Context 정보
     * @param data URL 정보
     */
    public static void setUrlData(Context context, UrlData data) {
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // toJson(null) stores the text "null", which getUrlData reads back as null.
            if (gson != null) setData(context, KEY_URL_DATA, gson.toJson(data));
        } catch (JsonSyntaxException e) {
            printDebugInfo(e);
        }
    }

    /**
     * 개별데이터 : URL 정보 획득
     * @param context Context 정보
     * @return URL 정보
     */
    public static UrlData getUrlData(Context context) {
        try {
            String jsonData = getData(context, KEY_URL_DATA);
            // A missing or malformed stored value gives null.
            if (jsonData != null) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                if (gson != null) return gson.fromJson(jsonData, UrlData.class);
            }
        } catch (JsonSyntaxException e) {
            printDebugInfo(e);
        }

        return null;
    }

    /**
     * 개별데이터 : 계정 정보 설정
     * @param context Context 정보
     * @param data 계정 정보
     */
    public static void setAccountData(Context context, AccountData data) {
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            if (gson != null) setData(context, KEY_ACCOUNT_DATA, gson.toJson(data));
        } catch (JsonSyntaxException e) {
            printDebugInfo(e);
        }
    }

    /**
     * 개별데이터 : 계정 정보 획득
     * @param context Context 정보
     * @return 계정 정보
     */
    public static AccountData getAccountData(Context context) {
        try {
            String jsonData = getData(context, KEY_ACCOUNT_DATA);
            if (jsonData != null) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                if (gson != null) return gson.fromJson(jsonData, AccountData.class);
            }
        } catch (JsonSyntaxException e) {
            printDebugInfo(e);
        }

        return null;
    }

    /**
     * 개별데이터 : 생체 인식 사용 유무 설정
     * @param context Context 정보
     * @param enable 사용 유무
     */
    public static void setEnableBiometric(Context context, boolean enable) {
        setData(context, KEY_ENABLE_BIOMETRIC, enable);
    }

    /**
     * 개별데이터 : 생체 인식 사용 유무 획득
     * @param context Context 정보
     * @return 사용 유무 (true (사용함))
     */
    public static boolean getEnableBiometric(Context context) {
        return getData(context, KEY_ENABLE_BIOMETRIC, false);
    }

    /**
     * 개별데이터 : 보안 서버 토큰 설정
     * @param context Context 정보
     * @param token 토큰 정보
     */
    public static void setSecServerToken(Context context, String token) {
        setData(context, KEY_SEC_SERVER_TOKEN, token);
    }

    /**
     * 개별데이터 : 보안 서버 토큰 획득
     * @param context Context 정보
     * @return 토큰 정보
     */
    public static String getSecServerToken(Context context) {
        return getData(context, KEY_SEC_SERVER_TOKEN);
    }

    /**
     * 개별데이터 : Google Fitness 사용 유무 설정
     * @param context Context 정보
     * @param enable 사용 유무
     */
    public static void setEnableGoogleFit(Context context, boolean enable) {
        setData(context, KEY_REG_GOOGLE_FITNESS, enable);
    }

    /**
     * 개별데이터 : Google Fitness 사용 유무 획득
     * @param context Context 정보
     * @return 사용 유무
     */
    public static boolean getEnableGoogleFit(Context context) {
        return getData(context, KEY_REG_GOOGLE_FITNESS, false);
    }

    /**
     * 개별데이터 : Google Fitness 최종 데이터 업로드 날짜 설정
     * @param context Context 정보
     * @param time yyyyMMddHHmmss 포맷
     */
    public static void setGoogleFitUploadDate(Context context, String time) {
        setData(context, KEY_GOOGLE_FITNESS_UPLOAD_DATE, time);
    }

    /**
     * 개별데이터 : Google Fitness 최종 데이터 업로드 날짜 획득
     * @param context Context 정보
     * @return yyyyMMddHHmmss 포맷
     */
    public static String getGoogleFitUploadDate(Context context) {
        return getData(context, KEY_GOOGLE_FITNESS_UPLOAD_DATE);
    }

    /**
     * 개별데이터 : Google Fitness 최종 데이터 업로드 날짜 분단위 차이 획득
     * @param context Context 정보
     * @param timeMs 현재 시간 밀리세컨드
     * @return 분단위 차이
     */
    public static int getGoogleFitUploadDiffMinutes(Context context, long timeMs) {
        String uploadDate = getGoogleFitUploadDate(context);

        // A missing or unparsable upload date gives 0.
        if (uploadDate != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                // Parsed in the device's time zone, the same way timeToString writes it. A stored
                // time later than timeMs gives a negative result. toMinutes drops the remainder,
                // so 59 min 59 s gives 59.
                Date destDate = formatter.parse(uploadDate);
                long diffTimeMs = timeMs - destDate.getTime();
                long diffMin = TimeUnit.MILLISECONDS.toMinutes(diffTimeMs);
                return (int)diffMin;
            } catch (ParseException e) {
                printDebugInfo(e);
            }
        }

        return 0;
    }

    /**
     * 개별데이터 : 밀리세컨드를 년월일시분초 형태로 변경.
     * @param timeMs 밀리세컨드 시간
     * @return 변환된 년월일시분초 문자열
     */
    public static String timeToString(long timeMs) {
        // Uses the device's time zone. This is the format getGoogleFitUploadDiffMinutes parses
        // back.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(timeMs);
        return formatter.format(date);
    }

    /**
     * 개별데이터 : 밀리세컨드를 년월일시 형태로 변경.
     * @param timeMs 밀리세컨드 시간
     * @return 변환된 년월일시 문자열
     */
    public static String timeToHourString(long timeMs) {
        // The digits 0000 are not pattern letters and are printed as they stand, so minutes and
        // seconds always read 0. For example, 13:45:12 ends in 130000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH0000");
        Date date = new Date(timeMs);
        return formatter.format(date);
    }

    /**
     * 개별데이터 : 밀리세컨드를 시간 단위로 내림.
     * @param timeMs 밀리세컨드 시간
     * @return 시간 단위로 내린 밀리세컨드 시간
     */
    public static long timeToHour(long timeMs) {
        // 3,600,000 fits in an int, and the division is done in long. The result is floored to
        // whole hours since the epoch in UTC: 5,400,000 ms (1.5 h) gives 3,600,000. Negative input
        // truncates toward zero instead.
        int hourInMs = 60 * 60 * 1000;
        long hour = timeMs / hourInMs;
        return hour * hourInMs;
    }

    /**
     * 개별데이터 : 위젯용 데이터 설정
     * @param context Context 정보
     * @param data 위젯용 계정 정보
     */
    public static void setWidgetUrlData(Context context, WidgetData data) {
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            if (gson != null) setData(context, KEY_WIDGET_DATA, gson.toJson(data));
        } catch (JsonSyntaxException e) {
            printDebugInfo(e);
        }
    }

    /**
     * 개별데이터 : 위젯용 계정 정보 획득
     * @param context Context 정보
     * @return 위젯용 계정 정보
     */
    public static WidgetData getWidgetData(Context context) {
        try {
            String jsonData = getData(context, KEY_WIDGET_DATA);
            if (jsonData != null) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                if (gson != null) return gson.fromJson(jsonData, WidgetData.class);
            }
        } catch (JsonSyntaxException e) {
            printDebugInfo(e);
        }

        return null;
    }

    /**
     * 개별데이터 : 위젯용 설정을 위한 D Day 정보 획득
     * @param date yyyyMMdd 형태의 날짜 정보
     * @return D Day 정보
     */
    public static int getWidgetDDay(String date) {
        if (date != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Date date1 = dateFormat.parse(date);
                // Formatting and then parsing today drops the time of day, so both values are
                // local midnights. Today or a past date gives 0, and tomorrow gives 1. An
                // unparsable date also gives 0.
                Date date2 = dateFormat.parse(dateFormat.format(new Date()));
                long diffMs = date1.getTime() - date2.getTime();
                long diffDay = diffMs > 0 ? TimeUnit.MILLISECONDS.toDays(diffMs) : 0;
                return (int)diffDay;
            } catch (ParseException e) {
                printDebugInfo(e);
            }
        }

        return 0;
    }

    /**
     * 개별데이터 : 설정
     * @param context Context 정보
     * @param data 데이터
     */
    public static void setData(Context context, String key, int data) {
        // Without the encrypted preferences (below API 23 or after a creation failure), every
        // setter does nothing and every getter returns its default.
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return;

        SharedPreferences.Editor editor = pref.edit();

        if (editor != null) {
            editor.putInt(key, data);
            // apply writes to disk in the background. A read right after still sees the new value
            // in memory.
            editor.apply();
        }
    }

    /**
     * 개별데이터 : 획득
     * @param context Context 정보
     * @return 데이터
     */
    public static int getData(Context context, String key, int def) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return def;

        return pref.getInt(key, def);
    }

    /**
     * 개별데이터 : 설정
     * @param context Context 정보
     * @param data 데이터 정보
     */
    public static void setData(Context context, String key, String data) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return;

        // An equal value is not written again. A null data is always written, and putString with
        // null removes the key.
        String orgData = pref.getString(key, null);

        if (orgData == null || data == null || !orgData.equals(data)) {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null) {
                editor.putString(key, data);
                editor.apply();
            }
        }
    }

    /**
     * 개별데이터 : 획득
     * @param context Context 정보
     * @return 데이터 정보
     */
    public static String getData(Context context, String key) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return null;

        return pref.getString(key, null);
    }

    /**
     * 개별데이터 : 설정
     * @param context Context 정보
     * @param data 데이터 정보
     */
    public static void setData(Context context, String key, boolean data) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return;

        SharedPreferences.Editor editor = pref.edit();

        if (editor != null) {
            editor.putBoolean(key, data);
            editor.apply();
        }
    }

    /**
     * 개별데이터 : 획득
     * @param context Context 정보
     * @return 데이터 정보
     */
    public static boolean getData(Context context, String key, boolean def) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return def;

        return pref.getBoolean(key, def);
    }

    /**
     * 개별데이터 : 설정
     * @param context Context 정보
     * @param data 데이터 정보
     */
    public static void setData(Context context, String key, long data) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return;

        SharedPreferences.Editor editor = pref.edit();

        if (editor != null) {
            editor.putLong(key, data);
            editor.apply();
        }
    }

    /**
     * 개별데이터 : 획득
     * @param context Context 정보
     * @return 데이터 정보
     */
    public static long getData(Context context, String key, long def) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return def;

        return pref.getLong(key, def);
    }

    /**
     * 개별데이터 : 특정 키 삭제
     * @param context Context 정보
     * @param key 키 값
     */
    public void removeKey(Context context, String key) {
        SharedPreferences pref = getSecPreferences(context);

        if (pref == null) return;

        SharedPreferences.Editor editor = pref.edit();

        if (editor != null) {
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * 개별데이터 : 데이터 초기화
     */
    public static void reset() {
        final Context context = GngApplication.getApp().getApplicationContext();

        if  (context == null) return;

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        if (pref == null) return;

        final SharedPreferences.Editor editor = pref.edit();

        if (editor == null) return;

        // commit writes synchronously, unlike apply in the setters. This clears the default
        // preferences file, which is a different file from the encrypted SP_NAME one used by
        // setData and getData.
        editor.clear().commit();
    }

    /**
     * 권한 설정 기능
     */
    public static void setPermissionGuide(Context context, boolean setting) { setData(context, KEY_PERMISSION_GUIDE, setting); }
    public static boolean getPermissionGuide(Context context) { return getData(context, KEY_PERMISSION_GUIDE, false); }

    /**
     * 공통 : 보안 SharedPreferences 획득
     * @param context Context 정보
     * @return SharedPreferences
     */
    private static SharedPreferences getSecPreferences(Context context) {
        // EncryptedSharedPreferences and MasterKey need API 23 (M). Below that, null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (mPrefInst == null) {
                    // The master key is held in the Android keystore. If creating it or the file
                    // throws, null is returned and mPrefInst stays unset.
                    MasterKey masterkey = new MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build();

                    // Key names are encrypted deterministically (AES256_SIV) so that lookup by
                    // name still works. Values use AES256_GCM.
                    mPrefInst = EncryptedSharedPreferences.create(context,
                            SP_NAME, masterkey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                }

                return mPrefInst;
            } catch (GeneralSecurityException e) {
                printDebugInfo(e);
            } catch (IOException e) {
                printDebugInfo(e);
            }
        }

        return null;
    }

    public static String getAppType() { return "AOS"; }

    public static boolean isTopMenu(String menu) { return false; }
}
