/*
 * Stand-in for com.google.android.gms.fitness.data.Field of Google Fit (play-services-fitness, served by no
 * registry): a named field of a data type's values.
 */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");

    private final String mName;

    private Field(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
