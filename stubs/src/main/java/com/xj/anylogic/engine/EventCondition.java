// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * Stand-in for the host engine's condition event. While armed, a test is run in a zero-delay event
 * (never inside the call that asked for it; several requests make one test); when the owner's
 * testConditionOf answers true, the condition is disarmed and the owner's executeActionOf runs.
 */
public class EventCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	private ActiveObject owner;
	private boolean armed;
	private Engine.Pending test;

	public EventCondition(ActiveObject owner) {
		this.owner = owner;
	}

	public void start() {
		restart();
	}

	public void restart() {
		armed = true;
		requestTest();
	}

	public void onChange() {
		if (armed)
			requestTest();
	}

	public void onDestroy() {
		armed = false;
		if (test != null)
			test.cancelled = true;
		test = null;
	}

	public void restoreOwner(ActiveObject owner) {
		this.owner = owner;
	}

	private void requestTest() {
		if (test != null)
			return;
		test = owner.getEngine().schedule(0, owner, new Engine.Pending() {
			private static final long serialVersionUID = 1L;

			boolean fire() {
				test = null;
				if (!armed || !owner.testConditionOf(EventCondition.this))
					return false;
				armed = false;
				owner.executeActionOf(EventCondition.this);
				return true;
			}
		});
	}
}
