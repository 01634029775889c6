package com.talrarex.util.bpmn;

import org.enhydra.shark.Shark;

/**
 * Dostępność funkcji BPMN (symulacja procesu).
 */
public class BPMNController {

    /** Ustawienie włączające symulację procesu na ekranie historii procesu. */
    public static final String SIMULATION_ENABLED = "BPMN.SimulationEnabled";

    private BPMNController() {
    }

    public static boolean isProcessSimulationAvailable() {
        return Boolean.parseBoolean(Shark.getInstance().getProperties().getProperty(SIMULATION_ENABLED, "false").trim());
    }
}
