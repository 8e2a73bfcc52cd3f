/* Stand-in for Google Play services' wearable data layer (see README.md): node listener. */
package com.google.android.gms.wearable;

public interface o {
    /** Peer connected. */
    void a(m peer);

    /** Peer disconnected. */
    void b(m peer);
}
