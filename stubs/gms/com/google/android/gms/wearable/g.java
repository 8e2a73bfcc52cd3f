/* Stand-in for Google Play services' wearable data layer (see README.md): a data item at a path, with its data map in byte form. */
package com.google.android.gms.wearable;

public class g {
    public final String path;
    private final byte[] data;

    public g(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    /** The data. */
    public byte[] c() {
        return data;
    }
}
