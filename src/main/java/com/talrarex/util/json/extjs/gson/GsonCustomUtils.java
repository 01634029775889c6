/*
 * Builds the JSON text for an ExtJS store: optional metadata, the total count and the row array.
 * Key names for count and rows come from the metadata, with "total" and "records" when it is
 * absent. Rows without the id property get their position as id.
 */
package com.talrarex.util.json.extjs.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.talrarex.util.json.extjs.objects.MetaData;

import java.util.List;
import java.util.Map;

/**
 * Serializacja magazynu ExtJS do JSON: {metaData: {...}, total: n, records: [...]}; każdy rekord dostaje
 * identyfikator w polu wskazanym przez metaData.idProperty (numer wiersza), jeśli go nie ma.
 */
public class GsonCustomUtils {

	public String getJsonForExtJsonStore(JsonStore jsonStore) {
		MetaData metaData = jsonStore.getMetaData();
		JsonObject result = new JsonObject();
		if (metaData != null) {
			// Metadata is serialized with the shared Gson, so null members such as a missing sort
			// are left out.
			result.add("metaData", GsonFactory.getGson().toJsonTree(metaData));
		}
		// Without metadata the count goes under "total"; with metadata under its totalProperty
		// name.
		result.addProperty(metaData != null ? metaData.getTotalProperty() : "total", jsonStore.getTotal());
		JsonArray records = new JsonArray();
		List<Map<String, String>> rows = jsonStore.getRecords();
		// Null rows give an empty array rather than a missing key.
		if (rows != null) {
			int i = 0;
			for (Map<String, String> row : rows) {
				JsonElement record = GsonFactory.getGson().toJsonTree(row);
				// A row lacking the id property gets its 0-based position: the third row without
				// "id" gets id 2. Existing values are kept, so ids may repeat.
				if (metaData != null && metaData.getIdProperty() != null && !row.containsKey(metaData.getIdProperty())) {
					record.getAsJsonObject().addProperty(metaData.getIdProperty(), i);
				}
				records.add(record);
				i++;
			}
		}
		// Rows go under the metadata's root name, or "records" without metadata.
		result.add(metaData != null ? metaData.getRoot() : "records", records);
		return GsonFactory.getGson().toJson(result);
	}
}
