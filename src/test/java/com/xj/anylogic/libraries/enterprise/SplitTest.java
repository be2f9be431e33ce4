/*
 * Checks that Split sends each master out unchanged and, at the same model time, sends the number
 * of copies from numberOfCopies, each built by newEntity with its index. The logs read name@time,
 * so m1 taken at 1 gives the copies m1.0, m1.1 and m1.2 at 1.0.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SplitTest {

	@Test
	void eachMasterLeavesWithThreeNewCopiesAtTheSameTime() {
		TestModel m = new TestModel();
		Split<Entity, Entity> split = m.add(new Split<Entity, Entity>(m.engine, m, null) {
			public int numberOfCopies(Entity master) { return 3; }
			public Entity newEntity(Entity master, int i) { return TestModel.entity(master + "." + i); }
		});
		Enter<Entity> enter = m.enter(split.in);
		List<String> out = m.log(split.out), copies = m.log(split.outCopy);

		m.take(1, enter, "m1");
		m.take(2, enter, "m2");
		m.run(3);

		assertEquals(List.of("m1@1.0", "m2@2.0"), out);
		assertEquals(List.of("m1.0@1.0", "m1.1@1.0", "m1.2@1.0", "m2.0@2.0", "m2.1@2.0", "m2.2@2.0"), copies);
	}
}
