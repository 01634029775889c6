/*
 * Holds one ServletContext in a static field for static code; the getter returns null until the
 * setter has been called.
 */
package com.valdador.pwfl.util;

import javax.servlet.ServletContext;

public class GlobalParams {

	private static ServletContext servletContext;

	public static ServletContext getServletContext() {
		return servletContext;
	}

	public static void setServletContext(ServletContext servletContext) {
		GlobalParams.servletContext = servletContext;
	}
}
