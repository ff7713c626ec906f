/*
 * Stand-in for com.google.android.gms.fitness.RecordingClient of Google Fit (play-services-fitness, served by no
 * registry). Google Fit records the phone's step counts into each Google account's history; here a test plays the
 * step sensor with recordSteps, and HistoryClient reads what was recorded for the account.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingClient {
    /** account e-mail -> recorded step counts, each {time ms, steps} */
    private static final Map<String, List<long[]>> mSteps = new HashMap<>();

    private final GoogleSignInAccount mAccount;

    RecordingClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /** Starts recording the data type for the account: here every step count is kept already. */
    public Task<Void> subscribe(DataType dataType) {
        return Tasks.forResult(null);
    }

    /** The step sensor: steps taken at timeMs, recorded into the account's history. */
    public static synchronized void recordSteps(GoogleSignInAccount account, long timeMs, int steps) {
        List<long[]> list = mSteps.get(account.getEmail());
        if (list == null) {
            list = new ArrayList<>();
            mSteps.put(account.getEmail(), list);
        }
        list.add(new long[]{timeMs, steps});
    }

    static synchronized List<long[]> getSteps(GoogleSignInAccount account) {
        List<long[]> list = mSteps.get(account.getEmail());
        return list == null ? new ArrayList<long[]>() : new ArrayList<>(list);
    }
}
