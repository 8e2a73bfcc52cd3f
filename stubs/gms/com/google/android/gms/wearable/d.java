/* Stand-in for Google Play services' wearable data layer (see README.md): data listener. */
package com.google.android.gms.wearable;

public interface d {
    /** Data changed. */
    void a(f events);
}
