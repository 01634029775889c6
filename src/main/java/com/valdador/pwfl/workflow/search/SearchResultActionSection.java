/*
 * A Section registered under the fixed key KEY that carries a finished search: its query, whether
 * it was a process or activity search, a count and a view id. The typed query getters check the
 * stored SearchType before casting, so a caller must ask for the kind that matches getSearchType.
 */
package com.valdador.pwfl.workflow.search;

import com.valdador.plugin.framework.web.support.Section;

import org.springframework.util.Assert;

public class SearchResultActionSection extends Section {
	
	public enum SearchType {
		PROCESS, ACTIVITY
	}
	
	public static final String KEY = "system.search.result.menu";
	
	private int count;
	private SearchQuery query;
	private SearchType type;
	private String viewId;
	
	/**
	 * The type is stored as given, and the typed getters rely on it agreeing with the query's
	 * class.
	 */
	public SearchResultActionSection(String viewId, SearchType type, SearchQuery query, int count) {
		super(KEY);
		this.viewId = viewId;
		this.count = count;
		this.query = query;
		this.type = type;
	}
	
	public SearchType getSearchType() {
		return this.type;
	}
	
	public ProcessSearchQuery getProcessSearchQuery() {
		// Assert.state throws IllegalStateException when the type is not PROCESS, so asking for
		// the wrong kind fails here rather than at the cast.
		Assert.state(this.type == SearchType.PROCESS);
		return (ProcessSearchQuery) query;
	}
	
	public ActivitySearchQuery getActivitySearchQuery() {
		// Fails with IllegalStateException unless the type is ACTIVITY.
		Assert.state(this.type == SearchType.ACTIVITY);
		return (ActivitySearchQuery) query;
	}
	
	public int count() {
		return count;
	}
	
	public String getViewId() {
		return viewId;
	}

}
