/*
 * Loads a Link entity by its id.
 */
package com.valdador.pwfl.archive;

public interface LinkService {

	Link get(Long id);
}
