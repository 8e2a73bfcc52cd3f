/* Stand-in for Google Play services' wearable data layer (see README.md): a message event. */
package com.google.android.gms.wearable;

public class MessageEvent {
}
