package com.talrarex.struts.action.plugins;

import org.apache.struts.action.Action;

/**
 * Akcja wskazywana w linkach tabeli wtyczek (TableDecoratorWrapper).
 */
public class DeletePluginRightAction extends Action {
}
