/*
 * Checks that a restricted-area start block lets in at most its capacity until entities pass the
 * end block that names it, that raising the capacity admits a waiting entity at once, and that an
 * end block naming no start block makes the run fail. Entities flow source, queue, start, delay,
 * end, sink on one TestModel, and the start block's onEnter records each entry time in entered.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RestrictedAreaTest {
	private final TestModel m = new TestModel();
	private final Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null));
	private final List<Double> entered = new ArrayList<Double>();
	private final Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
	private final RestrictedAreaStart<Entity> start = m.add(new RestrictedAreaStart<Entity>(m.engine, m, null) {
		public void onEnter(Entity e) { entered.add(time()); }
	});

	/** An end block naming the given start block; its entities go on to a sink. */
	private RestrictedAreaEnd<Entity> end(RestrictedAreaStart<Entity> named) {
		RestrictedAreaEnd<Entity> end = m.add(new RestrictedAreaEnd<Entity>(m.engine, m, null) {
			public RestrictedAreaStart restrictedAreaStart() { return named; }
		});
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null));
		end.out.connect(sink.in);
		// With manual arrivals the source sends entities only through inject, so each test chooses
		// when entities arrive.
		source.arrivalType = Source.MANUAL;
		return end;
	}

	/** Capacity 1, a delay of 4 inside the area; A and B arrive at 1. */
	private void run() {
		start.capacity = 1;
		Delay<Entity> delay = m.add(new Delay<Entity>(m.engine, m, null) {
			public double delayTime(Entity e) { return 4; }
		});
		// The delay takes any number of entities, so the start block's capacity is the only limit
		// on how many are inside.
		delay.maximumCapacity = true;
		RestrictedAreaEnd<Entity> end = end(start);
		source.out.connect(queue.in);
		queue.out.connect(start.in);
		start.out.connect(delay.in);
		delay.out.connect(end.in);
		// Runs to 1 first so both entities are injected at time 1; the first enters at once and
		// leaves its delay at 1 + 4 = 5.
		m.run(1);
		source.inject(2);
		m.run(2);
	}

	@Test
	void secondEntityWaitsUntilTheFirstPassesTheEnd() {
		run();
		m.run(4);
		assertEquals(List.of(1.0), entered);
		assertEquals(1, start.entitiesInside());
		assertEquals(1, queue.size());
		// At 5 the first passes the end block and frees the one place, so the second enters at 5
		// and leaves at 9, before 20.
		m.run(20);
		assertEquals(List.of(1.0, 5.0), entered);
		assertEquals(0, start.entitiesInside());
	}

	@Test
	void raisingTheCapacityLetsTheWaitingOneIn() {
		run();
		// At time 2 the first is still inside; the new capacity admits the queued entity then, so
		// it enters at 2.0.
		start.set_capacity(2);
		m.run(3);
		assertEquals(List.of(1.0, 2.0), entered);
		assertEquals(2, start.entitiesInside());
	}

	@Test
	void endWithoutStartIsReported() {
		// The end block names no start block, so the entity injected at 0 makes the next run
		// throw.
		source.out.connect(end(null).in);
		m.run(0);
		source.inject(1);
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.run(1));
		assertTrue(e.getMessage().endsWith("The object where the restriced area starts is not specified"), e.getMessage());
	}
}
