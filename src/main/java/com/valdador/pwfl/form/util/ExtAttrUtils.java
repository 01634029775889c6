/*
 * Reads XPDL extended attribute values by name and treats a null attribute set as having no
 * attributes. hasExtAttr builds on getExtAttrValues to test whether one value appears among all
 * attributes of that name.
 */
package com.valdador.pwfl.form.util;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;

/**
 * Odczyt atrybutów rozszerzonych XPDL.
 */
public class ExtAttrUtils {

	/** Wartość pierwszego atrybutu o podanej nazwie albo null. */
	public static String getExtAttrValue(ExtendedAttributes extAttrs, String name) {
		if (extAttrs == null) {
			return null;
		}
		ExtendedAttribute ea = extAttrs.getFirstExtendedAttributeForName(name);
		return ea != null ? ea.getVValue() : null;
	}

	/** Wartości wszystkich atrybutów o podanej nazwie. */
	public static List<String> getExtAttrValues(ExtendedAttributes extAttrs, String name) {
		List<String> values = new ArrayList<String>();
		if (extAttrs != null) {
			// Walks every attribute in order, so repeated names each add a value and duplicates
			// are kept. A null name throws as soon as any attribute is present.
			for (ExtendedAttribute ea : extAttrs.toElements()) {
				if (name.equals(ea.getName())) {
					values.add(ea.getVValue());
				}
			}
		}
		return values;
	}

	public static boolean hasExtAttr(ExtendedAttributes extAttrs, String name, String value) {
		return getExtAttrValues(extAttrs, name).contains(value);
	}
}
