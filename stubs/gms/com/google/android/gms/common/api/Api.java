/* Stand-in for Google Play services' wearable data layer (see README.md): an API that a client is built for. */
package com.google.android.gms.common.api;

public class Api {
}
