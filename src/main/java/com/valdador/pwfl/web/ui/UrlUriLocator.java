/*
 * Reads every resource URI as a java.net.URL, since accept admits all URIs. Caching is switched
 * off on each connection so that each read sees the current bytes.
 */
package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.springframework.stereotype.Component;

import ro.isdc.wro.model.resource.locator.UriLocator;

@Component
class UrlUriLocator implements UriLocator {

    @Override
    public InputStream locate(String uri) throws IOException {
        URL url = new URL(uri);
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        return connection.getInputStream();
    }

    @Override
    public boolean accept(String uri) {
        return true;
    }

}
