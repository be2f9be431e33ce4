/*
 * Moves each entity that arrives on the in port across its network to a destination node and
 * pushes it to the out port once moved is called for it. A condition event, inMonitor, fires
 * whenever the in port has an entity ready; its action calls onEnter, resolves the destination,
 * hands the entity to the network's moveEntityTo together with this block, and adds one to the
 * in-transit count. moved undoes that: it calls onExit, passes the entity to out and subtracts
 * one. Most of the remaining members describe a fixed icon whose text labels show the in, out and
 * in-transit counts. create must run before start, and start arms the monitor and registers both
 * ports.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * T is bounded by Entity so that getNetwork and getNetworkResourceUnits can be called on whatever
 * the in port delivers.
 */
public class NetworkMoveTo<T extends Entity> extends ActiveObject {

	/**
	 * Chooses how executeActionOf finds the destination: true asks destinationNode(item), false
	 * looks through the entity's resource units for one from destinationResource().
	 */
	public boolean destinationIsNode;

	public boolean _destinationIsNode_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Returns early when the value is unchanged, so the change hooks and the re-check of inMonitor
	 * run only on a real change.
	 */
	public void set_destinationIsNode(boolean v) {
		if (v == destinationIsNode)
			return;
		destinationIsNode = v;
		onChange_destinationIsNode();
		onChange();
	}

	void onChange_destinationIsNode() {
	}

	/**
	 * Returns null here, so with destinationIsNode true the entity reaches the "Destination node
	 * is not specified" error call unless a subclass supplies a node.
	 */
	public ShapeRectangle destinationNode(T entity) {
		return null;
	}

	/**
	 * Returns null here; the scan in executeActionOf then matches only a unit whose
	 * getResourcePool() is also null.
	 */
	public NetworkResourcePool destinationResource() {
		return null;
	}

	/**
	 * Called with each received entity before its destination is looked up and before the move
	 * starts.
	 */
	public void onEnter(T entity) {
	}

	/**
	 * Called from moved before the entity is handed to the out port.
	 */
	public void onExit(T entity) {
	}

	/**
	 * Condition event built with this block as owner; testConditionOf and executeActionOf
	 * recognise it by reference.
	 */
	public EventCondition inMonitor = new EventCondition(this);

	@Override
	public String getNameOf(EventCondition event) {
		if (event == inMonitor)
			return "inMonitor";
		return super.getNameOf(event);
	}

	@Override
	public boolean testConditionOf(EventCondition event) {
		// The condition holds while the in port has an entity ready to be taken.
		if (event == inMonitor)
			return in.isEntityReady();
		return super.testConditionOf(event);
	}

	@Override
	public void executeActionOf(EventCondition event) {
		if (event == inMonitor) {
			// Unchecked cast: the in port is not typed, so an entity of another type would fail
			// later, where T is used.
			T item = (T) in.getEntity(); // Take entity from InPort
			if (item != null) { // If entity received
				onEnter(item);
				// Move the item
				Network net = item.getNetwork();
				if (net == null)
					error("Entity is not registered with the network and cannot move");
				ShapeRectangle destinationNode = null;
				if (destinationIsNode)
					destinationNode = destinationNode(item);
				else {
					// find the entity's resource unit that belongs to the destination pool
					NetworkResourcePool resPool = destinationResource();
					// Only the first unit whose pool is the destination pool counts; if none
					// matches, destinationNode stays null and the error below is called.
					for (ResourceUnit unit : item.getNetworkResourceUnits()) {
						if (unit.getResourcePool() == resPool) {
							destinationNode = unit.getNetworkLocation();
							break;
						}
					}
				}

				if (destinationNode == null)
					error("Destination node is not specified");

				// This block is passed with the entity. The count goes up only after the hand-off,
				// so size() reports entities handed to the network and not yet passed to moved.
				net.moveEntityTo(item, destinationNode, this);
				count++;
			}
			// Re-arms the monitor after every firing, including when getEntity returned null, so
			// later arrivals are still picked up.
			inMonitor.restart();
		} else
			super.executeActionOf(event);
	}

	/**
	 * Runs onExit, out.take and the decrement in that order, so the hook sees the entity before it
	 * leaves the block.
	 */
	void moved(Entity entity) {
		T e = (T) entity;
		onExit(e);
		out.take(e); // Send the item out
		count--;
	}

	/**
	 * Number of entities currently in transit: each counted once in executeActionOf and removed
	 * once in moved.
	 */
	public int size() {
		return count;
	}

	@Override
	public String toString() {
		String str = getFullName() + ": NetworkMoveTo\n";
		str += "  in:\t\t" + in + "\n";
		str += "  out:\t\t" + out + "\n";
		str += "Contains:\t" + format(size());
		return str;
	}

	/**
	 * Goes up in executeActionOf and down in moved; shown by the textSize label and by toString.
	 */
	private int count; // Number of items contained

	// Textual fields
	static final Font _textInCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	static final Font _textSize_Font = _textInCount_Font;
	static final Font _textOutCount_Font = _textInCount_Font;

	// Colors
	static final Color _oval_FillColor = new Color(-14990678, true);
	static final Color _oval1_FillColor = new Color(-14990678, true);
	static final Color _oval2_FillColor = new Color(-14990678, true);
	static final Color _oval3_FillColor = new Color(-14990678, true);
	static final Color _oval4_FillColor = new Color(-14990678, true);
	static final Color _oval5_FillColor = new Color(-14990678, true);

	// Shape identifiers
	static final int line = 1;
	static final int textInCount = 2;
	static final int line2 = 3;
	static final int clickSensitiveArea = 4;
	static final int cannotExitIndicator = 5;
	static final int oval = 6;
	static final int oval1 = 7;
	static final int oval2 = 8;
	static final int oval3 = 9;
	static final int oval4 = 10;
	static final int oval5 = 11;
	static final int line3 = 12;
	static final int poly1 = 13;
	static final int textSize = 14;
	static final int textOutCount = 15;

	/**
	 * Presentation group id; getShapeType gives it the same type code as the icon group.
	 */
	static final int presentation = 0;

	/**
	 * Contents of the icon group, returned by getShapeGroupContent for the id icon.
	 */
	static final int[] _icon_content = new int[] { line, textInCount, line2,
			clickSensitiveArea, cannotExitIndicator, oval, oval1, oval2, oval3,
			oval4, oval5, line3, poly1, textSize, textOutCount };

	static final int icon = -1;

	/**
	 * A click on clickSensitiveArea is consumed by returning true; other shapes are passed to the
	 * superclass.
	 */
	@Override
	public boolean onShapeClick(int shapeId, int index,
			double clickX, double clickY) {
		switch (shapeId) {
		case clickSensitiveArea:
			return true;
		}
		return super.onShapeClick(shapeId, index, clickX, clickY);
	}

	@Override
	public int[] getShapeGroupContent(int shapeId) {
		switch (shapeId) {
		case icon:
			return _icon_content;
		}
		return super.getShapeGroupContent(shapeId);
	}

	@Override
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
		case line:
			return "line";
		case textInCount:
			return "textInCount";
		case line2:
			return "line2";
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case cannotExitIndicator:
			return "cannotExitIndicator";
		case oval:
			return "oval";
		case oval1:
			return "oval1";
		case oval2:
			return "oval2";
		case oval3:
			return "oval3";
		case oval4:
			return "oval4";
		case oval5:
			return "oval5";
		case line3:
			return "line3";
		case poly1:
			return "poly1";
		case textSize:
			return "textSize";
		case textOutCount:
			return "textOutCount";
		}
		return super.getNameOfShape(shapeId);
	}

	@Override
	public int getShapeType(int shapeId) {
		switch (shapeId) {
		case icon:
			return 0;
		case presentation:
			return 0;
		case line:
			return 2;
		case textInCount:
			return 9;
		case line2:
			return 2;
		case clickSensitiveArea:
			return 7;
		case cannotExitIndicator:
			return 8;
		case oval:
			return 8;
		case oval1:
			return 8;
		case oval2:
			return 8;
		case oval3:
			return 8;
		case oval4:
			return 8;
		case oval5:
			return 8;
		case line3:
			return 2;
		case poly1:
			return 3;
		case textSize:
			return 9;
		case textOutCount:
			return 9;
		}
		return super.getShapeType(shapeId);
	}

	@Override
	public boolean isShapeVisible(int shapeId) {
		switch (shapeId) {
		case cannotExitIndicator:
			// The indicator appears only while out.timeViolation() is true; it is drawn with a red
			// outline, width 3 and no fill.
			return out.timeViolation();
		}
		return super.isShapeVisible(shapeId);
	}

	@Override
	public double getShapeX(int shapeId, int index) {
		switch (shapeId) {
		case line:
			return 89.0;
		case textInCount:
			return 60.0;
		case line2:
			return 54.0;
		case clickSensitiveArea:
			return 55.0;
		case cannotExitIndicator:
			return 100.0;
		case oval:
			return 70.0;
		case oval1:
			return 65.0;
		case oval2:
			return 70.0;
		case oval3:
			return 85.0;
		case oval4:
			return 80.0;
		case oval5:
			return 80.0;
		case line3:
			return 69.0;
		case poly1:
			return 74.0;
		case textSize:
			return 75.0;
		case textOutCount:
			return 90.0;
		}
		return super.getShapeX(shapeId, index);
	}

	@Override
	public double getShapeY(int shapeId, int index) {
		switch (shapeId) {
		case line:
			return 50.0;
		case textInCount:
			return 56.0;
		case line2:
			return 50.0;
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 50.0;
		case oval:
			return 43.0;
		case oval1:
			return 50.0;
		case oval2:
			return 57.0;
		case oval3:
			return 50.0;
		case oval4:
			return 57.0;
		case oval5:
			return 43.0;
		case line3:
			return 50.0;
		case poly1:
			return 46.0;
		case textSize:
			return 30.0;
		case textOutCount:
			return 56.0;
		}
		return super.getShapeY(shapeId, index);
	}

	@Override
	public Color getShapeLineColor(int shapeId, int index) {
		switch (shapeId) {
		case cannotExitIndicator:
			return UtilitiesColor.red;
		case line3:
			return UtilitiesColor.dodgerBlue;
		case clickSensitiveArea:
		case poly1:
		case oval:
		case oval1:
		case oval2:
		case oval3:
		case oval4:
		case oval5:
			// A null line colour gives these shapes no outline, so the ovals and poly1 show only
			// their fill.
			return null; // invisible
		}
		return super.getShapeLineColor(shapeId, index);
	}

	@Override
	public Color getShapeFillColor(int shapeId, int index) {
		switch (shapeId) {
		case clickSensitiveArea:
		case cannotExitIndicator:
			return null; // invisible
		case oval:
			return _oval_FillColor;
		case oval1:
			return _oval1_FillColor;
		case oval2:
			return _oval2_FillColor;
		case oval3:
			return _oval3_FillColor;
		case oval4:
			return _oval4_FillColor;
		case oval5:
			return _oval5_FillColor;
		case poly1:
			return UtilitiesColor.dodgerBlue;
		case textInCount:
			return UtilitiesColor.royalBlue;
		case textOutCount:
			return UtilitiesColor.royalBlue;
		case textSize:
			return UtilitiesColor.green;
		}
		return super.getShapeFillColor(shapeId, index);
	}

	@Override
	public int getShapeLineStyle(int shapeId, int index) {
		switch (shapeId) {
		case cannotExitIndicator:
		case oval:
		case oval1:
		case oval2:
		case oval3:
		case oval4:
		case oval5:
		case line:
		case line2:
		case line3:
		case clickSensitiveArea:
		case poly1:
			// Style 0 applies to every line, oval and polygon shape in the icon; only the three
			// text labels fall through to the superclass.
			return 0;
		}
		return super.getShapeLineStyle(shapeId, index);
	}

	@Override
	public double getShapeLineWidth(int shapeId, int index) {
		switch (shapeId) {
		case cannotExitIndicator:
			return 3.0;
		}
		return super.getShapeLineWidth(shapeId, index);
	}

	@Override
	public double getShapeLineDx(int shapeId, int index) {
		switch (shapeId) {
		case line:
		case line2:
			// line and line2 run 7 units to the right of their start and line3 runs 9, all
			// horizontal since their Dy is 0.
			return 7.0;
		case line3:
			return 9.0;
		}
		return super.getShapeLineDx(shapeId, index);
	}

	@Override
	public double getShapeLineDy(int shapeId, int index) {
		switch (shapeId) {
		case line:
		case line2:
		case line3:
			return 0.0;
		}
		return super.getShapeLineDy(shapeId, index);
	}

	@Override
	public double getShapeWidth(int shapeId, int index) {
		switch (shapeId) {
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 20.0;
		case oval:
		case oval1:
		case oval2:
		case oval3:
		case oval4:
		case oval5:
			return 4.0;
		}
		return super.getShapeWidth(shapeId, index);
	}

	@Override
	public double getShapeHeight(int shapeId, int index) {
		switch (shapeId) {
		case clickSensitiveArea:
		case cannotExitIndicator:
			return 20.0;
		case oval:
		case oval1:
		case oval2:
		case oval3:
		case oval4:
		case oval5:
			return 4.0;
		}
		return super.getShapeHeight(shapeId, index);
	}

	@Override
	public double getShapeRadiusX(int shapeId, int index) {
		switch (shapeId) {
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return 10.0;
		case oval:
		case oval1:
		case oval2:
		case oval3:
		case oval4:
		case oval5:
			return 2.0;
		}
		return super.getShapeRadiusX(shapeId, index);
	}

	@Override
	public double getShapeRadiusY(int shapeId, int index) {
		switch (shapeId) {
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return 10.0;
		case oval:
		case oval1:
		case oval2:
		case oval3:
		case oval4:
		case oval5:
			return 2.0;
		}
		return super.getShapeRadiusY(shapeId, index);
	}

	@Override
	public int getShapeNPoints(int shapeId, int index) {
		switch (shapeId) {
		case poly1:
			return 3;
		}
		return super.getShapeNPoints(shapeId, index);
	}

	/**
	 * poly1 vertices are offsets from its position (74,46): (0,0), (0,8) and (6,4), a triangle
	 * whose tip points right at (80,50).
	 */
	static final double[] _poly1_pointsDX = { 0.0, 0.0, 6.0 };
	static final double[] _poly1_pointsDY = { 0.0, 8.0, 4.0 };

	@Override
	public double[] getShapePointsDx(int shapeId, int index) {
		switch (shapeId) {
		case poly1:
			return _poly1_pointsDX;
		}
		return super.getShapePointsDx(shapeId, index);
	}

	@Override
	public double[] getShapePointsDy(int shapeId, int index) {
		switch (shapeId) {
		case poly1:
			return _poly1_pointsDY;
		}
		return super.getShapePointsDy(shapeId, index);
	}

	@Override
	public Object getShapeText(int shapeId, int index) {
		switch (shapeId) {
		case textInCount:
			// The label beside the in port shows in.count, the one beside the out port shows
			// out.count, and textSize shows the in-transit count.
			return format(in.count);
		case textOutCount:
			return format(out.count);
		case textSize:
			return format(count);
		}
		return super.getShapeText(shapeId, index);
	}

	@Override
	public Font getShapeFont(int shapeId, int index) {
		switch (shapeId) {
		case textInCount:
			return _textInCount_Font;
		case textOutCount:
			return _textOutCount_Font;
		case textSize:
			return _textSize_Font;
		}
		return super.getShapeFont(shapeId, index);
	}

	@Override
	public int getShapeTextAlignment(int shapeId, int index) {
		switch (shapeId) {
		case textInCount:
			// Each count label gets its own alignment code, so the in and out labels can sit on
			// opposite sides of the icon's centre.
			return 2;
		case textOutCount:
			return 0;
		case textSize:
			return 1;
		}
		return super.getShapeTextAlignment(shapeId, index);
	}

	public void drawModelElements(Panel panel, Graphics2D g,
			boolean publicOnly) {
		// Ports are drawn at (100,50) for out and (50,50) for in, the same points onClickModelAt
		// tests.
		drawPort(panel, g, 100, 50, -10, -20, null,
				out);
		drawPort(panel, g, 50, 50, -10, -20, null,
				in);
	}

	public boolean onClickModelAt(Panel panel, double mx, double my, int cnt,
			boolean publicOnly) {
		// The out port is tested first, so a click that falls within both hit areas opens the
		// inspector for out.
		if (modelElementContains(mx, my, 100.000000, 50.000000)) {
			panel.addInspect(100.000000, 50.000000, this, "out");
			return true;
		}
		if (modelElementContains(mx, my, 50.000000, 50.000000)) {
			panel.addInspect(50.000000, 50.000000, this, "in");
			return true;
		}
		return false;
	}

	public OutPortPush out = new OutPortPush(this);
	public InPort in = new InPort(this);
	private static final long serialVersionUID = 1173630478669L;

	/**
	 * Identifies ports by reference; any port other than out or in gives null.
	 */
	public String getNameOf(Port<?, ?> port) {
		if (port == out)
			return "out";
		if (port == in)
			return "in";
		return null;
	}

	public NetworkMoveTo(Engine engine, ActiveObject owner,
			ActiveObjectCollection<? extends NetworkMoveTo> collection) {
		super(engine, owner, collection);
	}

	public void create() {
		// Initial values are assigned before onCreate runs.
		assignInitialConditions();
		onCreate();
	}

	public void start() {
		// The monitor is started before onStartup registers the ports.
		inMonitor.start();
		onStartup();
	}

	@Override
	public void onStartup() {
		in.register();
		out.register();
	}

	public NetworkStoragePick get_NetworkStoragePick() {
		// Returns the owner only when it has that exact type, and null for any other owner or
		// none.
		ActiveObject owner = getOwner();
		return owner instanceof NetworkStoragePick ? (NetworkStoragePick) owner
				: null;
	}

	/**
	 * Same lookup as above, for a NetworkStoragePut owner.
	 */
	public NetworkStoragePut get_NetworkStoragePut() {
		ActiveObject owner = getOwner();
		return owner instanceof NetworkStoragePut ? (NetworkStoragePut) owner
				: null;
	}

	@Override
	public void onChange() {
		// Each change makes inMonitor re-check its condition.
		inMonitor.onChange();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes start: the monitor is destroyed and both ports are unregistered.
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Default serialization first, then the engine's extra data through writeCustomData.
		oos.defaultWriteObject();
		writeCustomData(oos);
	}

	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		ois.defaultReadObject();
		// After the default read, the ports and inMonitor get this block set back as owner before
		// finishReadObject_xjal completes the restore.
		out.restoreOwner(this);
		in.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(ois, NetworkMoveTo.class);
	}
}
