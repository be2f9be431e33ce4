/*
 * Tests the Release modes on an entity that seized 2 units of pool a and then 1 unit of pool b, of
 * which only pool a is connected to the release's access port. Each CSV row gives the mode, the
 * quantity, the expected idle units of a and b, the units the entity still holds, and whether a's
 * units are objects.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ReleaseTest {
	TestModel m = new TestModel();
	Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));
	ResourcePool<ResourceUnit> a = m.add(new ResourcePool<ResourceUnit>(m.engine, m, null));
	ResourcePool<ResourceUnit> b = m.add(new ResourcePool<ResourceUnit>(m.engine, m, null));
	Seize<Entity> seizeA = m.add(new Seize<Entity>(m.engine, m, null) {
		public int quantity(Entity e) { return 2; }
	});
	Seize<Entity> seizeB = m.add(new Seize<Entity>(m.engine, m, null) {
		public ResourcePool resourcePool(Entity e) { return b; }
	});
	/**
	 * Read by the release's quantity callback; run() sets it before the model starts.
	 */
	int quantity;
	Release<Entity> release = m.add(new Release<Entity>(m.engine, m, null) {
		public int quantity(Entity e) { return quantity; }
	});
	Queue<Entity> after = m.add(new Queue<Entity>(m.engine, m, null));

	/** The entity takes 2 units of pool a (capacity 3) and 1 of pool b, then is released. */
	Entity run(int mode, int quantity) {
		a.capacity = 3;
		release.releaseMode = mode;
		this.quantity = quantity;
		enter.out.connect(seizeA.in);
		seizeA.out.connect(seizeB.in);
		seizeB.out.connect(release.in);
		release.out.connect(after.in);
		// Only pool a is wired to the seize and release access ports; pool b reaches seizeB
		// through its resourcePool callback.
		a.port.connect(seizeA.access);
		a.port.connect(release.access);
		m.run(0);
		Entity e = new Entity();
		enter.take(e);
		m.run(1);
		return e;
	}

	@ParameterizedTest
	@CsvSource({ "0, 0, 3, 1, 0, true", "1, 0, 3, 0, 1, true", "2, 1, 2, 0, 2, true", "0, 0, 3, 1, 0, false",
		"2, 1, 2, 0, 2, false" })
	void modesGiveTheRightUnitsBack(int mode, int quantity, int idleA, int idleB, int held, boolean objects) {
		a.unitsAreObjects = objects;
		Entity e = run(mode, quantity);
		assertEquals(1, after.size());
		assertEquals(idleA, a.idle());
		assertEquals(idleB, b.idle());
		assertEquals(held, e.resourceUnits.size());
	}

	@Test
	void releasingMoreThanHeldIsReported() {
		// The release asks for 3 units while the entity holds only 2 from pool a.
		TestModel.assertError("does not possess 3 units", () -> run(Release.SPECIFIED, 3));
	}
}
