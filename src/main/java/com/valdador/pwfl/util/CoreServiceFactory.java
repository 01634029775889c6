/*
 * Static lookups of the archive class-action and protection service beans through SpringContext;
 * like every SpringContext lookup they fail until Spring has set the context.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentProtectionService;

public class CoreServiceFactory {

	public static DocumentClassActionService getDocumentClassActionService() {
		return SpringContext.getBean(DocumentClassActionService.class);
	}

	public static DocumentProtectionService getDocumentProtectionService() {
		return SpringContext.getBean(DocumentProtectionService.class);
	}
}
