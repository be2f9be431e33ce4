/*
 * Tests Pickup, where a container entering in collects parts waiting in a queue. run() fills the
 * queue with three parts at time 0, sends in one container at 1 and runs to 2; the pickup type
 * then decides which parts go into the container's contents before it leaves for the sink. The
 * queue is either connected to inPickup or returned by the queue() callback through the named
 * field.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PickupTest {
	private final TestModel m = new TestModel();
	/** p1, p2, p3 as made, then the container. */
	private final List<Entity> made = new ArrayList<Entity>();
	/**
	 * Entities reaching the sink, in order.
	 */
	private final List<Entity> left = new ArrayList<Entity>();
	private final Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
	/** What queue() gives. */
	private Queue<Entity> named;

	private Source<Entity> source() {
		Source<Entity> s = m.add(new Source<Entity>(m.engine, m, null) {
			// Records each entity as a source lets it out, so the three parts come first and the
			// container fourth.
			public void onExit(Entity e) { made.add(e); }
		});
		s.arrivalType = Source.MANUAL;
		return s;
	}

	/** A queue holding p1, p2, p3 (connected to inPickup when asked); a container arrives at 1. */
	private Pickup<Entity, Entity> run(int type, boolean connected) {
		Source<Entity> parts = source(), containers = source();
		Pickup<Entity, Entity> pickup = m.add(new Pickup<Entity, Entity>(m.engine, m, null) {
			// QUANTITY uses the quantity of 2; BY_CONDITION uses the condition, which rejects only
			// the first part.
			public int quantity(Entity c) { return 2; }
			public boolean condition(Entity c, Entity e) { return e != made.get(0); }
			public Queue queue(Entity c) { return named; }
		});
		pickup.pickupType = type;
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { left.add(e); }
		});
		parts.out.connect(queue.in);
		if (connected)
			queue.out.connect(pickup.inPickup);
		containers.out.connect(pickup.in);
		pickup.out.connect(sink.in);
		// The model must be running before inject; parts enter at 0 and the container at 1, after
		// the parts are queued.
		m.run(0);
		parts.inject(3);
		m.run(1);
		containers.inject(1);
		m.run(2);
		return pickup;
	}

	@Test
	void quantityTakesTheFirstTwoAndTheQueueKeepsOne() {
		run(Pickup.QUANTITY, true);
		// Only the container reaches the sink; the parts it picked up travel inside it.
		assertEquals(List.of(made.get(3)), left);
		// QUANTITY takes from the front of the queue, so p1 and p2 are picked up and p3 stays.
		assertEquals(made.subList(0, 2), made.get(3).contents);
		assertEquals(1, queue.size());
		assertEquals(made.get(2), queue.get(0));
	}

	@Test
	void byConditionTakesTheMatchingOnes() {
		run(Pickup.BY_CONDITION, true);
		// The condition rejects p1, so p2 and p3 are taken and p1 is left in the queue.
		assertEquals(made.subList(1, 3), made.get(3).contents);
		assertEquals(made.get(0), queue.get(0));
	}

	@Test
	void allTakesEverything() {
		run(Pickup.ALL, true);
		assertEquals(made.subList(0, 3), made.get(3).contents);
		assertEquals(0, queue.size());
	}

	@Test
	void queueFunctionNamesTheQueue() {
		named = queue;
		// Left unconnected, the pickup has to find the queue through the queue() callback.
		run(Pickup.ALL, false);
		assertEquals(made.subList(0, 3), made.get(3).contents);
	}

	@Test
	void noQueueIsReported() {
		// Here the queue is neither connected nor named, because named stays null.
		TestModel.assertError("Queue object is not connected, and queue parameter is null", () -> run(Pickup.ALL, false));
	}
}
