package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Shape;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Ancestor for animators placing objects in some specific discrete points
 */
abstract class AnimatorDiscretePoints<T extends Shape> extends Animator<T> {
	private static final long serialVersionUID = -627651444127302077L;

	/**
	 * Helper structure describing the position of the object in a sequential discrete placement algorithm.
	 */
	protected static class Place implements Serializable {
		private static final long serialVersionUID = 7617847406519457832L;
		
		/**
		 * Object in this place
		 */
		AnimatableItem item;
		
		/**
		 * Index of the place
		 */
		int index;
		
		/**
		 * Creates the place with the provided index and an object in it
		 */
		Place(AnimatableItem item, int index) {
			this.item = item;
			this.index = index;
		}
	}

	/**
	 * List of places in the animation and objects located in those places. 
	 */
	protected LinkedList<Place> places;

	AnimatorDiscretePoints(T guide) {
		super(guide);
	}
	
	/**
	 * A common logic of a sequential discrete placement algorithm. Whenever a new object is registered with the animator,
	 * a chain of places to place object's icons is updated. 
	 * @param item the item to be registered with the animator.
	 */
	@Override
	void add(AnimatableItem item) {
		super.add(item);
		
		if (places == null)
			places = new LinkedList<Place>();
		
		// Takes the first gap in the index sequence, so slots freed by removal are reused before
		// the list grows. Example: with indices 0, 1 and 3, the new item gets index 2 and is
		// inserted before 3.
		if (places.size() == 0) {
			places.addFirst(new Place(item, 0));
			return;
		}
		int index = 0;
		final ListIterator<Place> li = places.listIterator();
		while (li.hasNext()) {
			Place pl = li.next();
			if (pl.index > index) {
				li.previous();
				// A gap at the front means index 0 is free.
				if (! li.hasPrevious()) {
					places.addFirst(new Place(item, 0));
				} else {
					pl = li.previous();
					li.next();
					li.add(new Place(item, pl.index + 1));
				}
				return;
			}
			index++;
		}
		// With no gaps, the indices are 0..size-1, so size is the next free slot.
		places.addLast(new Place(item, places.size()));
	}
	
	/**
	 * Whenever an object is removed, the places chain is updated
	 */
	@Override
	void remove(AnimatableItem item) {
		// Removing a place leaves a gap in the indices rather than renumbering, so the other items
		// keep their positions.
		super.remove(item);
		
		if (places == null)
			return;
			
		ListIterator<Place> li = places.listIterator();
		while (li.hasNext()) {
			Place pl = li.next();
			if (pl.item == item) {
				li.remove();
				return;
			}
		}
	}

}
