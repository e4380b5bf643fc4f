/*
 * Stand-in for the Google Analytics (Google Play services) tracker, which no served registry offers.
 * It only keeps the tracking id it was made for.
 */
package com.google.android.gms.analytics;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
