/*
 * Tests NetworkRelease with ResourceNetwork fixtures. releaseAt20 builds a moving pool at c, whose
 * unit is sent to the entity at a; the entity releases it, and the model runs to 30. The tests
 * then check where the unit ends up, whether it is idle, and the error for releasing a unit the
 * entity does not hold.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetworkReleaseTest {

	/** A NetworkRelease of the given pools (all seized units when none are given). */
	private static NetworkRelease<Entity> release(ResourceNetwork n, NetworkResourcePool... pools) {
		NetworkRelease<Entity> release = n.m.add(new NetworkRelease<Entity>(n.m.engine, n.m, null) {
			public NetworkResourcePool[] resources(Entity e) { return pools; }
		});
		// When no pools are given, the block releases every unit the entity holds.
		release.releaseAll = pools.length == 0;
		return release;
	}

	/** The unit of a pool at C is sent to the entity at A, which releases it at 20; runs to 30. */
	private static NetworkResourcePool<ResourceUnit> releaseAt20(ResourceNetwork n, boolean all, boolean movingGoHome) {
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.c, 1);
		NetworkSeize<Entity> seize = n.seizeSent(pool);
		NetworkRelease<Entity> release = all ? release(n) : release(n, pool);
		// movingGoHome decides whether the released unit travels back to its home node c.
		release.movingGoHome = movingGoHome;
		n.join(seize, release.in, release.out);
		n.inject(1, 30);
		return pool;
	}

	@Test
	void movingUnitTravelsHomeAndBecomesIdleOnArrival() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = releaseAt20(n, false, true);
		assertEquals(1, n.done.size());
		// At 30 the entity is done, but the unit is still on its way home and so not idle. By 40
		// it is idle at c.
		assertEquals(0, pool.idle());
		n.m.run(40);
		assertEquals(1, pool.idle());
		assertSame(n.c, pool.getUnit(0).getNetworkLocation());
	}

	@Test
	void releasingAllWithoutGoingHomeLeavesTheUnitIdleWhereReleased() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = releaseAt20(n, true, false);
		// Without going home the unit is idle at once at a, where it was released, and the entity
		// holds no units.
		assertEquals(1, pool.idle());
		assertSame(n.a, pool.getUnit(0).getNetworkLocation());
		assertTrue(n.done.get(0).getNetworkResourceUnits().isEmpty());
	}

	@Test
	void releasingAUnitNotHeldIsReported() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkRelease<Entity> release = release(n, n.pool(Network.RESOURCE_MOVING, n.c, 1));
		// Nothing is seized before the release, so the entity holds no unit.
		n.join(release.in, release.out);
		TestModel.assertError("does not possess the resource(s) it wants to release", () -> n.inject(1, 1));
	}
}
