/*
 * Checks how SelectOutput splits entities between outT and outF, first by a probability, then by a
 * condition when conditionIsProbabilistic is false. split() injects 1000 entities at time 0 and
 * counts both sinks.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelectOutputTest {

	final TestModel m = new TestModel();
	/**
	 * Flipped on each condition call, so the answers alternate true, false, true and so on.
	 */
	boolean last;

	/** Sends 1000 entities through select (added to m) and returns how many left by outT and outF. */
	int[] split(SelectOutput<Entity> select) {
		Source<Entity> source = SourceTest.source(m, Source.MANUAL, 0, 1);
		source.out.connect(select.in);
		Sink<Entity> t = SourceTest.sinkAfter(m, select.outT), f = SourceTest.sinkAfter(m, select.outF);
		m.run(0);
		source.inject(1000);
		m.run(1);
		return new int[] { t.count(), f.count() };
	}

	@Test
	void probabilitySendsItsShareToOutT() {
		int[] n = split(m.add(new SelectOutput<Entity>(m.engine, m, null) {
			public double probability(Entity e) { return 0.3; }
		}));
		// With p = 0.3 about 300 of 1000 go to outT; the margin of 50 allows for the engine's
		// seeded random draws.
		assertTrue(Math.abs(n[0] - 300) < 50, "outT " + n[0]);
		assertEquals(1000, n[0] + n[1]);
	}

	@Test
	void conditionDecidesWhenNotProbabilistic() {
		SelectOutput<Entity> select = m.add(new SelectOutput<Entity>(m.engine, m, null) {
			public boolean condition(Entity e) { return last = !last; }
		});
		select.conditionIsProbabilistic = false;
		int[] n = split(select);
		// Alternating answers over 1000 entities give exactly 500 each way.
		assertEquals(500, n[0]);
		assertEquals(500, n[1]);
	}
}
