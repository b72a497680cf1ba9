package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Play services stand-in: app indexing, with no service to report to.
 */
public class AppIndex {
    public static final Object API = new Object();

    public static class AppIndexApi {
        /**
         * start and end do nothing and return nothing here, while Play services records the action
         * and returns a PendingResult.
         */
        public static void start(GoogleApiClient client, Action action) {
        }

        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
