/*
 * Receives entities on an input port, returns the network resource units each entity holds, and
 * pushes the entity on through the output port. The inMonitor condition fires while the input has
 * an entity ready. The action takes the entity and runs onEnter. It then picks which units to
 * release: either all held units, or one per pool returned by resources(). It hands them to the
 * entity's network, runs onExit and passes the entity to out. Setting either parameter calls
 * onChange, which re-evaluates the monitor. The remaining overrides describe the block icon by
 * shape index, and the ports and parameter boxes shown in the model view.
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
import java.util.LinkedList;
import java.util.ListIterator;

public class NetworkRelease<T extends Entity> extends ActiveObject
{
	/**
	 * When true, every unit the entity holds is released and resources() is ignored; when false,
	 * only units matching the pools returned by resources() are released.
	 */
	public boolean releaseAll;
	public boolean _releaseAll_DefaultValue_xjal()
	{
		return false;
	}
	public void set_releaseAll(boolean releaseAll)
	{
		// Returning early on an unchanged value means onChange and the monitor re-evaluation run
		// only on a real change.
		if( releaseAll == this.releaseAll ) return;
		this.releaseAll = releaseAll;
		onChange_releaseAll();
		onChange();
	}
	void onChange_releaseAll(){ }
	/**
	 * Returns null by default; with releaseAll false and a null or empty array, no units are
	 * released but the entity still passes through to out.
	 */
	public NetworkResourcePool[] resources(T agent){return null;}

	/**
	 * Passed unchanged as the last argument of the network's release call.
	 */
	public boolean movingGoHome;
	public boolean _movingGoHome_DefaultValue_xjal()
	{
		return true;
	}
	public void set_movingGoHome(boolean movingGoHome)
	{
		if( movingGoHome == this.movingGoHome ) return;
		this.movingGoHome = movingGoHome;
		onChange_movingGoHome();
		onChange();
	}
	void onChange_movingGoHome(){ }

	/**
	 * action on enter
	 */
	public void onEnter(T agent)
	{
	}

	/**
	 * action on exit
	 */
	public void onExit(T agent)
	{
	}

	/** Condition inMonitor */
	public EventCondition inMonitor = new EventCondition( this );
	
	/**
	 * Maps the monitor condition to its name and defers any other condition to the superclass.
	 */
	public String getNameOf( EventCondition ec )
	{
		if( ec == inMonitor )
			return "inMonitor";
		return super.getNameOf( ec );
	}
	
	/**
	 * The monitor condition holds exactly while the input port reports an entity ready.
	 */
	public boolean testConditionOf( EventCondition ec )
	{
		if( ec == inMonitor )
			return in.isEntityReady();
		return super.testConditionOf( ec );
	}
	
	public void executeActionOf( EventCondition ec )
	{
		if( ec == inMonitor )
		{
			T entity;
			// If the port yields no entity, the block skips straight to restarting the monitor.
			if(null!=(entity=(T)in.getEntity()))
			{
				onEnter(entity);
				Network n=entity.getNetwork();
				// A network is needed below to detach, show and release units.
				if (n==null)
					error("The entity is not in a network");
				ResourceUnit[] units=null;
				// Units chosen for release are removed from this list itself, either by clear or
				// through the iterator.
				LinkedList<ResourceUnit> seizedunits = entity.getNetworkResourceUnits();
				NetworkResourcePool[] resources=resources(entity);
				// Example: holding three units with releaseAll true copies all three into units
				// and leaves the list empty.
				if (releaseAll && seizedunits!=null && !seizedunits.isEmpty())
				{
					units=new ResourceUnit[seizedunits.size()];
					seizedunits.toArray(units);
					seizedunits.clear();
				}
				else if (!releaseAll && resources!=null && resources.length>0)
				{
					// With releaseAll false, the entity must hold some list to take units from.
					if (seizedunits==null)
						error("The entity does not possess the resource(s) it wants to release");
					// Slot i of units receives one held unit belonging to resources[i].
					units=new ResourceUnit[resources.length];
					int nfound = 0;
					// An explicit ListIterator is used so li.remove can drop a matched unit from
					// the list during the walk.
					for (ListIterator<ResourceUnit> li = seizedunits.listIterator(); li.hasNext(); )
					{
						ResourceUnit unit = li.next();
						for (int i=0; i<resources.length; ++i)
						{
							// Checking units[i]==null lets a pool listed twice claim two separate
							// units, and break stops one unit filling two slots. Example:
							// resources {A, A} and held {a1, a2, b1} give a1 to slot 0, a2 to slot
							// 1; b1 matches nothing, so nfound is 2.
							if (unit.getResourcePool()==resources[i] && units[i]==null)
							{
								li.remove();
								units[i]=unit;
								++nfound;
								break;
							}
						}
					}
					// Example: resources {A, B} with only a1 held leaves nfound at 1, fewer than
					// 2, so the error is raised.
					if (nfound<resources.length)
						error("The entity does not possess the resource(s) it wants to release");
				}
				if (units != null)
				{
					for(ResourceUnit unit: units)
					{
						// A unit still attached to the network is detached, placed at the entity's
						// current network location and shown as a static item before release.
						if (unit.isNetworkAttached())
						{
							unit.setNetworkAttached(null);
							unit.setNetworkLocation(entity.getNetworkLocation());
							n.showStaticItem(unit);
						}
					}
					// Releases the whole batch in one call, with movingGoHome as the last
					// argument.
					n.release(entity, units, movingGoHome);
				}
				onExit(entity);
				out.take(entity);
			}
			// Restarting on every firing, even with no entity, keeps the block watching for the
			// next arrival.
			inMonitor.restart();
			return;
		}
		super.executeActionOf( ec );
	}

	/**
	 * Lists the block's full name followed by its two ports, one per line.
	 */
	public String toString()
	{
		String s = getFullName() + ": NetworkRelease\n";
		s += "  in:\t\t" + in + "\n";
		s += "  out:\t\t" + out;
		return s;
	}
	
	static final Font _textOutCount_Font = new Font( "SansSerif", Font.PLAIN, 8 );
	static final Font _textInCount_Font = _textOutCount_Font;
	/**
	 * Colors are built from a packed ARGB int, with the alpha bits kept.
	 */
	static final Color _oval1_FillColor = new Color( -14990678, true );
	static final Color _oval2_FillColor = new Color( -14990678, true );
	static final Color _oval3_FillColor = new Color( -14990678, true );
	static final Color _polyline_LineColor = new Color( -14990678, true );
	
	// Shape indices in array returned from getShapeGroupContent()
	static final int line = 1;
	/**
	 * Indices identify each icon shape in every getShape* callback below.
	 */
	static final int textOutCount = 2;
	static final int textInCount = 3;
	static final int oval = 4;
	static final int poly = 5;
	static final int clickSensitiveArea = 6;
	static final int cannotExitIndicator = 7;
	static final int oval1 = 8;
	static final int oval2 = 9;
	static final int oval3 = 10;
	static final int polyline = 11;
	
	// Shape group indices
	static final int presentation = 0;
	/**
	 * All eleven shape indices make up the icon group returned for index icon.
	 */
	static final int [] _icon_content = new int []
	{
		line, textOutCount, textInCount, oval, poly, clickSensitiveArea, cannotExitIndicator, oval1, oval2, oval3, polyline
	};
	
	// Icon index
	static final int icon = -1;
	
	
	/**
	 * A click on clickSensitiveArea is consumed; all other shapes defer to the superclass.
	 */
	public boolean onShapeClick( int shape, int index, double clickx, double clicky )
	{
		switch( shape )
		{
		case clickSensitiveArea :
			return true;
		}
		return super.onShapeClick( shape, index, clickx, clicky );
	}
	
	/**
	 * Only the icon group is answered here; other groups go to the superclass.
	 */
	public int[ ] getShapeGroupContent( int shapeGroup )
	{
		switch( shapeGroup )
		{
		case icon : 			return _icon_content;
		}
		return super.getShapeGroupContent( shapeGroup );
	}
	
	public String getNameOfShape( int shape )
	{
		switch( shape )
		{
		case line : 			return "line";
		case textOutCount : 	return "textOutCount";
		case textInCount : 		return "textInCount";
		case oval : 			return "oval";
		case poly : 			return "poly";
		case clickSensitiveArea : 	return "clickSensitiveArea";
		case cannotExitIndicator : 	return "cannotExitIndicator";
		case oval1 : 			return "oval1";
		case oval2 : 			return "oval2";
		case oval3 : 			return "oval3";
		case polyline : 		return "polyline";
		}
		return super.getNameOfShape( shape );
	}
	
	/**
	 * Returns the engine's type code for each shape; icon and presentation both use 0.
	 */
	public int getShapeType( int shape )
	{
		switch( shape )
		{
		case icon : 			return 0;
		case presentation : 	return 0;
		case line : 			return 2;
		case textOutCount : 	return 9;
		case textInCount : 		return 9;
		case oval : 			return 8;
		case poly : 			return 3;
		case clickSensitiveArea : 	return 7;
		case cannotExitIndicator : 	return 8;
		case oval1 : 			return 8;
		case oval2 : 			return 8;
		case oval3 : 			return 8;
		case polyline : 		return 3;
		}
		return super.getShapeType( shape );
	}
	
	public boolean isShapeVisible( int shape )
	{
		switch( shape )
		{
		// The red indicator is drawn only while the output port reports a time violation.
		case cannotExitIndicator : 	return out.timeViolation();
		}
		return super.isShapeVisible( shape );
	}
	
	/**
	 * Anchor positions in the block's own coordinates; polygons and lines are drawn relative to
	 * these points.
	 */
	public double getShapeX( int shape, int index )
	{
		switch( shape )
		{
		case line : 			return 55.0;
		case textOutCount : 	return 80.0;
		case textInCount : 		return 60.0;
		case oval : 			return 70.0;
		case poly : 			return 74.0;
		case clickSensitiveArea : 	return 55.0;
		case cannotExitIndicator : 	return 90.0;
		case oval1 : 			return 65.0;
		case oval2 : 			return 70.0;
		case oval3 : 			return 75.0;
		case polyline : 		return 75.0;
		}
		return super.getShapeX( shape, index );
	}
	
	public double getShapeY( int shape, int index )
	{
		switch( shape )
		{
		case line : 			return 50.0;
		case textOutCount : 	return 56.0;
		case textInCount : 		return 56.0;
		case oval : 			return 50.0;
		case poly : 			return 57.0;
		case clickSensitiveArea : 	return 40.0;
		case cannotExitIndicator : 	return 50.0;
		case oval1 : 			return 65.0;
		case oval2 : 			return 70.0;
		case oval3 : 			return 65.0;
		case polyline : 		return 65.0;
		}
		return super.getShapeY( shape, index );
	}
	
	public Color getShapeLineColor( int shape, int index )
	{
		switch( shape )
		{
		case poly : 		return null;
		case clickSensitiveArea : 	return null;
		case cannotExitIndicator : 	return UtilitiesColor.red;
		case oval1 : 		return null;
		case oval2 : 		return null;
		case oval3 : 		return null;
		case polyline : 	return _polyline_LineColor;
		}
		return super.getShapeLineColor( shape, index );
	}
	
	public Color getShapeFillColor( int shape, int index )
	{
		switch( shape )
		{
		case textOutCount : 		return UtilitiesColor.royalBlue;
		case textInCount : 			return UtilitiesColor.royalBlue;
		case oval : 				return UtilitiesColor.white;
		case poly : 				return UtilitiesColor.limeGreen;
		case clickSensitiveArea :	return null;
		case cannotExitIndicator : 	return null;
		case oval1 : 				return _oval1_FillColor;
		case oval2 : 				return _oval2_FillColor;
		case oval3 : 				return _oval3_FillColor;
		case polyline : 			return null;
		}
		return super.getShapeFillColor( shape, index );
	}
	
	public int getShapeLineStyle( int shape, int index )
	{
		switch( shape )
		{
		case line : 			return 0;
		case oval : 			return 0;
		case poly : 			return 0;
		case clickSensitiveArea : 	return 0;
		case cannotExitIndicator : 	return 0;
		case oval1 : 			return 0;
		case oval2 : 			return 0;
		case oval3 : 			return 0;
		case polyline : 		return 0;
		}
		return super.getShapeLineStyle( shape, index );
	}
	
	public double getShapeLineWidth( int shape, int index )
	{
		switch( shape )
		{
		case cannotExitIndicator : 	return 3.0;
		}
		return super.getShapeLineWidth( shape, index );
	}
	
	/**
	 * The line runs 30 units to the right of its anchor at (55, 50), ending at (85, 50).
	 */
	public double getShapeLineDx( int shape, int index )
	{
		switch( shape )
		{
		case line : 			return 30.0;
		}
		return super.getShapeLineDx( shape, index );
	}
	
	public double getShapeLineDy( int shape, int index )
	{
		switch( shape )
		{
		case line : 			return 0.0;
		}
		return super.getShapeLineDy( shape, index );
	}
	
	public double getShapeWidth( int shape, int index )
	{
		switch( shape )
		{
		case oval : 			return 6.0;
		case clickSensitiveArea : 	return 30.0;
		case cannotExitIndicator : 	return 20.0;
		case oval1 : 			return 4.0;
		case oval2 : 			return 4.0;
		case oval3 : 			return 4.0;
		}
		return super.getShapeWidth( shape, index );
	}
	
	public double getShapeHeight( int shape, int index )
	{
		switch( shape )
		{
		case oval : 			return 6.0;
		case clickSensitiveArea : 	return 20.0;
		case cannotExitIndicator : 	return 20.0;
		case oval1 : 			return 4.0;
		case oval2 : 			return 4.0;
		case oval3 : 			return 4.0;
		}
		return super.getShapeHeight( shape, index );
	}
	
	public double getShapeRadiusX( int shape, int index )
	{
		switch( shape )
		{
		case oval : 			return 3.0;
		case clickSensitiveArea : 	return 5.0;
		case cannotExitIndicator : 	return 10.0;
		case oval1 : 			return 2.0;
		case oval2 : 			return 2.0;
		case oval3 : 			return 2.0;
		}
		return super.getShapeRadiusX( shape, index );
	}
	
	public double getShapeRadiusY( int shape, int index )
	{
		switch( shape )
		{
		case oval : 			return 3.0;
		case clickSensitiveArea : 	return 5.0;
		case cannotExitIndicator : 	return 10.0;
		case oval1 : 			return 2.0;
		case oval2 : 			return 2.0;
		case oval3 : 			return 2.0;
		}
		return super.getShapeRadiusY( shape, index );
	}
	
	public int getShapeNPoints( int shape, int index )
	{
		switch( shape )
		{
		case poly : 			return 3;
		case polyline : 		return 3;
		}
		return super.getShapeNPoints( shape, index );
	}
	
	/**
	 * Vertex offsets from each polygon's anchor. Example: poly at (74, 57) gets the triangle (74,
	 * 57), (70, 62), (66, 57).
	 */
	static final double [] _poly_pointsDX = new double []{0.0, -4.0, -8.0};
	static final double [] _poly_pointsDY = new double []{0.0, 5.0, 0.0};
	static final double [] _polyline_pointsDX = new double []{0.0, -5.0, -10.0};
	static final double [] _polyline_pointsDY = new double []{0.0, 5.0, 0.0};
	
	public double [] getShapePointsDx( int shape, int index )
	{
		switch( shape )
		{
		case poly :
			return _poly_pointsDX;
		case polyline :
			return _polyline_pointsDX;
		}
		return super.getShapePointsDx( shape, index );
	}
	
	public double [] getShapePointsDy( int shape, int index )
	{
		switch( shape )
		{
		case poly :
			return _poly_pointsDY;
		case polyline :
			return _polyline_pointsDY;
		}
		return super.getShapePointsDy( shape, index );
	}
	
	public Object getShapeText( int shape, int index )
	{
		switch( shape )
		{
		// The two labels show how many entities have passed each port, formatted by the engine.
		case textOutCount : 	return format( out.count );
		case textInCount : 		return format( in.count );
		}
		return super.getShapeText( shape, index );
	}
	
	public Font getShapeFont( int shape, int index )
	{
		switch( shape )
		{
		case textOutCount : 	return _textOutCount_Font;
		case textInCount : 		return _textInCount_Font;
		}
		return super.getShapeFont( shape, index );
	}
	
	public int getShapeTextAlignment( int shape, int index )
	{
		switch( shape )
		{
		case textOutCount : 	return 0;
		case textInCount : 	return 2;
		}
		return super.getShapeTextAlignment( shape, index );
	}
	
	/**
	 * Ports are drawn at (50, 50) and (90, 50) always; the two parameter boxes only when
	 * publicOnly is false.
	 */
	public void drawModelElements( Panel panel, Graphics2D graphics, boolean publicOnly )
	{
		drawPort( panel, graphics, 50, 50, -10, -20, null, in );
		drawPort( panel, graphics, 90, 50, -10, -20, null, out );
		if( !publicOnly )
			drawParameter( panel, graphics, 350, 50, 10, 0, "releaseAll", releaseAll, false );
		if( !publicOnly )
			drawParameter( panel, graphics, 350, 150, 10, 0, "movingGoHome", movingGoHome, false );
	}
	
	/**
	 * Regions are checked in order, and the first hit opens an inspect window at that element's
	 * position.
	 */
	public boolean onClickModelAt( Panel panel, double x, double y, int clickCount, boolean publicOnly )
	{
		// Parameter boxes are only clickable when not publicOnly, which matches
		// drawModelElements.
		if( !publicOnly && modelElementContains( x, y, 350, 50 ) )
		{
			panel.addInspect( 350, 50, this, "releaseAll" );
			return true;
		}
		if( !publicOnly && modelElementContains( x, y, 350, 150 ) )
		{
			panel.addInspect( 350, 150, this, "movingGoHome" );
			return true;
		}
		if( modelElementContains( x, y, 50, 50 ) )
		{
			panel.addInspect( 50, 50, this, "in" );
			return true;
		}
		if( modelElementContains( x, y, 90, 50 ) )
		{
			panel.addInspect( 90, 50, this, "out" );
			return true;
		}
		return false;
	}
	
	/**
	 * The input port.
	 */
	public InPort in = new InPort( this );

	/**
	 * The output port.
	 */
	public OutPortPush out = new OutPortPush( this );

	private static final long serialVersionUID = 1172504117326L;
		
	/**
	 * Unknown ports yield null rather than deferring to the superclass.
	 */
	public String getNameOf( Port<?, ?> port )
	{
		if( port == in )
			return "in";
		if( port == out )
			return "out";
		return null;
	}

	/**
	* Constructs agent.
	*/

	public NetworkRelease( Engine engine, ActiveObject owner, ActiveObjectCollection<? extends NetworkRelease> collection )
	{
		super( engine, owner, collection );
	}

	/**
	* Assigns initial values for variables and calls onCreate().
	*/
	public void create (  )
	{
		assignInitialConditions();  // create and assign initial values of variables
		onCreate();
	}

	/**
	* Starts the input monitor and runs the startup action.
	*/
	public void start (  )
	{
		// The monitor is started before the ports are registered in onStartup.
		inMonitor.start();
		onStartup();
	}

	/**
	* Invoked during the model startup phase; registers the ports.
	*/
	public void onStartup (  )
	{
		in.register();
		out.register();
	}

/**
 * Gives the owner as a NetworkStoragePick, or null if the owner is of another type.
 */
public NetworkStoragePick get_NetworkStoragePick( )
{
	ActiveObject ret = getOwner();
	return (ret instanceof NetworkStoragePick ) ? (NetworkStoragePick) ret : null;
}
/**
 * Gives the owner as a NetworkStoragePut, or null if the owner is of another type.
 */
public NetworkStoragePut get_NetworkStoragePut( )
{
	ActiveObject ret = getOwner();
	return (ret instanceof NetworkStoragePut ) ? (NetworkStoragePut) ret : null;
}

	/**
	 * Invoked when a variable that is permitted to change during the simulation
	 * has changed.
	 * Notifies the input monitor condition so that it is re-evaluated.
	 */
	public void onChange()
	{
		inMonitor.onChange();
	}
	
	/**
	* Invoked once during the model cleanup phase.
	* Destroys the input monitor and unregisters the ports.
	*/
	public void onDestroy()
	{
		// The superclass teardown runs first, then the monitor is destroyed and both ports
		// unregistered.
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
	}
	
	/**
	 * Default custom serialization routine.
	 * Invokes the Java default routine and writes the custom data.
	 * @param out {@link ObjectOutputStream}
	 * @throws IOException
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
		writeCustomData( out );
	}

	/**
	 * Default custom deserialization routine.
	 * Invokes the Java default routine and restores the owners of ports and conditions.
	 * @param in {@link ObjectInputStream}
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// The stream parameter is named in, so this.in is needed to reach the port field.
		this.in.restoreOwner( this );
		this.out.restoreOwner( this );
		inMonitor.restoreOwner( this );
		finishReadObject_xjal( in, NetworkRelease.class );
	}

}
