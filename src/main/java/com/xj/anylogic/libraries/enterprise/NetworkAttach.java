/*
 * Moves each entity that arrives on the in port through unchanged, after attaching to it network
 * resource units it already holds at its current location, so those units travel with it. The
 * inMonitor condition event watches the in port; when an entity is ready, executeActionOf calls
 * onEnter, attaches units, calls onExit, pushes the entity to out and re-arms the monitor. Which
 * units are attached depends on attachAll: either every non-static unit at the same location, or
 * exactly one unit per pool returned by resources(). Attached units are hidden as static items of
 * the entity's network. The rest draws a fixed icon of numbered shapes with the two ports and
 * restores port and monitor owners after deserialization.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.util.ListIterator;

/**
 * This block can be used to attach resources to an entity. 
 * 
 * <p/>The block can attach all or selected 
 * network resources that are on the same location.
 * If the entity is supposed to move within the network, the 
 *  resources and the entities should be assumed to be attached. 
 */
public class NetworkAttach<T extends Entity> extends ActiveObject {

	/** Attached all resources, if set TRUE  */
	public boolean attachAll;
	/**
	 * With the default false, the resources() callback decides what is attached.
	 */
	public boolean _attachAll_DefaultValue_xjal(){return false;}
	/** 
	 * Set <code>attachAll</code> new value
	 * @param newValue the value to set
	 */
	public void set_attachAll(boolean newValue){
		// Returning early on an unchanged value keeps the change hooks from firing needlessly.
		if(newValue == attachAll) return;
		attachAll = newValue;
		onChange_attachAll();
		// onChange forwards to inMonitor, so the monitor re-checks its condition with the new
		// setting.
		onChange();
	}
	void onChange_attachAll(){}
	/**
	 * The custom code is executed upon the entity arrival when the entity simply
	 * enters into the block with no command issuing.
	 * @param entity the entity entering into the block
	 */	
	public void onEnter(T entity){}
	/**
	 * The custom code is executed after the entity is issued a command to exit. The 
	 * main purpose of this function is to change attributes of the passed entity with respect 
	 * to the block parameters.
	 * @param entity the entity exiting the block
	 */	
	public void onExit(T entity){}
	/**
	 * This method can be used to override <code>attachAll</code> parameter value at runtime. 
	 * Code added to the method is executed in each call to the block. It must return 
	 * an array of network resources of a certain type that must be attached from the passed entity.
	 * @param entity the entity
	 * 
	 * @return array of the resources
	 */	
	public NetworkResourcePool[] resources(T entity){return null;}

	/**
	 * A monitor that specifies actions on its arrival to specified port.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	/**
	 * Only inMonitor is named here; any other condition event is resolved by the superclass.
	 */
	public String getNameOf(EventCondition _e) {
		if(_e==inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}
	public boolean testConditionOf(EventCondition _e) {
		// The monitor's condition is simply that the in port holds an entity ready to be taken.
		if(_e==inMonitor) return in.isEntityReady();
		return super.testConditionOf(_e);
	}
	public void executeActionOf(EventCondition _e) {
		if(_e==inMonitor) {
			// The port returns an untyped entity, so it is cast unchecked to the block's entity
			// type.
			T entity=(T)in.getEntity();
			// A null entity skips all attach work, but the monitor is still restarted below.
			if(entity!=null){
				// The location is read before onEnter runs, so units are matched against where the
				// entity was on arrival even if onEnter changes it.
				ShapeRectangle entityloc=entity.getNetworkLocation();
				
				onEnter(entity);
			
				Network network=entity.getNetwork();
				// An entity outside any network is reported through error before any unit is
				// touched.
				if(network==null) error("The entity is not in a network");
				
				// Every unit the entity holds is examined; static pools are skipped silently here,
				// unlike the explicit-list branch, which reports them.
				if(attachAll){
					// static resources stay in place
					for(ResourceUnit unit: entity.getNetworkResourceUnits())
						if(((NetworkResourcePool)unit.getResourcePool()).type!=Network.RESOURCE_STATIC)
							if(unit.getNetworkLocation()==entityloc){
								unit.setNetworkAttached(entity);
								// Hiding the unit as a static item of the network lets it be shown
								// with the entity instead of at its own place.
								network.hideStaticItem(unit);				
							}
				}else{
					// resources() is called once per entity; null or an empty array attaches
					// nothing and raises no error.
					NetworkResourcePool[]resources=resources(entity);				
					if(resources!=null && resources.length>0){
						// units[i] records the unit matched to slot i, so a pool listed twice
						// needs two distinct units.
						ResourceUnit[]units=new ResourceUnit[resources.length];
						int nfound=0;
						// Units are the outer loop and requested pools the inner one; the break
						// lets a unit fill at most one slot. Example: resources {A, A, B}, with
						// units a1, a2 of A and b1 of B at the entity's location, gives a1 to slot
						// 0, a2 to slot 1, b1 to slot 2, and nfound 3.
						for(ListIterator<ResourceUnit> li=entity.getNetworkResourceUnits().listIterator(); li.hasNext(); ){
							ResourceUnit unit=li.next();
							for(int i=0; i<resources.length; i++){
								// This check sits in the inner loop, so it runs only when the
								// entity holds at least one unit; with none, the shortfall error
								// below still fires.
								if(resources[i].type==Network.RESOURCE_STATIC) error("Static resources cannot be attached");
								if(unit.getResourcePool()==resources[i] && units[i]==null && unit.getNetworkLocation()==entityloc){
									units[i]=unit;
									unit.setNetworkAttached(entity);
									network.hideStaticItem(unit);				
									nfound++;
									break;
								}
							}
						}
						// Example: resources {A, B} with only a1 of A at the location leaves
						// nfound at 1, less than 2, so error is called.
						if(nfound<resources.length) error("The entity does not possess the resource it wants to attach or they are at different location");
					}
				}
				
				// onExit sees the entity with its units already attached, just before it leaves.
				onExit(entity);
				
				// The entity is pushed out in the same event in which it was taken from the in
				// port.
				out.take(entity);
			}
			// Restarting re-arms the monitor so the next arrival is handled, including after a
			// null entity.
			inMonitor.restart();
			return;
		}
		// Condition events other than inMonitor are delegated to the superclass.
		super.executeActionOf(_e);
	}

	/**
	 * Text shows the block's full name followed by the in and out port descriptions.
	 */
	public String toString(){
		String s=getFullName()+": NetworkAttach\n";
		s+="  in:\t\t"+in+"\n";
		s+="  out:\t\t"+out;
		return s;
	}
	/**
	 * The in-count text shares the very same Font object as the out-count text.
	 */
	static final java.awt.Font _textOutCount_Font=new Font("SansSerif",0,8);
	static final java.awt.Font _textInCount_Font=_textOutCount_Font;
	static final java.awt.Color _oval1_FillColor=new java.awt.Color(0xff1b42aa,true);
	static final java.awt.Color _oval2_FillColor=new java.awt.Color(0xff1b42aa,true);
	static final java.awt.Color _oval3_FillColor=new java.awt.Color(0xff1b42aa,true);
	static final java.awt.Color _polyline_LineColor=new java.awt.Color(0xff1b42aa,true);
	/**
	 * Shape ids 1 to 13 are icon shapes; presentation (0) and icon (-1) are group ids, not drawn
	 * shapes.
	 */
	static final int line=1;
	static final int textOutCount=2;
	static final int textInCount=3;
	static final int oval=4;
	static final int clickSensitiveArea=5;
	static final int cannotExitIndicator=6;
	static final int oval1=7;
	static final int oval2=8;
	static final int oval3=9;
	static final int polyline=10;
	static final int rectangle=11;
	static final int rectangle1=12;
	static final int polyline1=13;
	static final int presentation=0;
	/**
	 * The icon group holds all thirteen shapes, in the order listed.
	 */
	static final int[] _icon_content={line,textOutCount,textInCount,oval,clickSensitiveArea,cannotExitIndicator,oval1,oval2,oval3,polyline,rectangle,rectangle1,polyline1};
	static final int icon=-1;

	/**
	 * A click on clickSensitiveArea is consumed by returning true; other clicks go to the
	 * superclass.
	 */
	public boolean onShapeClick(int _shape,int index,double clickx,double clicky){
		switch(_shape){
		case clickSensitiveArea: return true;
		default: return super.onShapeClick(_shape,index,clickx,clicky);
		}
	}
	public int[] getShapeGroupContent(int _shape){
		switch(_shape){
		case icon: return _icon_content;
		default: return super.getShapeGroupContent(_shape);
		}
	}
	public String getNameOfShape(int _shape){		
		switch(_shape){
		case line: return "line";
		case textOutCount: return "textOutCount";
		case textInCount: return "textInCount";
		case oval: return "oval";
		case clickSensitiveArea: return "clickSensitiveArea";
		case cannotExitIndicator: return "cannotExitIndicator";
		case oval1: return "oval1";
		case oval2: return "oval2";
		case oval3: return "oval3";
		case polyline: return "polyline";
		case rectangle: return "rectangle";
		case rectangle1: return "rectangle1";
		case polyline1: return "polyline1";
		default: return super.getNameOfShape(_shape);
		}
	}
	/**
	 * Shapes of the same kind share a code, for example oval, its three small ovals and
	 * cannotExitIndicator all return 8.
	 */
	public int getShapeType(int _shape){		
		switch(_shape){
		case icon: return 0;
		case presentation: return 0;
		case line: return 2;
		case textOutCount: return 9;
		case textInCount: return 9;
		case oval: return 8;
		case clickSensitiveArea: return 7;
		case cannotExitIndicator: return 8;
		case oval1: return 8;
		case oval2: return 8;
		case oval3: return 8;
		case polyline: return 3;
		case rectangle: return 6;
		case rectangle1: return 6;
		case polyline1: return 3;
		default: return super.getShapeType(_shape);
		}
	}
	public boolean isShapeVisible(int _shape){
		switch(_shape){
		// The red indicator is shown only while the out port reports a time violation.
		case cannotExitIndicator: return out.timeViolation();
		default: return super.isShapeVisible(_shape);
		}
	}
	/**
	 * Coordinates are icon positions; line starts at x 55 with dx 30, so it ends at 85, between
	 * the in marker at 50 and the out marker at 90.
	 */
	public double getShapeX(int _shape,int index){
		switch(_shape){
		case line: return 55.0;
		case textOutCount: return 80.0;
		case textInCount: return 60.0;
		case oval: return 70.0;
		case clickSensitiveArea: return 55.0;
		case cannotExitIndicator: return 90.0;
		case oval1: return 65.0;
		case oval2: return 75.0;
		case oval3: return 70.0;
		case polyline: return 75.0;
		case rectangle: return 65.0;
		case rectangle1: return 68.0;
		case polyline1: return 74.0;
		default: return super.getShapeX(_shape,index);
		}
	}
	public double getShapeY(int _shape,int index){
		switch(_shape){
		case line: return 50.0;
		case textOutCount: return 56.0;
		case textInCount: return 56.0;
		case oval: return 50.0;
		case clickSensitiveArea: return 40.0;
		case cannotExitIndicator: return 50.0;
		case oval1: return 45.0;
		case oval2: return 45.0;
		case oval3: return 40.0;
		case polyline: return 45.0;
		case rectangle: return 58.0;
		case rectangle1: return 60.0;
		case polyline1: return 53.0;
		default: return super.getShapeY(_shape,index);
		}
	}
	public java.awt.Color getShapeLineColor(int _shape,int index){
		switch(_shape){
		// A null line color gives no outline for these filled shapes.
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return UtilitiesColor.red;
		case oval1: return null;
		case oval2: return null;
		case oval3: return null;
		case polyline: return _polyline_LineColor;
		case rectangle: return UtilitiesColor.red;
		case rectangle1: return UtilitiesColor.red;
		case polyline1: return UtilitiesColor.blue;
		default: return super.getShapeLineColor(_shape,index);
		}
	}
	public java.awt.Color getShapeFillColor(int _shape,int index){
		switch(_shape){
		case textOutCount: return UtilitiesColor.royalBlue;
		case textInCount: return UtilitiesColor.royalBlue;
		case oval: return UtilitiesColor.white;
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return null;
		case oval1: return _oval1_FillColor;
		case oval2: return _oval2_FillColor;
		case oval3: return _oval3_FillColor;
		case polyline: return null;
		case rectangle: return UtilitiesColor.red;
		case rectangle1: return UtilitiesColor.gold;
		case polyline1: return null;
		default: return super.getShapeFillColor(_shape,index);
		}
	}
	public int getShapeLineStyle(int _shape,int index){
		switch(_shape){
		case line: return 0;
		case oval: return 0;
		case clickSensitiveArea: return 0;
		case cannotExitIndicator: return 0;
		case oval1: return 0;
		case oval2: return 0;
		case oval3: return 0;
		case polyline: return 0;
		case rectangle: return 0;
		case rectangle1: return 0;
		case polyline1: return 0;
		default: return super.getShapeLineStyle(_shape,index);
		}
	}
	public double getShapeLineWidth(int _shape,int index){
		switch(_shape){
		case cannotExitIndicator: return 3.0;
		case polyline1: return 2.0;
		default: return super.getShapeLineWidth(_shape,index);
		}
	}
	public double getShapeLineDx(int _shape,int index){
		switch(_shape){
		case line: return 30.0;
		default: return super.getShapeLineDx(_shape,index);
		}
	}
	public double getShapeLineDy(int _shape,int index){
		switch(_shape){
		case line: return 0.0;
		default: return super.getShapeLineDy(_shape,index);
		}
	}
	/**
	 * clickSensitiveArea is 30 by 20 from (55, 40), so it spans x 55 to 85 and y 40 to 60 around
	 * the icon.
	 */
	public double getShapeWidth(int _shape,int index){
		switch(_shape){
		case oval: return 6.0;
		case clickSensitiveArea: return 30.0;
		case cannotExitIndicator: return 20.0;
		case oval1: return 4.0;
		case oval2: return 4.0;
		case oval3: return 4.0;
		case rectangle: return 6.0;
		case rectangle1: return 6.0;
		default: return super.getShapeWidth(_shape,index);
		}
	}
	public double getShapeHeight(int _shape,int index){
		switch(_shape){
		case oval: return 6.0;
		case clickSensitiveArea: return 20.0;
		case cannotExitIndicator: return 20.0;
		case oval1: return 4.0;
		case oval2: return 4.0;
		case oval3: return 4.0;
		case rectangle: return 6.0;
		case rectangle1: return 6.0;
		default: return super.getShapeHeight(_shape,index);
		}
	}
	public double getShapeRadiusX(int _shape,int index){
		switch(_shape){
		case oval: return 3.0;
		case clickSensitiveArea: return 5.0;
		case cannotExitIndicator: return 10.0;
		case oval1: return 2.0;
		case oval2: return 2.0;
		case oval3: return 2.0;
		default: return super.getShapeRadiusX(_shape,index);
		}
	}
	public double getShapeRadiusY(int _shape,int index){
		switch(_shape){
		case oval: return 3.0;
		case clickSensitiveArea: return 5.0;
		case cannotExitIndicator: return 10.0;
		case oval1: return 2.0;
		case oval2: return 2.0;
		case oval3: return 2.0;
		default: return super.getShapeRadiusY(_shape,index);
		}
	}
	public int getShapeNPoints(int _shape,int index){
		switch(_shape){
		case polyline: return 3;
		case polyline1: return 4;
		default: return super.getShapeNPoints(_shape,index);
		}
	}
	/**
	 * Points are offsets from the shape origin: polyline at (75, 45) runs to (70, 40) and (65,
	 * 45); polyline1 at (74, 53) traces (77, 53), (77, 59) and (74, 59).
	 */
	static final double[] _polyline_pointsDX={0.0,-5.0,-10.0};
	static final double[] _polyline_pointsDY={0.0,-5.0,0.0};
	static final double[] _polyline1_pointsDX={0.0,3.0,3.0,0.0};
	static final double[] _polyline1_pointsDY={0.0,0.0,6.0,6.0};
	public double[] getShapePointsDx(int _shape,int index){
		switch(_shape){
		case polyline: return _polyline_pointsDX;
		case polyline1: return _polyline1_pointsDX;
		default: return super.getShapePointsDx(_shape,index);
		}
	}
	public double[] getShapePointsDy(int _shape,int index){
		switch(_shape){
		case polyline: return _polyline_pointsDY;
		case polyline1: return _polyline1_pointsDY;
		default: return super.getShapePointsDy(_shape,index);
		}
	}
	public Object getShapeText(int _shape,int index){
		switch(_shape){
		// The two labels show the in and out port counters, formatted on each redraw.
		case textOutCount: return format(out.count);
		case textInCount: return format(in.count);
		default: return super.getShapeText(_shape,index);
		}
	}
	public java.awt.Font getShapeFont(int _shape,int index){
		switch(_shape){
		case textOutCount: return _textOutCount_Font;
		case textInCount: return _textInCount_Font;
		default: return super.getShapeFont(_shape,index);
		}
	}
	/**
	 * The two labels use different alignment codes, 0 for the out count and 2 for the in count.
	 */
	public int getShapeTextAlignment(int _shape,int index){
		switch(_shape){
		case textOutCount: return 0;
		case textInCount: return 2;
		default: return super.getShapeTextAlignment(_shape,index);
		}
	}
	/**
	 * The in port is drawn at (50, 50) and the out port at (90, 50), matching the click areas
	 * below.
	 */
	public void drawModelElements(Panel _panel,java.awt.Graphics2D _g,boolean _publicOnly){
		drawPort(_panel,_g,50,50,-10,-20,null,in);
		drawPort(_panel,_g,90,50,-10,-20,null,out);
	}
	/**
	 * A click inside either port marker adds an inspection for that port; clicks elsewhere return
	 * false.
	 */
	public boolean onClickModelAt(Panel panel,double x,double y,int clickCount,boolean publicOnly){
		if(modelElementContains(x,y,50,50)){
			panel.addInspect(50,50,this,"in");
			return true;
		}
		if(modelElementContains(x,y,90,50)){
			panel.addInspect(90,50,this,"out");
			return true;
		}
		return false;
	}
	/**
	 * in feeds inMonitor and out receives each processed entity.
	 */
	public InPort in = new InPort(this);
	public OutPortPush out = new OutPortPush(this);
	private static final long serialVersionUID = 1173873782037L;

	/**
	 * Ports not owned by this block yield null rather than being passed to the superclass.
	 */
	public String getNameOf(Port<?, ?> _p) {
		if(_p == in) return "in";
		if(_p == out) return "out";
		return null;
	}

	public NetworkAttach(com.xj.anylogic.engine.Engine _engine,com.xj.anylogic.engine.ActiveObject _owner,com.xj.anylogic.engine.ActiveObjectCollection<? extends com.xj.anylogic.libraries.enterprise.NetworkAttach> _collection) {
		super(_engine,_owner,_collection);
	}
	/**
	 * Initial parameter values are assigned before onCreate runs.
	 */
	public void create(){
		assignInitialConditions();
		onCreate();
	}
	/**
	 * The monitor is started before the ports are registered in onStartup.
	 */
	public void start(){
		inMonitor.start();

		onStartup();
	}
	public void onStartup(){
		in.register();
		out.register();
	}
	/**
	 * Returns the owner only when it is a NetworkSeize, otherwise null; the method below does the
	 * same for NetworkStoragePick.
	 */
	public NetworkSeize get_NetworkSeize(){
		ActiveObject owner=getOwner();
		if(owner instanceof NetworkSeize) return (NetworkSeize)owner;
		return null;
	}
	public NetworkStoragePick get_NetworkStoragePick(){
		ActiveObject owner=getOwner();
		if(owner instanceof NetworkStoragePick) return (NetworkStoragePick)owner;
		return null;
	}
	/**
	 * Any parameter change makes the monitor re-evaluate its condition.
	 */
	public void onChange(){
		inMonitor.onChange();
	}
	/**
	 * After the superclass teardown, the monitor is destroyed and both ports are unregistered.
	 */
	public void onDestroy(){
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
	}
	private void writeObject(java.io.ObjectOutputStream _stream) throws java.io.IOException{
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	/**
	 * Default deserialization does not restore owner links, so the ports and the monitor are
	 * pointed back at this block before finishReadObject_xjal runs.
	 */
	private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException,java.lang.ClassNotFoundException{
		_stream.defaultReadObject();
		in.restoreOwner(this);
		out.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream,NetworkAttach.class);
	}
}
