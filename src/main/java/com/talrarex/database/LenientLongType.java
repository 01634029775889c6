/*
 * Defines a Hibernate basic type that reads and writes BIGINT columns as Long but also accepts a
 * String or any Number wherever a value is bound, wrapped, compared or hashed. Every Descriptor
 * operation first passes its input through toLong, so entity fields tagged with NAME behave the
 * same for 42L, 42 or " 42 ".
 */
package com.talrarex.database;

import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.type.descriptor.WrapperOptions;
import org.hibernate.type.descriptor.java.AbstractTypeDescriptor;
import org.hibernate.type.descriptor.java.JavaTypeDescriptor;
import org.hibernate.type.descriptor.sql.BigIntTypeDescriptor;

/**
 * BIGINT mapped to Long that also accepts query parameters given as String or another Number: the
 * HQL of DBManagement binds ids and keys as strings (query.setParameter("id", id)).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class LenientLongType extends AbstractSingleColumnStandardBasicType<Long> {

	// This is the class name given to @Type on entity fields, and Hibernate instantiates the type
	// from it.
	public static final String NAME = "com.talrarex.database.LenientLongType";

	public LenientLongType() {
		super(BigIntTypeDescriptor.INSTANCE, (JavaTypeDescriptor) Descriptor.INSTANCE);
	}

	public String getName() {
		return "lenient_long";
	}

	// Null and Long pass through unchanged. Any other Number is cut down by longValue, so 3.9
	// gives 3. Anything else is trimmed and parsed, so "x" throws NumberFormatException.
	static Long toLong(Object value) {
		if (value == null || value instanceof Long) {
			return (Long) value;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.valueOf(value.toString().trim());
	}

	static class Descriptor extends AbstractTypeDescriptor {
		static final Descriptor INSTANCE = new Descriptor();

		Descriptor() {
			super(Long.class);
		}

		public String toString(Object value) {
			return value == null ? null : value.toString();
		}

		public Object fromString(String string) {
			return toLong(string);
		}

		public boolean areEqual(Object one, Object another) {
			// Values are compared after conversion, so "7" equals 7L. extractHashCode hashes the
			// same converted Long to stay consistent with this.
			return one == another || (one != null && another != null && toLong(one).equals(toLong(another)));
		}

		public int extractHashCode(Object value) {
			return toLong(value).hashCode();
		}

		/**
		 * Only Long, Object and String targets are served. Any other target type is rejected
		 * through unknownUnwrap.
		 */
		public Object unwrap(Object value, Class type, WrapperOptions options) {
			Long l = toLong(value);
			if (l == null || Long.class.equals(type) || Object.class.equals(type)) {
				return l;
			}
			if (String.class.equals(type)) {
				return l.toString();
			}
			throw unknownUnwrap(type);
		}

		public Object wrap(Object value, WrapperOptions options) {
			return toLong(value);
		}
	}
}
