/*
 * Splits entities out of a container entity on its way through a process flow: each container that
 * arrives at port in waits until the inMonitor condition event fires, then some or all of its
 * contents are removed and pushed out through outDropoff, and the container itself leaves through
 * out. Which contents leave depends on dropoffType, together with the overridable condition and
 * quantity methods, while onEnter, onDropoff and onExit let subclasses react at each step. The
 * rest of the class draws an icon from numbered shapes, draws the three ports and opens inspect
 * windows when they are clicked. create and start set up state and start the monitor, onStartup
 * registers the ports, onDestroy unregisters them, and deserialization restores their owner links.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ListIterator;

@SuppressWarnings("deprecation")
public class Dropoff<TContainer extends Entity, T extends Entity> extends ActiveObject  {

	/**
	 * Compared against BY_CONDITION and QUANTITY in executeActionOf; any other value, including
	 * ALL, leaves the per-entity flag at its initial true, so every content entity is dropped.
	 */
	public int dropoffType;
	public int _dropoffType_DefaultValue_xjal() { return BY_CONDITION; };
	/**
	 * An unchanged value returns early; otherwise onChange forwards to inMonitor.onChange so the
	 * monitor re-evaluates its condition under the new mode.
	 */
	public void set_dropoffType(int dropoffType) {
		if (dropoffType == this.dropoffType) 
			return;
		this.dropoffType = dropoffType;
		onChange_dropoffType();
		onChange();
	}
	void onChange_dropoffType() {};

	/**
	 * The default accepts every entity, so BY_CONDITION without an override drops the whole
	 * contents.
	 */
	public boolean condition(TContainer container, T entity) {
		return true;
	}
	/**
	 * Called once per container, only in QUANTITY mode, before the contents are scanned.
	 */
	public int quantity(TContainer container) {
		return 1;
	}
	// Events OnEnter,  OnDropoff,  OnExit consulted during "dropping off" process with event condition "inMonitor".
	public void onEnter(TContainer container) {
	}
	
	public void onDropoff(TContainer container, T entity) {
	}
	
	public void onExit(TContainer container) {
	}
	
	/**
	 * Drives all processing: testConditionOf reports it true while in has an entity ready, and
	 * executeActionOf handles one container per firing.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	@Override 
	public String getNameOf (EventCondition _e) { 
		if (_e == inMonitor) return "inMonitor"; 
		return super.getNameOf(_e); 
	}
	@Override 
	public boolean testConditionOf (EventCondition _e) { 
		if (_e == inMonitor) return in.isEntityReady(); 
		return super.testConditionOf(_e); 
	}
	@Override 
	public void executeActionOf (EventCondition _e) { 
		if (_e == inMonitor) { 
			// When getEntity yields null, no hooks run, nothing is taken, and the monitor is still
			// restarted below.
			TContainer container = (TContainer) in.getEntity();
			if (container != null) { 
				onEnter(container);
				// Counts how many entities may still be dropped; it stays 0 and is unused outside
				// QUANTITY mode.
				int qneeded = 0;
				if (dropoffType == QUANTITY) {
					qneeded = quantity(container);
				}
				boolean yes = true;
				// A container with null contents skips the scan but still gets onExit and leaves
				// through out.
				if (container.contents != null) {
					ListIterator<Entity> li = container.contents.listIterator();
					while (li.hasNext()) {
						T entity = (T) li.next();
						if (dropoffType == BY_CONDITION) {
							// In BY_CONDITION mode, entities that fail the test stay inside the
							// container and leave with it through out.
							yes = condition(container, entity);
						} else if (dropoffType == QUANTITY) {
							// Example: quantity 3 with 5 contents drops the first three in list
							// order; the fourth finds qneeded at 0 and ends the scan, so two stay
							// in the container. A quantity of 0 or less drops nothing.
							yes = qneeded > 0;
							if (!yes) break;
							qneeded--;
						}
						
						if (yes){ 
							// Removing through the iterator keeps the scan valid while the list
							// shrinks; the entity is already out of contents when onDropoff sees
							// it and before outDropoff takes it.
							li.remove();
							onDropoff(container, entity);
							outDropoff.take(entity);
						}
					}
				}
				// The container leaves only after every chosen entity has been pushed out through
				// outDropoff.
				onExit(container);
				out.take(container);
			}
			// Restarting lets the monitor wait for the next container that becomes ready at in.
			inMonitor.restart();
			return; 
		}
		super.executeActionOf(_e); 
	}
	
	/**
	* Returns the full name followed by the in, outDropoff and out ports.
	*/
	@Override
	public String toString() {
		String s = getFullName() + ": Dropoff\n";
		s += "  in:\t\t" + in + "\n";
		s += "  outDropoff:\t" + outDropoff + "\n";
		s += "  out:\t\t" + out;
		return s;
	}
	

	/**
	 * All three count labels share one 8-point plain font object.
	 */
	static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Font _textInCount1_Font = _textOutCount_Font;


	/**
	 * Shape identifiers used as switch keys by every getShape override below; each is listed in
	 * _icon_content, and presentation and icon are the group ids.
	 */
	static final int textOutCount = 1;
	static final int textInCount = 2;
	static final int poly = 3;
	static final int line = 4;
	static final int line1 = 5;
	static final int rect = 6;
	static final int rect1 = 7;
	static final int poly1 = 8;
	static final int poly2 = 9;
	static final int poly3 = 10;
	static final int textInCount1 = 11;
	static final int clickSensitiveArea = 12;
	static final int cannotExitIndicator = 13;
	static final int cannotExitDropoffIndicator = 14;


	static final int presentation = 0;
	static final int[] _icon_content = {textOutCount, textInCount, poly, line, line1, rect, rect1, poly1, poly2, poly3, textInCount1, clickSensitiveArea, cannotExitIndicator, cannotExitDropoffIndicator};
	static final int icon = -1;
	@Override
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		// A click on clickSensitiveArea is consumed by returning true; every other shape is left
		// to the superclass.
		switch (_shape) {
		case clickSensitiveArea:
			return true;
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}

	@Override
	public int[] getShapeGroupContent(int _shape) {
		switch (_shape) {
		case icon:
			return _icon_content;
		}
		return super.getShapeGroupContent(_shape);
	}
	@Override
	public String getNameOfShape(int _shape) {
		switch (_shape) {
		case textOutCount:
			return "textOutCount";
		case textInCount:
			return "textInCount";
		case poly:
			return "poly";
		case line:
			return "line";
		case line1:
			return "line1";
		case rect:
			return "rect";
		case rect1:
			return "rect1";
		case poly1:
			return "poly1";
		case poly2:
			return "poly2";
		case poly3:
			return "poly3";
		case textInCount1:
			return "textInCount1";
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case cannotExitIndicator:
			return "cannotExitIndicator";
		case cannotExitDropoffIndicator:
			return "cannotExitDropoffIndicator";
		}
		return super.getNameOfShape(_shape);
	}

	@Override
	public int  getShapeType(int _shape) {
		switch (_shape) {
		case icon:
			return 0;
		case presentation:
			return 0;
		case textOutCount:
			return 9;
		case textInCount:
			return 9;
		case poly:
			return 3;
		case line:
			return 2;
		case line1:
			return 2;
		case rect:
			return 6;
		case rect1:
			return 6;
		case poly1:
			return 3;
		case poly2:
			return 3;
		case poly3:
			return 3;
		case textInCount1:
			return 9;
		case clickSensitiveArea:
			return 7;
		case cannotExitIndicator:
			return 8;
		case cannotExitDropoffIndicator:
			return 8;
		}
		return super.getShapeType(_shape);
	}


	/**
	 * Each indicator shows only while its port reports a time violation: cannotExitIndicator for
	 * out, cannotExitDropoffIndicator for outDropoff.
	 */
	@Override
	public boolean isShapeVisible(int _shape) {
		switch(_shape) {
		case cannotExitIndicator: return out.timeViolation();
		case cannotExitDropoffIndicator: return outDropoff.timeViolation();
		}
		return super.isShapeVisible(_shape);
	}
	/**
	 * Positions share one coordinate space with drawModelElements, so cannotExitIndicator at (100,
	 * 50) sits on the out port and cannotExitDropoffIndicator at (90, 70) on the outDropoff port.
	 */
	@Override
	public double getShapeX(int _shape, int index) {
		switch (_shape) {
		case textOutCount:
			return 90;
		case textInCount:
			return 60;
		case poly:
			return 62;
		case line:
			return 55;
		case line1:
			return 89;
		case rect:
			return 65;
		case rect1:
			return 72;
		case poly1:
			return 80;
		case poly2:
			return 81;
		case poly3:
			return 79;
		case textInCount1:
			return 78;
		case clickSensitiveArea:
			return 55;
		case cannotExitIndicator:
			return 100;
		case cannotExitDropoffIndicator:
			return 90;
		}
		return super.getShapeX(_shape, index);
	}

	@Override
	public double getShapeY(int _shape, int index) {
		switch (_shape) {
		case textOutCount:
			return 56;
		case textInCount:
			return 56;
		case poly:
			return 52;
		case line:
			return 50;
		case line1:
			return 50;
		case rect:
			return 46;
		case rect1:
			return 46;
		case poly1:
			return 65;
		case poly2:
			return 70;
		case poly3:
			return 49;
		case textInCount1:
			return 72;
		case clickSensitiveArea:
			return 40;
		case cannotExitIndicator:
			return 50;
		case cannotExitDropoffIndicator:
			return 70;
		}
		return super.getShapeY(_shape, index);
	}
	@Override
	public Color getShapeLineColor(int _shape, int index) {
		switch (_shape) {
		case poly1:
			return null;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return UtilitiesColor.red ;
		case cannotExitDropoffIndicator:
			return UtilitiesColor.red ;
		}
		return super.getShapeLineColor(_shape, index);
	}

	@Override
	public Color getShapeFillColor(int _shape, int index) {
		switch (_shape) {
		case textOutCount:
			return UtilitiesColor.royalBlue ;
		case textInCount:
			return UtilitiesColor.royalBlue ;
		case poly:
			return UtilitiesColor.khaki ;
		case rect:
			return UtilitiesColor.white ;
		case rect1:
			return UtilitiesColor.white ;
		case poly1:
			return UtilitiesColor.black ;
		case poly2:
			return null;
		case poly3:
			return UtilitiesColor.white ;
		case textInCount1:
			return UtilitiesColor.royalBlue ;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return null;
		case cannotExitDropoffIndicator:
			return null;
		}
		return super.getShapeFillColor(_shape, index);
	}
	@Override
	public int  getShapeLineStyle(int _shape, int index) {
		switch (_shape) {
		case poly:
			return 0;
		case line:
			return 0;
		case line1:
			return 0;
		case rect:
			return 0;
		case rect1:
			return 0;
		case poly1:
			return 0;
		case poly2:
			return 0;
		case poly3:
			return 0;
		case clickSensitiveArea:
			return 0;
		case cannotExitIndicator:
			return 0;
		case cannotExitDropoffIndicator:
			return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	/**
	 * rect, rect1 and poly3 get a zero line width.
	 */
	@Override
	public double getShapeLineWidth(int _shape, int index) {
		switch (_shape) {
		case rect:
			return 0d;
		case rect1:
			return 0d;
		case poly3:
			return 0d;
		case cannotExitIndicator:
			return 3;
		case cannotExitDropoffIndicator:
			return 3;
		}
		return super.getShapeLineWidth(_shape, index);
	}
	/**
	 * With dy 0, line runs from (55, 50) to (61, 50) and line1 from (89, 50) to (95, 50), both
	 * horizontal.
	 */
	@Override
	public double getShapeLineDx(int _shape, int index) {
		switch (_shape) {
		case line:
			return 6;
		case line1:
			return 6;
		}
		return super.getShapeLineDx(_shape, index);
	}
	@Override
	public double getShapeLineDy(int _shape, int index) {
		switch (_shape) {
		case line:
			return 0d;
		case line1:
			return 0d;
		}
		return super.getShapeLineDy(_shape, index);
	}

	@Override
	public double getShapeWidth(int _shape, int index) {
		switch (_shape) {
		case rect:
			return 5;
		case rect1:
			return 5;
		case clickSensitiveArea:
			return 40;
		case cannotExitIndicator:
			return 20;
		case cannotExitDropoffIndicator:
			return 20;
		}
		return super.getShapeWidth(_shape, index);
	}

	@Override
	public double getShapeHeight(int _shape, int index) {
		switch (_shape) {
		case rect:
			return 3;
		case rect1:
			return 3;
		case clickSensitiveArea:
			return 20;
		case cannotExitIndicator:
			return 20;
		case cannotExitDropoffIndicator:
			return 20;
		}
		return super.getShapeHeight(_shape, index);
	}


	@Override
	public double getShapeRadiusX(int _shape, int index) {
		switch (_shape) {
		case clickSensitiveArea:
			return 5;
		case cannotExitIndicator:
			return 10;
		case cannotExitDropoffIndicator:
			return 10;
		}
		return super.getShapeRadiusX(_shape, index);
	}

	@Override
	public double getShapeRadiusY(int _shape, int index) {
		switch (_shape) {
		case clickSensitiveArea:
			return 5;
		case cannotExitIndicator:
			return 10;
		case cannotExitDropoffIndicator:
			return 10;
		}
		return super.getShapeRadiusY(_shape, index);
	}

	/**
	 * Each count must equal the length of that shape's point offset arrays below: 16 for poly, 3
	 * for poly1 and poly2, 4 for poly3.
	 */
	@Override
	public int  getShapeNPoints(int _shape, int index) {
		switch (_shape) {
		case poly:
			return 16;
		case poly1:
			return 3;
		case poly2:
			return 3;
		case poly3:
			return 4;
		}
		return super.getShapeNPoints(_shape, index);
	}
	@Override
	public boolean isShapeClosed(int _shape, int index) {
		switch (_shape) {
		case poly:
			return true;
		case poly3:
			return true;
		}
		return super.isShapeClosed(_shape, index);
	}


// Point offsets of the polylines relative to their shape position
	static final double _poly_pointsDX[] = new double[] { 0, 1, 5, 6, 9, 10, 17, 18, 21, 22, 25, 26, 26, 20, 1, 0 };
	static final double _poly_pointsDY[] = new double[] { 0, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 0, -5, -9, -9, -6 };
	static final double _poly1_pointsDX[] = new double[] { 0, 0, 6 };
	static final double _poly1_pointsDY[] = new double[] { 0, 10, 5 };
	static final double _poly2_pointsDX[] = new double[] { 0, -6, -6 };
	static final double _poly2_pointsDY[] = new double[] { 0, 0, -14 };
	/**
	 * Example: poly3 placed at (79, 49) gets points (79, 49), (85, 49), (82, 46), (79, 46), and
	 * isShapeClosed joins the last point back to the first.
	 */
	static final double _poly3_pointsDX[] = new double[] { 0, 6, 3, 0 };
	static final double _poly3_pointsDY[] = new double[] { 0, 0, -3, -3 };

	@Override
	public double[] getShapePointsDx(int _shape, int index) {
		switch (_shape) {
		case poly:
			return _poly_pointsDX;
		case poly1:
			return _poly1_pointsDX;
		case poly2:
			return _poly2_pointsDX;
		case poly3:
			return _poly3_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}
	@Override
	public double[] getShapePointsDy(int _shape, int index) {
		switch (_shape) {
		case poly:
			return _poly_pointsDY;
		case poly1:
			return _poly1_pointsDY;
		case poly2:
			return _poly2_pointsDY;
		case poly3:
			return _poly3_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}
	/**
	 * The labels show live counters formatted by format: textInCount shows in.count, textOutCount
	 * shows out.count and textInCount1 shows outDropoff.count.
	 */
	@Override
	public Object getShapeText(int _shape, int index) {
		switch (_shape) {
		case textOutCount:
			return format(out.count);
		case textInCount:
			return format(in.count);
		case textInCount1:
			return format(outDropoff.count);
		}
		return super.getShapeText(_shape, index);
	}
	@Override
	public Font getShapeFont(int _shape, int index) {
		switch (_shape) {
		case textOutCount:
			return _textOutCount_Font;
		case textInCount:
			return _textInCount_Font;
		case textInCount1:
			return _textInCount1_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	@Override
	public int  getShapeTextAlignment(int _shape, int index) {
		switch (_shape) {
		case textOutCount:
			return 0;
		case textInCount:
			return 2;
		case textInCount1:
			return 2;
		}
		return super.getShapeTextAlignment(_shape, index);
	}

	/**
	 * Port positions here match the hit tests in onClickModelAt: in at (50, 50), out at (100, 50)
	 * and outDropoff at (90, 70).
	 */
	public  void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
		drawPort(_panel, _g, 90, 70, -10, 20, null, outDropoff);
	}

	/**
	 * Ports are tested in the order in, out, outDropoff; the first hit opens an inspect window for
	 * that port at its position and returns true, and a miss on all three returns false.
	 */
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly) {
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in");
			return true;
		} else 
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out");
			return true;
		} else 
		if (modelElementContains(x, y, 90, 70)) {
			panel.addInspect(90, 70, this, "outDropoff");
			return true;
		} else 
		return false;
	}


	/**
	 * in receives containers; out pushes the container onward once processing ends, and outDropoff
	 * pushes each removed entity.
	 */
	public InPort in = new  InPort(this);
	public OutPortPush out = new  OutPortPush(this);
	public OutPortPush outDropoff = new  OutPortPush(this);

	/**
	 * Values accepted by dropoffType; executeActionOf checks only the first two by name.
	 */
	public static final int BY_CONDITION = 0;
	public static final int QUANTITY = 1;
	public static final int ALL = 2;
	
	private static final long serialVersionUID = 1168318928646L; 
	/**
	 * Unknown ports yield null rather than falling back to a superclass.
	 */
	public String getNameOf(Port<?,?> _p) { 
		if (_p == in) return "in"; 
		if (_p == out) return "out"; 
		if (_p == outDropoff) return "outDropoff"; 
		return null; 
	}

	public Dropoff( Engine engine,ActiveObject owner, ActiveObjectCollection<? extends Dropoff> collection) {
		super(engine, owner, collection);
	}

	/**
	 * Initial parameter values are assigned before onCreate runs.
	 */
	public void create() {
		assignInitialConditions();
		onCreate();
	}


	/**
	 * The monitor is started first, then onStartup registers the ports.
	 */
	public void start() {
		inMonitor.start();
		onStartup();
	}

	@Override
	public void onStartup() {
		in.register();
		outDropoff.register();
		out.register();
	}


	/**
	 * Every parameter change is passed on to the monitor so its condition is checked again.
	 */
	@Override
	public void onChange() {
		inMonitor.onChange();
	}

	/**
	 * Tears down in reverse of start: the monitor is destroyed and all three ports are
	 * unregistered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		outDropoff.unregister();
		out.unregister();
	}

	/**
	 * Default fields are written first, then the engine's custom data through writeCustomData.
	 */
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	/**
	 * After the default read, the ports and the monitor are pointed back at this instance before
	 * finishReadObject_xjal completes the read for the Dropoff class.
	 */
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		in.restoreOwner(this);
		out.restoreOwner(this);
		outDropoff.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream, Dropoff.class);
	}


}
