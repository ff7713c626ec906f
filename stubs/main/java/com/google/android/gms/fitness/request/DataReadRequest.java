/*
 * Stand-in for com.google.android.gms.fitness.request.DataReadRequest of Google Fit (play-services-fitness, served
 * by no registry): an aggregated read of a data type in buckets of a fixed length over a time range.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final DataType mAggregateType;
    private final long mBucketMillis;
    private final long mStartTimeMillis;
    private final long mEndTimeMillis;

    private DataReadRequest(Builder builder) {
        mAggregateType = builder.mAggregateType;
        mBucketMillis = builder.mBucketMillis;
        mStartTimeMillis = builder.mStartTimeMillis;
        mEndTimeMillis = builder.mEndTimeMillis;
    }

    /* Stand-in only: what HistoryClient reads. */
    public DataType getAggregateType() {
        return mAggregateType;
    }

    public long getBucketMillis() {
        return mBucketMillis;
    }

    public long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    public long getEndTimeMillis() {
        return mEndTimeMillis;
    }

    public static class Builder {
        private DataType mAggregateType;
        private long mBucketMillis;
        private long mStartTimeMillis;
        private long mEndTimeMillis;

        /** Recorded values of inputType, summed into outputType. */
        public Builder aggregate(DataType inputType, DataType outputType) {
            mAggregateType = outputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            mBucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long startTime, long endTime, TimeUnit timeUnit) {
            mStartTimeMillis = timeUnit.toMillis(startTime);
            mEndTimeMillis = timeUnit.toMillis(endTime);
            return this;
        }

        /** Reads the server's copy too: the stand-in keeps the whole history itself. */
        public Builder enableServerQueries() {
            return this;
        }

        public DataReadRequest build() {
            // Nothing is checked here; Google Fit's build throws when no valid time range was set.
            return new DataReadRequest(this);
        }
    }
}
