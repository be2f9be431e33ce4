package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import org.junit.jupiter.api.Test;

class NetworkTest {

	/**
	 * The base network: nodes A, B, C and D (D has no link), a line from A to B and a polyline
	 * from B to C; the network's group sits in a parent group, as a storage's aisle needs.
	 */
	static class Base {
		final TestModel m = new TestModel();
		/**
		 * D is joined by no line, so routes to it are infinite.
		 */
		final ShapeRectangle a = node(0, 0, 10), b = node(100, 0, 10), c = node(100, 100, 10), d = node(300, 300, 10);
		/**
		 * The line runs from (5, 5) for 100 along x, joining A to B. The polyline runs from (105,
		 * 5) down 100, joining B to C. A to C is therefore 200.
		 */
		final ShapeGroup group = new ShapeGroup(m, true, 0, 0, 0, a, b, c, d,
				new ShapeLine(true, 5, 5, null, 100, 0, 1, 0),
				new ShapePolyLine(true, 105, 5, null, null, 2, new double[] { 0, 0 }, new double[] { 0, 100 }, false, 1, 0));
		final ShapeGroup parent = new ShapeGroup(m, true, 0, 0, 0, group);
		final Network network = m.add(new Network(m.engine, m, null) {
			// Only the entity set as urgent gets priority 1; all others get 0.
			public double priority(Entity e) { return e == urgent ? 1 : 0; }
		});
		Entity urgent;

		Base() {
			// The group can only be set once the field initialisers have built it.
			network.networkGroup = group;
		}
	}

	static ShapeRectangle node(double x, double y, double size) {
		ShapeRectangle r = new ShapeRectangle();
		r.setPos(x, y);
		r.setSize(size, size);
		return r;
	}

	@Test
	void buildsShortestRoutesFromItsGroup() {
		Base n = new Base();
		n.m.run(0);
		assertEquals(200, n.network.distanceBetween(n.a, n.c), 1e-9);
		assertEquals(Double.POSITIVE_INFINITY, n.network.distanceBetween(n.a, n.d));
	}

	@Test
	void overlappingNodesAreAnErrorAlsoWhenRotated() {
		Base n = new Base();
		// turned a quarter about their corners, they cover x 190..200 and 195..205
		for (double x : new double[] { 200, 205 }) {
			ShapeRectangle r = node(x, 0, 10);
			// Each rectangle is turned a quarter about its corner, so both now lie left of their
			// x.
			r.setRotation(Math.PI / 2);
			n.group.add(r);
		}
		TestModel.assertError("Node rectangles intersect", () -> n.m.run(0));
	}

	@Test
	void aSegmentBackTheOtherWayIsADuplicate() {
		Base n = new Base();
		n.group.remove(n.d);
		// The line from B back to A and the one from C back to B repeat existing segments, so the
		// distance stays 200.
		n.group.add(new ShapeLine(true, 105, 5, null, -100, 0, 1, 0));
		n.group.add(new ShapeLine(true, 105, 105, null, 0, -100, 1, 0));
		n.m.run(0);
		assertEquals(200, n.network.distanceBetween(n.a, n.c), 1e-9);
	}

	@Test
	void aRequestMadeWhileOneIsGrantedKeepsItsPlace() {
		Base n = new Base();
		n.network.enablePriorities = true;
		n.urgent = new Entity();
		NetworkResourcePool<ResourceUnit> pool = n.m.add(new NetworkResourcePool<ResourceUnit>(n.m.engine, n.m, null));
		pool.type = Network.RESOURCE_STATIC;
		pool.homeNode = n.a;
		pool.port.connect(n.network.access);
		Enter<Entity> source = NetworkEnterTest.source(n.m);
		NetworkEnter<Entity> enter = NetworkEnterTest.enter(n, n.a);
		NetworkSeize<Entity> seize = n.m.add(new NetworkSeize<Entity>(n.m.engine, n.m, null) {
			public NetworkResourcePool[] resources(Entity e) { return new NetworkResourcePool[] { pool }; }
		});
		Delay<Entity> delay = n.m.add(new Delay<Entity>(n.m.engine, n.m, null) {
			public double delayTime(Entity e) { return 5; }
		});
		NetworkRelease<Entity> release = n.m.add(new NetworkRelease<Entity>(n.m.engine, n.m, null));
		release.releaseAll = true;
		Queue<Entity> queue = n.m.add(new Queue<Entity>(n.m.engine, n.m, null));
		source.out.connect(enter.in);
		enter.out.connect(seize.in);
		seize.out.connect(delay.in);
		delay.out.connect(release.in);
		release.out.connect(queue.in);
		n.m.run(0);
		for (Entity e : new Entity[] { new Entity(), new Entity(), n.urgent })
			source.take(e);
		// the urgent one asks while the second is granted the unit the first gave back at 5;
		// its request must stay, or the second's is granted again and keeps the unit
		n.m.run(20);
		// All three entities get through, and the single unit ends idle rather than held by a
		// stale request.
		assertEquals(3, queue.size());
		assertEquals(1, pool.idle());
	}
}
