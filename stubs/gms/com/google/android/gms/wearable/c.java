/* Stand-in for Google Play services' wearable data layer (see README.md): the data API. It keeps the data items put and the listeners added, so that a run can read
 * what was sent and, playing the watch, hand data events to the listeners. */
package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    public final List<g> items = new CopyOnWriteArrayList<>();
    public final List<d> listeners = new CopyOnWriteArrayList<>();

    /** Puts a data item. */
    public void a(com.google.android.gms.common.api.f client, g item) {
        items.add(item);
    }

    /** Adds a data listener. */
    public void a(com.google.android.gms.common.api.f client, d listener) {
        listeners.add(listener);
    }

    /** Removes a data listener. */
    public void b(com.google.android.gms.common.api.f client, d listener) {
        listeners.remove(listener);
    }
}
