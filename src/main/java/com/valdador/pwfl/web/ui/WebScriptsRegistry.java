/*
 * Keeps one mutable wro model whose groups are UI fragments and whose resources are injected
 * scripts. create hands wro the same instance each time, so later changes take effect without
 * restarting the filter. A group for every UIFragment is made at startup, and other groups are
 * made on first injection. Each injection or removal edits its group while holding the model's
 * lock, then drops that group's cached output and its UrlCacheParameter entry so the next request
 * rebuilds it.
 */
package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.model.WroModel;
import ro.isdc.wro.model.WroModelInspector;
import ro.isdc.wro.model.factory.WroModelFactory;
import ro.isdc.wro.model.group.Group;
import ro.isdc.wro.model.resource.ResourceType;

/**
 * Implementation of {@link WebScripts} and {@link WroModelFactory}
 * that allows manage WebScripts model without reinitialize filter,
 *
 */
@Component
class WebScriptsRegistry implements WebScripts, WroModelFactory {

    /**
     * Only lowercase letters are allowed, so for example "header" matches while "Header" is
     * rejected.
     */
    private static final Pattern fragmentRegexp = Pattern.compile("[a-z0-9-_\\./]+");

    @Autowired
    private WebScriptsCache cache;

    private final WroModel model = new WroModel();

    @PostConstruct
    public void initUiFragments() {
        // Runs once after injection, so that each built-in fragment exists as a group, possibly
        // empty, before any request.
        for (UIFragment fragment : UIFragment.values()) {
            initFragment(fragment.id());
        }
    }

    @Override
    public WroModel create() {
        return model;
    }

    public void initFragment(String fragmentId) {
        // Locking on the model stops two callers from both seeing the group missing and adding it
        // twice.
        synchronized (model) {
            validateFragment(fragmentId);
            Group group = getGroup(fragmentId);
            if (group == null) {
                group = new Group(fragmentId);
                model.addGroup(group);
            }
        }
    }

    public ScriptInjection inject(UIFragment fragment, Resource resource) {
        Assert.notNull(fragment, "Fragment must not be null");
        return inject(fragment.id(), resource);
    }

    @Override
    public ScriptInjection inject(String fragmentId, Resource resource) {
        // Creating the group first means that Script.inject always finds one.
        initFragment(fragmentId);

        Script script = new Script(fragmentId, resource);
        script.inject();

        return script;
    }

    /**
     * Checks if fragment id is valid.
     *
     */
    private void validateFragment(String fragmentId) {
        Assert.notNull(fragmentId);
        if (!fragmentRegexp.matcher(fragmentId).matches()) {
            throw new IllegalArgumentException("Fragment identifier is not valid (allowed characters: a-z 0-9 - _ . /)");
        }
    }

    /**
     * Returns group from model by group name or <code>null</code> if not exists.
     */
    private Group getGroup(String name) {
        WroModelInspector modelInspector = new WroModelInspector(this.model);
        return modelInspector.getGroupByName(name);
    }

    /**
     * Creates WRO resource from spring resource.
     */
    private ro.isdc.wro.model.resource.Resource createWroResource(Resource resource) {
        URL url = getResourceUrl(resource);
        ro.isdc.wro.model.resource.Resource res = new ro.isdc.wro.model.resource.Resource();
        res.setUri(url.toExternalForm());
        res.setType(ResourceType.JS);
        res.setMinimize(true);
        return res;
    }

    /**
     * Returns {@link URL} to spring resource or throws {@link IllegalStateException}. Is used to
     * unify resources method from {@link Resource} interface.
     */
    private URL getResourceUrl(Resource resource) {
        try {
            return resource.getURL();
        } catch (IOException e) {
            throw new IllegalStateException("Injected resource [" + resource + "] could not be resolved" + " to URL");
        }
    }

    /**
     * Invalidates cached content of specified group.
     */
    private void invalidateCache(Group group) {
        // The key names the group as JS with minimize set to true, so only that variant is
        // evicted. Unminimized debug output is never stored, because the cache skips puts in debug
        // mode.
        CacheKey cacheKey = new CacheKey(group.getName(), ResourceType.JS, true);
        cache.invalidate(cacheKey);
        UrlCacheParameter.get().invalidate(group.getName());
    }

    @Override
    public void destroy() {
    }


    /**
     * Handle returned by inject. It remembers the fragment and the Spring resource so that remove
     * can rebuild the same wro resource and look it up by URI.
     */
    private class Script implements ScriptInjection {

        final String groupName;

        final Resource resource;

        Script(String groupName, Resource resource) {
            Assert.notNull(resource);
            this.groupName = groupName;
            this.resource = resource;
        }

        void inject() {
            synchronized (model) {
                Group group = getGroup(groupName);
                group.addResource(createWroResource(resource));
                invalidateCache(group);
            }
        }

        @Override
        public void remove() {
            synchronized (model) {
                Group group = getGroup(groupName);
                if (group != null) {
                    ro.isdc.wro.model.resource.Resource res = createWroResource(resource);
                    // Matching is by URI. A fresh wro resource built from the same Spring resource
                    // is replaced by an empty list, which removes it, and the cache is dropped
                    // only when something was actually removed.
                    if (group.hasResource(res.getUri())) {
                        group.replace(createWroResource(resource), Collections.<ro.isdc.wro.model.resource.Resource>emptyList());
                        invalidateCache(group);
                    }
                }
            }
        }

        @Override
        public Resource getResource() {
            return resource;
        }

        @Override
        public String getFragmentId() {
            return groupName;
        }

    }

}
