// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (ad services are not rebuilt).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
