// Stand-in for the i-mobile SDK (an ad service): the outcome its request callbacks carry. Not the real SDK.
package jp.co.imobile.android;

public class AdRequestResult {
}
