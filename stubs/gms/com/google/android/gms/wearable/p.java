/* Stand-in for Google Play services' wearable data layer (see README.md): a request to put a data map at a path. */
package com.google.android.gms.wearable;

public class p {
    private final String path;
    private final i map = new i();

    private p(String path) {
        this.path = path;
    }

    /** Creates a request for a path. */
    public static p a(String path) {
        return new p(path);
    }

    /** The data map. */
    public i a() {
        return map;
    }

    /** The data item to put. */
    public g b() {
        return new g(path, map.a());
    }
}
