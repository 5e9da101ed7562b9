// Stand-in for Google Play services' Api token, named when a GoogleApiClient is built.
package com.google.android.gms.common.api;

public final class Api {
}
