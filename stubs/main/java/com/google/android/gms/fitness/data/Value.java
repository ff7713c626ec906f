/*
 * Stand-in for com.google.android.gms.fitness.data.Value of Google Fit (play-services-fitness, served by no
 * registry): one field's value of a data point; its text is the number, as in Google Fit.
 */
package com.google.android.gms.fitness.data;

public final class Value {
    private final int mValue;

    Value(int value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
