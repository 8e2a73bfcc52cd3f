/* Stand-in for Google Play services' wearable data layer (see README.md): a data item, with its data map in byte form. */
package com.google.android.gms.wearable;

public interface DataItem {
    byte[] getData();
}
