/* Stand-in for Google Play services' wearable data layer (see README.md): a failed connection's result. */
package com.google.android.gms.common;

public class a {
    /** Whether the failure can be resolved by connecting again; the stand-in never fails. */
    public boolean a() {
        return false;
    }
}
