/*
 * Builder collects extras into a Bundle and an intent flag mask, and build snapshots them into a
 * Navigator. navigate resolves the path through RouterManager and starts that class as an explicit
 * intent. getIntent resolves a path without extras or flags and returns null for an unmapped path
 * instead of throwing.
 */
package com.youzan.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Opens the Activity registered for a path, with the extras and flags of its Builder. A context
 * that is not an Activity must set FLAG_ACTIVITY_NEW_TASK itself.
 */
public class Navigator {
    private final Context context;
    private final Bundle extras;
    private final int flags;

    private Navigator(Builder builder) {
        this.context = builder.context;
        // Copies the builder's Bundle, so later puts on the same Builder do not reach a Navigator
        // that is already built.
        this.extras = new Bundle(builder.extras);
        this.flags = builder.flags;
    }

    /**
     * @return an explicit intent for the path's Activity, or null when nothing is mapped to it
     */
    public static Intent getIntent(Context context, String path) {
        try {
            return new Intent(context, RouterManager.routeClass(path));
        } catch (MappingNotFoundException e) {
            return null;
        }
    }

    public void navigate(String path) throws MappingNotFoundException {
        // routeClass throws MappingNotFoundException for an unknown path or a class that cannot be
        // loaded, before any activity is started.
        Intent intent = new Intent(context, RouterManager.routeClass(path));
        intent.putExtras(extras);
        // addFlags ORs the mask onto the intent, so the default of 0 leaves it unchanged.
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private final Bundle extras = new Bundle();
        private int flags;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Replaces the mask instead of combining it: setFlags(A) followed by setFlags(B) keeps
         * only B.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setBundle(Bundle bundle) {
            // Merges into the extras: keys in the given bundle overwrite earlier puts of the same
            // key, and later puts overwrite them in turn.
            extras.putAll(bundle);
            return this;
        }

        public Builder with(String key, String value) {
            return putString(key, value);
        }

        public Builder putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Builder putExtra(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public Navigator build() {
            return new Navigator(this);
        }
    }
}
