/*
 * Tests how Match pairs entities from in1 and in2. matchCondition accepts any pair unless partner1
 * names the in1 entity required, and priority1 ranks "h" above all others. Both outputs are logged
 * into one list.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MatchTest {
	private final TestModel m = new TestModel();
	private String partner1;
	private final Match<Entity, Entity> match = m.add(new Match<Entity, Entity>(m.engine, m, null) {
		public boolean matchCondition(Entity e1, Entity e2) { return partner1 == null || partner1.equals(e1.toString()); }
		public double priority1(Entity e) { return e.toString().equals("h") ? 1 : 0; }
	});
	private final Enter<Entity> in1 = m.enter(match.in1), in2 = m.enter(match.in2);
	private final List<String> out = m.log(match.out1, match.out2);

	@Test
	void firstWaitingEntityLeavesWithTheNewcomerAndTheOtherWaits() {
		m.take(1, in1, "a");
		m.take(2, in1, "b");
		m.take(3, in2, "x");
		m.run(4);

		// "a" and "b" wait on input 1. "x" at 3 pairs with the earlier "a", and "b" stays.
		assertEquals(List.of("a@3.0", "x@3.0"), out);
		assertEquals("b", match.get1(0).toString());
	}

	@Test
	void matchConditionPicksThePartner() {
		partner1 = "b";
		// With partner1 set to "b", the waiting "a" is skipped.
		m.take(1, in1, "a", "b");
		m.take(2, in2, "x");
		m.run(3);

		assertEquals(List.of("b@2.0", "x@2.0"), out);
	}

	@Test
	void newcomerSortedAheadByPriorityIsMatched() {
		partner1 = "h";
		// "x" arrives at 2 while only "lo" waits, which fails the condition, so "x" waits. "h"
		// arrives at 3 with priority 1, is sorted ahead of "lo" and pairs with "x".
		match.enablePreemption1 = true;
		m.take(1, in1, "lo");
		m.take(2, in2, "x");
		m.take(3, in1, "h");
		m.run(4);

		assertEquals(List.of("h@3.0", "x@3.0"), out);
	}

	@Test
	void capacityBelowOneIsReportedAtStart() {
		match.capacity1 = 0;
		// The capacity is checked as the model starts, before any entity arrives.
		Exception e = assertThrows(RuntimeException.class, () -> m.run(0));
		assertTrue(e.getMessage().endsWith("capacity parameter must be greater than 0"), e.getMessage());
	}
}
