package com.talrarex.util.form.protection.docclass;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Oznacza klasę zabezpieczenia klasy dokumentów (DocClassProtectorDef) do wyboru w konfiguracji uprawnień.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DocClassProtectorAnno {

	/** Klucz tłumaczenia nazwy zabezpieczenia. */
	String name() default "";

	/** Plik tłumaczeń, w którym jest nazwa. */
	Translator translator() default Translator.I18N;

	enum Translator {
		I18N, I18N_CUSTOM
	}
}
