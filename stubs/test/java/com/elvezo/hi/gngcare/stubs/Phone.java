/*
 * What a phone does at the app's process start and Robolectric does not: the platform's AndroidKeyStore
 * (AndroidKeyStoreProvider), the content providers of the merged manifest (Firebase's init provider), and
 * a new process's empty statics (CommonInfo's cached preferences and session token, MainActivity's flags,
 * Firebase's apps). Tests and the start call processStart() once Robolectric has created GngApplication,
 * before MainActivity.
 */
package com.elvezo.hi.gngcare.stubs;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public final class Phone {
    private Phone() {
    }

    public static void processStart() {
        AndroidKeyStoreProvider.install();
        try {
            Field prefs = CommonInfo.class.getDeclaredField("mPrefInst");
            prefs.setAccessible(true);
            prefs.set(null, null);
            Field aliveMain = MainActivity.class.getDeclaredField("mIsAliveMainFragment");
            aliveMain.setAccessible(true);
            aliveMain.set(null, false);
            CommonInfo.SESSION_TOKEN = null;
            MainActivity.mInitialized = false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elvezo.hi.gngcare.firebaseinitprovider");
    }
}
