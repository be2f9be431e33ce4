package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

/**
 * The base network (NetworkTest.Base) for the resource tests. Entities come from a manual source
 * through a NetworkEnter at A (speed 10) into the block under test, and leave it into a queue.
 */
class ResourceNetwork extends NetworkTest.Base {
	final Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null));
	final NetworkEnter<Entity> enter = m.add(new NetworkEnter<Entity>(m.engine, m, null) {
		public ShapeRectangle entryNode(Entity e) { return a; }
	});
	/**
	 * done is added to the model only in join, when it is connected.
	 */
	final Queue<Entity> done = new Queue<Entity>(m.engine, m, null);

	ResourceNetwork() {
		source.arrivalType = Source.MANUAL;
		enter.network = network;
		source.out.connect(enter.in);
	}

	/** A pool of the given type and capacity at its home node, joined to the network. */
	NetworkResourcePool<ResourceUnit> pool(int type, ShapeRectangle home, int capacity) {
		NetworkResourcePool<ResourceUnit> p = m.add(new NetworkResourcePool<ResourceUnit>(m.engine, m, null));
		p.type = type;
		p.homeNode = home;
		p.capacity = capacity;
		// The pool works within the network only through the network's access port.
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
		// DEST_ENTITY sends the seized unit to wherever the entity is.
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
		// Each join adds done to the model again, so call it once per network.
		out.connect(m.add(done).in);
		// This starts the model at 0, so block settings must be made before join.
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
		// The entities are injected at the current time, before the run moves time on to t.
		source.inject(n);
		m.run(t);
	}
}
