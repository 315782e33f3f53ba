// Stand-in for the IMA SDK's AdError (ad services are not rebuilt).
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
