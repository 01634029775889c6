package com.talrarex.util.json.extjs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Konwersje wartości przysyłanych przez formularze ExtJS.
 */
public class CustomUtils {

	public static final String SYSTEM_DATE_FORMAT = "yyyy-MM-dd";
	private static final String[] INPUT_DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy", "dd.MM.yyyy",
			"dd/MM/yyyy" };

	/**
	 * Zamienia daty (także kolumnę tabeli dynamicznej: daty rozdzielone ";") na format systemowy yyyy-MM-dd. Wartość,
	 * której nie da się odczytać jako daty, zostaje bez zmian.
	 */
	public String convertDateToSystem(String value) {
		if (StringUtils.isBlank(value)) {
			return value;
		}
		List<String> cells = new ArrayList<String>();
		for (String cell : value.split(";", -1)) {
			cells.add(convertSingleDate(cell));
		}
		return StringUtils.join(cells, ";");
	}

	private String convertSingleDate(String cell) {
		if (StringUtils.isBlank(cell)) {
			return cell;
		}
		for (String format : INPUT_DATE_FORMATS) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			try {
				return new SimpleDateFormat(SYSTEM_DATE_FORMAT).format(sdf.parse(cell.trim()));
			} catch (ParseException e) {
				// następny format
			}
		}
		return cell;
	}
}
