/*
 * Registers WebScriptsModule with the plugin framework under the name web-scripts, so module
 * definitions using that name are built as WebScriptsModule instances.
 */
package com.valdador.pwfl.web.ui.plugin;

import com.valdador.plugin.framework.ModuleFactory;
import com.valdador.plugin.framework.support.module.ModuleRegistrar;

import org.springframework.stereotype.Component;

@Component
public class WebScriptsModuleRegistrar implements ModuleRegistrar {

    @Override
    public void registerModules(ModuleFactory moduleFactory) {
        moduleFactory.registerModule(WebScriptsModule.NAME, WebScriptsModule.class);
    }

}
