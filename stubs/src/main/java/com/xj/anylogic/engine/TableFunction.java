// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * Stand-in for the host engine's table function: exact at an argument, linear between arguments,
 * the nearest end value outside them. Arguments are in ascending order; where one is repeated (a
 * step), the value at it is the last one given.
 */
public class TableFunction implements Serializable {
	private static final long serialVersionUID = 1L;
	private final double[] arguments;
	private final double[] values;

	public TableFunction(double[] arguments, double[] values) {
		this.arguments = arguments;
		this.values = values;
	}

	/**
	 * Interpolation here is only linear, with nearest-end values outside the range; the host's
	 * table function also offers other modes.
	 */
	public double get(double x) {
		int n = arguments.length;
		if (x <= arguments[0])
			return values[0];
		if (x >= arguments[n - 1])
			return values[n - 1];
		int i = 1;
		while (arguments[i] <= x)
			i++;
		double a = arguments[i - 1], b = arguments[i];
		return values[i - 1] + (values[i] - values[i - 1]) * (x - a) / (b - a);
	}

	/** The smallest argument greater than x, infinite when there is none. */
	public double getNextArgument(double x) {
		for (double a : arguments)
			if (a > x)
				return a;
		return Double.POSITIVE_INFINITY;
	}

	public double[] getArguments() {
		return arguments;
	}
}
