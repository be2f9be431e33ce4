package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.analysis.StatisticsContinuous;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * Storage made of two rows of cells, one on each side of an aisle. Each row has npositions
 * positions and nlevels levels per position, and the cell, node and line shapes are built into the
 * network group at startup.
 */
public class NetworkStorage<T extends Entity>
extends ActiveObject
implements StorageAccess<T>
{
	public Network network;

	public boolean refreshNetwork;

	/**
	 * Number of storage positions per row
	 *
	 */
	public int npositions;

	/**
	 * Number of vertical levels in each aisle
	 *
	 */
	public int nlevels;

	/**
	 * A rectangle showing the aisle. It is hidden at runtime when hideAisleShape is true.
	 *
	 * The rectangle's size, orientation and position will define the aisle location
	 * in which storage positions will be located.
	 */
	public ShapeRectangle aisleShape;

	/**
	 * When true, the aisleShape will be invisible at runtime.
	 */
	public boolean hideAisleShape;

	/**
	 * Depth of a storage position
	 */
	public double positionDepth;

	/**
	 * A rectangle showing the entry from the first aisle row.
	 */
	public ShapeRectangle entryFront;

	/**
	 * A rectangle showing the entry from the back aisle row.
	 */
	public ShapeRectangle entryBack;

	public boolean enableStats;

	public int nreserved;
	public StatisticsContinuous statsUtilization;
	/**
	 * Marks a reserved cell and is compared by identity only. A cell holds null when free, this
	 * marker when reserved, or the stored entity. The marker is never added to entityToCellMap, so
	 * size(), contains() and getRandom() never see reserved cells.
	 */
	private final Entity reservedMarker = new Entity();

	public Network _network_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Setting the current value again returns early, so neither change hook runs. The same holds
	 * for every setter below.
	 */
	public void set_network(Network network) {
		if(network == this.network)
			return;
		this.network = network;
		onChange_network();
		onChange();
	}

	void onChange_network() {
	}

	public boolean _refreshNetwork_DefaultValue_xjal() {
		return true;
	}

	public void set_refreshNetwork(boolean refreshNetwork) {
		if(refreshNetwork == this.refreshNetwork)
			return;
		this.refreshNetwork = refreshNetwork;
		onChange_refreshNetwork();
		onChange();
	}

	void onChange_refreshNetwork() {
	}

	public int _npositions_DefaultValue_xjal() {
		return 10;
	}

	public void set_npositions(int npositions) {
		if(npositions == this.npositions)
			return;
		this.npositions = npositions;
		onChange_npositions();
		onChange();
	}

	void onChange_npositions() {
	}

	public int _nlevels_DefaultValue_xjal() {
		return 1;
	}

	public void set_nlevels(int nlevels) {
		if(nlevels == this.nlevels)
			return;
		this.nlevels = nlevels;
		onChange_nlevels();
		onChange();
	}

	void onChange_nlevels() {
	}

	public ShapeRectangle _aisleShape_DefaultValue_xjal() {
		return null;
	}

	public void set_aisleShape(ShapeRectangle aisleShape) {
		if(aisleShape == this.aisleShape)
			return;
		this.aisleShape = aisleShape;
		onChange_aisleShape();
		onChange();
	}

	void onChange_aisleShape() {
	}

	public boolean _hideAisleShape_DefaultValue_xjal() {
		return true;
	}

	public void set_hideAisleShape(boolean hideAisleShape) {
		if(hideAisleShape == this.hideAisleShape)
			return;
		this.hideAisleShape = hideAisleShape;
		onChange_hideAisleShape();
		onChange();
	}

	void onChange_hideAisleShape() {
	}

	public double _positionDepth_DefaultValue_xjal() {
		return 5.0;
	}

	public void set_positionDepth(double positionDepth) {
		if(positionDepth == this.positionDepth)
			return;
		this.positionDepth = positionDepth;
		onChange_positionDepth();
		onChange();
	}

	void onChange_positionDepth() {
	}

	public ShapeRectangle _entryFront_DefaultValue_xjal() {
		return null;
	}

	public void set_entryFront(ShapeRectangle entryFront) {
		if(entryFront == this.entryFront)
			return;
		this.entryFront = entryFront;
		onChange_entryFront();
		onChange();
	}

	void onChange_entryFront() {
	}

	public ShapeRectangle _entryBack_DefaultValue_xjal() {
		return null;
	}

	public void set_entryBack(ShapeRectangle entryBack) {
		if(entryBack == this.entryBack)
			return;
		this.entryBack = entryBack;
		onChange_entryBack();
		onChange();
	}

	void onChange_entryBack() {
	}

	public boolean _enableStats_DefaultValue_xjal() {
		return false;
	}

	public void set_enableStats(boolean enableStats) {
		if(enableStats == this.enableStats)
			return;
		this.enableStats = enableStats;
		onChange_enableStats();
		onChange();
	}

	void onChange_enableStats() {
	}

	/**
	 * Get the object located in the corresponding position of the storage.
	 *
	 * @param row
	 * 		Row where the object is located
	 * @param position
	 * 		Position in the row where the object is located
	 * @param level
	 * 		Level where the object is located
	 *
	 * @return the object or null if it is not found or it is reserved
	 */
	public T get(int row, int position, int level) {
		Entity e = contents[row][position][level];
		if(e == reservedMarker)
			return null;
		return (T)e;
	}

	/**
	 * Put an item in a specific location of the storage.
	 * An error is raised if the location is occupied.
	 *
	 * @param row
	 * 		Row where the object is to be put
	 * @param position
	 * 		Position in the row where the object is to be put
	 * @param level
	 * 		Level where the object is to be put
	 * @param entity
	 * 		object to be put
	 */
	public void put(int row, int position, int level, T entity) {
		// A reserved cell may be filled. This consumes the reservation and decrements nreserved.
		if(contents[row][position][level] != null && contents[row][position][level] != reservedMarker)
			error("Cannot put: [" + row + "][" + position + "][" + level + "] is occupied");
		if(contents[row][position][level] == reservedMarker)
			nreserved--;
		contents[row][position][level] = entity;
		// If an entity already stored elsewhere is put again, its map entry now points only to the
		// new cell. The earlier cell still holds it, and size() counts it once.
		entityToCellMap.put(entity, new int[]{row, position, level});
		updateStats();
		// The hook runs after contents, map and statistics are updated, so it sees the new state.
		onPut(entity, row, position, level, getLocationOfCell(row, position));
	}

	public void onPut(T entity, int row, int position, int level, ShapeRectangle location) {
	}

	/**
	 * Remove an item from a specific location of the storage.
	 * An error is raised if the location is empty.
	 *
	 * @param row
	 * 		Row where the object is
	 * @param position
	 * 		Position in the row where the object is
	 * @param level
	 * 		Level where the object is
	 *
	 * @return the object
	 */
	public T removeFromCell(int row, int position, int level) {
		// The cast is unchecked, so the marker passes it and is caught by the test below.
		T e = (T)contents[row][position][level];
		if(e == null || e == reservedMarker)
			error("Cannot remove: [" + row + "][" + position + "][" + level + "] is " + (e == reservedMarker ? "empty and reserved" : "empty"));
		contents[row][position][level] = null;
		// Keeps entityToCellMap in step with contents, so size() drops by one.
		entityToCellMap.remove(e);
		updateStats();
		onRemove(e, row, position, level, getLocationOfCell(row, position));
		return e;
	}

	public void onRemove(T entity, int row, int position, int level, ShapeRectangle location) {
	}

	/**
	 * Reserve an entry in the specified location.
	 * An error is raised if the location has been reserved or occupied.
	 *
	 * @param row
	 * 		Row where the object is to be reserved
	 * @param position
	 * 		Position in the row where the object is to be reserved
	 * @param level
	 * 		Level where the object is to be reserved
	 *
	 */
	public void reserve(int row, int position, int level) {
		Entity e = contents[row][position][level];
		if(e != null)
			error("Cannot reserve: [" + row + "][" + position + "][" + level + "] is " + (e == reservedMarker ? "already reserved" : "occupied"));
		// Reserving does not update statistics. Reserved cells do not count toward utilization.
		contents[row][position][level] = reservedMarker;
		onReserve(row, position, level, getLocationOfCell(row, position));
		// Incremented after onReserve, so the hook still sees the old reserved() count. In
		// release() the decrement likewise comes after onRelease.
		nreserved++;
	}

	public void onReserve(int row, int position, int level, ShapeRectangle location) {
	}

	/**
	 * Return true if the location is reserved, false otherwise.
	 *
	 * @param row
	 * 		Row location to check for reservation
	 * @param position
	 * 		Position location to check for reservation
	 * @param level
	 * 		Level location to check for reservation
	 *
	 * @return true/false
	 */
	public boolean isReserved(int row, int position, int level) {
		if(contents[row][position][level] == reservedMarker)
			return true;
		return false;
	}

	/**
	 * Return the location (ShapeRectangle) of the specified cell.
	 *
	 * The shape is located on the side of the aisle given by the row.
	 *
	 * @param row
	 * 		Row index
	 * @param position
	 * 		Position index
	 *
	 * @return the location shape
	 */
	public ShapeRectangle getLocationOfCell(int row, int position) {
		// Row 0 uses the side rectangles in locations[0]; any other row value uses locations[2].
		// locations[1] holds the aisle centre nodes.
		return locations[row == 0 ? 0 : 2][position];
	}

	/**
	 * Return the location (ShapeRectangle) in the aisle at the specified position.
	 *
	 * The shape is located in a straight line in the center of the aisle,
	 * parallel to the direction of the aisleShape.
	 *
	 * @param row
	 * 		Row index
	 * @param position
	 * 		Position index
	 *
	 * @return the location shape
	 */
	public ShapeRectangle getLocationInAisle(int row, int position) {
		// The row is ignored because both rows share the same centre node at each position.
		return locations[1][position];
	}

	/**
	 * Returns the next free cell in the network storage or null if storage is full
	 * @param infront whether it should return the free cell closest to the front or to the back
	 */
	public int[] getFreeCell(boolean infront) {
		// Scans positions outward from the chosen end. At each position, row 0 is tried before row
		// 1 and the lowest level first. Reserved cells are skipped.
		if(infront) {
			for(int p = 0; p < npositions; p++)
				for(int row = 0; row < 2; row++)
					for(int lvl = 0;lvl < nlevels; lvl++)
						if(isFree(row, p, lvl))
							return new int[]{row, p, lvl};
		} else {
			for(int p = npositions - 1; p >= 0; p--)
				for(int row = 0; row < 2; row++)
					for(int lvl = 0;lvl < nlevels; lvl++)
						if(isFree(row, p, lvl))
							return new int[]{row, p, lvl};
		}
		return null;
	}

	/**
	 * Check if a particular location in the storage is free
	 *
	 * @param row
	 * 		Row location to be checked
	 * @param position
	 * 		Position location to be checked
	 * @param level
	 * 		Level location to be checked
	 *
	 * @return true if the location in the storage is empty
	 */
	public boolean isFree(int row, int position, int level) {
		// Only null counts as free. A reserved cell is neither free nor stored.
		if(contents[row][position][level] == null)
			return true;
		return false;
	}

	/**
	 * Return the number of entities stored
	 *
	 * @return number of entities in the storage
	 */
	public int size() {
		return entityToCellMap.size();
	}

	/**
	 * Return the total capacity of the storage (maximum number of entities that can be stored)
	 *
	 * @return total capacity
	 */
	public int capacity() {
		// Two rows, one on each side of the aisle. The defaults of 10 positions and 1 level give
		// 20.
		return 2 * npositions * nlevels;
	}

	/**
	 * Release an entry reserved in the specified location.
	 * An error is raised if the location is free or occupied.
	 *
	 * @param row
	 * 		Row of the reserved location
	 * @param position
	 * 		Position in the row of the reserved location
	 * @param level
	 * 		Level of the reserved location
	 *
	 */
	public void release(int row, int position, int level) {
		Entity e = contents[row][position][level];
		if(e != reservedMarker)
			error("Cannot release: [" + row + "][" + position + "][" + level + "] is " + (e == null ? "not reserved" : "occupied"));
		contents[row][position][level] = null;
		onRelease(row, position, level, getLocationOfCell(row, position));
		nreserved--;
	}

	public void onRelease(int row, int position, int level, ShapeRectangle location) {
	}

	/**
	 * Return the number of reserved spaces in the storage
	 *
	 * @return number of reserved spaces
	 */
	public int reserved() {
		return nreserved;
	}

	/**
	 * Check if the entity specified is contained in the storage
	 *
	 * @param entity
	 * 		element contained in a position of the storage
	 *
	 * @return true if the entity is stored in the storage
	 */
	public boolean contains(T entity) {
		return entityToCellMap.containsKey(entity);
	}

	/**
	 * Returns the [row] [position] [level] array of the specified entity
	 *
	 * @return the position where the object is located (array of 3)
	 */
	public int[] getCellOf(T entity) {
		int[] result = entityToCellMap.get(entity);
		if(result == null)
			return null;
		// Returns a copy, so a caller changing the array cannot corrupt the stored coordinates.
		return new int[]{result[0], result[1], result[2]};
	}

	/**
	 * Returns true if there are available spaces in storage.
	 */
	public boolean hasSpace() {
		// Reserved cells count as used. For example, with capacity 20, 15 stored and 5 reserved,
		// this returns false.
		if(size() + reserved() < capacity())
			return true;
		return false;
	}

	/**
	 * Remove an item from the storage and return it.
	 *
	 * If specified entity is contained in the storage, return it and remove it from the storage.
	 *
	 * @param entity
	 * 		element contained in a position of the storage
	 *
	 * @return the entity if contained in the storage or null otherwise
	 */
	public T remove(T entity) {
		int[] coords = entityToCellMap.get(entity);
		if(coords == null)
			return null;
		return removeFromCell(coords[0], coords[1], coords[2]);
	}

	/**
	 * Return a random entity contained in the storage.
	 *
	 * @return an entity from the storage or null if storage is empty or if all non empty elements are reserved
	 */
	public T getRandom() {
		if(size() == 0)
			return null;
		// The argument is the largest index, size() - 1. Reserved cells are never chosen, because
		// they are not in the map.
		return getByIndex(uniform_discr(size() - 1));
	}

	/**
	 * Return the entity located in the position given by the index, or null if the index is invalid. Note that this
	 * index does NOT correspond to the index of [row] [position] [level] given by the other methods of this class.
	 * It corresponds to the index of entities stored in the Java Map.
	 * This method is used by getRandom()
	 *
	 * @param index the index in a internal Map
	 * @return the entity or null
	 */
	public T getByIndex(int index) {
		// A negative index passes this check, matches nothing in the loop and returns null.
		// HashMap iteration order is unspecified, so an index may point to a different entity
		// after any put or remove. Each call walks the keys.
		if(index >= size())
			return null;
		Set<Entity> entities = entityToCellMap.keySet();
		int i = 0;
		for(Entity e : entities) {
			if(i == index)
				return (T)e;
			i++;
		}
		return null;
	}

	/**
	 * Return a description of the storage.
	 *
	 * @return a description
	 */
	@Override
	public String toString() {
		String s = getFullName() + ": NetworkStorage" + "\n";
		s += "  Positions/row:\t" + npositions + "\n";
		s += "  Levels:\t" + nlevels + "\n";
		s += "  Capacity:\t" + capacity() + "\n";
		if(enableStats)
			s += "  Utilization:\t" + format(statsUtilization.mean()) + "\n";
		s += "Reserved cells:\t" + reserved() + "\n";
		s += "Contains:\t" + size() + " entities:\n";
		if(size() > 0) {
			Set<Entity> set = entityToCellMap.keySet();
			int count = 0;
			for(Entity e : set) {
				s += "  " + e + "\n";
				// The listing stops after 100 entities, and "..." marks that more exist.
				if(++count >= 100)
					break;
			}

			if(size() > 100)
				s += "  ...";
		}
		return s;
	}

	/**
	 * Resets all data for NetworkStorage.
	 * Data that will be reset: mean utilization
	 */
	public void resetStats() {
		// statsUtilization stays null unless onStartup ran with enableStats set, so resetting
		// before then does nothing.
		if(statsUtilization != null)
			statsUtilization.reset();
	}

	private void updateStats() {
		if(statsUtilization != null) {
			double cap = capacity();
			// Utilization is the stored count over capacity, for example 5 / 20 = 0.25. A capacity
			// of zero records 0 instead of dividing by zero.
			double utilization = cap == 0 ? 0 : size() / cap;
			statsUtilization.add(utilization, time());
		}
	}


	public void create() {
		// The arrays are sized once, here. Index order is [row 0 or 1][position][level]. Later
		// calls to set_npositions or set_nlevels change the fields but do not resize the arrays.
		contents = new Entity[2][npositions][nlevels];

		locations = new ShapeRectangle[3][npositions];
		entityToCellMap = new HashMap<>();

		presentation = new ShapeGroup(this, true, 0, 0, 0, new Object[0]);
		icon = new ShapeGroup(this, true, 0, 0, 0,
				new Object[]{line, line1, line2, line3, line4, rectangle, rectangle1, rectangle2, rectangle3, rectangle4, rectangle5, rectangle6, rectangle7, textSize, textSlash, textCapacity, clickSensitiveArea});

		assignInitialConditions();
		onCreate();
	}

	public void start() {
		onStartup();

	}

	@Override
	public void onStartup() {
		double rotation = aisleShape.getRotation();
		Point2D.Double rotationPoint = new Point2D.Double(aisleShape.getX(), aisleShape.getY());

		AffineTransform at = new AffineTransform();
		Point2D.Double oldPoint = new Point2D.Double();
		Point2D.Double newPoint = new Point2D.Double();

		//hide aisle
		if(hideAisleShape) {
			aisleShape.setVisible(false);
		}
		//basic checks for validity
		ShapeGroup group = network.networkGroup;
		// The entries must be inside the network group and the aisle must be in that group's
		// parent. The coordinate conversion below depends on this layout.
		if(entryFront.getGroup() != group)
			error("The entry1 shape '" + entryFront.getName() + "' must be in the network group");
		if(entryBack.getGroup() != group)
			error("The entry2 shape '" + entryBack.getName() + "' must be in the network group");
		if(aisleShape.getGroup() != group.getGroup())
			error("The aisleShape '" + aisleShape.getName() + "' must be in the same group where the network group is");
		// This also keeps the per-position step below from dividing by zero.
		if(npositions < 1)
			error("The number of positions must cannot be < 1");
		//compute entry rectangles coordinates
		at.rotate(entryFront.getRotation(), entryFront.getX(), entryFront.getY());
		double xentry1 = entryFront.getX() + entryFront.getWidth() / 2, yentry1 = entryFront.getY() + entryFront.getHeight() / 2;
		oldPoint.setLocation(xentry1, yentry1);
		at.transform(oldPoint, newPoint);
		xentry1 = newPoint.getX();
		yentry1 = newPoint.getY();
		at.rotate(-entryFront.getRotation(), entryFront.getX(), entryFront.getY());

		at.rotate(entryBack.getRotation(), entryBack.getX(), entryBack.getY());
		double xentry2 = entryBack.getX() + entryBack.getWidth() / 2, yentry2 = entryBack.getY() + entryBack.getHeight() / 2;
		oldPoint.setLocation(xentry2, yentry2);
		at.transform(oldPoint, newPoint);
		xentry2 = newPoint.getX();
		yentry2 = newPoint.getY();
		at.rotate(-entryBack.getRotation(), entryBack.getX(), entryBack.getY());
		//compute aisle rectangle corners coordinates
		at.rotate(rotation, rotationPoint.getX(), rotationPoint.getY());
		double w = aisleShape.getWidth();
		double h = aisleShape.getHeight();
		//if the height is bigger, create a vertical set of cells, otherwise horizontal
		boolean horizontal = w >= h;
		double gx = group.getX(), gy = group.getY();
		double xaisle1 = horizontal ? aisleShape.getX() : aisleShape.getX() + w / 2;
		double yaisle1 = horizontal ? aisleShape.getY() + h / 2 : aisleShape.getY();
		double xaisle2 = horizontal ? aisleShape.getX() + w : aisleShape.getX() + w / 2;
		double yaisle2 = horizontal ? aisleShape.getY() + h / 2 : aisleShape.getY() + h;
		oldPoint.setLocation(xaisle1, yaisle1);
		at.transform(oldPoint, newPoint);
		// The aisle shape is in the parent of the network group, so the group origin is subtracted
		// to express the aisle ends in the network group's coordinates. The entry shapes are
		// already inside that group.
		xaisle1 = newPoint.getX() - gx;
		yaisle1 = newPoint.getY() - gy;
		oldPoint.setLocation(xaisle2, yaisle2);
		at.transform(oldPoint, newPoint);
		xaisle2 = newPoint.getX() - gx;
		yaisle2 = newPoint.getY() - gy;

		// Step along the aisle between neighbouring position centres. For example, an aisle 100
		// long with npositions = 10 gives a step of 10 and a cell width of 9.99. The 0.999 factor
		// leaves a small gap between adjacent cells.
		double dx = (xaisle2 - xaisle1) / npositions;
		double dy = (yaisle2 - yaisle1) / npositions;
		// Both branches of the ternary compute the same step length.
		double cellwidth = 0.999*(horizontal ? Math.sqrt(dx * dx + dy * dy) : Math.sqrt(dx * dx + dy * dy));

		// The centre node is capped at 2 so it stays small on wide cells.
		double centralnodesize = Math.min(cellwidth, 2);
		//insert polylines and central nodes
		ShapePolyLine mainpoly = new ShapePolyLine();
		mainpoly.setPos(xentry1, yentry1);
		// Point 0 is the front entry centre (the polyline's position), points 1 to npositions are
		// the cell centres, and the last point is the back entry centre. All points are offsets
		// from the front entry.
		mainpoly.setNPoints(npositions + 2);
		// Starts at the centre of the first cell: the offset from the front entry to the aisle's
		// start, plus half a step.
		double x = (xaisle1 - xentry1) + dx / 2;
		double y = (yaisle1 - yentry1) + dy / 2;
		for(int i = 1; i < npositions + 2 - 1; i++) {
			// Resets the transform to a rotation about the current cell centre, so this cell's
			// side rectangles and cross line turn with the aisle around that point. The centre
			// itself is unchanged by this rotation, which is why the mainpoly points are set
			// without transforming them.
			at.setToRotation(rotation, xentry1 + x, yentry1 + y);
			mainpoly.setPoint(i, x, y);
			//add central node
			ShapeRectangle rectcenter = new ShapeRectangle();
			rectcenter.setSize(centralnodesize, centralnodesize);
			oldPoint.setLocation(xentry1 + x - centralnodesize / 2, yentry1 + y - centralnodesize / 2);
			at.transform(oldPoint, newPoint);
			rectcenter.setPos(newPoint.getX(), newPoint.getY());
			rectcenter.setRotation(rotation);
			group.add(rectcenter);

			ShapeRectangle rectleft = new ShapeRectangle();
			ShapeRectangle rectright = new ShapeRectangle();
			// Loop index i is the polyline point; cell position i - 1 uses the same slot in all
			// three rows of locations.
			locations[0][i - 1] = rectleft;
			locations[1][i - 1] = rectcenter;
			locations[2][i - 1] = rectright;

			ShapePolyLine crosspoly = new ShapePolyLine();
			crosspoly.setNPoints(3);

			if(horizontal) {
				rectleft.setSize(cellwidth, positionDepth);
				rectleft.setRotation(rotation);
				rectright.setSize(cellwidth, positionDepth);
				rectright.setRotation(rotation);

				// Horizontal aisle: in the unrotated frame, row 0's cell lies on the lower-y side
				// of the aisle and row 1's cell lies on the other side, each positionDepth deep.
				oldPoint.setLocation(xentry1 + x - cellwidth / 2, yentry1 + y - positionDepth - h / 2);
				at.transform(oldPoint, newPoint);
				rectleft.setPos(newPoint.getX(), newPoint.getY());

				oldPoint.setLocation(xentry1 + x - cellwidth / 2, yentry1 + y + h / 2);
				at.transform(oldPoint, newPoint);
				rectright.setPos(newPoint.getX(), newPoint.getY());

				// The cross line runs from 2 units beyond one aisle edge, through the centre node,
				// to 2 units beyond the other edge, so it reaches both side cells.
				double p0x = xentry1 + x, p0y = yentry1 + y - h / 2-2;
				double p1x = p0x + 0, p1y = p0y + h / 2+2;
				double p2x = p0x + 0, p2y = p0y + h+4;

				oldPoint.setLocation(p0x, p0y);
				at.transform(oldPoint, newPoint);
				crosspoly.setPos(newPoint.getX(), newPoint.getY());

				oldPoint.setLocation(p1x, p1y);
				at.transform(oldPoint, newPoint);
				crosspoly.setPoint(1, newPoint.getX() - crosspoly.getX(), newPoint.getY() - crosspoly.getY());

				oldPoint.setLocation(p2x, p2y);
				at.transform(oldPoint, newPoint);
				crosspoly.setPoint(2, newPoint.getX() - crosspoly.getX(), newPoint.getY() - crosspoly.getY());
			} else {
				rectleft.setSize(positionDepth, cellwidth);
				rectleft.setRotation(rotation);
				rectright.setSize(positionDepth, cellwidth);
				rectright.setRotation(rotation);

				// Vertical aisle: row 0's cell lies on the higher-x side and row 1's cell on the
				// lower-x side.
				oldPoint.setLocation(xentry1 + x + w/2, yentry1 + y - cellwidth / 2);
				at.transform(oldPoint, newPoint);
				rectleft.setPos(newPoint.getX(), newPoint.getY());

				oldPoint.setLocation(xentry1 + x - positionDepth - w/2, yentry1 + y - cellwidth/2);
				at.transform(oldPoint, newPoint);
				rectright.setPos(newPoint.getX(), newPoint.getY());

				double p0x = xentry1 + x + w / 2+2, p0y = yentry1 + y;
				double p1x = p0x - w / 2-2, p1y = p0y + 0;
				double p2x = p0x - w-4, p2y = p0y + 0;

				oldPoint.setLocation(p0x, p0y);
				at.transform(oldPoint, newPoint);
				crosspoly.setPos(newPoint.getX(), newPoint.getY());

				oldPoint.setLocation(p1x, p1y);
				at.transform(oldPoint, newPoint);
				crosspoly.setPoint(1, newPoint.getX() - crosspoly.getX(), newPoint.getY() - crosspoly.getY());

				oldPoint.setLocation(p2x, p2y);
				at.transform(oldPoint, newPoint);
				crosspoly.setPoint(2, newPoint.getX() - crosspoly.getX(), newPoint.getY() - crosspoly.getY());
			}

			group.add(rectleft);
			group.add(rectright);
			group.add(crosspoly);

			x += dx;
			y += dy;
		}
		// The last point is the back entry, as an offset from the front entry.
		mainpoly.setPoint(npositions+2-1, xentry2-xentry1, yentry2-yentry1);
		group.add(mainpoly);

		//refresh network if specified
		if(refreshNetwork)
			network.refreshNetwork();
		//initialize and reset stats
		if(enableStats) {
			// Statistics are created only at startup, so puts and removes before this record
			// nothing. The first sample is the current utilization.
			statsUtilization = new StatisticsContinuous();
			updateStats();
		}
	}

	private Entity[][][] contents;
	private ShapeRectangle[][] locations;
	private HashMap<Entity, int[]> entityToCellMap;

	@Override
	public boolean onShapeClick(int _shape, int _index, double _x, double _y) {
		switch(_shape) {
			case clickSensitiveArea:
				return true;
		}
		return super.onShapeClick(_shape, _index, _x, _y);
	}

	@Override
	public String getNameOfShape(int _shape) {
		switch(_shape) {
			case line:
				return "line";
			case line1:
				return "line1";
			case line2:
				return "line2";
			case line3:
				return "line3";
			case line4:
				return "line4";
			case rectangle:
				return "rectangle";
			case rectangle1:
				return "rectangle1";
			case rectangle2:
				return "rectangle2";
			case rectangle3:
				return "rectangle3";
			case rectangle4:
				return "rectangle4";
			case rectangle5:
				return "rectangle5";
			case rectangle6:
				return "rectangle6";
			case rectangle7:
				return "rectangle7";
			case textSize:
				return "textSize";
			case textSlash:
				return "textSlash";
			case textCapacity:
				return "textCapacity";
			case clickSensitiveArea:
				return "clickSensitiveArea";
		}
		return super.getNameOfShape(_shape);
	}

	@Override
	public int getShapeType(int _shape) {
		switch(_shape) {
			case line:
				return 2;
			case line1:
				return 2;
			case line2:
				return 2;
			case line3:
				return 2;
			case line4:
				return 2;
			case rectangle:
				return 6;
			case rectangle1:
				return 6;
			case rectangle2:
				return 6;
			case rectangle3:
				return 6;
			case rectangle4:
				return 6;
			case rectangle5:
				return 6;
			case rectangle6:
				return 6;
			case rectangle7:
				return 6;
			case textSize:
				return 9;
			case textSlash:
				return 9;
			case textCapacity:
				return 9;
			case clickSensitiveArea:
				return 7;
		}
		return super.getShapeType(_shape);
	}

	@Override
	public double getShapeX(int _shape, int _index) {
		switch(_shape) {
			case line:
				return 50;
			case line1:
				return 56;
			case line2:
				return 62;
			case line3:
				return 68;
			case line4:
				return 74;
			case rectangle:
				return 54;
			case rectangle1:
				return 60;
			case rectangle2:
				return 66;
			case rectangle3:
				return 72;
			case rectangle4:
				return 66;
			case rectangle5:
				return 72;
			case rectangle6:
				return 60;
			case rectangle7:
				return 54;
			case textSize:
				return 62;
			case textSlash:
				return 65;
			case textCapacity:
				return 68;
			case clickSensitiveArea:
				return 50;
		}
		return super.getShapeX(_shape, _index);
	}

	@Override
	public double getShapeY(int _shape, int _index) {
		switch(_shape) {
			case line:
				return 50;
			case line1:
				return 47;
			case line2:
				return 47;
			case line3:
				return 47;
			case line4:
				return 47;
			case rectangle:
				return 53;
			case rectangle1:
				return 53;
			case rectangle2:
				return 53;
			case rectangle3:
				return 53;
			case rectangle4:
				return 43;
			case rectangle5:
				return 43;
			case rectangle6:
				return 43;
			case rectangle7:
				return 43;
			case textSize:
				return 33;
			case textSlash:
				return 33;
			case textCapacity:
				return 33;
			case clickSensitiveArea:
				return 42;
		}
		return super.getShapeY(_shape, _index);
	}

	@Override
	public Color getShapeLineColor(int _shape, int _index) {
		switch(_shape) {
			case line:
				return _line_LineColor;
			case line1:
				return _line1_LineColor;
			case line2:
				return _line2_LineColor;
			case line3:
				return _line3_LineColor;
			case line4:
				return _line4_LineColor;
			case rectangle:
				return _rectangle_LineColor;
			case rectangle1:
				return _rectangle1_LineColor;
			case rectangle2:
				return _rectangle2_LineColor;
			case rectangle3:
				return _rectangle3_LineColor;
			case rectangle4:
				return _rectangle4_LineColor;
			case rectangle5:
				return _rectangle5_LineColor;
			case rectangle6:
				return _rectangle6_LineColor;
			case rectangle7:
				return _rectangle7_LineColor;
			case clickSensitiveArea:
				return null;
		}
		return super.getShapeLineColor(_shape, _index);
	}

	@Override
	public Color getShapeFillColor(int _shape, int _index) {
		switch(_shape) {
			case rectangle:
				return UtilitiesColor.lightSkyBlue;
			case rectangle1:
				return UtilitiesColor.lightSkyBlue;
			case rectangle2:
				return UtilitiesColor.lightSkyBlue;
			case rectangle3:
				return UtilitiesColor.lightSkyBlue;
			case rectangle4:
				return UtilitiesColor.lightSkyBlue;
			case rectangle5:
				return UtilitiesColor.lightSkyBlue;
			case rectangle6:
				return UtilitiesColor.lightSkyBlue;
			case rectangle7:
				return UtilitiesColor.lightSkyBlue;
			case textSize:
				return UtilitiesColor.green;
			case textSlash:
				return UtilitiesColor.black;
			case textCapacity:
				return UtilitiesColor.saddleBrown;
			case clickSensitiveArea:
				return null;
		}
		return super.getShapeFillColor(_shape, _index);
	}

	@Override
	public int getShapeLineStyle(int _shape, int _index) {
		switch(_shape) {
			case line:
				return 0;
			case line1:
				return 0;
			case line2:
				return 0;
			case line3:
				return 0;
			case line4:
				return 0;
			case rectangle:
				return 0;
			case rectangle1:
				return 0;
			case rectangle2:
				return 0;
			case rectangle3:
				return 0;
			case rectangle4:
				return 0;
			case rectangle5:
				return 0;
			case rectangle6:
				return 0;
			case rectangle7:
				return 0;
			case clickSensitiveArea:
				return 0;
		}
		return super.getShapeLineStyle(_shape, _index);
	}

	@Override
	public double getShapeLineDx(int _shape, int _index) {
		switch(_shape) {
			case line:
				return 30;
			case line1:
				return 0;
			case line2:
				return 0;
			case line3:
				return 0;
			case line4:
				return 0;
		}
		return super.getShapeLineDx(_shape, _index);
	}

	@Override
	public double getShapeLineDy(int _shape, int _index) {
		switch(_shape) {
			case line:
				return 0;
			case line1:
				return 6;
			case line2:
				return 6;
			case line3:
				return 6;
			case line4:
				return 6;
		}
		return super.getShapeLineDy(_shape, _index);
	}

	@Override
	public double getShapeWidth(int _shape, int _index) {
		switch(_shape) {
			case rectangle:
				return 4;
			case rectangle1:
				return 4;
			case rectangle2:
				return 4;
			case rectangle3:
				return 4;
			case rectangle4:
				return 4;
			case rectangle5:
				return 4;
			case rectangle6:
				return 4;
			case rectangle7:
				return 4;
			case clickSensitiveArea:
				return 30;
		}
		return super.getShapeWidth(_shape, _index);
	}

	@Override
	public double getShapeHeight(int _shape, int _index) {
		switch(_shape) {
			case rectangle:
				return 4;
			case rectangle1:
				return 4;
			case rectangle2:
				return 4;
			case rectangle3:
				return 4;
			case rectangle4:
				return 4;
			case rectangle5:
				return 4;
			case rectangle6:
				return 4;
			case rectangle7:
				return 4;
			case clickSensitiveArea:
				return 16;
		}
		return super.getShapeHeight(_shape, _index);
	}

	@Override
	public double getShapeRadiusX(int _shape, int _index) {
		switch(_shape) {
			case clickSensitiveArea:
				return 5;
		}
		return super.getShapeRadiusX(_shape, _index);
	}

	@Override
	public double getShapeRadiusY(int _shape, int _index) {
		switch(_shape) {
			case clickSensitiveArea:
				return 5;
		}
		return super.getShapeRadiusY(_shape, _index);
	}

	@Override
	public Object getShapeText(int _shape, int _index) {
		switch(_shape) {
			case textSize:
				// Shows the stored count, followed by the reserved count in brackets when there is
				// any reservation, for example "7 [2]".
				return (nreserved > 0) ? size()+" ["+nreserved+"]" : size();
			case textSlash:
				return "/";
			case textCapacity:
				return capacity();
		}
		return super.getShapeText(_shape, _index);
	}

	@Override
	public Font getShapeFont(int _shape, int _index) {
		switch(_shape) {
			case textSize:
				return _textSize_Font;
			case textSlash:
				return _textSlash_Font;
			case textCapacity:
				return _textCapacity_Font;
		}
		return super.getShapeFont(_shape, _index);
	}

	@Override
	public int getShapeTextAlignment(int _shape, int _index) {
		switch(_shape) {
			case textSize:
				return 2;
			case textSlash:
				return 1;
			case textCapacity:
				return 0;
		}
		return super.getShapeTextAlignment(_shape, _index);
	}

	static final Font _textSize_Font = new Font("SansSerif", Font.PLAIN, 8);
	static final Font _textSlash_Font = _textSize_Font;
	static final Font _textCapacity_Font = _textSize_Font;

	static final Color _line_LineColor = new Color(0xFF1B42AA, true);
	static final Color _line1_LineColor = new Color(0xFF1B42AA, true);
	static final Color _line2_LineColor = new Color(0xFF1B42AA, true);
	static final Color _line3_LineColor = new Color(0xFF1B42AA, true);
	static final Color _line4_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle1_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle2_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle3_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle4_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle5_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle6_LineColor = new Color(0xFF1B42AA, true);
	static final Color _rectangle7_LineColor = new Color(0xFF1B42AA, true);

	/**
	 * Shape ids used by the shape accessor switches above. The icon group lists the same ids.
	 */
	static final int line = 1;
	static final int line1 = 2;
	static final int line2 = 3;
	static final int line3 = 4;
	static final int line4 = 5;
	static final int rectangle = 6;
	static final int rectangle1 = 7;
	static final int rectangle2 = 8;
	static final int rectangle3 = 9;
	static final int rectangle4 = 10;
	static final int rectangle5 = 11;
	static final int rectangle6 = 12;
	static final int rectangle7 = 13;
	static final int textSize = 14;
	static final int textSlash = 15;
	static final int textCapacity = 16;
	static final int clickSensitiveArea = 17;
	static final int _presentation = 0;
	static final int _icon = -1;

	ShapeGroup presentation;
	ShapeGroup icon;

	public Object getPersistentShape(int _shape) {
		switch(_shape) {
			case _presentation:
				return presentation;
			case _icon:
				return icon;
		}
		return null;
	}

	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		if(!_publicOnly)
		{
			drawFunction(_panel, _g, 500, 350, 10, 0, "getByIndex");
		}
	}

	public NetworkStorage(Engine engine, ActiveObject parent, ActiveObjectCollection<? extends NetworkStorage> agentCollection) {
		super(engine, parent, agentCollection);
	}

	private static final long serialVersionUID = 1209410267138L;

	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		finishReadObject_xjal(_stream, NetworkStorage.class);
	}
}
