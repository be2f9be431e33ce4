/*
 * Checks each arrival type of Source: interarrival time, rate, a rate changed during the run, an
 * arrival limit, an arrival table, a rate table, manual injection and an unknown type. source()
 * and sinkAfter() also build the sources and sinks of other tests.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xj.anylogic.engine.TableFunction;

import org.junit.jupiter.api.Test;

class SourceTest {

	/** A Sink joined to the given port. */
	static Sink<Entity> sinkAfter(TestModel m, OutPort out) {
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null));
		out.connect(sink.in);
		return sink;
	}

	/** A Source of the given arrival type; made in a static method, so it captures no test. */
	static Source<Entity> source(TestModel m, int type, double every, int perArrival) {
		Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null) {
			public double interarrivalTime() { return every; }
			public int entitiesPerArrival() { return perArrival; }
		});
		source.arrivalType = type;
		return source;
	}

	@Test
	void interarrivalTimeSendsEntitiesPerArrivalEachTime() {
		TestModel m = new TestModel();
		Sink<Entity> sink = sinkAfter(m, source(m, Source.INTERARRIVAL_TIME, 2, 3).out);
		m.run(10.5);
		// 15 = 5 arrivals × 3: arrivals at 2, 4, 6, 8 and 10 fall within 10.5.
		assertEquals(15, sink.count());
	}

	@Test
	void rateGivesAboutRateTimesDuration() {
		TestModel m = new TestModel();
		Sink<Entity> sink = sinkAfter(m, source(m, Source.RATE, 0, 1).out);
		m.run(1000);
		// About 1000 arrivals over 1000 time units is about one per unit; the margin of 100 allows
		// for random gaps.
		assertTrue(Math.abs(sink.count() - 1000) < 100, "count " + sink.count());
	}

	@Test
	void aNewRateReschedulesTheNextArrival() {
		TestModel m = new TestModel();
		Source<Entity> source = source(m, Source.RATE, 0, 1);
		Sink<Entity> sink = sinkAfter(m, source.out);
		// With rate 0 set before the first run, nothing is scheduled, so the arrival event is
		// inactive at 100.
		source.rate = 0;
		m.run(100);
		assertFalse(source.arrival.isActive());
		// Setting the rate through set_rate schedules the next arrival, so entities reach the sink
		// after time 100.
		source.set_rate(1);
		m.run(200);
		assertTrue(sink.count() > 0);
	}

	@Test
	void limitArrivalsStopsAfterMaxArrivals() {
		TestModel m = new TestModel();
		Source<Entity> source = source(m, Source.INTERARRIVAL_TIME, 2, 3);
		Sink<Entity> sink = sinkAfter(m, source.out);
		source.limitArrivals = true;
		source.maxArrivals = 2;
		m.run(100);
		// At most 2 arrivals of 3 entities each gives 6, after which no arrival is scheduled.
		assertEquals(6, sink.count());
		assertFalse(source.arrival.isActive());
	}

	@Test
	void arrivalTableSendsTheTableValueAtEachArgument() {
		TestModel m = new TestModel();
		Source<Entity> source = source(m, Source.ARRIVAL_TABLE, 0, 0);
		Sink<Entity> sink = sinkAfter(m, source.out);
		// Arguments 0, 5 and 7 with values 2, 1 and 3: 2 entities at 0, 1 at 5 and 3 at 7, 6 in
		// all by 10.
		source.arrivalTable = new TableFunction(new double[] { 0, 5, 7 }, new double[] { 2, 1, 3 });
		m.run(0);
		assertEquals(2, sink.count());
		m.run(10);
		assertEquals(6, sink.count());
	}

	@Test
	void rateTableStartsArrivalsWhenTheRateSteps() {
		TestModel m = new TestModel();
		Source<Entity> source = source(m, Source.RATE_TABLE, 0, 1);
		Sink<Entity> sink = sinkAfter(m, source.out);
		// Rate 0 up to 10, then a step to 5 there, so nothing arrives before 10 and about 50 by
		// 20; the test needs only more than 20.
		source.rateTable = new TableFunction(new double[] { 0, 10, 10 }, new double[] { 0, 0, 5 });
		m.run(9.999);
		assertEquals(0, sink.count());
		m.run(20);
		assertTrue(sink.count() > 20, "count " + sink.count());
	}

	@Test
	void manualInjectSendsTheGivenNumber() {
		TestModel m = new TestModel();
		Source<Entity> source = source(m, Source.MANUAL, 0, 1);
		Sink<Entity> sink = sinkAfter(m, source.out);
		m.run(0);
		source.inject(4);
		m.run(100);
		assertEquals(4, sink.count());
	}

	@Test
	void wrongArrivalTypeIsAnError() {
		TestModel m = new TestModel();
		// An arrival type of 7 makes the run fail, and the message shows the value.
		source(m, 7, 0, 1);
		TestModel.assertError("Wrong arrival type: 7", () -> m.run(100));
	}
}
