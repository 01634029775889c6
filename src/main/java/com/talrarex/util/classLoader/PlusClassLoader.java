package com.talrarex.util.classLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Ładuje klasy rozszerzeń (nazwy z konfiguracji i procesów) z classpath aplikacji i wywołuje ich metody.
 */
public class PlusClassLoader extends ClassLoader {

	public PlusClassLoader() {
		super(PlusClassLoader.class.getClassLoader());
	}

	public Class<?> forName(String className) throws ClassNotFoundException {
		return Class.forName(className, true, this);
	}

	/**
	 * Wywołuje metodę klasy (statyczną albo na nowej instancji).
	 */
	public Object executeClassMethod(String className, String methodName, Object[] args, Class<?>[] argTypes)
			throws Exception {
		Class<?> type = forName(className);
		Method method = type.getMethod(methodName, argTypes);
		Object target = Modifier.isStatic(method.getModifiers()) ? null : type.newInstance();
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof Exception) {
				throw (Exception) e.getTargetException();
			}
			throw e;
		}
	}
}
