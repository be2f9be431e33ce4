/*
 * Checks that a model written to an object stream at time 50 and read back ends at 100 with the
 * same sink counts as a model run straight to 100. Both models start with the same seeded
 * generator, so the resumed run must draw the same numbers in the same order.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SnapshotTest {

	/**
	 * Source (random arrivals) -> SelectOutput (random) -> Queue -> Delay (random times) -> Sink,
	 * and Hold -> Sink on the false branch; the blocks are plain, so nothing captures a test.
	 */
	static TestModel model() {
		TestModel m = new TestModel();
		Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null));
		SelectOutput<Entity> select = m.add(new SelectOutput<Entity>(m.engine, m, null));
		Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
		Delay<Entity> delay = m.add(new Delay<Entity>(m.engine, m, null));
		Hold<Entity> hold = m.add(new Hold<Entity>(m.engine, m, null));
		source.out.connect(select.in);
		select.outT.connect(queue.in);
		queue.out.connect(delay.in);
		select.outF.connect(hold.in);
		SourceTest.sinkAfter(m, delay.out);
		SourceTest.sinkAfter(m, hold.out);
		return m;
	}

	static List<Integer> sunk(TestModel m) {
		List<Integer> counts = new ArrayList<Integer>();
		// Blocks are kept in the order added, so the two count lists line up sink by sink.
		for (Object b : m.blocks)
			if (b instanceof Sink)
				counts.add(((Sink<?>) b).count());
		return counts;
	}

	@Test
	void aModelReadBackRunsOnAsIfNeverStopped() throws Exception {
		TestModel straight = model().run(100);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The model is written with its engine, so its pending events and random generator
			// state are written with it.
			out.writeObject(model().run(50));
		}
		TestModel read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (TestModel) in.readObject();
		}
		// Resumes at time 50 and runs on to 100.
		read.run(100);
		assertEquals(sunk(straight), sunk(read));
	}
}
