/*
 * Runs a source, queue, delay and sink chain with one arrival per time unit and a delay of 2, then
 * checks that every entity made is accounted for and that the throughput is as expected.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProcessModelTest {

	@Test
	void entitiesFlowFromSourceThroughQueueAndDelayToSink() {
		TestModel m = new TestModel();
		Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null) {
			public double interarrivalTime() { return 1; }
		});
		source.arrivalType = Source.INTERARRIVAL_TIME;
		Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
		Delay<Entity> delay = m.add(new Delay<Entity>(m.engine, m, null) {
			public double delayTime(Entity e) { return 2; }
		});
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null));
		source.out.connect(queue.in);
		queue.out.connect(delay.in);
		delay.out.connect(sink.in);

		m.run(100.5);

		// Each entity the source let out must be in the sink, the queue or the delay.
		assertEquals(source.out.count(), sink.count() + queue.size() + delay.size());
		// About half of the roughly 100 arrivals have finished by 100.5, one per two time units,
		// matching the delay of 2.
		assertTrue(sink.count() >= 49 && sink.count() <= 50, "sink count " + sink.count());
	}
}
