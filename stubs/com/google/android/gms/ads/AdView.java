/*
 * Stand-in for the Google Mobile Ads SDK (an ad service: not rebuilt here).
 * Only named by the project's files (a banner field they never use), so it has no members.
 */
package com.google.android.gms.ads;

public class AdView {
}
