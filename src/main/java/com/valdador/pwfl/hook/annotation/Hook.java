package com.valdador.pwfl.hook.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Implementacja punktu rozszerzenia (interfejsu hooka) wywoływana przez
 * {@link com.valdador.pwfl.hook.HookRegistry}; klasa staje się beanem Springa.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Hook {
}
