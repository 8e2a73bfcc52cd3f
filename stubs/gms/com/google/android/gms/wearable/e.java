/* Stand-in for Google Play services' wearable data layer (see README.md): a data event. */
package com.google.android.gms.wearable;

public class e {
    private final int type;
    private final g item;

    /** Type 1 is a change, 2 a deletion. */
    public e(int type, g item) {
        this.type = type;
        this.item = item;
    }

    /** The type. */
    public int c() {
        return type;
    }

    /** The data item. */
    public g p_() {
        return item;
    }
}
