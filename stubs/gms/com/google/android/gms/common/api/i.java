/* Stand-in for Google Play services' wearable data layer (see README.md): connection failure listener. */
package com.google.android.gms.common.api;

public interface i {
    void a(com.google.android.gms.common.a result);
}
