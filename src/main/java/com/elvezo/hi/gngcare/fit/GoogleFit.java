package com.elvezo.hi.gngcare.fit;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Title : Google Fit 걸음 수 권한 요청 및 기록 구독
 */
public class GoogleFit {
    /**
     * Must match the code checked in onActivityResult and differ from the activity's other request
     * codes.
     */
    public static final int REQCODE_GOOGLE_FITNESS_AUTH = 90001;

    private static GoogleFit mInstance = null;

    /**
     * Lazily created. synchronized so that concurrent first calls share one instance.
     */
    public static synchronized GoogleFit getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleFit();
        }
        return mInstance;
    }

    /**
     * 걸음 수 읽기 권한
     */
    private static FitnessOptions getFitnessOptions() {
        // Step-count-delta read only. hasPermissions, requestGoogleFitnessAuth and subscribe all
        // use these options, so the granted scopes match what is checked and used.
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build();
    }

    /**
     * 로그인된 구글 계정이 걸음 수 읽기 권한을 가지고 있는지 확인
     * @param context Context 정보
     * @return 권한 유무
     */
    public static boolean hasPermissions(Context context) {
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), getFitnessOptions());
    }

    /**
     * 걸음 수 읽기 권한으로 구글 로그인 요청 (결과는 onActivityResult 의 REQCODE_GOOGLE_FITNESS_AUTH)
     * @param activity 요청 Activity
     */
    public static void requestGoogleFitnessAuth(Activity activity) {
        FitnessOptions fitnessOptions = getFitnessOptions();
        GoogleSignIn.requestPermissions(activity, REQCODE_GOOGLE_FITNESS_AUTH,
                GoogleSignIn.getAccountForExtension(activity, fitnessOptions), fitnessOptions);
    }

    /**
     * 로그인된 계정의 걸음 수 기록 시작
     * @param activity 요청 Activity
     * @param listener 결과 전달
     */
    public void subscribe(Activity activity, final ApiData.OnResultListener listener) {
        // The account is taken from the same options as the permission request, so subscribing
        // before the grant fails into failed().
        Fitness.getRecordingClient(activity, GoogleSignIn.getAccountForExtension(activity, getFitnessOptions()))
                .subscribe(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // The value is always null for a Task<Void>.
                        listener.next(unused);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The exception is dropped; the listener learns only that it failed.
                        listener.failed();
                    }
                });
    }
}
