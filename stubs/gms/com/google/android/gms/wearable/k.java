/* Stand-in for Google Play services' wearable data layer (see README.md): message listener. */
package com.google.android.gms.wearable;

public interface k {
    /** Message received. */
    void a(l event);
}
