/* Stand-in for Google Play services' wearable data layer (see README.md): a failed connection's result. */
package com.google.android.gms.common;

public class ConnectionResult {
    /** Whether the failure can be resolved; the stand-in never fails. */
    public boolean hasResolution() {
        return false;
    }
}
