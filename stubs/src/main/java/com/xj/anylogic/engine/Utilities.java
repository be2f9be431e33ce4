// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Stand-in for the host engine's static utilities that the library calls.
 */
public class Utilities {
	private static final DecimalFormat FORMAT = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));

	public static String format(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value);
		synchronized (FORMAT) {
			return FORMAT.format(value);
		}
	}

	public static double limit(double min, double x, double max) {
		return x < min ? min : x > max ? max : x;
	}

	/** a / b, 0 when b is 0. */
	public static double zidz(double a, double b) {
		return b == 0 ? 0 : a / b;
	}
}
