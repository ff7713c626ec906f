/*
 * Stand-in for com.google.android.gms.fitness.data.DataType of Google Fit (play-services-fitness, served by no
 * registry): the step count type, its fields and the OAuth scope that reads it.
 */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta",
            "https://www.googleapis.com/auth/fitness.activity.read", Field.FIELD_STEPS);
    /** As in Google Fit, step counts aggregate into the same type. */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String mName;
    private final String mReadScope;
    private final List<Field> mFields;

    private DataType(String name, String readScope, Field field) {
        mName = name;
        mReadScope = readScope;
        mFields = Collections.singletonList(field);
    }

    public List<Field> getFields() {
        return mFields;
    }

    /** Stand-in only: the scope FitnessOptions asks for to read this type. */
    public String getReadScope() {
        return mReadScope;
    }

    @Override
    public String toString() {
        return mName;
    }
}
