// Stand-in for the consent service's SDK (not served by any registry here); not the real library.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
