/*
 * Checks that an Exit hands each entity to an Enter through their external ports, and counts each
 * block's callback.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EnterExitTest {

	int exited, entered;

	@Test
	void exitHandsEveryEntityToEnter() {
		TestModel m = new TestModel();
		Source<Entity> source = SourceTest.source(m, Source.INTERARRIVAL_TIME, 1, 2);
		Exit<Entity> exit = m.add(new Exit<Entity>(m.engine, m, null) {
			public void onExit(Entity e) { exited++; }
		});
		Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { entered++; }
		});
		Sink<Entity> sink = SourceTest.sinkAfter(m, enter.out);
		source.out.connect(exit.in);
		exit.outExternal.connect(enter.inExternal);
		m.run(10.5);
		// All three counts are equal, so no entity is lost or handled twice between the Exit and
		// the Enter.
		assertEquals(20, sink.count());
		assertEquals(20, exited);
		assertEquals(20, entered);
	}
}
