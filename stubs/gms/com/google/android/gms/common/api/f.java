/* Stand-in for Google Play services' wearable data layer (see README.md): the client; connecting marks it connected and calls the connection callbacks. */
package com.google.android.gms.common.api;

import java.util.List;

public class f {
    private final List<h> callbacks;
    private boolean connected;

    f(List<h> callbacks) {
        this.callbacks = callbacks;
    }

    /** Connects. */
    public void a() {
        connected = true;
        for (h callback : callbacks) {
            callback.a_(null);
        }
    }

    /** Disconnects. */
    public void b() {
        connected = false;
    }

    /** Whether it is connected. */
    public boolean c() {
        return connected;
    }
}
