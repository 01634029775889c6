/*
 * Plugin module that reads a target fragment and a set of script locations from its definition. It
 * injects each script into WebScripts when enabled and removes them again when disabled. Locations
 * come from an optional resource attribute and any <resource> elements, merged into a set so
 * duplicates collapse. enable must follow initModule, and the handles gathered in scripts are what
 * disable uses to undo it.
 */
package com.valdador.pwfl.web.ui.plugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.config.ModuleDefinition;
import com.valdador.plugin.framework.support.module.ModuleHelper;
import com.valdador.plugin.framework.support.module.ModuleSupport;
import com.valdador.pwfl.web.ui.ScriptInjection;
import com.valdador.pwfl.web.ui.WebScripts;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plugin module that injecting scripts into WebScripts registry.
 *
 */
public class WebScriptsModule extends ModuleSupport<Void> {

    public static final String NAME = "web-scripts";

    @Autowired
    private WebScripts webScripts;

    private String fragment;
    private Set<String> resources = Sets.newHashSet();
    private List<ScriptInjection> scripts = Lists.newArrayList();

    @Override
    protected void initModule() throws PluginsException {
        ModuleDefinition module = getDefinition();
        // The fragment id is not validated here; an id outside the allowed characters fails later,
        // inside inject.
        fragment = ModuleHelper.getAttribute("fragment", module);
        resources.addAll(readResources(module));
        if (resources.isEmpty()) {
            throw new PluginsException("No \"resource\" attribute or <resource> elements specified");
        }
    }

    @Override
    public void enable() throws PluginsException {
        for (String resourceLocation : resources) {
            Resource resource = getPlugin().getResource(resourceLocation);
            // A missing resource aborts enable with a PluginsException, while scripts injected
            // earlier in this loop remain in scripts.
            if (!resource.exists()) {
                throw new PluginsException("Resource [" + resource + "] does not exists");
            }
            scripts.add(webScripts.inject(fragment, resource));
        }
        super.enable();
    }

    @Override
    public void disable() throws PluginsException {
        // Each handle removes its own resource from the fragment group and invalidates that
        // group's cache.
        for (ScriptInjection script : scripts) {
            script.remove();
        }
        super.disable();
    }

    /**
     * Reads from module resources attribute and {@literal <resource>} elements.
     */
    private Set<String> readResources(ModuleDefinition module) {
        Set<String> resources = Sets.newHashSet();

        String resource = ModuleHelper.getAttribute("resource", module, true);
        // A blank attribute is ignored, and so are blank <resource> elements below.
        if (StringUtils.hasText(resource)) {
            resources.add(resource);
        }

        Element root = module.getElement();
        // getElementsByTagName searches all descendants of the module element, not only its direct
        // children.
        NodeList resourcesNodes = root.getElementsByTagName("resource");
        for (int i = 0; i < resourcesNodes.getLength(); i++) {
            Element resourceNode = (Element) resourcesNodes.item(i);
            resource = resourceNode.getTextContent();
            if (StringUtils.hasText(resource)) {
                resources.add(resource);
            }
        }

        return resources;
    }

}
