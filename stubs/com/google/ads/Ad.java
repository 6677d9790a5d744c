// Stand-in for the AdMob SDK (an ad service): the interface every AdMob ad implements. Not the real SDK.
package com.google.ads;

public interface Ad {
}
