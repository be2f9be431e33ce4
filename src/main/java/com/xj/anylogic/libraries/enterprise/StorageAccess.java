package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.ShapeRectangle;

/**
 * Storage access interface: used to access storage cells
 *
 * @param <T> type
 */
public interface StorageAccess<T extends Entity>
{
	//---------------------------------------------------------------
	// Capacity and current occupation related
	/**
	 * Capacity
	 * @return the maximum number of entities this storage can contain.  
	 */
	public int capacity();

	/**
	 * current size
	 * @return
	 */
	public int size();

	/**
	 * Does the storage have space to contain more entities.
	 * @return true if has space
	 */
	public boolean hasSpace();

	/**
	 * current reserved
	 * @return reserved cells
	 */
	public int reserved();

	/**
	 * contains object.
	 * @param entity entity
	 * @return true if contains
	 */
	public boolean contains(T entity);

	//---------------------------------------------------------------
	// Cell access
	/**
	 * get object.
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 * @return entity in the cell
	 */
	public T get(int aisle, int side, int id);

	/**
	 * get object by index
	 * @param index index
	 * @return entity
	 */
	public T getByIndex(int index);

	/**
	 * randomly selected object.
	 * @return object
	 */
	public T getRandom(); 


	/**
	 * get the cell of the entity.
	 * @param e e
	 * @return cell coordinates
	 */
	public int[] getCellOf(T e);

	/**
	 * Is the cell free.
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 * @return true if the cell is free
	 */
	public boolean isFree(int aisle, int side, int id);

	/**
	 * Obtain a free cell in the storage.
	 * @param isRandom isRandom
	 * @return free cell coordinates
	 */
	public int[] getFreeCell(boolean isRandom); // how to find free cell

	/**
	 * get cell shape.
	 * @param aisle aisle
	 * @param id id
	 * @return cell shape
	 */
	public ShapeRectangle getLocationOfCell(int aisle, int id);

	/**
	 * obtain location in aisle
	 * @param aisle aisle
	 * @param id id
	 * @return location shape
	 */
	public ShapeRectangle getLocationInAisle(int aisle, int id);

	//---------------------------------------------------------------
	// Cell manipulation
	/**
	 *  Place the entity in the storage, at given position coordinates.
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 * @param entity entity
	 */
	public void put(int aisle, int side, int id, T entity); 

	/**
	 * remove entity
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 * @return remove entity
	 */
	public T removeFromCell(int aisle, int side, int id);

	/**
	 * remove entity
	 * @param e entity
	 * @return removed entity.
	 */
	public T remove(T e);

	//---------------------------------------------------------------
	// Reservation

	/**
	 * reserve cell
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 */
	public void reserve(int aisle, int side, int id);


	/**
	 * release reserved cell
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 */
	public void release(int aisle, int side, int id);

	/**
	 * isReserved
	 * @param aisle aisle
	 * @param side side
	 * @param id id
	 * @return true if is reserved
	 */
	public boolean isReserved(int aisle, int side, int id);


	//---------------------------------------------------------------
	// Statistics

	/**
	 * reset statistics data
	 */
	public void resetStats();
}
