/*
 * Stand-in for com.google.android.gms.fitness.data.DataSet of Google Fit (play-services-fitness, served by no
 * registry): the data points of one data type.
 */
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet {
    private final List<DataPoint> mDataPoints;

    /** Stand-in only: made by HistoryClient. */
    public DataSet(List<DataPoint> dataPoints) {
        mDataPoints = dataPoints;
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}
