/* Stand-in for Google Play services' wearable data layer (see README.md): the entry point with its APIs. */
package com.google.android.gms.wearable;

public final class q {
    public static final c a = new c();
    public static final j c = new j();
    public static final com.google.android.gms.common.api.a f = new com.google.android.gms.common.api.a();
}
