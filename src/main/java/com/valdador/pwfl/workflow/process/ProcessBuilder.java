package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

/**
 * Tworzy (i uruchamia) proces według definicji
 */
public interface ProcessBuilder {

	ProcessEntity build(ProcessBuilderDefinition pbd) throws Exception;
}
