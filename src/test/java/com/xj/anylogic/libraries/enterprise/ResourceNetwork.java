package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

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

	/** Puts the block between the NetworkEnter and the final queue, then starts the model. */
	void join(com.xj.anylogic.engine.Port<?, ?> in, com.xj.anylogic.engine.Port<?, ?> out) {
		enter.out.connect(in);
		out.connect(m.add(done).in);
		m.run(0);
	}

	/** Injects n entities at the current time and runs the model to time t. */
	void inject(int n, double t) {
		source.inject(n);
		m.run(t);
	}
}
