package com.valdador.pwfl.form.web.controller.internal;

/**
 * Nazwa i rozmiar pliku wybranego do przesłania (sprawdzenie limitu klasy dokumentów).
 */
public class FileMetaData {

	private String name;
	private long size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
