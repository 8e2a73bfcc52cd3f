/* Stand-in for Google Play services' wearable data layer (see README.md): a data item to put at a path; the stand-in also hands it in as a changed item. */
package com.google.android.gms.wearable;

public class PutDataRequest implements DataItem {
    public final String path;
    private final byte[] data;

    public PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
