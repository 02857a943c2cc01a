// Stand-in for Audience Network's ad type: not the real SDK; what every ad is to its listeners.
package com.facebook.ads;

public interface Ad {
}
