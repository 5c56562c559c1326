// Stand-in for the Facebook Audience Network SDK, which cannot be had here: only the members the
// library calls. No ad network is reachable, so every load answers "no fill".
package com.facebook.ads;

public interface Ad {
}
