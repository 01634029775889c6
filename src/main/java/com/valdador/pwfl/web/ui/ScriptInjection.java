package com.valdador.pwfl.web.ui;

import org.springframework.core.io.Resource;

/**
 * Skrypt dołączony do fragmentu interfejsu; remove() odłącza go.
 */
public interface ScriptInjection {

	void remove();

	Resource getResource();

	String getFragmentId();
}
