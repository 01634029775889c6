package com.valdador.pwfl.web.dto.activity;

/**
 * Wartość zmiennej z wartością do wyświetlenia (np. login i imię z nazwiskiem)
 */
public class DisplayFieldDto extends FieldDto {

	private String displayValue;

	public DisplayFieldDto(Object value, String displayValue) {
		super(value);
		this.displayValue = displayValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}
