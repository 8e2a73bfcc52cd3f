/* Stand-in for Google Play services' wearable data layer (see README.md): the wearable listener service. */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class u extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
