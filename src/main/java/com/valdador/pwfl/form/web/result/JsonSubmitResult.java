package com.valdador.pwfl.form.web.result;

/**
 * Odpowiedź zawierająca gotowy opis JSON (np. konfigurację okna ExtJS).
 */
public class JsonSubmitResult extends SubmitResult {

	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
