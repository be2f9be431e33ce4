/*
 * Tests NetworkMoveTo on the base network. moveTo() enters e at the origin, moves it to the
 * destination and then into a queue, starting the model and taking e at time 0. Checking positions
 * at set times tests both the route and the speed.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.xj.anylogic.engine.presentation.ShapeRectangle;

import org.junit.jupiter.api.Test;

class NetworkMoveToTest {
	private final NetworkTest.Base n = new NetworkTest.Base();
	private final Enter<Entity> source = NetworkEnterTest.source(n.m);
	private final Queue<Entity> queue = n.m.add(new Queue<Entity>(n.m.engine, n.m, null));
	private final Entity e = new Entity();

	/** Enters e at the given node and moves it to another, then into a queue. */
	private NetworkMoveTo<Entity> moveTo(ShapeRectangle origin, ShapeRectangle destination) {
		NetworkEnter<Entity> enter = NetworkEnterTest.enter(n, origin);
		NetworkMoveTo<Entity> moveTo = n.m.add(new NetworkMoveTo<Entity>(n.m.engine, n.m, null) {
			public ShapeRectangle destinationNode(Entity entity) { return destination; }
		});
		source.out.connect(enter.in);
		enter.out.connect(moveTo.in);
		moveTo.out.connect(queue.in);
		n.m.run(0);
		source.take(e);
		return moveTo;
	}

	@Test
	void entityTravelsTheRouteAtItsSpeed() {
		// At speed 10, e is at (55, 5) at time 5 and at (105, 55) at 15, and arrives at 20, so the
		// route from a to c is 200 long.
		NetworkMoveTo<Entity> moveTo = moveTo(n.a, n.c);
		n.m.run(5);
		assertEquals(55, e.getX(), 1e-9);
		assertEquals(5, e.getY(), 1e-9);
		n.m.run(15);
		assertEquals(105, e.getX(), 1e-9);
		assertEquals(55, e.getY(), 1e-9);
		n.m.run(19.9);
		// At 19.9 e is still inside the block; it leaves at 20.
		assertEquals(1, moveTo.size());
		n.m.run(20);
		assertEquals(0, moveTo.size());
		assertEquals(1, queue.size());
		assertSame(n.c, e.getNetworkLocation());
	}

	@Test
	void entityTravelsTheSegmentsBackwards() {
		// At time 15, e going backwards has covered 150 of the 200 from c, leaving 50 to a. That
		// is the same point the forward trip reaches at time 5.
		moveTo(n.c, n.a);
		n.m.run(15);
		assertEquals(55, e.getX(), 1e-9);
		assertEquals(5, e.getY(), 1e-9);
	}

	@Test
	void entityAlreadyAtTheDestinationLeavesAtOnce() {
		NetworkMoveTo<Entity> moveTo = moveTo(n.a, n.a);
		// Running to 0 again lets the events due at time 0 take place.
		n.m.run(0);
		assertEquals(0, moveTo.size());
		assertEquals(1, queue.size());
	}

	@Test
	void unreachableDestinationIsAnError() {
		// Node d cannot be reached from a, and this is reported once the move is tried.
		moveTo(n.a, n.d);
		TestModel.assertError("is unreachable", () -> n.m.run(1));
	}
}
