// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.analysis;

import java.io.Serializable;

/**
 * Stand-in for the host engine's statistics on a piecewise-constant value: add(value, time)
 * records that the value holds from that time on; mean() is the time-weighted mean up to the
 * last time added.
 */
public class StatisticsContinuous implements Serializable {
	private static final long serialVersionUID = 1L;
	private double firstTime = Double.NaN, lastTime, lastValue, integral;

	public void add(double value, double time) {
		if (Double.isNaN(firstTime))
			firstTime = time;
		else
			integral += lastValue * (time - lastTime);
		lastTime = time;
		lastValue = value;
	}

	public double mean() {
		if (Double.isNaN(firstTime))
			return 0;
		double span = lastTime - firstTime;
		return span == 0 ? lastValue : integral / span;
	}

	public void reset() {
		firstTime = Double.NaN;
		integral = 0;
	}
}
