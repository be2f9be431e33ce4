/*
 * Tests Delay. delay() makes a Delay with a fixed delay time, and delayed() feeds it from a source
 * with one arrival per time unit and drains it into a sink, using the SourceTest helpers. Other
 * tests cover remaining time, removal, capacity backing up into a queue, and a negative delay
 * time.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class DelayTest {

	final TestModel m = new TestModel();

	/** Arrivals every 1 into the given Delay (capacity 3, stats on), then a Sink. */
	Sink<Entity> delayed(Delay<Entity> delay) {
		Source<Entity> source = SourceTest.source(m, Source.INTERARRIVAL_TIME, 1, 1);
		m.add(delay);
		delay.capacity = 3;
		delay.enableStats = true;
		source.out.connect(delay.in);
		return SourceTest.sinkAfter(m, delay.out);
	}

	Delay<Entity> delay(double time) {
		return new Delay<Entity>(m.engine, m, null) {
			public double delayTime(Entity e) { return time; }
		};
	}

	@Test
	void entitiesLeaveAfterTheDelayTime() {
		Delay<Entity> delay = delay(2);
		Sink<Entity> sink = delayed(delay);
		m.run(100.5);
		assertEquals(98, sink.count());
		// With one arrival per time unit and a delay of 2, about two entities are inside out of a
		// capacity of 3, so utilization is close to 2 / 3.
		assertEquals(2 / 3.0, delay.statsUtilization.mean(), 0.02);
	}

	@Test
	void remainingTimeAndRemove() {
		Delay<Entity> delay = delay(2);
		Sink<Entity> sink = delayed(delay);
		m.run(100.5);
		// At 100.5 the two entities inside entered at 99 and 100 and are due at 101 and 102, hence
		// 0.5 and 1.5.
		assertEquals(0.5, delay.getRemainingTime(0), 1e-9);
		assertEquals(1.5, delay.getRemainingTime(1), 1e-9);
		Entity first = delay.get(0);
		// remove returns the entity it took out. The one that entered at 100 stays and leaves at
		// 102, which raises the sink count to 99.
		assertSame(first, delay.remove(first));
		assertEquals(1, delay.size());
		m.run(102.5);
		assertEquals(99, sink.count());
	}

	@Test
	void capacityHoldsEntitiesBackUntilASlotFrees() {
		Source<Entity> source = SourceTest.source(m, Source.MANUAL, 0, 1);
		Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
		Delay<Entity> delay = m.add(delay(10));
		delay.capacity = 3;
		Sink<Entity> sink = SourceTest.sinkAfter(m, delay.out);
		source.out.connect(queue.in);
		queue.out.connect(delay.in);
		m.run(0);
		source.inject(5);
		// Five entities arrive at 0 against a capacity of 3, so three enter the Delay and two wait
		// in the queue. At 10 the three leave and the two waiting ones take their places.
		m.run(5);
		assertEquals(3, delay.size());
		assertEquals(2, queue.size());
		m.run(10);
		assertEquals(3, sink.count());
		assertEquals(2, delay.size());
	}

	@Test
	void negativeDelayTimeIsAnError() {
		delayed(delay(-1));
		// A delay time of -1 is reported as an error once an entity is delayed.
		TestModel.assertError("delay time evaluated to negative value", () -> m.run(100));
	}
}
