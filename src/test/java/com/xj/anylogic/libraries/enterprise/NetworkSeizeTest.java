/*
 * Tests NetworkSeize on the ResourceNetwork fixture, where entities enter at node A. It covers a
 * unit sent from its home to the entity, a unit attached so it travels on with the entity, an
 * entity asking for no units, and an entity that never entered the network.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class NetworkSeizeTest {

	@Test
	void unitSentFromCReachesTheEntityAtAAt20AndASecondEntityWaits() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.c, 1);
		// The only unit starts at C, and its route to A runs 100 along the line and 100 along the
		// polyline; 200 at speed 10 takes 20.
		NetworkSeize<Entity> seize = n.join(n.seizeSent(pool));
		// At 19.9 the unit is still on its way, so neither entity has left.
		n.inject(2, 19.9);
		assertEquals(0, n.done.size());
		n.m.run(20);
		assertEquals(1, n.done.size());
		assertSame(pool.getUnit(0), n.done.get(0).getNetworkResourceUnits().getFirst());
		assertSame(n.a, pool.getUnit(0).getNetworkLocation());
		// The second entity stays inside the seize because the pool's single unit belongs to the
		// first.
		assertEquals(1, seize.size());
	}

	@Test
	void attachedUnitGoesOnWithTheEntity() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.c, 1);
		NetworkSeize<Entity> seize = n.seizeSent(pool);
		seize.attachResources = true;
		NetworkMoveTo<Entity> toB = n.moveTo(n.b);
		n.join(seize, toB.in, toB.out);
		n.inject(1, 25);
		// The unit reaches the entity at 20 and then moves with it toward B, so at 25 it is part
		// way along the A–B line rather than at A.
		assertEquals(45, pool.getUnit(0).getX(), 1e-9);
	}

	@Test
	void entityAskingForNothingPassesAtOnce() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.a, 1);
		// Without a resources override the entity requests nothing and leaves at time 0 holding no
		// unit of the pool.
		n.join(n.m.add(new NetworkSeize<Entity>(n.m.engine, n.m, null)));
		n.inject(1, 0);
		assertEquals(1, n.done.size());
		assertNull(n.done.get(0).getNetworkResourceUnit(pool));
	}

	@Test
	void entityOutsideTheNetworkIsReported() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkSeize<Entity> seize = n.seize(n.pool(Network.RESOURCE_MOVING, n.a, 1));
		// This source bypasses the NetworkEnter, so its entity has no network location when it
		// reaches the seize.
		Source<Entity> outside = n.m.add(new Source<Entity>(n.m.engine, n.m, null));
		outside.arrivalType = Source.MANUAL;
		outside.out.connect(seize.in);
		n.join(seize);
		outside.inject(1);
		TestModel.assertError("The entity is not in a network", () -> n.m.run(1));
	}
}
