/*
 * Tests NetworkStorage, whose aisle rectangle between two entry nodes gets cells on both sides
 * joined into the network, together with the put and pick blocks that move entities into and out
 * of the cells. The fields are built in declaration order: the base network, then the storage, a
 * source, and a NetworkEnter at A that the source feeds. put() and pick() add blocks whose
 * callbacks return this storage, and enterAll starts the model before handing entities to the
 * source. Tests can replace the aisle or change the storage before the model runs.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.xj.anylogic.engine.presentation.ShapeRectangle;

import org.junit.jupiter.api.Test;

/** NetworkStorage, NetworkStoragePut and NetworkStoragePick on the base network. */
class NetworkStorageTest {
	private final NetworkTest.Base n = new NetworkTest.Base();
	private final NetworkStorage<Entity> storage = n.m.add(new NetworkStorage<Entity>(n.m.engine, n.m, null));
	private final Enter<Entity> source = NetworkEnterTest.source(n.m);
	private final NetworkEnter<Entity> enter = NetworkEnterTest.enter(n, n.a);
	private final Queue<Entity> queue = n.m.add(new Queue<Entity>(n.m.engine, n.m, null));

	/** A storage whose aisle runs from A to B, its cells on both sides, entered from A. */
	NetworkStorageTest() {
		// The storage must be given the network before the model starts, because it builds its
		// cells into that network.
		storage.network = n.network;
		// An aisle 80 wide and 10 high at (15,0) lies along the A–B line, between A's right edge
		// at 10 and B's left edge at 100.
		aisle(15, 0, 80, 10, n.a, n.b);
		source.out.connect(enter.in);
	}

	private void aisle(double x, double y, double width, double height, ShapeRectangle front, ShapeRectangle back) {
		ShapeRectangle aisle = NetworkTest.node(x, y, 0);
		aisle.setSize(width, height);
		// The aisle has to sit in the parent group that holds the network's group; the error test
		// below removes it from there.
		n.parent.add(aisle);
		storage.aisleShape = aisle;
		storage.entryFront = front;
		storage.entryBack = back;
	}

	private NetworkStoragePut<Entity> put() {
		NetworkStoragePut<Entity> put = n.m.add(new NetworkStoragePut<Entity>(n.m.engine, n.m, null) {
			public StorageAccess<Entity> storage(Entity e) { return storage; }
			// A delay of 3 for every cell; putFromTheBack sets useDelay and expects it to apply.
			public double delayTime(Entity e, StorageAccess s, int row, int position, int level) { return 3; }
		});
		enter.out.connect(put.in);
		return put;
	}

	/** A NetworkStoragePick that brings entities from the storage to B. */
	private NetworkStoragePick<Entity> pick() {
		return n.m.add(new NetworkStoragePick<Entity>(n.m.engine, n.m, null) {
			public StorageAccess<Entity> storage(Entity e) { return storage; }
			public ShapeRectangle destination(Entity e) { return n.b; }
		});
	}

	private void enterAll(Entity... entities) {
		// The model has to be running before source.take, and all entities are taken at time 0.
		n.m.run(0);
		for (Entity e : entities)
			source.take(e);
	}

	@Test
	void storageBuildsItsCellsIntoTheNetwork() {
		n.m.run(0);
		// 20 cells: the indices used below show two rows, 0 and 1, each with positions 0 to 9.
		assertEquals(20, storage.capacity());
		assertEquals(21, n.network.distanceBetween(n.a, storage.getLocationOfCell(0, 0)), 1e-9);
		// Cell (0,0) is 21 from A and cell (1,9) is 21 from B, so position 0 is at the A end of
		// the aisle and position 9 at the B end.
		assertEquals(21, n.network.distanceBetween(n.b, storage.getLocationOfCell(1, 9)), 1e-9);
	}

	@Test
	void aTallAisleHasItsCellsLeftAndRight() {
		// Replaces the aisle with one 10 wide and 80 high at (100,15), running from B to C, so its
		// cells lie to the right (row 0 at x 110) and to the left (row 1 at x 95).
		aisle(100, 15, 10, 80, n.b, n.c);
		n.m.run(0);
		assertEquals(21, n.network.distanceBetween(n.b, storage.getLocationOfCell(0, 0)), 1e-9);
		assertEquals(110, storage.getLocationOfCell(0, 0).getX(), 1e-9);
		assertEquals(95, storage.getLocationOfCell(1, 0).getX(), 1e-9);
	}

	@Test
	void putStoresEntitiesInTheFreeCellsFromTheFront() {
		put().out.connect(queue.in);
		Entity e1 = new Entity(), e2 = new Entity();
		enterAll(e1, e2);
		// Both entities go to the front positions nearest A, e1 to row 0 and e2 to row 1, and both
		// have been stored by 2.2.
		n.m.run(2.2);
		assertArrayEquals(new int[] { 0, 0, 0 }, storage.getCellOf(e1));
		assertArrayEquals(new int[] { 1, 0, 0 }, storage.getCellOf(e2));
		assertSame(storage.getLocationOfCell(1, 0), e2.getNetworkLocation());
		assertEquals(2, queue.size());
	}

	@Test
	void putFromTheBackStopsInTheAisleAndWaitsItsDelay() {
		NetworkStoragePut<Entity> put = put();
		put.closeToFront = false;
		// Filling from the back with moveAllTheWay off makes the entity stop at the aisle point
		// opposite its cell and wait there for the delay.
		put.moveAllTheWay = false;
		put.useDelay = true;
		put.out.connect(queue.in);
		Entity e = new Entity();
		enterAll(e);
		// At 11.5 the entity is still at the aisle point beside back cell (0,9); by 11.7 it has
		// entered the cell and gone on to the queue.
		n.m.run(11.5);
		assertSame(storage.getLocationInAisle(0, 9), e.getNetworkLocation());
		n.m.run(11.7);
		assertArrayEquals(new int[] { 0, 9, 0 }, storage.getCellOf(e));
		assertSame(storage.getLocationOfCell(0, 9), e.getNetworkLocation());
		assertEquals(1, queue.size());
	}

	@Test
	void putIntoAFullStorageIsAnError() {
		// With one position per row the storage has fewer cells than the three entities entered.
		storage.npositions = 1;
		put();
		enterAll(new Entity(), new Entity(), new Entity());
		TestModel.assertError("There are no empty cells", () -> n.m.run(1));
	}

	@Test
	void anAisleOutsideTheNetworkGroupsParentIsAnError() {
		// Removing the aisle from the parent group makes the check at model start fail.
		n.parent.remove(storage.aisleShape);
		TestModel.assertError("must be in the same group where the network group is", () -> n.m.run(0));
	}

	@Test
	void pickTakesTheEntityOutAndBringsItToANode() {
		NetworkStoragePick<Entity> pick = pick();
		put().out.connect(pick.in);
		pick.out.connect(queue.in);
		Entity e = new Entity();
		enterAll(e);
		// At 11.3 the entity has not yet been picked and brought to B; by 11.5 it has left the
		// storage, reached B and entered the queue.
		n.m.run(11.3);
		assertEquals(0, queue.size());
		n.m.run(11.5);
		assertEquals(0, storage.size());
		assertSame(n.b, e.getNetworkLocation());
		assertEquals(1, queue.size());
	}

	@Test
	void pickingAnEntityTheStorageDoesNotHoldIsAnError() {
		// The entity goes straight from the NetworkEnter to the pick without being put, so the
		// storage does not hold it.
		enter.out.connect(pick().in);
		enterAll(new Entity());
		TestModel.assertError("does not contain the entity", () -> n.m.run(1));
	}
}
