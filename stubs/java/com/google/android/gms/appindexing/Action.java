package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Google Play services stand-in: an app indexing action, which nothing here sends on.
 */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * All four arguments are ignored and an empty action is returned here, unlike Play services,
     * whose newAction builds the action from them.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
