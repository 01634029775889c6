/*
 * Mutable holder pairing an index definition (id, name and type) with one value.
 * WfDocumentTransformer fills it, and DocumentServiceImpl.updateDocument reads it.
 */
package com.valdador.pwfl.archive;

/**
 * Indeks dokumentu: definicja (id, nazwa, typ) i wartość.
 */
public class IndexInfo {

	private Long id;
	private String name;
	/**
	 * The value is untyped and may be a Joda LocalDate, which updateDocument converts to
	 * java.util.Date before saving.
	 */
	private Object value;
	private IndexType type;

	public IndexInfo() {
	}

	public IndexInfo(Long id, String name, Object value, IndexType type) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public IndexType getType() {
		return type;
	}

	public void setType(IndexType type) {
		this.type = type;
	}
}
