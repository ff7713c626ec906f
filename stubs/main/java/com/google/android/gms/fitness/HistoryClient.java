/*
 * Stand-in for com.google.android.gms.fitness.HistoryClient of Google Fit (play-services-fitness, served by no
 * registry). readData sums the account's recorded step counts into buckets of the requested length over the
 * requested time range; a bucket without steps holds an empty data set.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryClient {
    private final GoogleSignInAccount mAccount;

    HistoryClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        List<long[]> steps = RecordingClient.getSteps(mAccount);
        List<Bucket> buckets = new ArrayList<>();
        for (long from = request.getStartTimeMillis(); from < request.getEndTimeMillis(); from += request.getBucketMillis()) {
            long to = Math.min(from + request.getBucketMillis(), request.getEndTimeMillis());
            long sum = 0;
            boolean found = false;
            for (long[] step : steps) {
                if (step[0] >= from && step[0] < to) {
                    sum += step[1];
                    found = true;
                }
            }
            List<DataPoint> points = new ArrayList<>();
            if (found) {
                points.add(new DataPoint(request.getAggregateType(), from, (int) sum));
            }
            buckets.add(new Bucket(Collections.singletonList(new DataSet(points))));
        }
        // The task is already complete here; Google Fit answers asynchronously and fails without
        // granted scopes.
        return Tasks.forResult(new DataReadResponse(buckets));
    }
}
