// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.toolagent;

public class AppParameter {
	public String the_actual_name;
	public String the_formal_name;
	public String the_mode;
	public Object the_value;
	public Class the_class;

	public AppParameter(String actualName, String formalName, String mode, Object value, Class cls) {
		the_actual_name = actualName;
		the_formal_name = formalName;
		the_mode = mode;
		the_value = value;
		the_class = cls;
	}
}
