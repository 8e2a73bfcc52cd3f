/* Stand-in for Google Play services' wearable data layer (see README.md): the client builder. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class g {
    private final List<h> callbacks = new ArrayList<>();

    public g(Context context) {
    }

    /** Adds an API. */
    public g a(a api) {
        return this;
    }

    /** Adds connection callbacks. */
    public g a(h callback) {
        callbacks.add(callback);
        return this;
    }

    /** Adds a connection failure listener; the stand-in never fails. */
    public g a(i listener) {
        return this;
    }

    /** Builds the client. */
    public f b() {
        return new f(callbacks);
    }
}
