/*
 * Checks that Unbatch takes a batch whose contents are three entities and sends those members out,
 * in the order they were added, at the time the batch arrives.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class UnbatchTest {

	@Test
	void aBatchOfThreeGivesItsThreeMembersOutAtOnce() {
		TestModel m = new TestModel();
		Unbatch<Entity, Entity> unbatch = m.add(new Unbatch<Entity, Entity>(m.engine, m, null));
		Enter<Entity> in = m.enter(unbatch.in);
		List<String> out = m.log(unbatch.out);
		Entity batch = TestModel.entity("B");
		for (String name : new String[] { "1", "2", "3" })
			batch.addEntityToContents(TestModel.entity(name));

		m.run(1);
		// The batch is taken at time 1, so each member is logged at 1.0.
		in.take(batch);
		m.run(2);

		assertEquals(List.of("1@1.0", "2@1.0", "3@1.0"), out);
	}
}
