package com.valdador.pwfl.archive;

/**
 * Akcje użytkownika na pliku dołączonym do procesu.
 */
public enum FileAction {
	SHOW, DETACH, CHANGE
}
