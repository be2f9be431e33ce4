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

	/** An end block naming the given start block; its entities go on to a sink. */
	private RestrictedAreaEnd<Entity> end(RestrictedAreaStart<Entity> start) {
		RestrictedAreaEnd<Entity> end = m.add(new RestrictedAreaEnd<Entity>(m.engine, m, null) {
			public RestrictedAreaStart restrictedAreaStart() { return start; }
		});
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null));
		end.out.connect(sink.in);
		source.arrivalType = Source.MANUAL;
		return end;
	}

	@Test
	void secondEntityWaitsUntilTheFirstPassesTheEnd() {
		List<Double> entered = new ArrayList<Double>();
		Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
		RestrictedAreaStart<Entity> start = m.add(new RestrictedAreaStart<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { entered.add(time()); }
		});
		start.capacity = 1;
		Delay<Entity> delay = m.add(new Delay<Entity>(m.engine, m, null) {
			public double delayTime(Entity e) { return 4; }
		});
		RestrictedAreaEnd<Entity> end = end(start);
		source.out.connect(queue.in);
		queue.out.connect(start.in);
		start.out.connect(delay.in);
		delay.out.connect(end.in);
		m.run(1);
		source.inject(2);
		m.run(4);
		assertEquals(List.of(1.0), entered);
		assertEquals(1, start.entitiesInside());
		assertEquals(1, queue.size());
		m.run(20);
		assertEquals(List.of(1.0, 5.0), entered);
		assertEquals(0, start.entitiesInside());
	}

	@Test
	void endWithoutStartIsReported() {
		source.out.connect(end(null).in);
		m.run(0);
		source.inject(1);
		RuntimeException e = assertThrows(RuntimeException.class, () -> m.run(1));
		assertTrue(e.getMessage().endsWith("The object where the restriced area starts is not specified"), e.getMessage());
	}
}
