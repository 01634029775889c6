package com.valdador.pwfl.form.stereotype;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Oznacza klasę ustawiającą zmienne przy akceptacji zadania (VariablesSetter).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Setter {

	String description() default "";

	/** Nazwy kolejnych parametrów settera. */
	String[] parameters() default {};
}
