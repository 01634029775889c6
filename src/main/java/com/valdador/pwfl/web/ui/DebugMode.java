package com.valdador.pwfl.web.ui;

import ro.isdc.wro.config.Context;

/**
 * Provides information if debug mode is enabled.
 *
 */
public class DebugMode {

    /**
     * Returns <code>true</code> if 'debug' parameter is present in URL.
     */
    public static boolean isDebug() {
        // Outside a wro4j request context there is no request to inspect, so debug counts as off.
        if (Context.isContextSet()) {
            return Context.get().getRequest().getParameterMap().containsKey("debug");
        } else {
            return false;
        }
    }

}
