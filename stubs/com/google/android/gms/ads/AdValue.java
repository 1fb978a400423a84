/*
 * Stand-in for the Google Mobile Ads SDK (an ad service: not rebuilt here).
 * Only named by OnPaidEventListener: this stand-in reports no paid events.
 */
package com.google.android.gms.ads;

public class AdValue {
}
