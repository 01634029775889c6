/*
 * Wraps one context variable value, of any type, for the web layer.
 */
package com.valdador.pwfl.web.dto.activity;

/**
 * Wartość zmiennej kontekstu zadania
 */
public class FieldDto {

	private Object value;

	public FieldDto(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
