/*
 * Tests ResourcePool through the ResourceModel chain, where each entity keeps its units through a
 * delay of 10 before the release returns them, and seized records the times the Seize lets
 * entities out. The tests cover units as objects with statistics, capacity that follows a table,
 * units as a quantity, priority order, and a negative capacity.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.TableFunction;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResourcePoolTest extends ResourceModel {

	@Test
	void unitsAsObjectsServeTwoAtOnceAndKeepStats() {
		pool.capacity = 2;
		pool.enableStats = true;
		// Three entities and two units: two are seized at 0 and the third at 10, when the first
		// pair finish.
		run(3);
		m.run(5);
		assertEquals(List.of(0.0, 0.0), seized);
		assertEquals(2, pool.busy());
		assertEquals(0, pool.idle());
		ResourceUnit u = pool.getUnit(0);
		assertSame(pool, u.getResourcePool());
		m.run(15);
		assertEquals(List.of(0.0, 0.0, 10.0), seized);
		assertEquals(1, pool.busy());
		m.run(40);
		assertEquals(3, sink.count());
		assertEquals(0, pool.busy());
		assertEquals(2, pool.idle());
		// Unit 0 is busy over [0,10] and again over [10,20], 20 of the 40 time units.
		assertEquals(20.0 / 40, u.getUtilization(), 1e-9);
		// busy 2 of 2 over [0,10], 1 of 2 over [10,20]
		assertEquals(0.75, pool.statsUtilization.mean(), 1e-9);
	}

	@Test
	void capacityFollowsTableUpAndDown() {
		pool.capacityDefinedByTable = true;
		pool.capacityTable = new TableFunction(new double[] { 0, 5, 12 }, new double[] { 1, 3, 1 });
		run(3);
		m.run(6);
		// The table gives 1 unit at 0, so one entity is seized then; capacity rises to 3 at 5, and
		// the other two are seized at 5.
		assertEquals(List.of(0.0, 5.0, 5.0), seized);
		m.run(13);
		// the idle unit goes at 12, and the first busy one to come back at 15
		assertEquals(0, pool.idle());
		m.run(20);
		// Back at capacity 1, one unit remains and it is idle once every entity has gone.
		assertEquals(1, pool.idle());
		assertEquals(0, pool.busy());
	}

	@Test
	void unitsAsQuantityGiveOneAggregatedUnit() {
		pool.unitsAreObjects = false;
		pool.capacity = 3;
		// Two units of three go to the first entity as one aggregated unit; the second waits for
		// 2, as only 1 is idle, until the first releases at 10.
		quantity = 2;
		run(2);
		m.run(5);
		assertEquals(List.of(0.0), seized);
		Entity first = delay.get(0);
		assertEquals(1, first.resourceUnits.size());
		assertEquals(2, ((ResourceUnitAggregated) first.resourceUnits.getFirst()).quantity);
		assertEquals(1, pool.idle());
		m.run(15);
		assertEquals(List.of(0.0, 10.0), seized);
		assertTrue(first.resourceUnits.isEmpty());
	}

	@Test
	void grantedRequestIsRemovedBeforeTheNextOneComesIn() {
		pool.enablePriorities = true;
		run(2);
		urgent = new Entity();
		enter.take(urgent);
		m.run(25);
		// The pool has one unit here, so the three entities are seized at 0, 10 and 20, the urgent
		// one last; at 25 it is the only one in the delay.
		assertEquals(List.of(0.0, 10.0, 20.0), seized);
		assertSame(urgent, delay.get(0));
		assertEquals(1, urgent.resourceUnits.size());
		m.run(40);
		// The urgent entity releases at 30, so by 40 the unit is idle.
		assertEquals(1, pool.idle());
	}

	@Test
	void negativeCapacityIsReported() {
		pool.capacity = -1;
		// The error comes out of run(0), when the model starts with the negative capacity.
		TestModel.assertError("capacity cannot be negative", () -> run(0));
	}
}
