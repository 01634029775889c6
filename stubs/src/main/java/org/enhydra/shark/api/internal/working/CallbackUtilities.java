// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.working;

import java.util.Properties;

public interface CallbackUtilities {
	String getProperty(String key);

	String getProperty(String key, String defaultValue);

	Properties getProperties();
}
