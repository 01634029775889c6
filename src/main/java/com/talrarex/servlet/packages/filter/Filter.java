/*
 * Abstract base whose subclasses set the protected field name that getField returns.
 */
package com.talrarex.servlet.packages.filter;

public abstract class Filter
{
	protected String field;
	
	public String getField() {
		return field;
	}
}
