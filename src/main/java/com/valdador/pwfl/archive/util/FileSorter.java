package com.valdador.pwfl.archive.util;

/**
 * Sortowanie plików procesu; value to ścieżka właściwości w kryteriach na WfFile.
 */
public enum FileSorter {

	DEFAULT_FILE_SORTER("fileDate"), FILE_NAME_SORTER("fileName"), ATTACH_TO_PROCESS_DATE_SORTER("activityDocuments.date");

	private final String value;

	private FileSorter(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
