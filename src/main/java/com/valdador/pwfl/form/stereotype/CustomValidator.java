package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Oznacza klasę walidatora formularza (CustomValdadorFormValidator) dostępnego do konfiguracji na zadaniu.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomValidator {

	String description() default "";

	/** Nazwy kolejnych parametrów walidatora. */
	String[] parameters() default {};
}
