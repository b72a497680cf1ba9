package com.google.android.gms.analytics;

/**
 * Google Play services stand-in: an analytics tracker, which nothing here sends to.
 */
public class Tracker {
}
