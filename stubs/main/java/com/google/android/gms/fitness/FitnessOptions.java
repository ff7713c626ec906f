/*
 * Stand-in for com.google.android.gms.fitness.FitnessOptions of Google Fit (play-services-fitness, served by no
 * registry). The Fit data types an app asks for, handed to the real GoogleSignIn as the OAuth scopes they imply.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;

    private final List<Scope> mScopes;

    private FitnessOptions(List<Scope> scopes) {
        mScopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return new ArrayList<>(mScopes);
    }

    public static class Builder {
        private final List<Scope> mScopes = new ArrayList<>();

        /** Only ACCESS_READ is asked for by the app: the data type's read scope. */
        public Builder addDataType(DataType dataType, int access) {
            // The access is ignored and the read scope is always added, whereas Google Fit adds a
            // write scope for ACCESS_WRITE.
            Scope scope = new Scope(dataType.getReadScope());
            if (!mScopes.contains(scope)) {
                mScopes.add(scope);
            }
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(mScopes);
        }
    }
}
