// Stand-in for Google Play services' GooglePlayServicesRepairableException (ad services are not rebuilt).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
