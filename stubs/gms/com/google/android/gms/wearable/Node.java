/* Stand-in for Google Play services' wearable data layer (see README.md): a node, the watch. */
package com.google.android.gms.wearable;

public class Node {
}
