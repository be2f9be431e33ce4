package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.TableFunction;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResourcePoolTest {
	TestModel m = new TestModel();
	Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));
	Entity urgent;
	ResourcePool<ResourceUnit> pool = m.add(new ResourcePool<ResourceUnit>(m.engine, m, null) {
		public double priority(Entity e) { return e == urgent ? 1 : 0; }
	});
	List<Double> seized = new ArrayList<Double>();
	int quantity = 1;
	Seize<Entity> seize = m.add(new Seize<Entity>(m.engine, m, null) {
		public int quantity(Entity e) { return quantity; }
		public void onExit(Entity e, int n, ResourcePool p) { seized.add(time()); }
	});
	Delay<Entity> delay = m.add(new Delay<Entity>(m.engine, m, null) {
		public double delayTime(Entity e) { return 10; }
	});
	Release<Entity> release = m.add(new Release<Entity>(m.engine, m, null));
	Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null));

	/** Enter -> Seize -> Delay 10 -> Release -> Sink on the pool; n entities enter at time 0. */
	void run(int n) {
		delay.capacity = 10;
		enter.out.connect(seize.in);
		seize.out.connect(delay.in);
		delay.out.connect(release.in);
		release.out.connect(sink.in);
		pool.port.connect(seize.access);
		pool.port.connect(release.access);
		m.run(0);
		for (int i = 0; i < n; i++)
			enter.take(new Entity());
	}

	@Test
	void unitsAsObjectsServeTwoAtOnceAndKeepStats() {
		pool.capacity = 2;
		pool.enableStats = true;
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
		assertEquals(20.0 / 40, u.getUtilization(), 1e-9);
		// busy 2 of 2 over [0,10], 1 of 2 over [10,20]
		assertEquals(0.75, pool.statsUtilization.mean(), 1e-9);
	}

	@Test
	void capacityFollowsTable() {
		pool.capacityDefinedByTable = true;
		pool.capacityTable = new TableFunction(new double[] { 0, 5 }, new double[] { 1, 3 });
		run(3);
		m.run(1);
		assertEquals(List.of(0.0), seized);
		m.run(6);
		assertEquals(List.of(0.0, 5.0, 5.0), seized);
		assertEquals(3, pool.busy());
	}

	@Test
	void unitsAsQuantityGiveOneAggregatedUnit() {
		pool.unitsAreObjects = false;
		pool.capacity = 3;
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
		assertEquals(List.of(0.0, 10.0, 20.0), seized);
		assertSame(urgent, delay.get(0));
		assertEquals(1, urgent.resourceUnits.size());
		m.run(40);
		assertEquals(1, pool.idle());
	}

	@Test
	void negativeCapacityIsReported() {
		pool.capacity = -1;
		RuntimeException e = assertThrows(RuntimeException.class, () -> run(0));
		assertTrue(e.getMessage().contains("capacity cannot be negative"), e.getMessage());
	}
}
