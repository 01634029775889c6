package com.valdador.pwfl.web.ui;

import javax.servlet.http.HttpServletRequest;

import ro.isdc.wro.model.group.DefaultGroupExtractor;

/**
 * Default {@link ro.isdc.wro.model.group.GroupExtractor} implementation that is aware
 * of 'debug' parameter in URL
 *
 */
public class DebugAwareGroupExtractor extends DefaultGroupExtractor {

    @Override
    public boolean isMinimized(HttpServletRequest request) {
        // When the request carries 'debug', minimization is always off; otherwise the default rule
        // decides.
        return DebugMode.isDebug() ? false : super.isMinimized(request);
    }

}
