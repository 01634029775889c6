/*
 * Turns a data chooser definition in JSON into a DataChooserDeclaration and rejects definitions
 * that give neither inline SQL nor a query name, since DataChooserEvaluator needs one of them.
 */
package com.valdador.pwfl.workflow.form.datachooser.declaration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Czyta deklarację data choosera z JSON, np. {"query":"nazwa","parameters":{"firma":"ifs_company"}}
 */
@Component
public class DataChooserReader {

	/**
	 * Unknown JSON keys are ignored instead of failing the read.
	 */
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Blank input and a definition without sql and query both raise IllegalArgumentException;
	 * malformed JSON surfaces as IOException from Jackson.
	 */
	public DataChooserDeclaration readDataChooser(String json) throws IOException {
		if (StringUtils.isBlank(json)) {
			throw new IllegalArgumentException("Brak definicji data choosera (DATA_CHOOSER_DEFINITION)");
		}
		DataChooserDeclaration declaration = mapper.readValue(json, DataChooserDeclaration.class);
		if (StringUtils.isBlank(declaration.getSql()) && StringUtils.isBlank(declaration.getQuery())) {
			throw new IllegalArgumentException("Definicja data choosera nie ma zapytania (sql lub query): " + json);
		}
		return declaration;
	}
}
