/* Plain stand-in for the ad consent library (an ad service, not rebuilt here). */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
