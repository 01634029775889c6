package com.valdador.pwfl.form.web.result;

import java.util.List;

/**
 * Odpowiedź z jedną stroną danych tabeli i liczbą wszystkich wierszy.
 */
public class DataSubmitResult<T> extends SubmitResult {

	private List<T> data;
	private long total;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
