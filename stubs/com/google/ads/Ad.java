// Stand-in for the old Google AdMob SDK: an ad.
package com.google.ads;

public interface Ad {
}
