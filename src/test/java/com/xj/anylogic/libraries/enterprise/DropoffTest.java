/*
 * Tests Dropoff with a container that its Source fills with three entities as it leaves. condition
 * accepts every entity except the second one, and quantity is 1. Contents that are dropped go to
 * one sink's list, and the container with what remains goes to another.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DropoffTest {
	/** The three entities inside the container. */
	private final List<Entity> inside = new ArrayList<Entity>();
	/**
	 * out collects containers and dropped collects the contents taken out of them.
	 */
	private final List<Entity> out = new ArrayList<Entity>(), dropped = new ArrayList<Entity>();

	private Sink<Entity> sink(TestModel m, List<Entity> into) {
		return m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { into.add(e); }
		});
	}

	/** A container holding three entities arrives at 0. */
	private void run(int type) {
		TestModel m = new TestModel();
		Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null) {
			// The container is filled as it leaves the source, so it reaches the Dropoff holding
			// three entities.
			public void onExit(Entity c) {
				for (int i = 0; i < 3; i++) {
					inside.add(new Entity());
					c.addEntityToContents(inside.get(i));
				}
			}
		});
		source.arrivalType = Source.MANUAL;
		Dropoff<Entity, Entity> dropoff = m.add(new Dropoff<Entity, Entity>(m.engine, m, null) {
			// inside is already filled when this is asked, so inside.get(1) is the middle entity.
			public boolean condition(Entity c, Entity e) { return e != inside.get(1); }
			public int quantity(Entity c) { return 1; }
		});
		dropoff.dropoffType = type;
		source.out.connect(dropoff.in);
		dropoff.out.connect(sink(m, out).in);
		dropoff.outDropoff.connect(sink(m, dropped).in);
		m.run(0);
		source.inject(1);
		m.run(1);
	}

	@Test
	void byConditionDropsOnlyTheMatchingContents() {
		run(Dropoff.BY_CONDITION);
		// BY_CONDITION drops the first and third entities and keeps the middle one in the
		// container.
		assertEquals(List.of(inside.get(0), inside.get(2)), dropped);
		assertEquals(1, out.size());
		assertEquals(List.of(inside.get(1)), out.get(0).contents);
	}

	@Test
	void quantityDropsTheFirstOnes() {
		run(Dropoff.QUANTITY);
		// A QUANTITY of 1 drops only the first entity and leaves the other two in their order.
		assertEquals(inside.subList(0, 1), dropped);
		assertEquals(inside.subList(1, 3), out.get(0).contents);
	}
}
