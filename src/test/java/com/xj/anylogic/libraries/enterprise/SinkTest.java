/*
 * Checks Sink: it counts entities and passes each to onEnter in arrival order, and it takes
 * entities offered at time 0 and at 5. It accepts from every port joined to its input, and a
 * disposed entity that still holds a resource unit makes the run fail.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SinkTest {

	@Test
	void countsWhatEntersAndCallsOnEnter() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));
		List<Entity> entered = new ArrayList<Entity>();
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { entered.add(e); }
		});
		enter.out.connect(sink.in);
		m.run(0);
		Entity a = new Entity(), b = new Entity();
		enter.take(a);
		enter.take(b);
		m.run(1);
		assertEquals(2, sink.count());
		assertEquals(List.of(a, b), entered);
	}

	@Test
	void anEntityTakenAtOnceAtALaterTimeHasNotWaited() {
		TestModel m = new TestModel();
		List<Entity> taken = new ArrayList<Entity>();
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			// takes the entity inside the port's notification
			public void onChange() { taken.add(in.getEntity()); }
		});
		Enter<Entity> enter = m.enter(sink.in);
		m.take(0, enter, "a");
		m.take(5, enter, "b");
		// onChange saw both entities: a at time 0 and b at 5.
		assertEquals(2, taken.size());
	}

	@Test
	void takesFromEveryPortJoinedToIn() {
		TestModel m = new TestModel();
		Source<Entity> a = SourceTest.source(m, Source.MANUAL, 0, 1), b = SourceTest.source(m, Source.MANUAL, 0, 1);
		Sink<Entity> sink = SourceTest.sinkAfter(m, a.out);
		// b's port joins the same input as a's, so the sink counts entities from both: 3 + 2 = 5.
		b.out.connect(sink.in);
		m.run(0);
		a.inject(3);
		b.inject(2);
		m.run(1);
		assertEquals(5, sink.count());
	}

	@Test
	void disposingAnEntityHoldingAResourceUnitIsAnError() {
		TestModel m = new TestModel();
		Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null) {
			// Each entity gets a unit on leaving the source and never releases it, so the sink
			// meets an entity holding 1 unit.
			public void onExit(Entity e) {
				ResourceUnit unit = new ResourceUnit();
				unit.pool = this;
				e.addResourceUnit(unit);
			}
		});
		SourceTest.sinkAfter(m, source.out);
		TestModel.assertError("Entity being disposed possesses 1 unreleased resource units", () -> m.run(100));
	}
}
