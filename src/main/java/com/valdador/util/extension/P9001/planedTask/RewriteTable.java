/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdador.util.extension.P9001.planedTask;

public class RewriteTable {

}
