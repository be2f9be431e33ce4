/*
 * Tests the modes of Combine. Entities reach in1 through a Queue and in2 directly, and newEntity
 * names a new entity "first+second". The expected strings give each leaving entity's name and the
 * time it leaves.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CombineTest {
	private final TestModel m = new TestModel();
	private final Combine<Entity, Entity, Entity> combine = m.add(new Combine<Entity, Entity, Entity>(m.engine, m, null) {
		public Entity newEntity(Entity e1, Entity e2) { return TestModel.entity(e1 + "+" + e2); }
	});
	private final Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
	private final Enter<Entity> in1 = m.enter(queue.in), in2 = m.enter(combine.in2);
	private final List<String> out = m.log(combine.out);
	{
		// An instance initializer runs after the field initializers above it, so queue and combine
		// already exist here.
		queue.out.connect(combine.in1);
	}

	@Test
	void entity1ModeHoldsEachFirstEntityUntilItsPartnerComes() {
		combine.combineMode = Combine.ENTITY1;
		m.take(1, in1, "A");
		m.take(1.5, in1, "B");
		m.take(2, in2, "C");
		m.take(3, in2, "D");
		m.run(4);

		// A waits in the queue from 1 and B from 1.5. C at 2 pairs with A and D at 3 with B, and
		// ENTITY1 passes the in1 entity on each time.
		assertEquals(List.of("A@2.0", "B@3.0"), out);
	}

	@Test
	void newModeMakesANewEntityAndEntity2ModePassesTheSecond() {
		// No mode is set for this first pair, and the expected "A+C" shows that the default makes
		// a new entity.
		m.take(1, in1, "A");
		m.take(1, in2, "C");
		m.run(1);
		combine.combineMode = Combine.ENTITY2;
		m.take(2, in1, "B");
		m.take(2, in2, "D");
		m.run(2);

		assertEquals(List.of("A+C@1.0", "D@2.0"), out);
	}

	@Test
	void unknownModeIsAnError() {
		combine.combineMode = 7;
		m.take(1, in1, "A");
		m.take(1, in2, "C");
		// The bad mode is only reported when a pair is combined during run(1), not when it is set.
		Exception e = assertThrows(RuntimeException.class, () -> m.run(1));
		assertTrue(e.getMessage().endsWith("Invalid combineMode: 7"), e.getMessage());
	}
}
