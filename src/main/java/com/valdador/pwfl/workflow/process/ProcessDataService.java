package com.valdador.pwfl.workflow.process;

/**
 * Ustawienia typu procesu i zadania (np. ścieżki szablonów e-mail) w tabeli pm_process_data
 */
public interface ProcessDataService {

	String getProcessData(String processTypeName, String taskName, String fieldName);

	void saveProcessData(String processTypeName, String taskName, String fieldName, String value);
}
