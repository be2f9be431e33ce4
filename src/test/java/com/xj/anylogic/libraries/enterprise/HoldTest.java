/*
 * Tests blocking and unblocking a Hold that has a Queue in front of it, fed by one arrival per
 * time unit.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HoldTest {

	@Test
	void unblockingLetsTheWaitingEntitiesThroughAtOnceAndBlockingHoldsThemAgain() {
		TestModel m = new TestModel();
		Source<Entity> source = SourceTest.source(m, Source.INTERARRIVAL_TIME, 1, 1);
		Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
		Hold<Entity> hold = m.add(new Hold<Entity>(m.engine, m, null));
		hold.initiallyBlocked = true;
		Sink<Entity> sink = SourceTest.sinkAfter(m, hold.out);
		source.out.connect(queue.in);
		queue.out.connect(hold.in);
		m.run(10.5);
		// The hold is blocked from the start, so the ten arrivals up to 10.5 all wait in the
		// queue.
		assertEquals(0, sink.count());
		assertEquals(10, queue.size());
		hold.setBlocked(false);
		// Running again to the same time releases all ten without time advancing.
		m.run(10.5);
		assertEquals(10, sink.count());
		assertEquals(0, queue.size());
		// Blocked again, the next ten arrivals up to 20.5 wait while the sink count stays at 10.
		hold.setBlocked(true);
		m.run(20.5);
		assertEquals(10, sink.count());
		assertEquals(10, queue.size());
	}
}
