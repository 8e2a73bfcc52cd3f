/* Stand-in for Google Play services' wearable data layer (see README.md): the data API. It keeps the data items put and the listeners added, so that a run can read
 * what was sent and, playing the watch, hand data events to the listeners. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer events);
    }

    public final List<PutDataRequest> items = new CopyOnWriteArrayList<>();
    public final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public void putDataItem(GoogleApiClient client, PutDataRequest item) {
        items.add(item);
    }

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }
}
