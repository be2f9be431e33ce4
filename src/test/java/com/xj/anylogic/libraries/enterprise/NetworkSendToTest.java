/*
 * Tests NetworkSendTo, which sends units an entity holds to a node and lets the entity leave only
 * after they arrive. sendToB puts a seize before the send, on the fixture where entities enter at
 * A and end in the done queue. The pools to seize and the pools to send are given separately, so a
 * test can send a pool the entity never seized.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.xj.anylogic.engine.presentation.ShapeRectangle;

import org.junit.jupiter.api.Test;

class NetworkSendToTest {

	/** Entities seize a unit of each seized pool and go on into a NetworkSendTo sending the sent pools to B. */
	private static NetworkSendTo<Entity> sendToB(ResourceNetwork n, NetworkResourcePool[] sent, NetworkResourcePool... seized) {
		NetworkSeize<Entity> seize = n.seize(seized);
		// The anonymous subclass captures sent and n, so resources and destinationNode give the
		// same answer for every entity.
		NetworkSendTo<Entity> send = n.m.add(new NetworkSendTo<Entity>(n.m.engine, n.m, null) {
			public NetworkResourcePool[] resources(Entity e) { return sent; }
			public ShapeRectangle destinationNode(Entity e) { return n.b; }
		});
		n.join(seize, send.in, send.out);
		return send;
	}

	@Test
	void unitsSentToBArrive10LaterAndTheEntityLeaves() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.a, 1);
		NetworkSendTo<Entity> send = sendToB(n, new NetworkResourcePool[] { pool }, pool);
		// The unit leaves A for B, 100 away at speed 10, so it arrives at 10; at 9.9 the entity is
		// still waiting inside the send.
		n.inject(1, 9.9);
		assertEquals(1, send.size());
		n.m.run(10);
		assertEquals(1, n.done.size());
		assertSame(n.b, pool.getUnit(0).getNetworkLocation());
	}

	@Test
	void entityWaitsForTheLastOfUnitsComingFromTwoNodes() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> atA = n.pool(Network.RESOURCE_MOVING, n.a, 1);
		NetworkResourcePool<ResourceUnit> atB = n.pool(Network.RESOURCE_MOVING, n.b, 1);
		// The unit from B is already at its destination, while the one from A needs 10, so the
		// entity leaves only at 10.
		sendToB(n, new NetworkResourcePool[] { atA, atB }, atA, atB);
		n.inject(1, 9.9);
		assertEquals(0, n.done.size());
		n.m.run(10);
		assertEquals(1, n.done.size());
	}

	@Test
	void entityWithNothingToSendPassesThrough() {
		// A null array and an empty one are both treated as nothing to send; each case builds a
		// fresh fixture.
		for (NetworkResourcePool[] sent : new NetworkResourcePool[][] { null, {} }) {
			ResourceNetwork n = new ResourceNetwork();
			NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_MOVING, n.a, 1);
			NetworkSendTo<Entity> send = sendToB(n, sent, pool);
			n.inject(1, 0);
			assertEquals(1, n.done.size());
			assertEquals(1, send.out.count());
		}
	}

	@Test
	void sendingAUnitTheEntityDoesNotHoldIsReported() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> other = n.pool(Network.RESOURCE_MOVING, n.c, 1);
		// The entity seizes the pool at A, but the send asks for the pool at C, which it does not
		// hold.
		sendToB(n, new NetworkResourcePool[] { other }, n.pool(Network.RESOURCE_MOVING, n.a, 1));
		// inject also runs the model to time 1, so the error comes out of that call.
		TestModel.assertError("does not possess the resource it wants to send", () -> n.inject(1, 1));
	}
}
