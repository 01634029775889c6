package com.valdador.pwfl.form.util.object;

/**
 * Parametr walidatora/settera: id (nazwa zmiennej lub stała z konfiguracji) i wartość zmiennej z formularza.
 */
public class CustomParameter {

	private String id;
	private String value;

	public CustomParameter() {
	}

	public CustomParameter(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return id + "=" + value;
	}
}
