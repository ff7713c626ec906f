/*
 * Stand-in for com.google.android.gms.fitness.data.DataPoint of Google Fit (play-services-fitness, served by no
 * registry): the values of one data type's fields from a start time on.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType mDataType;
    private final long mStartTimeMs;
    private final Value[] mValues;

    /** Stand-in only: made by HistoryClient, one value per field of the type. */
    public DataPoint(DataType dataType, long startTimeMs, int... values) {
        mDataType = dataType;
        mStartTimeMs = startTimeMs;
        mValues = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            mValues[i] = new Value(values[i]);
        }
    }

    public DataType getDataType() {
        return mDataType;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartTimeMs, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return mValues[mDataType.getFields().indexOf(field)];
    }
}
