package com.valdador.pwfl.web.ui;

import com.valdador.pwfl.util.SpringContext;

import javax.servlet.FilterConfig;
import javax.servlet.annotation.WebFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

import ro.isdc.wro.config.jmx.WroConfiguration;
import ro.isdc.wro.http.WroFilter;
import ro.isdc.wro.manager.factory.BaseWroManagerFactory;
import ro.isdc.wro.manager.factory.WroManagerFactory;
import ro.isdc.wro.model.resource.locator.UriLocator;
import ro.isdc.wro.model.resource.locator.factory.SimpleUriLocatorFactory;
import ro.isdc.wro.model.resource.processor.factory.SimpleProcessorsFactory;
import ro.isdc.wro.model.resource.processor.impl.js.JSMinProcessor;
import ro.isdc.wro.model.resource.processor.impl.js.SemicolonAppenderPreProcessor;
import ro.isdc.wro.util.ObjectFactory;

@WebFilter("/resources/fragments/*")
public class WebScriptsFilter extends WroFilter {

    @Autowired
    private WebScriptsCache cache;

    @Autowired
    private WebScriptsRegistry webScripts;

    @Autowired
    private UrlUriLocator uriLocator;

    @Override
    protected ObjectFactory<WroConfiguration> newWroConfigurationFactory(FilterConfig filterConfig) {
        return new ObjectFactory<WroConfiguration>() {
            @Override
            public WroConfiguration create() {
                WroConfiguration config = new WroConfiguration();
                // JMX and wro debug are off, and empty groups and unreadable resources are not
                // treated as errors, so a fragment with no scripts or a vanished file does not
                // fail the request.
                config.setJmxEnabled(false);
                config.setDebug(false);
                config.setIgnoreEmptyGroup(true);
                config.setIgnoreMissingResources(true);
                return config;
            }
        };
    }

    @Override
    protected WroManagerFactory newWroManagerFactory() {
        // inject spring fields
        SpringContext.getInstance().getAutowireCapableBeanFactory().autowireBean(this);
        Assert.notNull(cache);
        Assert.notNull(webScripts);
        Assert.notNull(uriLocator);

        BaseWroManagerFactory factory = new BaseWroManagerFactory();

        SimpleProcessorsFactory processorsFactory = new SimpleProcessorsFactory();
        // Pre-processors run in the order added: wrapping happens first, so the semicolon and
        // minification apply to the wrapped script.
        processorsFactory.addPreProcessor(new TryCatchProcessor());
        processorsFactory.addPreProcessor(new SemicolonAppenderPreProcessor());
        processorsFactory.addPreProcessor(new JSMinProcessor());

        factory.setProcessorsFactory(processorsFactory);
        factory.setCacheStrategy(this.cache);

        SimpleUriLocatorFactory uriLocatorFactory = new SimpleUriLocatorFactory();
        uriLocatorFactory.addLocator(new UriLocator[] { uriLocator });
        factory.setUriLocatorFactory(uriLocatorFactory);

        factory.setModelFactory(this.webScripts);
        factory.setGroupExtractor(new DebugAwareGroupExtractor());

        return factory;
    }

}
