/* Stand-in for Google Play services' wearable data layer (see README.md): the message API. */
package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class j {
    public final List<k> listeners = new CopyOnWriteArrayList<>();

    /** Adds a message listener. */
    public void a(com.google.android.gms.common.api.f client, k listener) {
        listeners.add(listener);
    }

    /** Removes a message listener. */
    public void b(com.google.android.gms.common.api.f client, k listener) {
        listeners.remove(listener);
    }
}
