package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import org.junit.jupiter.api.function.Executable;

/**
 * The base network of the resource tests in a test model: nodes A (0,0), B (100,0), C (100,100)
 * and D (300,300), 10 by 10, with a line from A to B and a polyline from B to C; D has no link.
 * Entities come from a manual source through a NetworkEnter at A (speed 10) into the block under
 * test, and leave it into a queue.
 */
class ResourceNetwork {
	final TestModel m = new TestModel();
	final ShapeRectangle a = node(0, 0), b = node(100, 0), c = node(100, 100), d = node(300, 300);
	final Network network = m.add(new Network(m.engine, m, null));
	final Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null));
	final NetworkEnter<Entity> enter = m.add(new NetworkEnter<Entity>(m.engine, m, null) {
		public ShapeRectangle entryNode(Entity e) { return a; }
	});
	final Queue<Entity> done = new Queue<Entity>(m.engine, m, null);

	ResourceNetwork() {
		network.networkGroup = new ShapeGroup(m, true, 0, 0, 0, a, b, c, d,
			new ShapeLine(true, 5, 5, null, 100, 0, 1, 0),
			new ShapePolyLine(true, 105, 5, null, null, 2, new double[] { 0, 0 }, new double[] { 0, 100 }, false, 1, 0));
		source.arrivalType = Source.MANUAL;
		enter.network = network;
		source.out.connect(enter.in);
	}

	static ShapeRectangle node(double x, double y) {
		ShapeRectangle r = new ShapeRectangle();
		r.setPos(x, y);
		r.setSize(10, 10);
		return r;
	}

	/** A pool of the given type and capacity at its home node, joined to the network. */
	NetworkResourcePool<ResourceUnit> pool(int type, ShapeRectangle home, int capacity) {
		NetworkResourcePool<ResourceUnit> p = m.add(new NetworkResourcePool<ResourceUnit>(m.engine, m, null));
		p.type = type;
		p.homeNode = home;
		p.capacity = capacity;
		p.port.connect(network.access);
		return p;
	}

	/** A NetworkSeize of one unit of each given pool, neither sending nor attaching them. */
	NetworkSeize<Entity> seize(NetworkResourcePool... pools) {
		return m.add(new NetworkSeize<Entity>(m.engine, m, null) {
			public NetworkResourcePool[] resources(Entity e) { return pools; }
		});
	}

	/** A NetworkSeize of one unit of the pool, sending it to the entity. */
	NetworkSeize<Entity> seizeSent(NetworkResourcePool<?> pool) {
		NetworkSeize<Entity> seize = seize(pool);
		seize.sendResources = true;
		seize.destinationType = NetworkSendTo.DEST_ENTITY;
		return seize;
	}

	/** A NetworkMoveTo to the given node. */
	NetworkMoveTo<Entity> moveTo(ShapeRectangle node) {
		return m.add(new NetworkMoveTo<Entity>(m.engine, m, null) {
			public ShapeRectangle destinationNode(Entity e) { return node; }
		});
	}

	/** Puts the block between the NetworkEnter and the final queue, then starts the model. */
	void join(Port<?, ?> in, Port<?, ?> out) {
		enter.out.connect(in);
		out.connect(m.add(done).in);
		m.run(0);
	}

	/** Puts the seize alone between the NetworkEnter and the final queue, then starts the model. */
	NetworkSeize<Entity> join(NetworkSeize<Entity> seize) {
		join(seize.in, seize.out);
		return seize;
	}

	/** Puts the seize and then the block between the NetworkEnter and the final queue, then starts the model. */
	void join(NetworkSeize<Entity> seize, Port<?, ?> in, Port<?, ?> out) {
		seize.out.connect(in);
		join(seize.in, out);
	}

	/** Injects n entities at the current time and runs the model to time t. */
	void inject(int n, double t) {
		source.inject(n);
		m.run(t);
	}

	/** Asserts that the run stops with an error whose message contains the text. */
	static void assertError(String text, Executable run) {
		String message = assertThrows(RuntimeException.class, run).getMessage();
		assertTrue(message.contains(text), message);
	}
}
