package com.talrarex.util;

import com.talrarex.util.classLoader.PlusClassLoader;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * CLass that makes possible to use spring's util class to find all classes with chosen annotation and loads them into 
 * PlusClassLoader class.
 */
public class ClasspathScanner {

	public static Logger log = Logger.getLogger(ClasspathScanner.class);

	
	/**
	 * prefix of the classes which should be searched
	 */
	private final static String [] classPrefix = {"com.talrarex", "com.valdador"};
	
	
	/**
	 * method that makes use ClassPathScanningCandidateComponentProvider and returns List of class objects containing chosen annotation.
	 * @param annotationType
	 * @return
	 */
	public static List<Class<?>> getAllClassesWithAnnotation(Class<? extends Annotation> annotationType) {
		return getAllClassesWithAnnotations(annotationType);
	}

	/**
	 * Include filters are OR-ed by the scanner, so a class with any one of the annotations is a
	 * candidate. The all-of check happens after loading. With no annotation types (or null), no
	 * include filter is registered, nothing matches, and the result is empty.
	 */
	public static List<Class<?>> getAllClassesWithAnnotations(Class<? extends Annotation>... annotationTypes) {
		List<Class<?>> results = new ArrayList<Class<?>>();
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		if (ArrayUtils.isNotEmpty(annotationTypes)) {
			for (Class<? extends Annotation> annotationType : annotationTypes) {
				scanner.addIncludeFilter(new AnnotationTypeFilter(annotationType));
			}
		}
		// The results follow the iteration order of this set, not the order of the prefixes or the
		// scan.
		Set<BeanDefinition> beans = new HashSet<BeanDefinition>();
		for (String prefix : classPrefix) {
			beans.addAll(scanner.findCandidateComponents(prefix));
		}
		
		if (CollectionUtils.isNotEmpty(beans)) {
			PlusClassLoader loader = new PlusClassLoader();
			for (BeanDefinition bean : beans) {
				try {
					// A class that fails to load or check is logged and skipped. The rest of the
					// scan still returns.
					Class<?> c = loader.forName(bean.getBeanClassName());
					boolean shouldAdd = true;
					if (ArrayUtils.isNotEmpty(annotationTypes)) {
						for (Class<? extends Annotation> annotationType : annotationTypes) {
							// Every annotation must be present at runtime. AnnotationTypeFilter
							// also matches meta-annotations, but isAnnotationPresent does not, so
							// classes matched only through a meta-annotation are dropped here.
							if (!c.isAnnotationPresent(annotationType)) {
								shouldAdd = false;
								break;
							}
						}
					}
					if (shouldAdd) {
						results.add(c);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		return results;
	}

	/**
	 * method that makes use ClassPathScanningCandidateComponentProvider and returns List of class objects containing chosen annotation and implementing given interface.
	 * @param annotationType
	 * @return
	 */
	public static List<Class<?>> getAllClassesWithAnnotationAndInterface(Class<? extends Annotation> annotationType, Class<?> interfaceClass) {
		// The arguments are passed in swapped order to suit the varargs overload.
		return getAllClassesWithAnnotationsAndInterface(interfaceClass, annotationType);
	}

	public static List<Class<?>> getAllClassesWithAnnotationsAndInterface(Class<?> interfaceClass, Class<? extends Annotation>... annotationTypes) {
		List<Class<?>> results = new ArrayList<Class<?>>();
		
		List<Class<?>> cs = getAllClassesWithAnnotations(annotationTypes); 
		for (Class<?> c : cs) {
			Class<?>[] is = c.getInterfaces();
			for (Class<?> i : is) {
				// Only interfaces the class itself declares match. One inherited from a superclass
				// or reached through a sub-interface does not, and an exact class match is
				// required.
				if (i.equals(interfaceClass)) {
					results.add(c);
					break;
				}
			}
		}
		return results;
	}
}
