/*
 * Defines a block that feeds entities into a flow: an entity given to take, either directly or as
 * a message on the inExternal port, first passes through the onEnter hook and is then handed to
 * the out port. The out port is registered at startup and unregistered on destroy. After
 * deserialization, the owner links of both ports are restored. The remaining overrides describe
 * the block's icon as numbered shape elements, answering each drawing query by element id, with a
 * counter and a red indicator that both read state from out.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Enter<T extends Entity> extends ActiveObject
{
	/**
	 * Hook with an empty body, called by take before the entity is handed on; a subclass can
	 * override it to act on each entering entity.
	 */
	public void onEnter(T entity)
	{
	}
	/**
	 * Entry point for entities, also reached from executeOnReceiveActionOf for messages on
	 * inExternal; onEnter always runs before out.take, so an override sees each entity before it
	 * is passed on.
	 */
	public void take(T entity)
	{
		onEnter(entity);
		out.take(entity);
	}

	@Override public String toString()
	{
		String s = getFullName() + ": Enter\n";
		s += "  out:\t\t" + out;
		return s;
	}

	static final Font textOutCountFont = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * Shape element ids used by the drawing overrides below; 0 names the whole presentation and -1
	 * the icon group, whose members are exactly the six ids listed in iconContent.
	 */
	static final int textOutCount = 1;
	static final int poly1 = 2;
	static final int line = 3;
	static final int oval = 4;
	static final int clickSensitiveArea = 5;
	static final int cannotExitIndicator = 6;
	static final int presentation = 0;
	static final int[] iconContent =
	{ textOutCount, poly1, line, oval, clickSensitiveArea, cannotExitIndicator };
	static final int icon = -1;

	/**
	 * Clicks on clickSensitiveArea are claimed by returning true, and every other element falls
	 * through to the inherited handling.
	 */
	@Override public boolean onShapeClick(int shapeElement, int index, double x, double y)
	{
		switch( shapeElement )
		{
		case clickSensitiveArea:
			return true;
		default:
			return super.onShapeClick(shapeElement, index, x, y);
		}
	}

	@Override public int[] getShapeGroupContent(int group)
	{
		switch( group )
		{
		case icon:
			return iconContent;
		default:
			return super.getShapeGroupContent(group);
		}
	}

	@Override public String getNameOfShape(int element)
	{
		switch( element )
		{
		case textOutCount:
			return "textOutCount";
		case poly1:
			return "poly1";
		case line:
			return "line";
		case oval:
			return "oval";
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case cannotExitIndicator:
			return "cannotExitIndicator";
		default:
			return super.getNameOfShape(element);
		}
	}

	@Override public int getShapeType(int element)
	{
		// Each id from -1 to 6 gets a fixed shape type code here; ids outside that range are left
		// to the superclass.
		switch( element )
		{
		case icon:
			return 0;
		case presentation:
			return 0;
		case textOutCount:
			return 9;
		case poly1:
			return 3;
		case line:
			return 2;
		case oval:
			return 8;
		case clickSensitiveArea:
			return 7;
		case cannotExitIndicator:
			return 8;
		default:
			return super.getShapeType(element);
		}
	}

	@Override public boolean isShapeVisible(int element)
	{
		// The red indicator is shown only while out.timeViolation() returns true; the call is made
		// on every query, so visibility follows that state without any stored flag.
		switch( element )
		{
		case cannotExitIndicator:
		{
			return out.timeViolation();
		}
		default:
			return super.isShapeVisible(element);
		}
	}

	@Override public double getShapeX(int element, int index)
	{
		// Positions are fixed per element; the indicator at (100, 50) sits on the same point where
		// drawModelElements draws the out port.
		switch( element )
		{
		case textOutCount:
			return 90;
		case poly1:
			return 90;
		case line:
			return 80;
		case oval:
			return 80;
		case clickSensitiveArea:
			return 75;
		case cannotExitIndicator:
			return 100;
		default:
			return super.getShapeX(element, index);
		}
	}

	@Override public double getShapeY(int element, int index)
	{
		switch( element )
		{
		case textOutCount:
			return 55;
		case poly1:
			return 46;
		case line:
			return 50;
		case oval:
			return 50;
		case clickSensitiveArea:
			return 40;
		case cannotExitIndicator:
			return 50;
		default:
			return super.getShapeY(element, index);
		}
	}

	@Override public Color getShapeLineColor(int element, int index)
	{
		switch( element )
		{
		case poly1:
			return null;
		case oval:
			return null;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return UtilitiesColor.red;
		default:
			return super.getShapeLineColor(element, index);
		}
	}

	@Override public Color getShapeFillColor(int element, int index)
	{
		switch( element )
		{
		case textOutCount:
			return UtilitiesColor.royalBlue;
		case poly1:
			return UtilitiesColor.black;
		case oval:
			return UtilitiesColor.royalBlue;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return null;
		default:
			return super.getShapeFillColor(element, index);
		}
	}

	@Override public int getShapeLineStyle(int element, int index)
	{
		switch( element )
		{
		case poly1:
			return 0;
		case line:
			return 0;
		case oval:
			return 0;
		case clickSensitiveArea:
			return 0;
		case cannotExitIndicator:
			return 0;
		default:
			return super.getShapeLineStyle(element, index);
		}
	}

	@Override public double getShapeLineWidth(int element, int index)
	{
		switch( element )
		{
		case cannotExitIndicator:
			return 3;
		default:
			return super.getShapeLineWidth(element, index);
		}
	}

	@Override public double getShapeLineDx(int element, int index)
	{
		// The line is anchored at (80, 50) with dx 11 and dy 0; read as offsets, it runs
		// horizontally to (91, 50).
		switch( element )
		{
		case line:
			return 11;
		default:
			return super.getShapeLineDx(element, index);
		}
	}

	@Override public double getShapeLineDy(int element, int index)
	{
		switch( element )
		{
		case line:
			return 0;
		default:
			return super.getShapeLineDy(element, index);
		}
	}

	@Override public double getShapeWidth(int element, int index)
	{
		switch( element )
		{
		case oval:
			return 6;
		case clickSensitiveArea:
			return 20;
		case cannotExitIndicator:
			return 20;
		default:
			return super.getShapeWidth(element, index);
		}
	}

	@Override public double getShapeHeight(int element, int index)
	{
		switch( element )
		{
		case oval:
			return 6;
		case clickSensitiveArea:
			return 20;
		case cannotExitIndicator:
			return 20;
		default:
			return super.getShapeHeight(element, index);
		}
	}

	@Override public double getShapeRadiusX(int element, int index)
	{
		switch( element )
		{
		case oval:
			return 3;
		case clickSensitiveArea:
			return 5;
		case cannotExitIndicator:
			return 10;
		default:
			return super.getShapeRadiusX(element, index);
		}
	}

	@Override public double getShapeRadiusY(int element, int index)
	{
		switch( element )
		{
		case oval:
			return 3;
		case clickSensitiveArea:
			return 5;
		case cannotExitIndicator:
			return 10;
		default:
			return super.getShapeRadiusY(element, index);
		}
	}

	@Override public int getShapeNPoints(int element, int index)
	{
		switch( element )
		{
		case poly1:
			return 3;
		default:
		{
			return super.getShapeNPoints(element, index);
		}
		}
	}

	/**
	 * Read as offsets from poly1's position (90, 46), these x values and the y values below give
	 * vertices (90, 46), (90, 54) and (96, 50); the length must match the 3 returned by
	 * getShapeNPoints.
	 */
	static final double[] poly1PointsDx =
	{ 0, 0, 6 };

	@Override public double[] getShapePointsDx(int element, int index)
	{
		switch( element )
		{
		case poly1:
			return poly1PointsDx;
		default:
		{
			return super.getShapePointsDx(element, index);
		}
		}
	}
	static final double[] poly1PointsDy =
	{ 0, 8, 4 };

	@Override public double[] getShapePointsDy(int element, int index)
	{
		switch( element )
		{
		case poly1:
			return poly1PointsDy;
		default:
		{
			return super.getShapePointsDy(element, index);
		}
		}
	}

	@Override public Object getShapeText(int element, int index)
	{
		// The counter text is rebuilt from out.count on every query, so the icon shows its current
		// value.
		switch( element )
		{
		case textOutCount:
		{
			return format(out.count);
		}
		default:
			return super.getShapeText(element, index);
		}
	}

	@Override public Font getShapeFont(int element, int index)
	{
		switch( element )
		{
		case textOutCount:
			return textOutCountFont;
		default:
			return super.getShapeFont(element, index);
		}
	}

	@Override public int getShapeTextAlignment(int element, int index)
	{
		switch( element )
		{
		case textOutCount:
			return 0/*center*/;

		default:
			return super.getShapeTextAlignment(element, index);
		}
	}

	/**
	 * Ports are drawn at (100, 50) for out and (80, 40) for inExternal; onClickModelAt tests the
	 * same two points, so moving one requires moving the other.
	 */
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly)
	{
		drawPort(panel, g, 100, 50, -10, -20, null, out);
		drawPort(panel, g, 80, 40, 15, 0, null, inExternal);
	}

	public boolean onClickModelAt(Panel panel, double modelX, double modelY, int clickCount,
			boolean publicOnly)
	{
		// out is tested first, so a click that falls within both port areas opens the inspector
		// for out only.
		if( modelElementContains(modelX, modelY, 100, 50) )
		{
			panel.addInspect(100, 50, this, "out");
		}
		else if( modelElementContains(modelX, modelY, 80, 40) )
		{
			panel.addInspect(80, 40, this, "inExternal");
		}
		else
			return false;

		return true;
	}

	/**
	* Port to which entities exit
	*/
	public OutPortPush out = new OutPortPush(this);
	/**
	* Use this port to make external entries into the Enter block. 
	*/
	public Port<T, Object> inExternal = new Port(this);

	private static final long serialVersionUID = 1164487196182L;

	/**
	 * Matches the given port by identity against the two port fields and returns null for any
	 * other port.
	 */
	public String getNameOf(Port<?, ?> p)
	{
		if( p == out )
			return "out";
		if( p == inExternal )
			return "inExternal";
		return null;
	}

	/**
	 * Only messages on inExternal are forwarded to take; the method returns true for every port,
	 * including ports with no action.
	 */
	public boolean executeOnReceiveActionOf(Port<?, ?> port, Object message)
	{
		if( port == inExternal )
		{
			@SuppressWarnings("unchecked")
			T msg = (T)message;
			take(msg);
		}
		return true;
	}

	public Enter(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Enter> collection)
	{
		super(engine, owner, collection);
	}

	/**
	 * Initial conditions are assigned before onCreate, so the creation hook sees them already set.
	 */
	public void create()
	{
		assignInitialConditions();
		onCreate();
	}
	public void start()
	{
		onStartup();
	}
	/**
	 * Registering out is the only startup action; start reaches it through onStartup, and
	 * onDestroy undoes it with out.unregister().
	 */
	@Override public void onStartup()
	{
		out.register();
	}

	/**
	 * Returns the owner cast to NetworkSeize when this block sits inside one, otherwise null.
	 */
	public NetworkSeize get_NetworkSeize()
	{
		ActiveObject owner = getOwner();
		if( owner instanceof NetworkSeize )
			return (NetworkSeize)owner;
		return null;
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		out.unregister();
	}

	/**
	 * The parameter named out hides the port field within this method, so both calls act on the
	 * stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		writeCustomData(out);
	}

	private void readObject( ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		// Both ports get their owner link back right after default deserialization and before
		// finishReadObject_xjal runs.
		in.defaultReadObject();
		out.restoreOwner(this);
		inExternal.restoreOwner(this);
		finishReadObject_xjal(in, Enter.class);
	}
}
