/*
 * Ends a restricted area: each entity waiting at the in port is passed to onEnter, the paired
 * start block is told that one entity exited, and the entity is pushed on through out. An event
 * condition, inMonitor, watches in.isEntityReady(); when it holds, executeActionOf handles one
 * entity and re-arms the monitor. start arms the monitor and, through onStartup, registers both
 * ports, and onDestroy unregisters them. The rest defines the editor icon: shape ids, positions,
 * colors, polygon offsets, and text bound to the port counters and to the start block's occupancy.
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

public class RestrictedAreaEnd<T extends Entity> extends ActiveObject
{
	/**
	 * Returns null in this class; executeActionOf reports an error for null, while toString and
	 * getShapeText show "?" instead.
	 */
	public RestrictedAreaStart restrictedAreaStart(){return null;}
	/**
	 * Empty hook, called with each entity before the start block is notified and before the entity
	 * leaves through out.
	 */
	public void onEnter(T entity){}
	public RestrictedAreaEnd(Engine _engine, ActiveObject _ownerAO, ActiveObjectCollection<? extends RestrictedAreaEnd> _selfCollection)
	{
		super(_engine,_ownerAO,_selfCollection);
	}
	/**
	 * Initial conditions are assigned before the onCreate hook runs, so the hook sees them.
	 */
	public void create()
	{
		assignInitialConditions();
		onCreate();
	}
	public void start()
	{
		// Arms the monitor so its condition is tested, then onStartup registers the in and out
		// ports.
		inMonitor.start();
		onStartup();
	}
	/**
	 * Condition-triggered event whose condition and action are supplied by the _e == inMonitor
	 * branches below.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	public String getNameOf(EventCondition _e)
	{
		if(_e == inMonitor)
			return "inMonitor";
		return super.getNameOf(_e);
	}
	public boolean testConditionOf(EventCondition _e)
	{
		// The condition holds as soon as the in port has an entity waiting.
		if(_e == inMonitor)
			return in.isEntityReady();
		return super.testConditionOf(_e);
	}
	public void executeActionOf(EventCondition _e)
	{
		if(_e == inMonitor)
		{
			// Unchecked cast to the entity type; if getEntity yields null, nothing is forwarded
			// but the monitor is still restarted.
			T entity = (T) in.getEntity(); 
			if(entity!=null)
			{
				onEnter(entity);
				// A missing start block is reported through error before the call that needs it.
				if(restrictedAreaStart()==null)
					error("The object where the restriced area starts is not specified");
				// The start block is told of the exit before the entity is handed to out, so its
				// record of entities inside reflects the departure first.
				restrictedAreaStart().entityExited();
				out.take(entity); 
			}
			// Re-arms the monitor so the next waiting entity triggers the action again; this runs
			// whether or not an entity was taken.
			inMonitor.restart();
			return;
		}
		super.executeActionOf(_e);
	}
	public void onStartup()
	{
		in.register();
		out.register();
	}
	public void onChange()
	{
		// Passes change notifications to the monitor so its condition is checked again.
		inMonitor.onChange();
	}
	public void onDestroy()
	{
		// After the superclass cleanup, the monitor is destroyed and both ports are unregistered,
		// undoing start and onStartup.
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
	}
	public String toString()
	{
		RestrictedAreaStart start = restrictedAreaStart();
		String s = getFullName()  + ": RestrictedAreaEnd"+"\n";
		// Every value that depends on the start block prints as "?" when restrictedAreaStart()
		// returns null.
		s += "  capacity:\t"+(start==null?"?":format(start.capacity))+"\n";
		s += "  in:\t\t"+in+"\n";
		s += "  out:\t\t"+out+"\n";
		s += "State:\t\t"+(start==null?"?":(start.isBlocked()?"blocked":"not blocked"))+"\n";
		s += "Entities inside:\t"+(start==null?"?":format(start.entitiesInside()));
		return s;
	}
	public InPort in = new InPort(this);
	public OutPortPush out = new OutPortPush(this);
	private static final long serialVersionUID = 1168726342571L;


	public String getNameOf(Port<?,?> _p)
	{
		if(_p == in)
			return "in";
		if(_p == out)
			return "out";
		// Any port other than in and out gets null rather than the superclass answer.
		return null;
	}
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly)
	{
		// Ports sit at (50,50) and (80,50); onClickModelAt hit-tests the same coordinates to open
		// an inspector for the matching port.
		drawPort(_panel,_g,50,50,-10,-20,null,in);
		drawPort(_panel,_g,80,50,-10,-20,null,out);
	}
	public boolean onClickModelAt(Panel panel, double _x, double _y, int _clickCount, boolean _publicOnly)
	{
		if(modelElementContains(_x,_y,50,50))
		{
			panel.addInspect(50,50,this,"in");
			return true;
		}
		if(modelElementContains(_x,_y,80,50))
		{
			panel.addInspect(80,50,this,"out");
			return true;
		}
		return false;
	}
	/**
	 * The three text shapes share this single font instance.
	 */
	final static Font _textOutCount_Font = new Font("SansSerif", 0, 8);
	final static Font _textInCount_Font = _textOutCount_Font;
	final static Font _textSize_Font = _textOutCount_Font;
	/**
	 * Shape ids 1 to 9 are drawn elements; presentation (0) and icon (-1) are group ids.
	 */
	final static int textOutCount = 1;
	final static int textInCount = 2;
	final static int poly = 3;
	final static int poly1 = 4;
	final static int line = 5;
	final static int line1 = 6;
	final static int textSize = 7;
	final static int poly2 = 8;
	final static int clickSensitiveArea = 9;
	final static int presentation = 0;
	/**
	 * Group content of the icon: all shape ids 1 to 9.
	 */
	final static int[] _icon_content={textOutCount, textInCount, poly, poly1, line, line1, textSize, poly2, clickSensitiveArea};
	final static int icon = -1;
	/**
	 * Clicks on clickSensitiveArea are consumed by returning true; every other shape defers to the
	 * superclass.
	 */
	public boolean onShapeClick(int _shape, int _index, double x, double y)
	{
		switch(_shape)
		{
		case clickSensitiveArea:
			return true;
		default:
			return super.onShapeClick(_shape, _index, x, y);
		}
	}
	public int[] getShapeGroupContent(int _shape)
	{
		switch(_shape)
		{
			case icon: return _icon_content;
		}
		return super.getShapeGroupContent(_shape);
	}
	public String getNameOfShape(int _shape)
	{
		switch(_shape)
		{
			case textOutCount: return "textOutCount";
			case textInCount: return "textInCount";
			case poly: return "poly";
			case poly1: return "poly1";
			case line: return "line";
			case line1: return "line1";
			case textSize: return "textSize";
			case poly2: return "poly2";
			case clickSensitiveArea: return "clickSensitiveArea";
		}
		return super.getNameOfShape(_shape);
	}
	public int getShapeType(int _shape)
	{
		// Both group ids share one type code; the three texts share a code, as do the three
		// polygons and the two lines.
		switch(_shape)
		{
			case icon: return 0;
			case presentation: return 0;
			case textOutCount: return 9;
			case textInCount: return 9;
			case poly: return 3;
			case poly1: return 3;
			case line: return 2;
			case line1: return 2;
			case textSize: return 9;
			case poly2: return 3;
			case clickSensitiveArea: return 7;
		}
		return super.getShapeType(_shape);
	}
	public double getShapeX(int _shape, int _index)
	{
		// Each case gives a shape's base position; the line and polygon offsets further down are
		// relative to it.
		switch(_shape)
		{
			case textOutCount: return 70.0;
			case textInCount: return 51.0;
			case poly: return 55.0;
			case poly1: return 55.0;
			case line: return 55.0;
			case line1: return 71.0;
			case textSize: return 51.0;
			case poly2: return 64.0;
			case clickSensitiveArea: return 55.0;
		}
		return super.getShapeX(_shape, _index);
	}
	public double getShapeY(int _shape, int _index)
	{
		switch(_shape)
		{
			case textOutCount: return 56.0;
			case textInCount: return 56.0;
			case poly: return 40.0;
			case poly1: return 60.0;
			case line: return 50.0;
			case line1: return 50.0;
			case textSize: return 35.0;
			case poly2: return 45.0;
			case clickSensitiveArea: return 40.0;
		}
		return super.getShapeY(_shape, _index);
	}
	public Color getShapeLineColor(int _shape, int _index)
	{
		switch(_shape)
		{
			case poly2: return null;
			case clickSensitiveArea: return null;
		}
		return super.getShapeLineColor(_shape, _index);
	}
	public Color getShapeFillColor(int _shape, int _index)
	{
		switch(_shape)
		{
			case textOutCount: return UtilitiesColor.royalBlue;
			case textInCount: return UtilitiesColor.royalBlue;
			case poly: return null;
			case poly1: return null;
			case textSize: return UtilitiesColor.green;
			case poly2: return UtilitiesColor.royalBlue;
			case clickSensitiveArea: return null;
		}
		return super.getShapeFillColor(_shape, _index);
	}
	public int getShapeLineStyle(int _shape, int _index)
	{
		switch(_shape)
		{
			case poly: return 0;
			case poly1: return 0;
			case line: return 0;
			case line1: return 0;
			case poly2: return 0;
			case clickSensitiveArea: return 0;
		}
		return super.getShapeLineStyle(_shape, _index);
	}
	public double getShapeLineWidth(int _shape, int _index)
	{
		switch(_shape)
		{
			case poly: return 2.0;
			case poly1: return 2.0;
		}
		return super.getShapeLineWidth(_shape, _index);
	}
	public double getShapeLineDx(int _shape, int _index)
	{
		// line runs from (55,50) to (65,50) and line1 from (71,50) to (75,50), since both have
		// zero dy.
		switch(_shape)
		{
			case line: return 10.0;
			case line1: return 4.0;
		}
		return super.getShapeLineDx(_shape, _index);
	}
	public double getShapeLineDy(int _shape, int _index)
	{
		switch(_shape)
		{
			case line: return 0.0;
			case line1: return 0.0;
		}
		return super.getShapeLineDy(_shape, _index);
	}
	public double getShapeWidth(int _shape, int _index)
	{
		// The click area is a 20 by 20 box at (55,40) with corner radii of 5.
		switch(_shape)
		{
			case clickSensitiveArea: return 20.0;
		}
		return super.getShapeWidth(_shape, _index);
	}
	public double getShapeHeight(int _shape, int _index)
	{
		switch(_shape)
		{
			case clickSensitiveArea: return 20.0;
		}
		return super.getShapeHeight(_shape, _index);
	}
	public double getShapeRadiusX(int _shape, int _index)
	{
		switch(_shape)
		{
			case clickSensitiveArea: return 5.0;
		}
		return super.getShapeRadiusX(_shape, _index);
	}
	public double getShapeRadiusY(int _shape, int _index)
	{
		switch(_shape)
		{
			case clickSensitiveArea: return 5.0;
		}
		return super.getShapeRadiusY(_shape, _index);
	}
	public int getShapeNPoints(int _shape, int _index)
	{
		switch(_shape)
		{
			case poly: return 3;
			case poly1: return 3;
			case poly2: return 3;
		}
		return super.getShapeNPoints(_shape, _index);
	}
	/**
	 * Offsets from the base position: poly at (55,40) gives (55,40),(60,40),(60,46); poly1 at
	 * (55,60) mirrors it to (60,54); poly2 at (64,45) gives (64,45),(64,55),(70,50).
	 */
	static final double[] _poly_pointsDX = new double[] {0.0, 5.0, 5.0};
	static final double[] _poly_pointsDY = new double[] {0.0, 0.0, 6.0};
	static final double[] _poly1_pointsDX = new double[] {0.0, 5.0, 5.0};
	static final double[] _poly1_pointsDY = new double[] {0.0, 0.0, -6.0};
	static final double[] _poly2_pointsDX = new double[] {0.0, 0.0, 6.0};
	static final double[] _poly2_pointsDY = new double[] {0.0, 10.0, 5.0};
	public double[] getShapePointsDx(int _shape, int _index)
	{
		switch(_shape)
		{
			case poly: return _poly_pointsDX;
			case poly1: return _poly1_pointsDX;
			case poly2: return _poly2_pointsDX;
		}
		return super.getShapePointsDx(_shape, _index);
	}
	public double[] getShapePointsDy(int _shape, int _index)
	{
		switch(_shape)
		{
			case poly: return _poly_pointsDY;
			case poly1: return _poly1_pointsDY;
			case poly2: return _poly2_pointsDY;
		}
		return super.getShapePointsDy(_shape, _index);
	}
	public Object getShapeText(int _shape, int _index)
	{
		switch(_shape)
		{
			// Texts are computed on each call, so they follow the live in and out counters and the
			// start block's entities inside.
			case textOutCount: return format(out.count);
			case textInCount: return format(in.count);
			case textSize: return restrictedAreaStart()==null?"?":format(restrictedAreaStart().entitiesInside());
		}
		return super.getShapeText(_shape, _index);
	}
	public Font getShapeFont(int _shape, int _index)
	{
		switch(_shape)
		{
			case textOutCount: return _textOutCount_Font;
			case textInCount: return _textInCount_Font;
			case textSize: return _textSize_Font;
		}
		return super.getShapeFont(_shape, _index);
	}
	public int getShapeTextAlignment(int _shape, int _index)
	{
		switch(_shape)
		{
			// The out count uses a different alignment code from the in count and the size text.
			case textOutCount: return 0;
			case textInCount: return 2;
			case textSize: return 2;
		}
		return super.getShapeTextAlignment(_shape, _index);
	}
	private void writeObject(ObjectOutputStream _stream) throws IOException
	{
		// Custom data is written after the default fields; readObject reads the default fields
		// first and then calls finishReadObject_xjal.
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
	{
		_stream.defaultReadObject();
		// reattach ports and the monitor to this object after deserialization
		in.restoreOwner(this);
		out.restoreOwner(this);
		inMonitor.restoreOwner(this);
		// Runs after ports and monitor are reattached, so the remaining restore work sees a fully
		// owned object.
		finishReadObject_xjal(_stream, RestrictedAreaEnd.class);
	}
}
