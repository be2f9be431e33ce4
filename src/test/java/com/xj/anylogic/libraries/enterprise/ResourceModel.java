package com.xj.anylogic.libraries.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Enter -> Seize -> Delay 10 -> Release -> Sink on one ResourcePool, joined through the access
 * ports; the tests of the resource blocks set what they need before run().
 */
abstract class ResourceModel {
	TestModel m = new TestModel();
	Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));
	Entity urgent;
	/**
	 * The pool and the seize share one priority rule, so only the urgent entity ranks higher.
	 */
	ResourcePool<ResourceUnit> pool = m.add(new ResourcePool<ResourceUnit>(m.engine, m, null) {
		public double priority(Entity e) { return e == urgent ? 1 : 0; }
	});
	/**
	 * seized records the time of each exit from the seize.
	 */
	List<Double> seized = new ArrayList<Double>();
	int quantity = 1;
	/**
	 * An infinite timeout means a waiting entity never leaves by outTimeout.
	 */
	double timeout = Double.POSITIVE_INFINITY;
	Seize<Entity> seize = m.add(new Seize<Entity>(m.engine, m, null) {
		public int quantity(Entity e) { return quantity; }
		public double timeout(Entity e) { return timeout; }
		public double priority(Entity e) { return e == urgent ? 1 : 0; }
		public void onExit(Entity e, int n, ResourcePool p) { seized.add(time()); }
	});
	Delay<Entity> delay = m.add(new Delay<Entity>(m.engine, m, null) {
		public double delayTime(Entity e) { return 10; }
	});
	Release<Entity> release = m.add(new Release<Entity>(m.engine, m, null));
	Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null));
	/** Takes what leaves the Seize by outTimeout or outPreempted. */
	Sink<Entity> other = m.add(new Sink<Entity>(m.engine, m, null));

	/** Enter -> Seize -> Delay 10 -> Release -> Sink on the pool; n entities enter at time 0. */
	void run(int n) {
		// A delay capacity of 10 keeps the delay from being the limit; only the pool holds
		// entities back.
		delay.capacity = 10;
		enter.out.connect(seize.in);
		seize.out.connect(delay.in);
		delay.out.connect(release.in);
		release.out.connect(sink.in);
		seize.outTimeout.connect(other.in);
		seize.outPreempted.connect(other.in);
		// Both the seize and the release must reach the pool through its port.
		pool.port.connect(seize.access);
		pool.port.connect(release.access);
		// The model must be started before entities can be taken in.
		m.run(0);
		for (int i = 0; i < n; i++)
			enter.take(new Entity());
	}
}
