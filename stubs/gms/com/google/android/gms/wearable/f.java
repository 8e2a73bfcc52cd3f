/* Stand-in for Google Play services' wearable data layer (see README.md): a buffer of data events. */
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;

public class f implements Iterable<e> {
    private final e[] events;

    public f(e... events) {
        this.events = events;
    }

    @Override
    public Iterator<e> iterator() {
        return Arrays.asList(events).iterator();
    }

    /** Releases the buffer. */
    public void c() {
    }
}
