/*
 * Stand-in for com.google.android.gms.fitness.data.Bucket of Google Fit (play-services-fitness, served by no
 * registry): the aggregated data sets of one time slot of a read.
 */
package com.google.android.gms.fitness.data;

import java.util.List;

public class Bucket {
    private final List<DataSet> mDataSets;

    /** Stand-in only: made by HistoryClient. */
    public Bucket(List<DataSet> dataSets) {
        mDataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
