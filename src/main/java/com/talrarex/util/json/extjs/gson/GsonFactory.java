/*
 * Holds one Gson instance writing dates as yyyy-MM-dd HH:mm:ss; Gson is thread-safe, so it is
 * shared by every caller.
 */
package com.talrarex.util.json.extjs.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Wspólna konfiguracja Gson dla odpowiedzi JSON.
 */
public class GsonFactory {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

	public static Gson getGson() {
		return GSON;
	}
}
