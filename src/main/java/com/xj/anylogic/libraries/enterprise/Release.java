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

/**
*	This object performs the Release block that is used for releasing the
*	resource units allocated by the Seize block.
*	Depending on releaseMode value, this block can release
*	1) all resource units allocated by the arriving entity;
*	2) all units of the current ResourcePool object; 
*	3) resource units specified by an entity.
*/
public class Release<T extends Entity> extends ActiveObject {
	/**
	 * Selects the strategy for releasing resources.
	 * ALL mode will release all resources that were allocated from any ResourcePool to this entity; 
	 * ALL_OF_POOL mode will release all units of associated resource pool;
	 * SPECIFIED mode will release the resource units as specified in quantity(T).
	 */
	public int releaseMode;
	public int _releaseMode_DefaultValue_xjal() {return SPECIFIED;}
	public void set_releaseMode(int newValue) {
		// Assigning the same mode again returns early, so onChange() does not re-test the input
		// monitor for nothing.
		if(newValue == releaseMode) return;
		releaseMode = newValue;
		onChange_releaseMode();
		this.onChange();
	}
	void onChange_releaseMode() {}

	/**
	 * Field to specify the number of resource units (in the specified ResourcePool) to release. 
	 * @param entity An entity, arriving to this Release block.
	 * @return the number of resource units to release from the specified ResourcePool, if SPECIFIED release mode is set; -1 will release all units of current ResourcePool.
	 */
	public int quantity(T entity) {
		// -1 releases every unit this entity holds in the pool, the same as ALL_OF_POOL. Override
		// to release only part of them.
		return -1;
	}

	
	/**
	 * Field to specify the ResourcePool object to which the entity is releasing the resources.
	 * @param entity An entity, releasing resources with this Release block.
	 * @return the ResourcePool object to release resources to. If it is null, then the resources will be released to a ResourcePool object connected to access port of this Release object.
	 */
	public ResourcePool resourcePool(T entity) {
		// Null makes the block fall back to the pool connected to the access port.
		return null;
	}

	/**
	 * Called when an entity enters the object
	 */
	public void onEnter(T entity) {
	}
	
	/**
	 * Called when an entity exits the object
	 */
	public void onExit(T entity) {
	}
	
	/**
	 * Condition event that fires when an entity is ready on the in port. It must be restarted
	 * after each firing.
	 */
	public EventCondition inMonitor = new EventCondition(this);

	@Override
	public String getNameOf(EventCondition _e) {
		if(_e == inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}

	@Override
	public boolean testConditionOf(EventCondition _e) {
		if(_e == inMonitor)
			return in.isEntityReady();
		return super.testConditionOf(_e);
	}

	@Override
	public void executeActionOf(EventCondition _e) {
		if(_e == inMonitor) {
        	// The entity may be null. The monitor is still restarted below so that later arrivals
        	// are handled.
        	T entity = (T)in.getEntity();
        	if(entity!=null) {
	        	onEnter(entity);
	        	
		        LinkedList<ResourceUnit> seizedunits;
		        switch(releaseMode) {
		        	case ALL:
		        		// ALL mode walks the entity's own list of seized units, so it can reach
		        		// several pools. If the entity has seized nothing, nothing is released.
		        		seizedunits = entity.resourceUnits;
		        		if(seizedunits!=null) {
		        			// release all seized units
		        			while(!seizedunits.isEmpty()) {
		        				ResourcePool pool = (ResourcePool)(seizedunits.getFirst().getResourcePool());
		        				pool.release(entity, -1);
		        			}
		        		}
		        		break;
		        	case ALL_OF_POOL:
		        	// Both modes share the pool lookup. Only the quantity differs.
		        	case SPECIFIED:
		        		ResourcePool pool = resourcePool(entity);
		        		// Lookup order: the resourcePool(entity) parameter first, then the pool on
		        		// the access port.
		        		if(pool==null)
		        			pool = access.getResourcePool();
		        		if(pool==null)
		        			error("ResourcePool object is not connected, and resourcePool parameter is null.\nCannot release resource unit(s)");
		        		// ALL_OF_POOL ignores quantity(entity) and always passes -1.
		        		int q = releaseMode==ALL_OF_POOL ? -1 : quantity(entity);
		        		pool.release(entity, q);
		        		break;
		        	default:
		        		// Only ALL, ALL_OF_POOL and SPECIFIED (0 to 2) are valid.
		        		error("Invalid release mode: "+releaseMode);
		        }
		        
		        // onExit runs after the units are released and before the entity is pushed out.
		        onExit(entity);
		        out.take(entity);
        	}
        	// Restart after every firing, including a null entity. Otherwise the block stops
        	// taking entities.
        	inMonitor.restart();
        	return;
		}
		// Conditions other than inMonitor are handled by the superclass.
		super.executeActionOf(_e);
	}
	
    public String toString() {
        String s = getFullName() + ": Release\n";
        ResourcePool<?> defaultPool = access.getResourcePool();
        // Shows only the pool on the access port, not one returned by resourcePool(entity).
        s += "  Resource pool (default):\t" + (defaultPool == null ? null : defaultPool.getFullName()) + "\n";
        s += "  in:\t\t" + in + "\n";
        s += "  out:\t\t" + out;
        return s;
    }

	/**
	 * Shape ids for the icon. 0 is the presentation group and -1 is the icon group. The ids must
	 * stay distinct because every shape method below switches on them.
	 */
	static final java.awt.Font _textOutCount_Font = new java.awt.Font("SansSerif", 0, 8);
	static final java.awt.Font _textInCount_Font = _textOutCount_Font;
	static final int line = 1;
	static final int textOutCount = 2;
	static final int textInCount = 3;
	static final int oval = 4;
	static final int poly = 5;
	static final int clickSensitiveArea = 6;
	static final int cannotExitIndicator = 7;
	static final int presentation=0;
	/**
	 * Shapes that make up the icon group.
	 */
	static final int[] _icon_content = {line, textOutCount, textInCount, oval, poly, clickSensitiveArea, cannotExitIndicator};
	static final int icon = -1;
	 
    @Override public boolean onShapeClick(int _shape, int _index, double _x, double _y) {
    	switch(_shape) {
    	// A click on clickSensitiveArea is consumed here. Clicks on other shapes go to the
    	// superclass.
    	case clickSensitiveArea: return true;
    	default: return super.onShapeClick(_shape, _index, _x, _y);
    	}
    }

	@Override public int[] getShapeGroupContent(int _shape) {
	    switch(_shape) {
	      case icon: return _icon_content;
	      default: return super.getShapeGroupContent(_shape);
	    }
    }
    
	@Override public String getNameOfShape(int _shape) {
	    switch(_shape) {
	    case line: return "line";
	    case textOutCount: return "textOutCount";
	    case textInCount: return "textInCount";
	    case oval: return "oval";
	    case poly: return "poly";
	    case clickSensitiveArea: return "clickSensitiveArea";
	    case cannotExitIndicator: return "cannotExitIndicator";
	    default: return super.getNameOfShape(_shape);
	    }
    }
    
	@Override public int getShapeType(int _shape) {
	    switch(_shape) {
	      case icon: return 0;
	      case presentation: return 0;
	      case line: return 2;
	      case textOutCount: return 9;
	      case textInCount: return 9;
	      case oval: return 8;
	      case poly: return 3;
	      case clickSensitiveArea: return 7;
	      case cannotExitIndicator: return 8;
	      default: return super.getShapeType(_shape);
	    }
    }
        
	@Override public boolean isShapeVisible(int _shape) {
	    switch(_shape) {
	      // The red indicator is drawn only while the out port reports a time violation.
	      case cannotExitIndicator: return out.timeViolation();
	      default: return super.isShapeVisible(_shape);
	    }
    }
        
	@Override public double getShapeX(int _shape, int _index) {
	    switch(_shape) {
	      case line: return 55;
	      case textOutCount: return 80;
	      case textInCount: return 60;
	      case oval: return 70;
	      case poly: return 74;
	      case clickSensitiveArea: return 55;
	      case cannotExitIndicator: return 90;
	      default: return super.getShapeX(_shape, _index);
	    }
	}
	
	@Override public double getShapeY(int _shape, int _index) {
	    switch(_shape) {
	      case line: return 50;
	      case textOutCount: return 56;
	      case textInCount: return 56;
	      case oval: return 50;
	      case poly: return 57;
	      case clickSensitiveArea: return 40;
	      case cannotExitIndicator: return 50;
	      default: return super.getShapeY(_shape, _index);
	    }
	}
	
	@Override public Color getShapeLineColor(int _shape, int _index) {
	    switch(_shape) {
	      case poly: return null;
	      case clickSensitiveArea: return null;
	      case cannotExitIndicator: return UtilitiesColor.red;
	      default: return super.getShapeLineColor(_shape, _index);
	    }
	}
	
	@Override public Color getShapeFillColor(int _shape, int _index) {
	    switch(_shape) {
	      case textOutCount: return UtilitiesColor.royalBlue;
	      case textInCount: return UtilitiesColor.royalBlue;
	      case oval: return UtilitiesColor.white;
	      case poly: return UtilitiesColor.limeGreen;
	      case clickSensitiveArea: return null;
	      case cannotExitIndicator: return null;
	      default: return super.getShapeFillColor(_shape, _index);
	    }
	}
    
	@Override public int getShapeLineStyle(int _shape, int _index) {
	    switch(_shape) {
	      case line: return 0;
	      case oval: return 0;
	      case poly: return 0;
	      case clickSensitiveArea: return 0;
	      case cannotExitIndicator: return 0;
	      default: return super.getShapeLineStyle(_shape, _index);
	    }
	}
	
	@Override public double getShapeLineWidth(int _shape, int _index) {
	    switch(_shape) {
	      case cannotExitIndicator: return 3.0;
	      default: return super.getShapeLineWidth(_shape, _index);
	    }
	}
	
	@Override public double getShapeLineDx(int _shape, int _index) {
	    switch(_shape) {
	      case line: return 30;
	      default: return super.getShapeLineDx(_shape, _index);
	    }
	}
	
	@Override public double getShapeLineDy(int _shape, int _index) {
	    switch(_shape) {
	      case line: return 0;
	      default: return super.getShapeLineDy(_shape, _index);
	    }
	}
	
	@Override public double getShapeWidth(int _shape, int _index) {
	    switch(_shape) {
	      case oval: return 6;
	      case clickSensitiveArea: return 30;
	      case cannotExitIndicator: return 20;
	      default: return super.getShapeWidth(_shape, _index);
	    }
	}
	
	@Override public double getShapeHeight(int _shape, int _index) {
	    switch(_shape) {
	      case oval: return 6;
	      case clickSensitiveArea: return 20;
	      case cannotExitIndicator: return 20;
	      default: return super.getShapeHeight(_shape, _index);
	    }
	}
	
	@Override public double getShapeRadiusX(int _shape, int _index) {
	    switch(_shape) {
	      case oval: return 3;
	      case clickSensitiveArea: return 5;
	      case cannotExitIndicator: return 10;
	      default: return super.getShapeRadiusX(_shape, _index);
	    }
	}
	
	@Override public double getShapeRadiusY(int _shape, int _index) {
	    switch(_shape) {
	      case oval: return 3;
	      case clickSensitiveArea: return 5;
	      case cannotExitIndicator: return 10;
	      default: return super.getShapeRadiusY(_shape, _index);
	    }
	}
	
	@Override public int getShapeNPoints(int _shape, int _index) {
	    switch(_shape) {
	      case poly: return 3;
	      default: return super.getShapeNPoints(_shape, _index);
	    }
	}
	/**
	 * Triangle offsets from its anchor (74, 57). They give the points (74,57), (70,62) and
	 * (66,57), a downward arrow left of the anchor.
	 */
	static final double[] _poly_pointsDX = {0, -4, -8};
	static final double[] _poly_pointsDY = {0, 5, 0};
	
	@Override public double[] getShapePointsDx(int _shape, int _index) {
	    switch(_shape) {
	      case poly: return _poly_pointsDX;
	      default: return super.getShapePointsDx(_shape, _index);
	    }
	}
	
	@Override public double[] getShapePointsDy(int _shape, int _index) {
	    switch(_shape) {
	      case poly: return _poly_pointsDY;
	      default: return super.getShapePointsDy(_shape, _index);
	    }
	}
	
	@Override public Object getShapeText(int _shape, int _index) {
	    switch(_shape) {
	      case textOutCount: return format(out.count);
	      case textInCount: return format(in.count);
	      default: return super.getShapeText(_shape, _index);
	    }
	}
	
	@Override public Font getShapeFont(int _shape, int _index) {
	    switch(_shape) {
	      case textOutCount: return _textOutCount_Font;
	      case textInCount: return _textInCount_Font;
	      default: return super.getShapeFont(_shape, _index);
	    }
	}
	
	@Override public int getShapeTextAlignment(int _shape, int _index) {
	    switch(_shape) {
	      case textOutCount: return 0;
	      case textInCount: return 2;
	      default: return super.getShapeTextAlignment(_shape, _index);
	    }
	}

    public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
        // Port positions here must match the hit tests in onClickModelAt: in at (50,50), out at
        // (90,50), access at (70,70).
        drawPort(_panel, _g, 50, 50, -10, -20, null, this.in);
        drawPort(_panel, _g, 90, 50, -10, -20, null, this.out);
        drawPort(_panel, _g, 70, 70, 5, 10, null, this.access);
        if(!_publicOnly) {
            drawParameter(_panel, _g, 350, 50, 10, 0, "releaseMode", this.releaseMode, false);
        }
    }

    public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clicks, boolean _publicOnly) {
        // The releaseMode parameter is clickable only when it is drawn, that is when _publicOnly
        // is false.
        if(!_publicOnly && modelElementContains(_x, _y, 350, 50)) {
            _panel.addInspect(350, 50, this, "releaseMode");
            return true;
        }
        if(modelElementContains(_x, _y, 50, 50)) {
            _panel.addInspect(50, 50, this, "in");
            return true;
        }
        if(modelElementContains(_x, _y, 90, 50)) {
            _panel.addInspect(90, 50, this, "out");
            return true;
        }
        if(modelElementContains(_x, _y, 70, 70)) {
            _panel.addInspect(70, 70, this, "access");
            return true;
        }
        return false;
    }
	
	/**
	* This port accepts the entity that has acquired resource units (using Seize).
	* The port allows multiple inputs (to receive entities from different Seize blocks)
	* but does not allow output.
	*/
	public InPort in = new InPort(this);

	/** This port dispatches the entity once resource units have been released */
	public OutPortPush out = new OutPortPush(this);
	
	/** This port must be connected to the ResourcePool object from which resources should be released. */
	public ResourceAccessPort access = new ResourceAccessPort(this);
	
	
	/**
	 * Release mode: release all resources allocated to this entity.
	 * This mode will return all resource(s) seized for this entity by any Seize block,
	 * to respective ResourcePool objects from which it was seized.
	 * If entity has not seized any resource units, nothing will happen.
	 */
	public static final int ALL = 0;
	/**
	 * Release mode: release all resources to the specified pool.
	 */
	public static final int ALL_OF_POOL = 1;
	/**
	 * Release mode: release the amount of resources as specified by the resource quantity(T) 
	 * and release resource units only to specified ResourcePool.
	 */
	public static final int SPECIFIED = 2;
    
	

	/**
	 * Port Service:
	 * This method returns the port name, as it was assigned
	 * in the visual drawing editing area
	 * If this method is being called from a constructor,
	 * it will return null
	 */
	public String getNameOf(Port<?,?> _p) {
		// Ports are matched by identity. Any other port yields null.
		if(_p==in) return "in";
		if(_p==out) return "out";
		if(_p==access) return "access";
		return null;
	}
	
	/**
	 * Creates and initializes block <b>Release</b>. You should not create instances of this
	 * class yourself. Use the palette to add instances of this block to the model.<br/>
	 * @param _engine simulation engine
	 * @param _owner parent active object
	 * @param _collection collection that holds this active object or null if this
	 * active object is a single instance.
	 */
	public Release(Engine _engine, ActiveObject _owner, ActiveObjectCollection<? extends Release> _collection) {
		super(_engine, _owner, _collection);
	}

	/**
	 * This method is called automatically before execution of simulation and is used to initialize the object.
	 */
	public void create() {
		// Initial conditions are assigned before the onCreate() hook runs.
		assignInitialConditions();
		onCreate();
	}
	
	/**
	 * This method is called automatically for the start of simulation and is used
	 * to start the input monitor.
	 */
	public void start() {
		// The input monitor is started before the ports are registered in onStartup().
		inMonitor.start();

		onStartup();
	}

	/**
	 * This method is called automatically when simulation is started
	 * or simulation model is reset. Register all publicly available model elements here.
	 */
	public void onStartup() {
		in.register();
		out.register();
		access.register();
	}

    public Service get_Service() {
        ActiveObject owner = getOwner();
        // Null when the owner is not a Service.
        return owner instanceof Service ? (Service)owner : null;
    }

	public void onChange() {
		// Any parameter change re-tests the input monitor condition.
		inMonitor.onChange();
	}
	
	/**
	 * This method is called automatically for completion of simulation.
	 */
	public void onDestroy() {
		super.onDestroy();

		// The monitor and all three ports are torn down after the superclass destroy.
		inMonitor.onDestroy();
		// Destroy all ports
		in.unregister();
		out.unregister();
		access.unregister();
	}
	
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		// After default deserialization the ports and the monitor get their owner set back to this
		// block before the rest of the state is read.
		in.restoreOwner(this);
		out.restoreOwner(this);
		access.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream, Release.class);
	}

	private static final long serialVersionUID = 1164940165932L;

}
