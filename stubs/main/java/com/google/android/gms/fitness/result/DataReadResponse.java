/*
 * Stand-in for com.google.android.gms.fitness.result.DataReadResponse of Google Fit (play-services-fitness, served
 * by no registry): the buckets an aggregated read returns.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

public class DataReadResponse {
    private final List<Bucket> mBuckets;

    /** Stand-in only: made by HistoryClient. */
    public DataReadResponse(List<Bucket> buckets) {
        mBuckets = buckets;
    }

    public List<Bucket> getBuckets() {
        return mBuckets;
    }
}
