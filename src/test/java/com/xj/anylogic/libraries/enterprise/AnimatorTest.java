/*
 * Checks that the items held by a Queue, Delay or ResourcePool sit on the block's animation guide
 * for each animation type and are drawn there. Each test builds a guide shape inside a ShapeGroup
 * and sets up one block through start(). For a queue or delay, two entities go in through an Enter
 * at time 0; for a pool, the two units are its items. The model runs to time 1, and each item's
 * coordinates are compared with the pair in the CSV row. Item 1 then gets a magenta shape, the
 * group is painted into an image, and the pixel at each expected point is checked.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AnimatorTest {
	/**
	 * JUnit creates a new instance for each test, so the model, the blocks and the units counter
	 * all start over every time.
	 */
	TestModel m = new TestModel();
	Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));
	/**
	 * Counts the units made by newUnit, so the first unit's hash is hash(0) and the second's is
	 * hash(1).
	 */
	int units;
	ResourcePool<ResourceUnit> pool = new ResourcePool<ResourceUnit>(m.engine, m, null) {
		public ResourceUnit newUnit() {
			// The index is copied into a local so that the anonymous unit keeps its own value
			// after units moves on.
			int i = units++;
			return new ResourceUnit() {
				public int hashCode() { return hash(i); }
			};
		}
	};
	Queue<Entity> queue = new Queue<Entity>(m.engine, m, null);
	Delay<Entity> delay = new Delay<Entity>(m.engine, m, null) {
		public double delayTime(Entity e) { return 4; }
	};

	/** Places item i in a bag guide at (10 i, 10 i) from the corner. */
	static int hash(int i) {
		// Shift binds more loosely than multiplication, and | more loosely than shift, so this is
		// (10 i << 16) | 10 i. For i = 1 that is 655360 | 10 = 655370, and for i = 0 it is 0.
		return 10 * i << 16 | 10 * i;
	}

	/** A rectangle at (10, 20) of 100 x 100, or a polyline from (10, 20) by (100, 0), (100, 100). */
	static Shape guide(int type) {
		// PATH and SET get the polyline; every other type gets the rectangle.
		if (type == Animator.PATH || type == Animator.SET)
			return new ShapePolyLine(true, 10, 20, null, Color.black, 3, new double[] { 0, 100, 100 },
					new double[] { 0, 0, 100 }, false, 1, 0);
		ShapeRectangle r = new ShapeRectangle();
		r.setPos(10, 20);
		r.setSize(100, 100);
		return r;
	}

	/** The block with the guide, holding two items at time 1; a pool has two units. */
	List<? extends AnimatableItem> start(String block, int type, boolean forward, Shape guide) {
		// The pool gets no forward flag and no Enter connection, because its items are its own
		// units, not arriving entities.
		if (block.equals("pool")) {
			// m.add returns the block, so capacity can be set in the same expression; a capacity
			// of 2 gives the two units read back at the end.
			m.add(pool).capacity = 2;
			pool.animationGuide = guide;
			pool.animationType = type;
		} else if (block.equals("queue")) {
			// A capacity of 4 leaves room for both entities.
			m.add(queue).capacity = 4;
			queue.animationGuide = guide;
			queue.animationType = type;
			queue.animationForward = forward;
			enter.out.connect(queue.in);
		} else {
			m.add(delay).capacity = 4;
			delay.animationGuide = guide;
			delay.animationType = type;
			delay.animationForward = forward;
			enter.out.connect(delay.in);
		}
		// The model starts at time 0 only after the guide, type and forward flag are set.
		m.run(0);
		for (int i = 0; i < 2; i++) {
			int h = hash(i);
			// Each entity's hash is hash(i), matching the pool's units, so all three blocks hold
			// items with the same hash codes.
			enter.take(new Entity() {
				public int hashCode() { return h; }
			});
		}
		// Time 1 is before the delay time of 4, so both entities are still inside the Delay when
		// it is read.
		m.run(1);
		return block.equals("pool") ? List.of(pool.getUnit(0), pool.getUnit(1))
				: block.equals("queue") ? List.of(queue.get(0), queue.get(1)) : List.of(delay.get(0), delay.get(1));
	}

	/**
	 * Each row gives the block, the animation type and the forward flag, then the expected x and y
	 * of item 0 and item 1. For "queue, 1, true" the items sit at (110, 120) and (110, 70); with
	 * forward false they move to (10, 20) and (60, 20), so the flag reverses their places along
	 * the guide. Type 2 rows put item 1 at (20, 30), which is the corner (10, 20) plus (10, 10).
	 */
	@ParameterizedTest
	@CsvSource({
		"queue, 0, true, 10, 20, 10, 20",
		"queue, 1, true, 110, 120, 110, 70",
		"queue, 1, false, 10, 20, 60, 20",
		"queue, 2, true, 10, 20, 20, 30",
		"queue, 3, true, 10, 20, 110, 20",
		"queue, 4, true, 10, 20, 110, 20",
		"delay, 0, true, 10, 20, 10, 20",
		"delay, 1, true, 60, 20, 60, 20",
		"delay, 1, false, 110, 70, 110, 70",
		"delay, 2, true, 10, 20, 20, 30",
		"delay, 3, true, 10, 20, 110, 20",
		"delay, 4, true, 10, 20, 110, 20",
		"pool, 0, true, 10, 20, 10, 20",
		"pool, 2, true, 10, 20, 20, 30",
		"pool, 3, true, 10, 20, 110, 20",
		"pool, 4, true, 10, 20, 110, 20" })
	void itemsFollowTheGuideAndAreDrawnThere(String block, int type, boolean forward, double x0, double y0,
			double x1, double y1) {
		Shape guide = guide(type);
		// The group holding the guide is what gets painted into the image at the end.
		ShapeGroup group = new ShapeGroup(m, true, 0, 0, 0, guide);
		List<? extends AnimatableItem> items = start(block, type, forward, guide);
		double[][] at = { { x0, y0 }, { x1, y1 } };
		// Maps each expected point, in integer pixel coordinates, to the ARGB value that should be
		// painted there.
		Map<List<Integer>, Integer> drawn = new HashMap<List<Integer>, Integer>();
		// Item 1 draws a magenta 4 x 4 square centred on its position, so its expected pixel is
		// magenta regardless of the block's default look.
		items.get(1).setShape(new Shape() {
			public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
				g.setColor(Color.magenta);
				g.fillRect(-2, -2, 4, 4);
			}

			public boolean contains(double x, double y) {
				return false;
			}
		});
		Position reused = new Position();
		for (int i = 0; i < 2; i++) {
			AnimatableItem item = items.get(i);
			assertEquals(at[i][0], item.getX(), 1e-9, "x of item " + i);
			assertEquals(at[i][1], item.getY(), 1e-9, "y of item " + i);
			// Passing in a Position, including one already returned by an earlier call, must still
			// give the expected x.
			assertEquals(at[i][0], item.getPosition(item.getPosition(reused)).x, 1e-9, "x of item " + i + " in a reused position");
			// Item 0 keeps its default look, so its pixel is checked against getColor(). When both
			// items expect the same point, as in the type 0 rows at (10, 20), item 1's put
			// replaces item 0's, so only magenta is checked there.
			drawn.put(List.of((int) at[i][0], (int) at[i][1]), (i == 0 ? item.getColor() : Color.magenta).getRGB());
		}
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		// The 200 x 200 image is larger than every expected point, the largest of which is (110,
		// 120).
		group.draw(null, image.createGraphics(), null, false);
		drawn.forEach((p, rgb) -> assertEquals(rgb, image.getRGB(p.get(0), p.get(1)), "pixel at " + p));
	}

	@Test
	void pathGuideMustBeAPolyline() {
		// guide() gives a rectangle for BAG, so asking for PATH with this guide makes start()
		// report the error.
		Shape guide = guide(Animator.BAG);
		new ShapeGroup(m, true, 0, 0, 0, guide);
		TestModel.assertError("PATH type must be a ShapePolyLine", () -> start("queue", Animator.PATH, true, guide));
	}
}
