package com.valdador.pwfl.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Transactional;

/**
 * Metoda wykonywana w transakcji Hibernate i Shark ({@link SharkTransactionManager}); transakcja Shark jest
 * dostępna przez {@link SharkTransactionManager#getSharkTransaction()}.
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Transactional(value = "sharkTransactionManager", rollbackFor = Exception.class)
public @interface SharkTransactional {
}
