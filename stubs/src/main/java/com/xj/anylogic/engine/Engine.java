// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.Date;
import java.util.PriorityQueue;
import java.util.Random;

/**
 * Stand-in for the host engine, written from the library's calls: it is not the engine itself.
 * It keeps the model time and one list of pending events, run in time order (events due at the
 * same time run in the order they were scheduled), and one seeded random number generator.
 */
public class Engine implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A pending event. fire() returns true when something happened on behalf of the owner, and the
	 * engine then calls the owner's onChange().
	 */
	static abstract class Pending implements Serializable, Comparable<Pending> {
		private static final long serialVersionUID = 1L;
		double time;
		long seq;
		boolean cancelled;
		ActiveObject owner;

		abstract boolean fire();

		public int compareTo(Pending o) {
			return time != o.time ? Double.compare(time, o.time) : Long.compare(seq, o.seq);
		}
	}

	private double time;
	private long seq;
	private final PriorityQueue<Pending> events = new PriorityQueue<Pending>();
	final Random random = new Random(1);
	private final Date startDate;
	private final int timeUnit;

	/**
	 * An engine starting at the current date, one model time unit being one second.
	 */
	public Engine() {
		this(new Date(), 1000);
	}

	/**
	 * @param startDate the date at model time 0
	 * @param timeUnit  milliseconds per model time unit
	 */
	public Engine(Date startDate, int timeUnit) {
		this.startDate = startDate;
		this.timeUnit = timeUnit;
	}

	/**
	 * The host's part: creates and starts the root object.
	 */
	public void start(ActiveObject root) {
		root.create();
		root.start();
	}

	/**
	 * Executes every event due up to the stop time, then sets the time to it.
	 */
	public void runTo(double stopTime) {
		while (!events.isEmpty() && events.peek().time <= stopTime) {
			Pending p = events.poll();
			if (p.cancelled)
				continue;
			time = p.time;
			if (p.fire() && p.owner != null)
				p.owner.onChange();
		}
		time = Math.max(time, stopTime);
	}

	/**
	 * Schedules p at now + dt; an infinite dt leaves nothing pending and returns null.
	 */
	Pending schedule(double dt, ActiveObject owner, Pending p) {
		if (dt == Double.POSITIVE_INFINITY)
			return null;
		p.time = time + dt;
		p.seq = seq++;
		p.owner = owner;
		events.add(p);
		return p;
	}

	/** Model time. */
	public double time() {
		return time;
	}

	public boolean getRealTimeMode() {
		return false;
	}

	public double getRealTimeScale() {
		return 1;
	}

	/** A fresh Date for the current model time. */
	public Date date() {
		return new Date(startDate.getTime() + (long) (time * timeUnit));
	}

	public Date getStartDate() {
		return startDate;
	}

	public double getStartTime() {
		return 0;
	}

	/** No stop date is set for this engine. */
	public Date getStopDate() {
		return null;
	}

	/** Milliseconds per model time unit. */
	public int getTimeUnit() {
		return timeUnit;
	}
}
