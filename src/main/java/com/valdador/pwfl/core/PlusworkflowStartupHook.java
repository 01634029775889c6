package com.valdador.pwfl.core;

/**
 * Hook wywoływany po uruchomieniu systemu (po konfiguracji PlusWorkflow).
 */
public interface PlusworkflowStartupHook {

	void startup();
}
