/*
 * Tests Batch, where newBatch makes each batch entity named "B" and entities arrive through an
 * Enter. The expected strings show the batch name, any members in brackets, and the time it
 * leaves.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BatchTest {
	private final TestModel m = new TestModel();
	private final Batch<Entity, Entity> batch = m.add(new Batch<Entity, Entity>(m.engine, m, null) {
		public Entity newBatch() { return TestModel.entity("B"); }
	});
	private final Enter<Entity> in = m.enter(batch.in);
	private final List<String> out = m.log(batch.out);

	@Test
	void sevenEntitiesMakeTwoBatchesOfThreeAndOneWaits() {
		batch.batchSize = 3;
		batch.permanent = false;
		// Seven entities arrive at time 1 with a batch size of 3, so two full batches leave at 1
		// and entity 7 waits (7 = 2 × 3 + 1).
		m.take(1, in, "1", "2", "3", "4", "5", "6", "7");
		m.run(2);

		assertEquals(List.of("B[1, 2, 3]@1.0", "B[4, 5, 6]@1.0"), out);
		assertEquals(1, batch.size());
	}

	@Test
	void permanentBatchKeepsNoMembersAndALowerSizeReleasesFullBatches() {
		batch.batchSize = 5;
		m.take(1, in, "1", "2", "3", "4");
		m.run(2);
		// Lowering the size from 5 to 2 at time 2, with four entities waiting, releases two
		// batches at once (4 = 2 × 2) and leaves none behind.
		batch.set_batchSize(2);
		m.run(3);

		assertEquals(List.of("B@2.0", "B@2.0"), out);
		assertEquals(0, batch.size());
	}

	@Test
	void batchSizeBelowOneIsReported() {
		batch.batchSize = 0;
		// The size is checked when the model starts at run(0), before any entity arrives.
		Exception e = assertThrows(RuntimeException.class, () -> m.run(0));
		assertTrue(e.getMessage().endsWith("batchSize parameter must be greater than 0"), e.getMessage());
	}
}
