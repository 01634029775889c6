package com.valdador.pwfl.hook;

import com.valdador.pwfl.hook.annotation.Hook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * Wywołuje hooki: beany oznaczone {@link Hook} implementujące dany interfejs.
 * <p>
 * {@link #invoke(Class)} zwraca obiekt interfejsu, którego metoda wywołuje kolejno (wg Ordered/@Order) wszystkie
 * hooki. Metoda logiczna zwraca koniunkcję wyników (bez hooków true - brak sprzeciwu). Gdy typ wyniku jest typem
 * argumentu, wynik hooka zastępuje ten argument dla następnego (filtrowanie; bez hooków argument wraca bez zmian).
 * W pozostałych przypadkach wynikiem jest wynik ostatniego hooka (bez hooków null albo 0).
 */
@Component
public class HookRegistry {

	@Autowired
	private ApplicationContext context;

	public List<Object> getHooks(Class<?> hookType) {
		List<Object> hooks = new ArrayList<Object>();
		for (Object bean : context.getBeansOfType(hookType).values()) {
			if (AnnotationUtils.findAnnotation(bean.getClass(), Hook.class) != null) {
				hooks.add(bean);
			}
		}
		AnnotationAwareOrderComparator.sort(hooks);
		return hooks;
	}

	public <T> T invoke(final Class<T> hookType) {
		final List<Object> hooks = getHooks(hookType);
		Object proxy = Proxy.newProxyInstance(hookType.getClassLoader(), new Class<?>[] { hookType },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							return method.invoke(this, args);
						}
						Class<?> type = method.getReturnType();
						boolean logical = type == boolean.class || type == Boolean.class;
						int passed = passedArgument(method);
						Object result = logical ? Boolean.TRUE : passed >= 0 ? args[passed] : defaultValue(type);
						for (Object hook : hooks) {
							Object value;
							try {
								value = method.invoke(hook, args);
							} catch (InvocationTargetException e) {
								throw e.getTargetException();
							}
							if (logical) {
								result = Boolean.TRUE.equals(result) && Boolean.TRUE.equals(value);
							} else {
								result = value;
								if (passed >= 0) {
									args[passed] = value;
								}
							}
						}
						return result;
					}
				});
		return hookType.cast(proxy);
	}

	private static int passedArgument(Method method) {
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (method.getReturnType() != void.class && method.getReturnType().isAssignableFrom(types[i])) {
				return i;
			}
		}
		return -1;
	}

	private static Object defaultValue(Class<?> type) {
		if (type == char.class) {
			return '\0';
		}
		if (type.isPrimitive() && type != void.class) {
			return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
		}
		return null;
	}
}
