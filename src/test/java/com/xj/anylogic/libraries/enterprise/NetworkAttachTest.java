/*
 * Tests NetworkAttach and NetworkDetach with a ResourceNetwork fixture, where a pool's unit is
 * seized, attached to an entity, carried between nodes and detached. The attach and detach helpers
 * make blocks whose resources are the single given pool. Other tests cover the error messages and
 * an entity that is held up between the blocks.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** NetworkAttach and NetworkDetach. */
class NetworkAttachTest {

	/**
	 * resources names only the one pool for every entity.
	 */
	private static NetworkAttach<Entity> attach(ResourceNetwork n, NetworkResourcePool pool) {
		return n.m.add(new NetworkAttach<Entity>(n.m.engine, n.m, null) {
			public NetworkResourcePool[] resources(Entity e) { return new NetworkResourcePool[] { pool }; }
		});
	}

	private static NetworkDetach<Entity> detach(ResourceNetwork n, NetworkResourcePool pool) {
		return n.m.add(new NetworkDetach<Entity>(n.m.engine, n.m, null) {
			public NetworkResourcePool[] resources(Entity e) { return new NetworkResourcePool[] { pool }; }
		});
	}

	@Test
	void attachedUnitMovesWithTheEntityAndStaysWhereDetached() {
		ResourceNetwork n = new ResourceNetwork();
		NetworkResourcePool<ResourceUnit> pool = n.pool(Network.RESOURCE_PORTABLE, n.a, 1);
		NetworkAttach<Entity> attach = attach(n, pool);
		NetworkMoveTo<Entity> toC = n.moveTo(n.c), toB = n.moveTo(n.b);
		NetworkDetach<Entity> detach = detach(n, pool);
		// Route: attach, move to c, detach, then move on to b.
		attach.out.connect(toC.in);
		toC.out.connect(detach.in);
		detach.out.connect(toB.in);
		n.join(n.seize(pool), attach.in, toB.out);
		n.inject(1, 5);
		ResourceUnit unit = pool.getUnit(0);
		assertEquals(45, unit.getX(), 1e-9);
		assertEquals(5, unit.getY(), 1e-9);
		n.m.run(30);
		assertEquals(1, n.done.size());
		// The unit was detached at c, so it stays there while the entity goes on to b.
		assertFalse(unit.isNetworkAttached());
		assertSame(n.c, unit.getNetworkLocation());
		assertTrue(n.c.contains(unit.getX(), unit.getY()));
	}

	@Test
	void attachingAStaticUnitOrDetachingAUnitNotAttachedIsReported() {
		// Each pass builds a fresh network, so the two error cases share no state.
		for (boolean attaching : new boolean[] { true, false }) {
			ResourceNetwork n = new ResourceNetwork();
			// One pass attaches a static unit and the other detaches a portable unit that was
			// never attached.
			NetworkResourcePool<ResourceUnit> pool = n.pool(attaching ? Network.RESOURCE_STATIC : Network.RESOURCE_PORTABLE, n.a, 1);
			NetworkAttach<Entity> attach = attach(n, pool);
			NetworkDetach<Entity> detach = detach(n, pool);
			if (attaching)
				n.join(n.seize(pool), attach.in, attach.out);
			else
				n.join(n.seize(pool), detach.in, detach.out);
			TestModel.assertError(attaching ? "Static resources cannot be attached"
				: "does not have the attached resources it wants to detach", () -> n.inject(1, 1));
		}
	}

	@Test
	void entityWithdrawnBeforeTheMonitorsFireIsWaitedFor() {
		ResourceNetwork n = new ResourceNetwork();
		Queue<Entity> queue = n.m.add(new Queue<Entity>(n.m.engine, n.m, null));
		// These two blocks have no resources override.
		NetworkAttach<Entity> attach = n.m.add(new NetworkAttach<Entity>(n.m.engine, n.m, null));
		NetworkDetach<Entity> detach = n.m.add(new NetworkDetach<Entity>(n.m.engine, n.m, null));
		List<Hold<Entity>> holds = new ArrayList<Hold<Entity>>();
		// Both ports are typed InPort<?>. A blocked hold is placed before each one, and both holds
		// take from the queue's out.
		for (InPort<?> in : List.of(attach.in, detach.in)) {
			Hold<Entity> hold = n.m.add(new Hold<Entity>(n.m.engine, n.m, null));
			hold.initiallyBlocked = true;
			queue.out.connect(hold.in);
			hold.out.connect(in);
			holds.add(hold);
		}
		detach.out.connect(n.done.in);
		n.join(queue.in, attach.out);
		n.inject(1, 1);
		// Each hold is opened and closed again before the model runs on, so the model continues
		// with both blocked.
		for (Hold<Entity> hold : holds) {
			hold.setBlocked(false);
			hold.setBlocked(true);
		}
		n.m.run(2);
		// Opening only the hold before detach at 2 lets the entity reach done by 3.
		holds.get(1).setBlocked(false);
		n.m.run(3);
		assertEquals(1, n.done.size());
	}
}
