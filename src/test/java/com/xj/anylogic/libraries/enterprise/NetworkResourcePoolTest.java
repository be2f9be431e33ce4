/*
 * Checks how a NetworkResourcePool builds its units when the model starts, using the
 * ResourceNetwork fixture. Each test makes a pool with a type, home node and capacity, and runs
 * the model to time 0 so the units exist before inspecting them. Capacity read from a home path,
 * capacity raised while an entity waits, and a negative capacity are also covered.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import org.junit.jupiter.api.Test;

class NetworkResourcePoolTest {

	@Test
	void createsMovingUnitsAtTheirHomeNodeWithThePoolSpeed() {
		ResourceNetwork n = new ResourceNetwork();
		// Units exist only once the model runs, so every check comes after n.m.run(0).
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.c, 2);
		n.m.run(0);
		assertEquals(2, pool.idle());
		assertSame(n.c, pool.getUnit(1).getNetworkLocation());
		// A moving unit is expected to take the pool's speed, here 10.
		assertEquals(10, pool.getUnit(1).getNetworkSpeed());
	}

	@Test
	void staticUnitsAreTransparentAndPortableUnitsHaveNoSpeed() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> fixed = n.pool(Network.RESOURCE_STATIC, n.a, 1);
		NetworkResourcePool<ResourceUnit> portable = n.pool(Network.RESOURCE_PORTABLE, n.b, 1);
		n.m.run(0);
		assertSame(UtilitiesColor.transparent, fixed.getUnit(0).getColor());
		assertSame(n.b, portable.getUnit(0).getNetworkLocation());
		assertEquals(0, portable.getUnit(0).getNetworkSpeed());
	}

	@Test
	void capacityFromAHomePathPlacesOneUnitAtEachPoint() {
		ResourceNetwork n = new ResourceNetwork();
		// The null home node and zero capacity are overridden below: the home path supplies both
		// the unit positions and their count.
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, null, 0);
		pool.homeShapeType = NetworkResourcePool.HOME_PATH;
		pool.capacityDefinitionType = NetworkResourcePool.CAPACITY_HOME_SHAPE;
		// The polyline starts at (2,3) with point offsets (0,0) and (100,100), so its points are
		// (2,3) and (102,103).
		pool.homePath = new ShapePolyLine(true, 2, 3, null, null, 2, new double[] { 0, 100 }, new double[] { 0, 100 }, false, 1, 0);
		n.m.run(0);
		assertEquals(2, pool.capacity);
		ResourceUnit second = pool.getUnit(1);
		// The point (102,103) falls inside C's rectangle, which spans 100..110 on both axes, so
		// the unit's location is C while its home coordinates keep the exact point.
		assertSame(n.c, second.getNetworkLocation());
		assertEquals(102, second.getNetworkHomeX());
		assertEquals(103, second.getNetworkHomeY());
	}

	@Test
	void raisedCapacityAddsAUnitThatServesAWaitingEntity() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.a, 0);
		n.join(n.seize(pool));
		// With capacity 0 the entity can only wait after it enters at A.
		n.inject(1, 1);
		// Raising the capacity adds a unit at A, the entity's own node, so no travel is needed and
		// the unit is granted by time 1.
		pool.set_capacity(1);
		n.m.run(1);
		assertEquals(1, n.done.size());
		assertEquals(1, pool.busy());
	}

	@Test
	void negativeCapacityIsReported() {
		ResourceNetwork n = new ResourceNetwork();
		n.pool(Network.RESOURCE_MOVING, n.a, -1);
		TestModel.assertError("capacity parameter cannot be negative", () -> n.m.run(0));
	}
}
