/*
 * Stand-in for com.google.android.gms.fitness.Fitness of Google Fit (com.google.android.gms:play-services-fitness,
 * served by no registry). Hands out the clients of the signed-in account's Fit data, as the real entry point does.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient(account);
    }
}
