// Stand-in for the ad service's AdMob adapter (not served by any registry here): it only keys the
// network extras of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
