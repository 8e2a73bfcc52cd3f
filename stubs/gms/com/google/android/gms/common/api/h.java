/* Stand-in for Google Play services' wearable data layer (see README.md): connection callbacks. */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface h {
    /** Connected. */
    void a_(Bundle bundle);

    /** Connection suspended. */
    void a(int cause);
}
