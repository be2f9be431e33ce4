/*
 * Takes each entity that reaches the in port and detaches resource units from it, then pushes the
 * entity out. Each detached unit is left at the entity's current network location and shown as a
 * static item in that network. The inMonitor condition event is what drives this: it fires when
 * in.isEntityReady() holds. Its action calls onEnter, detaches units, calls onExit, hands the
 * entity to out and restarts the monitor. Units are detached either all at once (detachAll) or one
 * per slot of resources(entity). The rest of the class describes icon shapes by integer id, draws
 * and inspects the two ports, and handles lifecycle and serialization.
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
import java.util.ListIterator;

@SuppressWarnings({"serial","unchecked","rawtypes"})
public class NetworkDetach<T extends Entity>  extends ActiveObject 
{
 

	/** If true, all attached resource units are detached from the entity; otherwise only those of the pools returned by resources(). */


	public boolean detachAll;
	// Default is false, so unless changed only the pools returned by resources(entity) are
	// detached.
	public boolean _detachAll_DefaultValue_xjal(){return false;}
	// Equal values return early, so the change hooks run only on a real change. The final
	// onChange() forwards to inMonitor so its condition is re-evaluated.
	public  void set_detachAll(final boolean newValue) {
		if(newValue == detachAll) {
			return;
		}

		detachAll = newValue;
		onChange_detachAll();

		onChange();
	}
	/**
	 * Called after variable detachAll is assigned.
	 */
	void onChange_detachAll(){}
	
	

	// Each array element asks for one unit of that pool, so a pool listed twice asks for two
	// units. The base version returns null, which makes the selective pass detach nothing and
	// raise no error.
	public NetworkResourcePool[] resources(final T entity){return null;}



	public void onEnter(final T entity){}


	public void onExit(final T entity){}


	// Fires when in has an entity ready; its action in executeActionOf performs the whole detach
	// pass for that entity.
	public EventCondition inMonitor = new EventCondition( this );
	public String getNameOf(final EventCondition _e){
		if (_e == inMonitor) return "inMonitor";

		return super.getNameOf(_e);
	}
	public boolean testConditionOf(final EventCondition _e){
		if (_e == inMonitor) return this.in.isEntityReady();

		return super.testConditionOf(_e);
	}
	public void executeActionOf(final EventCondition _e){
		if (_e == inMonitor) 
		{
			{final T entity = (T)this.in.getEntity();

			// When the port yields no entity, processing is skipped, but the monitor is still
			// restarted below.
			if( entity != null ) 
			{
				// Captured once, before onEnter runs; every unit detached in this pass gets this
				// same location.
				final ShapeRectangle entityloc = entity.getNetworkLocation();
				onEnter(entity);

				final Network network = entity.getNetwork();
				// The entity must be in a network, because network.showStaticItem is called for
				// each detached unit.
				if( network == null ) error( "The entity is not in a network" );

				if( this.detachAll)
				{
					// Only units that report isNetworkAttached() are changed; unattached units in
					// the entity's list are passed over.
					for(ResourceUnit unit : entity.getNetworkResourceUnits())
						if( unit.isNetworkAttached() )
						{
							unit.setNetworkAttached( null );
							unit.setNetworkLocation( entityloc );							
							network.showStaticItem( unit );
						}
				}
				else
				{
					// resources(entity) is called only in this branch, so it is never consulted
					// when detachAll is true.
					final NetworkResourcePool[] resources = resources(entity);
					if( resources != null && resources.length > 0 )
					{
						// units[i] records the unit matched to request slot i. The units[i] ==
						// null test lets each slot take at most one unit, and the break lets each
						// unit fill at most one slot. Example with resources {A, A, B} and
						// attached units a1(A), b1(B), a2(A), a3(A): a1 fills slot 0, b1 slot 2,
						// a2 slot 1, and a3 finds no free A slot and stays attached; nfound ends
						// at 3.
						final ResourceUnit[] units = new ResourceUnit[resources.length];
						int nfound = 0;

						for(ListIterator<ResourceUnit> li = entity.getNetworkResourceUnits().listIterator(); li.hasNext();)
						{
							final ResourceUnit unit = li.next();

							for(int i=0;i<resources.length;i++)
								if( unit.getResourcePool() == resources[i] && units[i] == null 
								&& unit.isNetworkAttached() )
								{
									units[i] = unit;
									unit.setNetworkAttached( null );
									unit.setNetworkLocation( entityloc );
									network.showStaticItem( unit );									
									nfound++;
									break;
								}
						}

						// Compares matches to requested slots, e.g. resources {A, B} with only an
						// A unit attached gives nfound 1 < 2. Units matched before this check have
						// already been detached and shown when error is called.
						if( nfound < resources.length ) error("The entity does not have the attached resources it wants to detach");
					}
				}

				// onExit runs while the entity is still in this block, before out.take passes it
				// on.
				onExit(entity);
				this.out.take(entity);
			}


			// Re-arms the condition so the next entity waiting at in is handled by another call of
			// this action.
			this.inMonitor.restart();
		}
		}else{
			super.executeActionOf(_e);
		}
	}
	public String toString() {
		String s = getFullName() + ": NetworkDetach\n";

		s+= "  in:\t\t" + this.in + "\n";
		s+= "  out:\t\t" + this.out;

		return s;

	}



	// Both text shapes share one 8-point SansSerif font object.
	static final Font _textOutCount_Font = new Font("SansSerif",0,8);
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Color _oval1_FillColor = new Color(0xFF1B42AA,true);
	static final Color _oval2_FillColor = new Color(0xFF1B42AA,true);
	static final Color _oval3_FillColor = new Color(0xFF1B42AA,true);
	static final Color _polyline_LineColor = new Color(0xFF1B42AA,true);
	
	// Integer ids of the icon shapes; the switch methods below map each id to its properties, and
	// unlisted ids fall through to the superclass.
	static final int line = 1;
	static final int textOutCount = 2;
	static final int textInCount = 3;
	static final int oval = 4;
	static final int clickSensitiveArea = 5;
	static final int cannotExitIndicator = 6;
	static final int oval1 = 7;
	static final int oval2 = 8;
	static final int oval3 = 9;
	static final int polyline = 10;
	static final int rectangle = 11;
	static final int rectangle1 = 12;
	static final int line1 = 13;
	
	// Id 0 (presentation) and id -1 (icon) are groups; getShapeType returns 0 for both, and icon's
	// members are listed in _icon_content.
	static final int presentation = 0;

	static final int[] _icon_content = {line,textOutCount,textInCount,oval,clickSensitiveArea,
		cannotExitIndicator,oval1,oval2,oval3,polyline,rectangle,rectangle1,
		line1};
	static final int icon = -1;

	// A click on clickSensitiveArea returns true; every other shape is left to the superclass.
	public boolean onShapeClick(final int _shape, final int index, final double clickx, final double clicky){

		switch(_shape){
		
		case clickSensitiveArea: return true;


		}


		return super.onShapeClick(_shape, index, clickx, clicky);
	}
	// Only the icon group has its content defined here.
	public int[] getShapeGroupContent(final int _shape){
		switch(_shape) {
		
		case icon: return _icon_content;

		}

		return super.getShapeGroupContent(_shape);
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
		case line1: return "line1";

		}


		return super.getNameOfShape(_shape);
	}
	public int getShapeType(int _shape){

		switch(_shape){

		case presentation: return 0;
		case icon: return 0;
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
		case line1: return 2;

		}


		return super.getShapeType(_shape);
	}
	public boolean isShapeVisible(int _shape)
	{
		switch(_shape){

		// The red cannotExitIndicator is visible only while out.timeViolation() returns true.
		case cannotExitIndicator: return out.timeViolation();

		}


		return super.isShapeVisible(_shape);
	}
	// Coordinates place the icon around the two ports drawn at x 50 and 90 on y 50.
	public double getShapeX(int _shape, int index){

		switch(_shape){

		case line: return 55;
		case textOutCount: return 80;
		case textInCount: return 60;
		case oval: return 70;
		case clickSensitiveArea: return 55;
		case cannotExitIndicator: return 90;
		case oval1: return 65;
		case oval2: return 75;
		case oval3: return 70;
		case polyline: return 75;
		case rectangle: return 65;
		case rectangle1: return 68;
		case line1: return 62;

		}


		return super.getShapeX(_shape, index);
	}
	public double getShapeY(int _shape, int index){

		switch(_shape){

		case line: return 50;
		case textOutCount: return 56;
		case textInCount: return 56;
		case oval: return 50;
		case clickSensitiveArea: return 40;
		case cannotExitIndicator: return 50;
		case oval1: return 45;
		case oval2: return 45;
		case oval3: return 40;
		case polyline: return 45;
		case rectangle: return 58;
		case rectangle1: return 60;
		case line1: return 55;

		}


		return super.getShapeY(_shape, index);
	}
	public java.awt.Color getShapeLineColor(int _shape, int index){

		switch(_shape){

		case clickSensitiveArea: return null;
		case cannotExitIndicator: return UtilitiesColor.red;
		case oval1: return null;
		case oval2: return null;
		case oval3: return null;
		case polyline: return _polyline_LineColor;
		case rectangle: return UtilitiesColor.red;
		case rectangle1: return UtilitiesColor.red;
		case line1: return UtilitiesColor.blue;

		}


		return super.getShapeLineColor(_shape, index);
	}
	public java.awt.Color getShapeFillColor(int _shape, int index){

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

		}


		return super.getShapeFillColor(_shape, index);
	}
	public int getShapeLineStyle(int _shape, int index){

		switch(_shape){

		case line: return java.awt.BasicStroke.CAP_BUTT;
		case oval: return java.awt.BasicStroke.CAP_BUTT;
		case clickSensitiveArea: return java.awt.BasicStroke.CAP_BUTT;
		case cannotExitIndicator: return java.awt.BasicStroke.CAP_BUTT;
		case oval1: return java.awt.BasicStroke.CAP_BUTT;
		case oval2: return java.awt.BasicStroke.CAP_BUTT;
		case oval3: return java.awt.BasicStroke.CAP_BUTT;
		case polyline: return java.awt.BasicStroke.CAP_BUTT;
		case rectangle: return java.awt.BasicStroke.CAP_BUTT;
		case rectangle1: return java.awt.BasicStroke.CAP_BUTT;
		case line1: return java.awt.BasicStroke.CAP_BUTT;

		}


		return super.getShapeLineStyle(_shape, index);
	}
	// Only cannotExitIndicator overrides the width, with a 3-unit line.
	public double getShapeLineWidth(int _shape, int index){

		switch(_shape){

		case cannotExitIndicator: return 3;

		}


		return super.getShapeLineWidth(_shape, index);
	}
	// line spans 30 units from x 55 to 85 and line1 spans 16 from x 62 to 78; both have dy 0, so
	// they are horizontal.
	public double getShapeLineDx(int _shape, int index){

		switch(_shape){

		case line: return 30;
		case line1: return 16;

		}


		return super.getShapeLineDx(_shape, index);
	}
	public double getShapeLineDy(int _shape, int index){

		switch(_shape){

		case line: return 0;
		case line1: return 0;

		}


		return super.getShapeLineDy(_shape, index);
	}
	public double getShapeWidth(int _shape, int index){

		switch(_shape){

		case oval: return 6;
		case clickSensitiveArea: return 30;
		case cannotExitIndicator: return 20;
		case oval1: return 4;
		case oval2: return 4;
		case oval3: return 4;
		case rectangle: return 6;
		case rectangle1: return 6;

		}


		return super.getShapeWidth(_shape, index);
	}
	public double getShapeHeight(int _shape, int index){

		switch(_shape){

		case oval: return 6;
		case clickSensitiveArea: return 20;
		case cannotExitIndicator: return 20;
		case oval1: return 4;
		case oval2: return 4;
		case oval3: return 4;
		case rectangle: return 6;
		case rectangle1: return 6;

		}


		return super.getShapeHeight(_shape, index);
	}
	public double getShapeRadiusX(int _shape, int index){

		switch(_shape){

		case oval: return 3;
		case clickSensitiveArea: return 5;
		case cannotExitIndicator: return 10;
		case oval1: return 2;
		case oval2: return 2;
		case oval3: return 2;

		}


		return super.getShapeRadiusX(_shape, index);
	}
	public double getShapeRadiusY(int _shape, int index){

		switch(_shape){

		case oval: return 3;
		case clickSensitiveArea: return 5;
		case cannotExitIndicator: return 10;
		case oval1: return 2;
		case oval2: return 2;
		case oval3: return 2;

		}


		return super.getShapeRadiusY(_shape, index);
	}
	public int getShapeNPoints(int _shape, int index){

		switch(_shape){

		case polyline: return 3;

		}


		return super.getShapeNPoints(_shape, index);
	}
	// Offsets of the three polyline points from the shape position (75, 45): 0, -5 and -10 in x
	// with 0, -5 and 0 in y, so the middle point is 5 units above the two ends.
	static final double[] _polyline_pointsDX = new double[]{0,-5,-10};
	static final double[] _polyline_pointsDY = new double[]{0,-5,0};
	public double[] getShapePointsDx(int _shape, int index){

		switch(_shape){

		case polyline: return _polyline_pointsDX;

		}


		return super.getShapePointsDx(_shape, index);
	}
	public double[] getShapePointsDy(int _shape, int index){

		switch(_shape){

		case polyline: return _polyline_pointsDY;

		}


		return super.getShapePointsDy(_shape, index);
	}
	// Both labels show live counts read from the ports at draw time: out.count on the textOutCount
	// label at x 80, in.count on the textInCount label at x 60.
	public Object getShapeText(int _shape, int index){

		switch(_shape){

		case textOutCount: return format( this.out.count);
		case textInCount: return format( this.in.count);

		}


		return super.getShapeText(_shape, index);
	}
	public Font getShapeFont(int _shape, int index){

		switch(_shape){

		case textOutCount: return _textOutCount_Font;
		case textInCount: return _textInCount_Font;

		}


		return super.getShapeFont(_shape, index);
	}
	public int getShapeTextAlignment(int _shape, int index){

		switch(_shape){

		case textOutCount: return 0;
		case textInCount: return 2;

		}


		return super.getShapeTextAlignment(_shape, index);
	}

	// Port positions here must match the hit tests in onClickModelAt.
	public void drawModelElements(final Panel _panel, final Graphics2D _g, final boolean _publicOnly){
		drawPort( _panel, _g, 50, 50, -10, -20, null, this.in );
		drawPort( _panel, _g, 90, 50, -10, -20, null, this.out );
	}

	// The in port is tested first; false is returned when the click hits neither port.
	public boolean onClickModelAt(final Panel panel, final double x, final double y, final int clickCount, final boolean publicOnly){
		if( modelElementContains( x, y, 50, 50 ) ) {
			panel.addInspect( 50, 50, this, "in" );
			return true;
		}
		if( modelElementContains( x, y, 90, 50 ) ) {
			panel.addInspect( 90, 50, this, "out" );
			return true;
		}
		return false;
	}

	public InPort in = new InPort( this );
	public OutPortPush out = new OutPortPush( this );
	private static final long serialVersionUID = 1173754959373L;


	// Unknown ports get null directly and are not passed to the superclass.
	public String getNameOf(final Port<?,?> _p){
		if (_p == in) return "in";
		if (_p == out) return "out";

		return null;
	}







	public NetworkDetach(final Engine engine, final ActiveObject owner, final ActiveObjectCollection<? extends NetworkDetach> collection){
		super( engine, owner, collection );
	}



	// Initial conditions are assigned before onCreate runs.
	public void create(){
		assignInitialConditions();
		onCreate();
	}

	// The monitor is started first, then onStartup registers both ports.
	public void start(){
		this.inMonitor.start();

		onStartup();



	}
	@Override
	public void onStartup(){
		this.in.register();
		this.out.register();
	}


	// Any change to the block makes inMonitor re-test whether in has an entity ready.
	@Override
	public void onChange(){
		this.inMonitor.onChange();


	}


	// The superclass cleanup runs first, then the monitor and both port registrations are
	// released.
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.inMonitor.onDestroy();
		this.in.unregister();
		this.out.unregister();
	}
	// Default fields are written first and custom data after; readObject reads them back in the
	// same order.
	private void writeObject(ObjectOutputStream _stream) throws IOException{
		_stream.defaultWriteObject();
		this.writeCustomData(_stream);
	}

	// After the default fields are read, the ports and the monitor get this block restored as
	// their owner before the remaining read is finished.
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException{
		_stream.defaultReadObject();
		this.in.restoreOwner( this );
		this.out.restoreOwner( this );
		this.inMonitor.restoreOwner( this );
		finishReadObject_xjal(_stream,NetworkDetach.class);

	}
}
