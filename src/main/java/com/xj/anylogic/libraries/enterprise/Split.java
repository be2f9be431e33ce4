/*
 * Turns each arriving entity into a master plus a set of copies. The inMonitor condition event
 * fires while the in port reports an entity ready. executeActionOf then takes the master, runs the
 * overridable hooks in a fixed order, and pushes every copy through outCopy before pushing the
 * master through out. The remaining overrides describe the block's icon as numbered shapes:
 * positions, colors, point lists and the live counters of the three ports. Lifecycle methods start
 * the monitor and register the ports. Deserialization reattaches the ports and monitor to this
 * block.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Split block
 * 分裂: 每个到达本块的实体生成若干副本, 副本从outCopy离开, 原实体从out离开
 */
public class Split<T extends Entity, TCopy extends Entity> extends ActiveObject
{
	/**
	 * Called upon arrival of the entity.
	 * 到达时调用
	 * @param entity 实体
	 */
	public void onEnter(T entity) 
	{
		// Empty by default. executeActionOf calls it before numberOfCopies, so an override sees
		// the master before any copy exists.
		return;
	}

	/**
	 * Function, defining what is number of copies that will be created for the master shipment that arrives.
	 * 副本的个数
	 * @param shipment
	 * @return 副本数量
	 */
	public int numberOfCopies(T shipment)
	{
		// The default gives one copy per master. A result of zero or less makes the copy loop in
		// executeActionOf run no times, so only the master leaves, through out.
		return 1;
	}

	/**
	 * 创建副本实体
	 * @param shipment
	 * @param index
	 * @return
	 */
	public Entity newEntity(T shipment, int index)
	{
		// The index runs from 0 to numberOfCopies(shipment) minus 1. executeActionOf casts the
		// returned object to TCopy without a check at that point, so an override should return an
		// instance of the copy type.
		return new Entity();
	}
	
	/**
	 * Control code, called upon duplication of a master shipment
	 * @param entity e
	 * @param index index
	 * @param shipment s
	 */
	public void onExitCopy(TCopy entity, int index, T shipment)
	{
		// Called after the copy's shape and rotation are set and before outCopy.take, so changes
		// made here travel with the copy.
		return;
	}

	/**
	 * Called before master shipment exits from this block
	 * @param shipment s
	 */
	public void onExit(T shipment)
	{
		// Runs after every copy has been handed to outCopy and just before the master is handed to
		// out.
		return;
	}

	/**
	 * Function, defining shape of duplicate shipments. This code is executed for
	 * every new duplicate of a master shipment to initialize its shape.
	 * @param entity
	 * @param shipment
	 * @return
	 */
	public Shape entityShape(TCopy entity, T shipment)
	{
		// A null result makes executeActionOf skip setShape, so the copy keeps whatever shape
		// newEntity gave it.
		return null;
	}

	/**
	 * This parameter defines whether a distinct shape is created for every entity,
	 * or there is one shape for all, which is returned by {@link #entityShape(Entity, Entity) entityShape(...)}
	 * method of the block.
	 */
	public boolean uniqueShape;

	public boolean _uniqueShape_DefaultValue_xjal(){ return false; };

	public void set_uniqueShape(boolean value)
	{
		// Returning on an equal value keeps onChange, and through it inMonitor.onChange, from
		// firing when nothing changed.
		if( value == uniqueShape ) return;
		uniqueShape = value;
		// The per-field hook runs first, then the block-wide onChange, which passes the change on
		// to inMonitor.
		onChange_uniqueShape();
		onChange();
	}

	void onChange_uniqueShape(){ }

	/**
	 * Enables or disables rotation for the created copies.
	 */
	public boolean enableRotation;

	/**
	 * Default is false, so copies get rotation disabled unless this is set.
	 */
	public boolean _enableRotation_DefaultValue_xjal(){ return false; };

	public void set_enableRotation(boolean value)
	{
		// Same guard as set_uniqueShape: only a real change triggers onChange.
		if( value == enableRotation ) return;
		enableRotation = value;
		onChange_enableRotation();
		onChange();
	}

	void onChange_enableRotation(){ }

	// Input:

	/**
	 * Master shipment input
	 */
	public InPort<T> in = new InPort<T>(this);

	/**
	 * Its condition is evaluated in testConditionOf and its action in executeActionOf. It is
	 * started in start() and restarted at the end of each handled arrival.
	 */
	public EventCondition inMonitor = new EventCondition(this);

	/**
	 * Master shipments leave to this port
	 */
	public OutPortPush<T> out = new OutPortPush<T>(this);

	/**
	 * Export some properties to a user
	 */
	@Override
	public String toString()
	{
		// Builds a multi-line summary from the full name and the three ports' own string forms,
		// with tab-aligned labels.
		String s = getFullName() + ": Split\n"
										+ "  " + "in:\t\t" + in + "\n"
										+ "  " + "out:\t\t" + out + "\n"
										+ "  " + "outCopy:\t" + outCopy;
		return s;
	}

	/**
	 * Duplicate shipments leave to this port
	 */
	public OutPortPush<TCopy> outCopy = new OutPortPush<TCopy>(this);

	/**
	 * One 8-point plain SansSerif font is shared by all three counter labels through the two
	 * aliases below.
	 */
	static final Font _textOutCopyCount_Font = new Font("SansSerif", Font.PLAIN, 8 );
	static final Font _textInCount_Font = _textOutCopyCount_Font;
	static final Font _textOutCount_Font = _textOutCopyCount_Font;
	
	/**
	 * Shape ids used by every presentation switch below; each switch maps an id to geometry, color
	 * or text and defers unknown ids to the superclass.
	 */
	final static int textOutCopyCount = 1;
	final static int textInCount = 2;
	final static int textOutCount = 3;
	final static int line = 4;
	final static int poly = 5;
	final static int poly1 = 6;
	final static int oval = 7;
	final static int clickSensitiveArea = 8;
	final static int cannotExitIndicator = 9;
	final static int cannotExitCopyIndicator = 10;
	/**
	 * Id 0 belongs to the whole presentation and is not listed in the icon group.
	 */
	final static int presentation = 0;
	
	/**
	 * Members of the icon group, returned by getShapeGroupContent when asked for the icon id.
	 */
	static final int[] _icon_content = new int[] 
	{ 
		Split.textOutCopyCount, 
		Split.textInCount, 
		Split.textOutCount, 
		Split.line, 
		Split.poly, 
		Split.poly1, 
		Split.oval, 
		Split.clickSensitiveArea, 
		Split.cannotExitIndicator, 
		Split.cannotExitCopyIndicator
	};
	
	/**
	 * The icon group uses a negative id, so it cannot clash with the shape ids from 0 to 10.
	 */
	final static int icon = -1;
	
	// Method overrides:
	@Override
	public boolean onShapeClick( int _shape, int index, double clickx, double clicky )
	{
		switch( _shape )
		{
			// Clicks on the invisible click area are consumed by returning true. Clicks on any
			// other shape go to the superclass.
			case Split.clickSensitiveArea:
				return true;
			default:
				return super.onShapeClick( _shape, index, clickx, clicky );
		}
	}
	
	@Override
	public int[] getShapeGroupContent( int _shape )
	{
		switch( _shape )
		{
			case Split.icon:
				return _icon_content;
			default:
				return super.getShapeGroupContent( _shape );
		}
	}
	
	@Override
	public String getNameOfShape( int _shape )
	{
		switch( _shape )
		{
			case Split.textOutCopyCount:
				return "textOutCopyCount";
			case Split.textInCount:
				return "textInCount";
			case Split.textOutCount:
				return "textOutCount";
			case Split.line:
				return "line";
			case Split.poly:
				return "poly";
			case Split.poly1:
				return "poly1";
			case Split.oval:
				return "oval";
			case Split.clickSensitiveArea:
				return "clickSensitiveArea";
			case Split.cannotExitIndicator:
				return "cannotExitIndicator";
			case Split.cannotExitCopyIndicator:
				return "cannotExitCopyIndicator";
			default:
				return super.getNameOfShape( _shape );
		}
	}

	@Override
	public int getShapeType( int _shape )
	{
		switch( _shape )
		{
			// The presentation and the icon group share type 0. The three counters share one type
			// code, and the oval and both indicators share another.
			case Split.presentation:
				return 0;
			case Split.icon:
				return 0;
			case Split.textOutCopyCount:
				return 9;
			case Split.textInCount:
				return 9;
			case Split.textOutCount:
				return 9;
			case Split.line:
				return 2;
			case Split.poly:
				return 3;
			case Split.poly1:
				return 3;
			case Split.oval:
				return 8;
			case Split.clickSensitiveArea:
				return 7;
			case Split.cannotExitIndicator:
				return 8;
			case Split.cannotExitCopyIndicator:
				return 8;
			default:
				return super.getShapeType( _shape );
		}
	}

	public boolean isShapeVisible( int _shape )
	{
		switch( _shape )
		{
			// The red indicator rings show only while the matching port's timeViolation() is true:
			// one beside out, the other beside outCopy.
			case Split.cannotExitIndicator:
				return out.timeViolation();
			case Split.cannotExitCopyIndicator:
				return outCopy.timeViolation();
			default:
				return super.isShapeVisible( _shape );
		}
	}
		
	@Override
	public double getShapeX( int _shape, int index )
	{
		// The indicators sit at x 80, the same x used by drawPort for out and outCopy.
		switch( _shape )
		{
			case Split.textOutCopyCount:
				return 70;
			case Split.textInCount:
				return 60;
			case Split.textOutCount:
				return 70;
			case Split.line:
				return 55;
			case Split.poly:
				return 70;
			case Split.poly1:
				return 65;
			case Split.oval:
				return 65;
			case Split.clickSensitiveArea:
				return 55;
			case Split.cannotExitIndicator:
				return 80;
			case Split.cannotExitCopyIndicator:
				return 80;
			default:
				return super.getShapeX( _shape, index );
		}
	}
	
	@Override
	public double getShapeY( int _shape, int index )
	{
		switch( _shape )
		{
			// The three counter labels stack at y 37, 56 and 76, near out, in and outCopy.
			case Split.textOutCopyCount:
				return 76;
			case Split.textInCount:
				return 56;
			case Split.textOutCount:
				return 37;
			case Split.line:
				return 50;
			case Split.poly:
				return 65;
			case Split.poly1:
				return 55;
			case Split.oval:
				return 55;
			case Split.clickSensitiveArea:
				return 45;
			case Split.cannotExitIndicator:
				return 50;
			case Split.cannotExitCopyIndicator:
				return 70;
			default:
				return super.getShapeY( _shape, index );
		}
	}
	
	@Override
	public Color getShapeLineColor( int _shape, int index )
	{
		switch( _shape )
		{
			// A null line color leaves the triangle and the click area without an outline.
			case Split.poly:
				return null;
			case Split.clickSensitiveArea:
				return null;
			case Split.cannotExitIndicator:
				return UtilitiesColor.red;
			case Split.cannotExitCopyIndicator:
				return UtilitiesColor.red;
			default:
				return super.getShapeLineColor( _shape, index );
		}
	}
	
	@Override
	public Color getShapeFillColor( int _shape, int index )
	{
		switch( _shape )
		{
			// All three counters use royal blue text. The triangle is black, the oval white, and
			// the remaining shapes have no fill.
			case Split.textOutCopyCount:
				return UtilitiesColor.royalBlue;
			case Split.textInCount:
				return UtilitiesColor.royalBlue;
			case Split.textOutCount:
				return UtilitiesColor.royalBlue;
			case Split.poly:
				return UtilitiesColor.black;
			case Split.poly1:
				return null;
			case Split.oval:
				return UtilitiesColor.white;
			case Split.clickSensitiveArea:
				return null;
			case Split.cannotExitIndicator:
				return null;
			case Split.cannotExitCopyIndicator:
				return null;
			default:
				return super.getShapeFillColor( _shape, index );
		}
	}
	
	@Override
	public int getShapeLineStyle( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.line:
				return 0;
			case Split.poly:
				return 0;
			case Split.poly1:
				return 0;
			case Split.oval:
				return 0;
			case Split.clickSensitiveArea:
				return 0;
			case Split.cannotExitIndicator:
				return 0;
			case Split.cannotExitCopyIndicator:
				return 0;
			default:
				return super.getShapeLineStyle( _shape, index );
		}
	}
	
	@Override
	public double getShapeLineWidth( int _shape, int index )
	{
		switch( _shape )
		{
			// A width of 3 makes the red indicator rings stand out from the other shapes.
			case Split.cannotExitIndicator:
				return 3;
			case Split.cannotExitCopyIndicator:
				return 3;
			default:
				return super.getShapeLineWidth( _shape, index );
		}
	}
	
	@Override
	public double getShapeLineDx( int _shape, int index )
	{
		switch( _shape )
		{
			// Together with Dy 0, the line runs horizontally from (55,50) to (75,50).
			case Split.line:
				return 20;
			default:
				return super.getShapeLineDx( _shape, index );
		}
	}

	@Override
	public double getShapeLineDy( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.line:
				return 0;
			default:
				return super.getShapeLineDy( _shape, index );
		}
	}
	
	@Override
	public double getShapeWidth( int _shape, int index )
	{
		switch( _shape )
		{
			// The oval is 6 by 6 with radius 3. The click area is 20 by 30 with corner radius 5.
			// Each indicator is 20 by 20 with radius 10.
			case Split.oval:
				return 6;
			case Split.clickSensitiveArea:
				return 20;
			case Split.cannotExitIndicator:
				return 20;
			case Split.cannotExitCopyIndicator:
				return 20;
			default:
				return super.getShapeWidth( _shape, index );
		}
	}
	
	@Override
	public double getShapeHeight( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.oval:
				return 6;
			case Split.clickSensitiveArea:
				return 30;
			case Split.cannotExitIndicator:
				return 20;
			case Split.cannotExitCopyIndicator:
				return 20;
			default:
				return super.getShapeHeight( _shape, index );
		}
	}
	
	@Override
	public double getShapeRadiusX( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.oval:
				return 3;
			case Split.clickSensitiveArea:
				return 5;
			case Split.cannotExitIndicator:
				return 10;
			case Split.cannotExitCopyIndicator:
				return 10;
			default:
				return super.getShapeRadiusX( _shape, index );
		}
	}
	
	@Override
	public double getShapeRadiusY( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.oval:
				return 3;
			case Split.clickSensitiveArea:
				return 5;
			case Split.cannotExitIndicator:
				return 10;
			case Split.cannotExitCopyIndicator:
				return 10;
			default:
				return super.getShapeRadiusY( _shape, index );
		}
	}
	
	@Override
	public int getShapeNPoints( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.poly:
				return 3;
			case Split.poly1:
				return 3;
			default:
				return super.getShapeNPoints( _shape, index );
		}
	}
	
	/**
	 * Offsets from (70,65) give a triangle at (70,65), (70,75) and (76,70).
	 */
	final static double[] _poly_pointsDX = new double[]
	{
		0, 0, 6			};
	final static double[] _poly_pointsDY = new double[]
	{
		 0, 10, 5			};
	
	/**
	 * Offsets from (65,55) give the points (65,55), (65,70) and (70,70).
	 */
	final static double[] _poly1_pointsDX = new double[]
	{
		0, 0, 5			};
	final static double[] _poly1_pointsDY = new double[]
	{
		0, 15, 15			};
	
	@Override
	public double[] getShapePointsDx( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.poly:
				return _poly_pointsDX;
			case Split.poly1:
				return _poly1_pointsDX;
			default:
				return super.getShapePointsDx( _shape, index );
		}
	}
	
	@Override
	public double[] getShapePointsDy( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.poly:
				return _poly_pointsDY;
			case Split.poly1:
				return _poly1_pointsDY;
			default:
				return super.getShapePointsDy( _shape, index );
		}
	}
	
	@Override
	public Object getShapeText( int _shape, int index )
	{
		switch( _shape )
		{
			// Each counter shows the formatted count of its port, so the labels change as entities
			// pass.
			case Split.textOutCopyCount:
				return format( outCopy.count );
			case Split.textInCount:
				return format( in.count );
			case Split.textOutCount:
				return format( out.count );
			default:
				return super.getShapeText( _shape, index );
		}
	}
	
	@Override
	public Font getShapeFont( int _shape, int index )
	{
		switch( _shape )
		{
			case Split.textOutCopyCount:
				return _textOutCopyCount_Font;
			case Split.textInCount:
				return _textInCount_Font;
			case Split.textOutCount:
				return _textOutCount_Font;
			default:
				return super.getShapeFont( _shape, index );
		}
	}
	
	@Override
	public int getShapeTextAlignment( int _shape, int index )
	{
		switch( _shape )
		{
			// The two out-side counters share alignment code 0, while the in counter uses code 2.
			case Split.textOutCopyCount:
				return 0;
			case Split.textInCount:
				return 2;
			case Split.textOutCount:
				return 0;
			default:
				return super.getShapeTextAlignment( _shape, index );
		}
	}

	public void drawModelElements(Panel _panel, Graphics2D _graphics,
			boolean _publicOnly) {
		// Ports:
		drawPort(_panel, _graphics, 50, 50, -20, -20, null, in );
		drawPort(_panel, _graphics, 80, 50,  0, -20, null, out );
		drawPort(_panel, _graphics, 80, 70,  0,  20, null, outCopy);
		// Parameters:
		if( !_publicOnly) drawParameter(_panel, _graphics, 350, 100, 10, 0, "numberOfCopies", null, true ); 
		if( !_publicOnly) drawParameter(_panel, _graphics, 350, 350, 10, 0, "uniqueShape", uniqueShape, false );
	}
	
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clicks, boolean _publicOnly)
	{
		// With publicOnly the uniqueShape parameter is neither drawn nor clickable, mirroring
		// drawModelElements.
		if( !_publicOnly && this.modelElementContains( _x, _y, 350, 350)){ _panel.addInspect( 350, 350, this, "uniqueShape"); return true; }
		// Tests run in order and the first hit opens an inspect window and returns true. A miss on
		// all four returns false.
		if( this.modelElementContains( _x, _y, 50, 50)){ _panel.addInspect( 50, 50, this, "in"); return true; }
		if( this.modelElementContains( _x, _y, 80, 50)){ _panel.addInspect( 80, 50, this, "out"); return true; }
		if( this.modelElementContains( _x, _y, 80, 70)){ _panel.addInspect( 80, 70, this, "outCopy"); return true; }
		return false;
	}
	
	private static final long serialVersionUID = 1165406134139L;

	public String getNameOf(Port<?,?> _p)
	{
		// Ports are matched by identity. Any port not owned by this block yields null.
		if( _p == this.in ) return "in";
		if( _p == this.out ) return "out";
		if( _p == this.outCopy) return "outCopy";
		return null;
	}

	@Override
	public String getNameOf(EventCondition _e)
	{
		if( _e == this.inMonitor ) return "inMonitor";
		return super.getNameOf( _e );
	}

	@Override
	public boolean testConditionOf(EventCondition _e)
	{
		// The monitor's condition is true exactly when in.isEntityReady() is true.
		if( _e == this.inMonitor ) return this.in.isEntityReady();
		return super.testConditionOf( _e );
	}

	@Override
	public void executeActionOf(EventCondition _e)
	{
		if( _e == this.inMonitor )
		{
			T master = this.in.getEntity();
			// When no entity is obtained, no hooks run, but the monitor is still restarted below.
			if( master != null )
			{
				onEnter(master);
				int numberOfCopies = numberOfCopies(master);
				// For example, numberOfCopies 3 makes copies with indices 0, 1 and 2, each pushed
				// before the master. This raises outCopy.count by 3 and out.count by 1.
				for( int i = 0; i < numberOfCopies; i++ )
				{
					TCopy copy = (TCopy)newEntity(master, i);
					Shape s = entityShape(copy, master);
					if( s != null )
					{
						// With uniqueShape true each copy gets its own clone. With false every
						// copy shares the one object returned by entityShape.
						copy.setShape(uniqueShape ? s.clone() : s);
					}
					copy.enableRotation(enableRotation);
					onExitCopy(copy, i, master);
					this.outCopy.take(copy);
				}
				onExit(master);
				this.out.take(master);	
			}
			// Restarting lets the monitor react to the next ready entity. The early return keeps
			// the superclass from also handling this event.
			this.inMonitor.restart();
			return;
		}
		super.executeActionOf( _e );
	}

	/**
	 * @param _engine engine
	 * @param _creator owner
	 * @param _collection collection this object belongs to
	 */
	public Split(Engine _engine, ActiveObject _creator, ActiveObjectCollection<? extends Split> _collection)
	{
		super(_engine, _creator, _collection);
	}
	
	public void create()
	{
		// Initial conditions are assigned before onCreate runs.
		assignInitialConditions();
		onCreate();
	}
	
	public void start()
	{
		// The monitor is started first, then onStartup registers the three ports.
		inMonitor.start();
		onStartup();
	}
	
	@Override
	public void onStartup()
	{
		in.register();
		out.register();
		outCopy.register();
	}
	
	@Override
	public void onChange()
	{
		inMonitor.onChange();
	}
	
	@Override
	public void onDestroy()
	{
		// The superclass cleanup runs first, then the monitor, then each port is unregistered.
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
		outCopy.unregister();
	}

	private void writeObject(ObjectOutputStream _stream) throws IOException
	{
		// Default fields are written first, then the custom data. readObject reads them back in
		// the same order.
		_stream.defaultWriteObject();
		writeCustomData( _stream );
	}
	
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
	{
		_stream.defaultReadObject();
		// After the default read, the ports and the monitor get this block set again as their
		// owner before the final step runs.
		in.restoreOwner( this );
		out.restoreOwner( this );
		outCopy.restoreOwner( this );
		inMonitor.restoreOwner( this );
		finishReadObject_xjal( _stream, Split.class );
	}
}
