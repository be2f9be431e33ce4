/*
 * Tests Conveyor on the chain source, queue, conveyor, hold, sink, which start() wires up before
 * injecting entities by hand at time 0. The sink records leave times in left, and onAtExit records
 * the times an entity reaches the exit in atExit. With the values named in start()'s comment, the
 * lead entity needs 100 / 10 = 10 to reach the exit and each follower trails by 10 / 10 = 1, so
 * unhindered entities leave at 10, 11 and 12.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConveyorTest {
	private final TestModel m = new TestModel();
	/**
	 * Times at which entities reach the sink, in the order they arrive.
	 */
	private final List<Double> left = new ArrayList<Double>();
	private final Source<Entity> source = m.add(new Source<Entity>(m.engine, m, null));
	private final Queue<Entity> queue = m.add(new Queue<Entity>(m.engine, m, null));
	/**
	 * Times at which an entity reaches the exit end.
	 */
	private final List<Double> atExit = new ArrayList<Double>();
	private final Conveyor<Entity> conveyor = m.add(new Conveyor<Entity>(m.engine, m, null) {
		public void onAtExit(Entity e) { atExit.add(time()); }
	});
	private final Hold<Entity> hold = m.add(new Hold<Entity>(m.engine, m, null));

	/** Length 100, space 10, speed 10, accumulating; n entities arrive at 0. */
	private void start(int n) {
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { left.add(time()); }
		});
		// MANUAL arrivals mean entities only appear through inject.
		source.arrivalType = Source.MANUAL;
		source.out.connect(queue.in);
		queue.out.connect(conveyor.in);
		conveyor.out.connect(hold.in);
		hold.out.connect(sink.in);
		// The model is started first so that the injected entities arrive at time 0.
		m.run(0);
		source.inject(n);
	}

	@Test
	void entitiesLeaveSpaceApart() {
		start(3);
		m.run(100);
		assertEquals(List.of(10.0, 11.0, 12.0), left);
	}

	@Test
	void blockedExitMakesThemCloseUp() {
		hold.initiallyBlocked = true;
		start(3);
		// The hold is blocked from the start, so all three pile up at the exit by time 20.
		// Unblocking at 20 then lets them out 1 apart, at 20, 21 and 22.
		m.run(20);
		assertEquals(3, conveyor.size());
		hold.setBlocked(false);
		m.run(100);
		assertEquals(List.of(20.0, 21.0, 22.0), left);
	}

	@Test
	void removingOneBehindTheLeadWaitingAtTheExitAnnouncesTheLeadOnce() {
		hold.initiallyBlocked = true;
		start(3);
		m.run(20);
		// Removing an entity while the lead waits at a blocked exit must not record the lead's
		// arrival at the exit again, so atExit holds only 10.
		conveyor.remove(conveyor.get(2));
		m.run(30);
		assertEquals(List.of(10.0), atExit);
	}

	@Test
	void nonAccumulatingStopsAllBehindABlockedExit() {
		// The first entity stops at the exit at 10. The second, injected at 5, has covered 50 by
		// then and stops too. After unblocking at 20 the first leaves at once, and the second
		// needs 50 / 10 more, leaving at 25.
		conveyor.accumulating = false;
		hold.initiallyBlocked = true;
		start(1);
		m.run(5);
		source.inject(1);
		m.run(20);
		hold.setBlocked(false);
		m.run(100);
		assertEquals(List.of(20.0, 25.0), left);
	}

	@Test
	void removingTheLastEntityWhileStoppedReopensTheEntry() {
		start(1);
		m.run(0.5);
		// At 0.5 the entity is 5 along. It is removed while the conveyor is stopped, and a new
		// entity injected at 0.5 needs the full 10, so it leaves at 10.5.
		conveyor.set_speed(0);
		conveyor.remove(conveyor.get(0));
		conveyor.set_speed(10);
		source.inject(1);
		m.run(100);
		assertEquals(List.of(10.5), left);
	}

	@Test
	void stoppingTheConveyorDelaysTheExit() {
		start(2);
		m.run(5);
		// Both entities stand still from 5 to 8, losing 3, so they leave at 10 + 3 = 13 and 14.
		conveyor.set_speed(0);
		m.run(8);
		conveyor.set_speed(10);
		m.run(100);
		assertEquals(List.of(13.0, 14.0), left);
	}

	@Test
	void openingTheExitAndTurningTheConveyorOnAtOnce() {
		hold.initiallyBlocked = true;
		start(2);
		m.run(15);
		conveyor.set_speed(0);
		m.run(20);
		// Opening the exit and restarting the conveyor at the same time 20 gives the same leave
		// times, 20 and 21, as unblocking alone.
		hold.setBlocked(false);
		conveyor.set_speed(10);
		m.run(100);
		assertEquals(List.of(20.0, 21.0), left);
	}

	@Test
	void zeroSpaceIsReported() {
		conveyor.space = 0;
		// The space is checked as the model starts in start(0), with no entity injected.
		RuntimeException e = assertThrows(RuntimeException.class, () -> start(0));
		assertTrue(e.getMessage().endsWith("space parameter must be greater than 0"), e.getMessage());
	}
}
