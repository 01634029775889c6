/*
 * Keeps the application context Spring passes in a static field, so the static factories in this
 * package can look beans up by type or by name. Every lookup reads that field without a check, so
 * lookups throw NullPointerException until setApplicationContext has run.
 */
package com.valdador.pwfl.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Udostępnia kontekst Springa kodowi statycznemu. Jako BeanFactoryPostProcessor jest tworzony przed zwykłymi
 * beanami, więc kontekst jest dostępny także w ich konstruktorach.
 */
@Component
public class SpringContext implements ApplicationContextAware, BeanFactoryPostProcessor {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * Leaves the bean factory unchanged; the interface serves only the early creation described in
	 * the class comment.
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	public static ApplicationContext getInstance() {
		return context;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
