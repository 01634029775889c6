package com.valdador.pwfl.workflow.support;

/**
 * Dodatkowe sprawdzenie praw do pliku; klasę wskazuje właściwość Shark "AdditionalFileRights"
 */
public interface AdditionalFileRights {

	/**
	 * @param callPlace "process" albo "archive"
	 */
	boolean checkAdditionalRights(String userName, String fileId, String callPlace);
}
