/*
 * Tests Queue ordering, timeouts, preemption, time-average statistics and the capacity check.
 * queue() builds a queue fed by a shared Enter whose timeout and priority callbacks both read a
 * Valued entity's value. take() starts the model, or continues it, at the current time and enters
 * all the given entities at that moment.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QueueTest {

	/** An entity whose value is its priority and its timeout. */
	static class Valued extends Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * Read as both the priority and the timeout of the entity.
		 */
		final double value;

		Valued(double value) {
			this.value = value;
		}
	}

	final TestModel m = new TestModel();
	final Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));

	/** A Queue fed by enter, its timeout and priority read from Valued. */
	Queue<Entity> queue() {
		Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null) {
			public double timeout(Entity e) { return ((Valued) e).value; }
			public double priority(Entity e) { return ((Valued) e).value; }
		});
		enter.out.connect(queue.in);
		return queue;
	}

	/** Starts the model, then takes the entities into enter at the current time. */
	void take(Entity... entities) {
		// On the first call this starts the model at time 0; later calls come after a run has
		// already reached this time.
		m.run(m.engine.time());
		for (Entity e : entities)
			enter.take(e);
	}

	@Test
	void entitiesLeaveInArrivalOrder() {
		Queue<Entity> queue = queue();
		List<Entity> left = new ArrayList<Entity>();
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { left.add(e); }
		});
		queue.out.connect(sink.in);
		Entity a = new Entity(), b = new Entity(), c = new Entity();
		take(a, b, c);
		m.run(1);
		assertEquals(List.of(a, b, c), left);
	}

	@Test
	void timeoutSendsEntitiesOutOfOutTimeout() {
		Queue<Entity> queue = queue();
		queue.enableTimeout = true;
		Sink<Entity> timedOut = SourceTest.sinkAfter(m, queue.outTimeout);
		// The entity valued 8 enters first but times out at 8, after the one valued 5, which times
		// out at 5.
		take(new Valued(8), new Valued(5));
		m.run(4.9);
		assertEquals(0, timedOut.count());
		m.run(5);
		assertEquals(1, timedOut.count());
		m.run(8);
		assertEquals(2, timedOut.count());
		assertEquals(0, queue.size());
	}

	@Test
	void timeoutIsDroppedWhenTheEntityLeavesByOut() {
		Queue<Entity> queue = queue();
		queue.enableTimeout = true;
		Sink<Entity> timedOut = SourceTest.sinkAfter(m, queue.outTimeout);
		Sink<Entity> sink = SourceTest.sinkAfter(m, queue.out);
		// With out connected to a sink both entities leave at once, so their timeouts at 5 never
		// fire.
		take(new Valued(5), new Valued(5));
		m.run(10);
		assertEquals(2, sink.count());
		assertEquals(0, timedOut.count());
	}

	@Test
	void preemptionPushesTheLowestPriorityOut() {
		Queue<Entity> queue = queue();
		queue.enablePreemption = true;
		queue.capacity = 3;
		List<Entity> preempted = new ArrayList<Entity>();
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { preempted.add(e); }
		});
		queue.outPreempted.connect(sink.in);
		Valued v1 = new Valued(1), v0 = new Valued(0);
		// With capacity 3 the fourth entity (4) pushes out the lowest of 5, 3 and 1, which is 1;
		// then 0 arrives and is itself the lowest, so it goes out; the rest stay in priority order
		// 5, 4, 3.
		take(new Valued(5), new Valued(3), v1, new Valued(4), v0);
		m.run(1);
		assertEquals(List.of(v1, v0), preempted);
		List<Double> left = new ArrayList<Double>();
		for (int i = 0; i < queue.size(); i++)
			left.add(((Valued) queue.get(i)).value);
		assertEquals(List.of(5.0, 4.0, 3.0), left);
	}

	@Test
	void statsGiveTheTimeAverageSize() {
		Queue<Entity> queue = queue();
		queue.enableStats = true;
		take(new Entity(), new Entity());
		m.run(5);
		take(new Entity(), new Entity());
		m.run(10);
		queue.remove(queue.get(0));
		// Size 2 over [0,5] and 4 over [5,10] gives (2*5 + 4*5) / 10 = 3.
		assertEquals(3, queue.statsSize.mean(), 1e-9);
	}

	@Test
	void zeroCapacityIsAnError() {
		queue().capacity = 0;
		TestModel.assertError("capacity parameter must be greater than 0", () -> m.run(100));
	}
}
