// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.core.api;

public class ATShowConfig {
    public static class Builder {
        public ATShowConfig build() {
            return new ATShowConfig();
        }
    }
}
