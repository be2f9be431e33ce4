/*
 * Exercises Seize through the fixture it inherits: a timeout of 3 sends a waiting entity out by
 * the other exit, preemption lets an entity taken at time 1 go ahead of earlier ones, and a seize
 * with no pool fails.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class SeizeTest extends ResourceModel {

	@Test
	void timeoutSendsTheEntityOutAndWithdrawsItsRequest() {
		seize.enableTimeout = true;
		timeout = 3;
		run(2);
		m.run(5);
		assertEquals(1, other.count());
		assertEquals(0, seize.size());
		m.run(30);
		assertEquals(List.of(0.0), seized);
		assertEquals(1, pool.idle());
	}

	@Test
	void preemptedEntityLeavesAndItsRequestIsWithdrawn() {
		seize.enablePreemption = true;
		seize.capacity = 1;
		run(2);
		m.run(1);
		urgent = new Entity();
		enter.take(urgent);
		m.run(15);
		assertEquals(1, other.count());
		assertEquals(List.of(0.0, 10.0), seized);
		assertSame(urgent, delay.get(0));
		m.run(30);
		assertEquals(1, pool.idle());
	}

	@Test
	void newHeadWithdrawsTheRequestOfTheOldOne() {
		seize.enablePreemption = true;
		run(2);
		m.run(1);
		urgent = new Entity();
		enter.take(urgent);
		m.run(15);
		assertSame(urgent, delay.get(0));
		assertEquals(1, urgent.resourceUnits.size());
		m.run(25);
		assertEquals(List.of(0.0, 10.0, 20.0), seized);
		assertEquals(0, other.count());
	}

	@Test
	void noPoolIsReported() {
		// Seize is fed directly with no pool joined, so the entity taken at time 0 makes the run
		// fail.
		enter.out.connect(seize.in);
		m.run(0);
		enter.take(new Entity());
		TestModel.assertError("ResourcePool object is not connected", () -> m.run(1));
	}
}
