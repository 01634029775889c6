package com.valdador.pwfl.form.acceptance;

import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

/**
 * Ustawia zmienne procesu przy akceptacji zadania; zwrócona mapa jest dopisywana do kontekstu procesu.
 */
public interface VariablesSetter {

	Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters);
}
