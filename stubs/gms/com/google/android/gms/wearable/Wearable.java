/* Stand-in for Google Play services' wearable data layer (see README.md): the entry point with its APIs. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final Api API = new Api();
}
