package com.talrarex.services;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

/** Aplikacja zadania automatycznego pakietu testowego: podwaja kwotę. */
public class TestDoublingTool {

    public static void execute(AppParameter kwota) {
        kwota.the_value = String.valueOf(2 * Integer.parseInt((String) kwota.the_value));
    }
}
