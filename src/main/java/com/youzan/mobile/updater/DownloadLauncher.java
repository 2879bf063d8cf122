/*
 * Collects download settings through a chained builder and starts DownloadActivity with them. Each
 * setter stores one value and returns the same builder, and build wraps that builder. launch turns
 * the builder into a Bundle of string-keyed extras only when it is called, so setter calls made
 * after build still reach the activity. The keys written in toBundle are what the launched
 * activity receives in its intent.
 */
package com.youzan.mobile.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class DownloadLauncher {

    /**
     * The builder is shared with the launcher, not copied, so launch reads whatever the builder
     * holds at the moment it runs.
     */
    protected Builder builder;

    protected DownloadLauncher(Builder builder) {
        this.builder = builder;
    }

    /**
     * The builder's context is used both to resolve the activity class and to start it.
     */
    public void launch() {
        Intent intent = new Intent(builder.context, DownloadActivity.class);
        intent.putExtras(builder.toBundle());
        builder.context.startActivity(intent);
    }

    public static class Builder {

        public Context context;

        private String appName;

        private String title;

        private String message;

        private String url;
        private String md5;

        private String description;

        private boolean force;

        private Bundle extras;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public DownloadLauncher build() {
            return new DownloadLauncher(this);
        }

        /**
         * Fields never set are written as null strings, false, or a null bundle, so every key is
         * always present in the result.
         */
        @NonNull
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("extra_download_app_name", appName);
            bundle.putString("extra_url", url);
            bundle.putString("extra_title", title);
            bundle.putString("extra_message", message);
            bundle.putString("extra_download_description", description);
            bundle.putString("extra_download_md5", md5);
            bundle.putBoolean("extra_force", force);
            bundle.putBundle("extra_download_extra", extras);
            return bundle;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }

}
