/*
 * Tests NetworkEnter and NetworkExit. An Enter lets the test hand in a single entity, which
 * enter() puts onto the NetworkTest.Base network at a node. The static source and enter helpers
 * are also used by NetworkMoveToTest.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.xj.anylogic.engine.presentation.ShapeRectangle;

import org.junit.jupiter.api.Test;

/** NetworkEnter and NetworkExit on the base network. */
class NetworkEnterTest {

	/** A block that lets entities in from the test, joined to the model. */
	static Enter<Entity> source(TestModel m) {
		return m.add(new Enter<Entity>(m.engine, m, null));
	}

	/** A NetworkEnter that puts entities on the network at the given node. */
	static NetworkEnter<Entity> enter(NetworkTest.Base n, ShapeRectangle node) {
		NetworkEnter<Entity> enter = n.m.add(new NetworkEnter<Entity>(n.m.engine, n.m, null) {
			public ShapeRectangle entryNode(Entity e) { return node; }
		});
		// The network is set separately from the entry node, and the last test shows that the node
		// is checked against it.
		enter.network = n.network;
		return enter;
	}

	private final NetworkTest.Base n = new NetworkTest.Base();
	private final Enter<Entity> source = source(n.m);
	private final NetworkEnter<Entity> enter = enter(n, n.a);
	private final NetworkExit<Entity> exit = n.m.add(new NetworkExit<Entity>(n.m.engine, n.m, null));
	private final Entity e = new Entity();

	/** Starts the model, lets e in and runs to time 1. */
	private void run() {
		// The model starts at 0 before e is taken, then runs to 1.
		n.m.run(0);
		source.take(e);
		n.m.run(1);
	}

	@Test
	void entityEntersAtItsNodeWithItsSpeed() {
		Queue<Entity> queue = n.m.add(new Queue<Entity>(n.m.engine, n.m, null));
		source.out.connect(enter.in);
		enter.out.connect(queue.in);
		run();
		assertSame(n.network, e.getNetwork());
		assertSame(n.a, e.getNetworkLocation());
		// No speed is set on e in this test, yet it reads 10 after entering.
		assertEquals(10, e.getNetworkSpeed());
		assertEquals(1, queue.size());
	}

	@Test
	void exitTakesTheEntityOffTheNetwork() {
		Sink<Entity> sink = n.m.add(new Sink<Entity>(n.m.engine, n.m, null));
		source.out.connect(enter.in);
		enter.out.connect(exit.in);
		exit.out.connect(sink.in);
		run();
		// After leaving through the exit, e has no network.
		assertNull(e.getNetwork());
		assertEquals(1, sink.count());
	}

	@Test
	void exitOfAnEntityThatNeverEnteredIsAnError() {
		source.out.connect(exit.in);
		// Here e goes straight to the exit without ever entering the network.
		TestModel.assertError("Entity exiting the network is not in the network", this::run);
	}

	@Test
	void enteringAtANodeOutsideTheNetworkIsAnError() {
		// The node made here is not part of the network's group.
		NetworkEnter<Entity> outside = enter(n, NetworkTest.node(500, 500, 10));
		source.out.connect(outside.in);
		TestModel.assertError("must belong to the network group", this::run);
	}
}
