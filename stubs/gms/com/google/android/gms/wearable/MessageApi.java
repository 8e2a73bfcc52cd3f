/* Stand-in for Google Play services' wearable data layer (see README.md): the message API. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent event);
    }

    public final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns nothing here; Play services' MessageApi.addListener returns a PendingResult<Status>.
     */
    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }
}
