// Stand-in for the AdMob SDK (an ad service): what AdMob hands a custom event about the request. Not the real SDK.
package com.google.ads.mediation;

public class MediationAdRequest {
}
