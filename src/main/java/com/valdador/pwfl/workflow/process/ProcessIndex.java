/*
 * Holds a process index's id, name and IndexType, all set once in the constructor; with no
 * setters, an instance never changes after creation.
 */
package com.valdador.pwfl.workflow.process;

/**
 * Indeks procesu - zmienna procesu zapisywana w tabeli pm_idx_&lt;processDefId&gt;
 */
public class ProcessIndex {

	private String id;
	private String name;
	private IndexType type;

	public ProcessIndex(String id, String name, IndexType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IndexType getType() {
		return type;
	}
}
