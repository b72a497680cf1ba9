package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Google Play services stand-in: a client that connects to no service.
 */
public class GoogleApiClient {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /**
     * connect() does nothing here, while the Play services client starts connecting to its
     * service.
     */
    public void connect() {
    }

    public void disconnect() {
    }
}
