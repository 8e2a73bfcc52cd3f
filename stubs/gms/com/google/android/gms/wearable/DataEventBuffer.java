/* Stand-in for Google Play services' wearable data layer (see README.md): a buffer of data events. */
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent[] events;

    public DataEventBuffer(DataEvent... events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Arrays.asList(events).iterator();
    }

    public void release() {
    }
}
