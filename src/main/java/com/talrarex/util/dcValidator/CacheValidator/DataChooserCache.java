/*
 * Keeps, per task activity, the last record lists each data chooser returned, and later checks
 * submitted form values against them. put stores a copy of the records under the chooser id plus
 * an optional table row index, validate walks every stored entry of the activity and reports field
 * values found in no record, and clear drops the activity's entries. One shared instance holds a
 * Guava cache whose per-activity maps expire two hours after last access; after that validate
 * finds nothing and reports no invalid fields.
 */
package com.talrarex.util.dcValidator.CacheValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Pamięć ostatnich wyników data chooserów zadania. Służy do sprawdzenia (walidacji), czy wartości pól
 * formularza wypełnionych z data choosera pochodzą z jego wyników.
 */
public class DataChooserCache {

	private static final String ROW_INDEX_IN_TABLE = "rowIndexInTable";
	/**
	 * Single instance shared by every caller of get().
	 */
	private static final DataChooserCache INSTANCE = new DataChooserCache();

	/** activityId -&gt; (dataChooserId + wiersz tabeli) -&gt; wyniki */
	private final Cache<String, ConcurrentMap<String, Entry>> cache = CacheBuilder.newBuilder()
			.expireAfterAccess(2, TimeUnit.HOURS).build();

	public static DataChooserCache get() {
		return INSTANCE;
	}

	public void put(String dataChooserId, String activityId, Map<String, String> criteria, Map<String, String> customKeys,
			List<Map<String, String>> records) {
		// The row index comes only from the criteria entry "rowIndexInTable"; without it the
		// records count for the whole form.
		String rowIndex = criteria != null ? criteria.get(ROW_INDEX_IN_TABLE) : null;
		store(dataChooserId, activityId, rowIndex, records);
	}

	/**
	 * The parameters object isn't read; records are stored without a row index.
	 */
	public void put(String dataChooserId, String activityId, Object parameters, List<Map<String, String>> records) {
		store(dataChooserId, activityId, null, records);
	}

	private void store(String dataChooserId, String activityId, String rowIndex, List<Map<String, String>> records) {
		// Calls without an activity or chooser id store nothing.
		if (activityId == null || dataChooserId == null) {
			return;
		}
		ConcurrentMap<String, Entry> entries = cache.getIfPresent(activityId);
		if (entries == null) {
			// putIfAbsent on the map view stops two concurrent first stores for one activity from
			// replacing each other's map; the re-read returns whichever map won.
			cache.asMap().putIfAbsent(activityId, new ConcurrentHashMap<String, Entry>());
			entries = cache.getIfPresent(activityId);
		}
		Entry entry = new Entry();
		// A non-blank row index must parse as an integer, otherwise Integer.valueOf throws
		// NumberFormatException and nothing is stored.
		entry.rowIndex = StringUtils.isNotBlank(rowIndex) ? Integer.valueOf(rowIndex) : null;
		// Copying means later changes to the caller's list don't alter what validate checks; null
		// records become an empty list, which validate skips.
		entry.records = records != null ? new ArrayList<Map<String, String>>(records) : new ArrayList<Map<String, String>>();
		// Key is chooser id, '#', then row index or nothing: chooser "dc1" for row 2 gives
		// "dc1#2", without a row "dc1#". A new result under the same key replaces the old one.
		entries.put(dataChooserId + "#" + StringUtils.defaultString(rowIndex), entry);
	}

	public List<Map<String, String>> getRecords(String dataChooserId, String activityId) {
		ConcurrentMap<String, Entry> entries = cache.getIfPresent(activityId);
		// Looks only at the entry stored without a row index, so row-specific results are not
		// returned here.
		Entry entry = entries != null ? entries.get(dataChooserId + "#") : null;
		return entry != null ? entry.records : null;
	}

	/**
	 * Sprawdza wartości pól formularza zadania względem zapamiętanych wyników data chooserów.
	 * Wartość kolumny tabeli dynamicznej (wartości rozdzielone ";") sprawdzana jest w wierszu, dla którego wywołano
	 * data chooser.
	 * 
	 * @return pola z wartością spoza wyników (id pola -&gt; wartość)
	 */
	public Map<String, String> validate(String activityId, Map<String, String> variables) {
		Map<String, String> invalid = new HashMap<String, String>();
		ConcurrentMap<String, Entry> entries = cache.getIfPresent(activityId);
		if (entries == null) {
			return invalid;
		}
		for (Entry entry : entries.values()) {
			if (entry.records.isEmpty()) {
				continue;
			}
			// Only fields named by the first record's keys are checked.
			for (String fieldId : entry.records.get(0).keySet()) {
				String value = variables.get(fieldId);
				if (entry.rowIndex != null && value != null) {
					// Limit -1 keeps trailing empty cells so positions match table rows: "a;;b"
					// with row 1 yields "", later skipped as blank; row 5 of a three-cell value
					// yields null.
					String[] rows = value.split(";", -1);
					value = entry.rowIndex < rows.length ? rows[entry.rowIndex] : null;
				}
				// Missing or blank values are not checked.
				if (StringUtils.isBlank(value)) {
					continue;
				}
				boolean found = false;
				for (Map<String, String> record : entry.records) {
					// Exact, case-sensitive match against any stored record.
					if (value.equals(record.get(fieldId))) {
						found = true;
						break;
					}
				}
				if (!found) {
					invalid.put(fieldId, value);
				}
			}
		}
		return invalid;
	}

	public void clear(String activityId) {
		cache.invalidate(activityId);
	}

	private static class Entry {
		Integer rowIndex;
		List<Map<String, String>> records;
	}
}
