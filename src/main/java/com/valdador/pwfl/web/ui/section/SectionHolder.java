/*
 * Holds Section objects per logged-in user for a short time, so one request can store a section
 * and a later one can take it back exactly once. Keys join the user name, "#" and the section key,
 * so users cannot read each other's entries under the same section key.
 */
package com.valdador.pwfl.web.ui.section;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.valdador.plugin.framework.service.Provides;
import com.valdador.plugin.framework.web.support.Section;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Provides
@Component
public class SectionHolder {
	
	/**
	 * Bounded to 5000 entries, each dropped two minutes after it was written, so a section that is
	 * never fetched does not stay around.
	 */
	private Cache<String,Section> sections = CacheBuilder.newBuilder().maximumSize(5000).expireAfterWrite(2, TimeUnit.MINUTES).build();
	
	/**
	 * Saving again under the same user and section key replaces the earlier entry.
	 */
	public void save(Section section){
		String key = SessionUtils.getLoggedUserName() + "#" + section.getKey();
		sections.put(key, section);
	}
	
	/**
	 * Reading removes the entry, so a second get for the same key returns null. The cast is
	 * unchecked, so a stored section of another subclass fails with ClassCastException at the
	 * caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Section> T get(String section){
		String key = SessionUtils.getLoggedUserName() + "#" + section;
		T instance =  (T) sections.getIfPresent(key);
		sections.invalidate(key);
		return instance;
	}

}
