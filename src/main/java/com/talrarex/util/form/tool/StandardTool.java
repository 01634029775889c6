/*
 * Retained at runtime, so the metadata on a tool class can be read by reflection.
 */
package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Służące do oznaczenia klas przystosowanych do wykorzystania
 * jako tool w procedurze
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardTool {

	/**
	 * name, id and category have no defaults and must be given on every use. The other elements
	 * are optional.
	 */
	String name();
	String id();
	String description() default "";
	String icon() default "";
	Type type() default Type.JAVA_APPLICATION;
	String category();
	ActualParametersForm actualParametersForm() default ActualParametersForm.DEFAULT;
	String formTemplateLocation() default "";
	
	public static enum Type{
		
		/**
		 * Each constant holds the fully qualified Shark tool agent class name returned by getName.
		 * The transactional variant names a separate agent class.
		 */
		JAVA_APPLICATION("org.enhydra.shark.toolagent.JavaClassToolAgent"),
		JAVA_APPLICATION_WITH_TRANSACTION("org.enhydra.shark.toolagent.JavaClassTransToolAgent");
		
		private String name;

	    private Type(String name){
	        this.name = name;
	    }

	    public String getName() { return name; }
	}
	
	public static enum ActualParametersForm{
		
		/**
		 * getName returns the lowercase strings "default" and "fields".
		 */
		DEFAULT("default"),FIELDS("fields");
		
		private String name;

	    private ActualParametersForm(String name){
	        this.name = name;
	    }

	    public String getName() { return name; }
	}
}
