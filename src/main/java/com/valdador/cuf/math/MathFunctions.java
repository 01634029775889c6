package com.valdador.cuf.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Działania na kwotach bez błędów zaokrągleń liczb zmiennoprzecinkowych.
 */
public class MathFunctions {

	/** Suma zaokrąglona do podanej liczby miejsc po przecinku (HALF_UP). */
	public static double add(double a, double b, int scale) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** Zaokrąglenie do podanej liczby miejsc po przecinku (HALF_UP). */
	public static double round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
