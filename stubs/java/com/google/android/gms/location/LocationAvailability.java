package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationAvailability. The stand-in's client never reports
 * availability changes, only fixes.
 */
public final class LocationAvailability {
}
