/*
 * Moves entities from a queue into a container entity that arrives at the in port, then pushes
 * that container out through out. The inMonitor condition event fires while in has an entity
 * ready. Its action finds the queue, either from queue() or from the Queue connected at inPickup,
 * and selects entities by condition, by quantity or all of them. It calls onEnter, then onPickup
 * for each moved entity, then onExit, and counts the moved entities in countPickedUp. The
 * remaining overrides describe the icon shapes and draw the three ports and respond to clicks on
 * them, while create, start, onDestroy and readObject manage the monitor, the ports and the
 * counter.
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

public class Pickup<TContainer extends Entity,T extends Entity> extends ActiveObject {

	/**
	 * Mode of selection, compared against BY_CONDITION and QUANTITY in the pickup loop; ALL, or
	 * any other value, leaves the flag true, so every queued entity is taken.
	 */
	public int pickupType;

	public int _pickupType_DefaultValue_xjal(){
		return BY_CONDITION;
	}

	/**
	 * Unchanged values are ignored; a real change runs the hook and then onChange, which
	 * re-evaluates inMonitor.
	 */
	public void set_pickupType(int value){
		if (value == pickupType) return;
		pickupType = value;
		onChange_pickupType();
		onChange();
	}

	void onChange_pickupType(){}
	
			

	
	
	/**
	 * Default accepts every entity, so BY_CONDITION without an override empties the queue into the
	 * container.
	 */
	public boolean condition( TContainer container, T entity) {
		return true;
	}
	/**
	 * Read once per container and only in QUANTITY mode; a result of 0 or less picks nothing.
	 */
	public int quantity( TContainer container) {
		return 1;
	}
	public void onEnter( TContainer container) {}
	public void onPickup( TContainer container, T entity) {}
	public void onExit( TContainer container) {}
	/**
	 * Returning null makes the pickup fall back to the object connected at inPickup.
	 */
	public Queue queue(TContainer container){
		return null;
	}
	/**
	 * Condition event whose test is in.isEntityReady() and whose action performs one whole pickup
	 * cycle.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	@Override
	public String getNameOf(EventCondition _e) {
		if (_e==inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}
	@Override
	public boolean testConditionOf(EventCondition _e) {
		if (_e==inMonitor){
			return in.isEntityReady();
		}
		return super.testConditionOf(_e);
	}
	@Override
	public void executeActionOf(EventCondition _e) {
		if (_e==inMonitor){
			// A null container skips the pickup but still restarts the monitor below.
			TContainer container=(TContainer)in.getEntity();
			if (container!=null){
				onEnter(container);
				Queue q=queue(container);
				if (q==null){
					// Only the first port connected to inPickup is consulted, and its owner must
					// be a Queue.
					EnterpriseLibraryPort[] qports=inPickup.getConnectedPorts();
					if (qports == null || qports.length==0){
						error("Queue object is not connected, and queue parameter is null.\nCannot pickup entities");
					}
					ActiveObject ao=qports[0].getActiveObject();
					if (!(ao instanceof Queue)){
						error("Only objects of type Queue can be connected to Pickup");
					}
					q=(Queue)ao;
				}
				int qneeded=0;
				// Example: quantity returns 2 with five queued entities, so the loop takes two
				// entities and then breaks on the third pass.
				if (pickupType==QUANTITY) qneeded=quantity(container);
				// Starts true so that modes with neither branch below keep it true and take every
				// entity.
				boolean yes=true;
				// q.size() is re-read each pass because removals shrink the queue during the loop.
				for (int i = 0; i < q.size(); i++) {
					T entity = (T)q.get(i);
					if(pickupType==BY_CONDITION){
						yes= condition(container,entity);
					}else if(pickupType==QUANTITY){
						yes=qneeded>0;
						// Once the needed count is used up, the rest of the queue is left
						// untouched.
						if(!yes) break;
						qneeded--;
					}
					if(yes){
						q.remove(entity);
						container.addEntityToContents(entity);
						onPickup(container, entity);
						countPickedUp++;
						// Removal shifts the next entity into slot i, so i is stepped back;
						// without this every second candidate would be skipped.
						i--;
					}
				}
				// onExit sees the container after all pickups, before out.take forwards it.
				onExit(container);
				out.take(container);
			}
			// Re-arms the monitor so the next container waiting at in is handled.
			inMonitor.restart();
			return;
		}
		super.executeActionOf(_e);
	}
	@Override
    public String toString(){
		// Summary text with the in and out port states and the total picked count.
		String s=getFullName()+": Pickup\n";
    	s+="  in:\t\t"+in+"\n";
    	s+="  inPickup:\t"+format(countPickedUp)+"\n";
    	s+="  out:\t\t"+out;
    	return s;
    }



	
	/**
	 * The three text shapes share one 8-point font.
	 */
	static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Font _textInCount1_Font = _textOutCount_Font;
	/**
	 * Shape ids used by the presentation overrides below; presentation is 0 and the icon group is
	 * -1.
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
	static final int presentation = 0;
	/**
	 * Members of the icon group returned by getShapeGroupContent.
	 */
	static final int [] _icon_content =
	{
		textOutCount,textInCount,poly,line,line1,rect,rect1,poly1,poly2,poly3,textInCount1,clickSensitiveArea,cannotExitIndicator		};
	static final int icon = -1;
	
    /**
     * Clicks on clickSensitiveArea are consumed here; other shapes go to the superclass.
     */
    public boolean onShapeClick(int _shape, int index, double clickx, double clicky)
    {
    	switch(_shape)
    	{
    	
    	case clickSensitiveArea:
    	return true;

    		default:return super.onShapeClick(_shape,index,clickx,clicky);
    	}
    }
	
	public int[] getShapeGroupContent(int _shape)
	{
		switch(_shape)
		{
		
		case icon: return _icon_content;

			default: return super.getShapeGroupContent(_shape);
		}
	}
	
	@Override
	public String getNameOfShape(int _shape){
		switch(_shape)
		{
		case textOutCount:return "textOutCount";
		case textInCount:return "textInCount";
		case poly:return "poly";
		case line:return "line";
		case line1:return "line1";
		case rect:return "rect";
		case rect1:return "rect1";
		case poly1:return "poly1";
		case poly2:return "poly2";
		case poly3:return "poly3";
		case textInCount1:return "textInCount1";
		case clickSensitiveArea:return "clickSensitiveArea";
		case cannotExitIndicator:return "cannotExitIndicator";
			default:return super.getNameOfShape(_shape);
		}
	}
	
	@Override
	public int getShapeType(int _shape){
	
		switch(_shape){
	
			case presentation:
			return 0;
		
			case icon:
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

			default:
			return super.getShapeType(_shape);
		}
	}
	
	@Override
	public boolean isShapeVisible(int _shape){
		switch(_shape){
			// The red indicator is shown only while out.timeViolation() reports true.
			case cannotExitIndicator: return out.timeViolation();
			default: return super.isShapeVisible(_shape);
		}
	}
	@Override
	public double getShapeX(int _shape, int index)
	{
		switch(_shape){

			case textOutCount:return 90;

			case textInCount:return 60;

			case poly:return 62;

			case line:return 55;

			case line1:return 89;

			case rect:return 65;

			case rect1:return 72;

			case poly1:return 70;

			case poly2:return 65;

			case poly3:return 79;

			case textInCount1:return 66;

			case clickSensitiveArea:return 55;

			case cannotExitIndicator:return 100;

			default:return super.getShapeX(_shape, index);
		}
	}

	@Override
	public double getShapeY(int _shape, int index)
	{
		switch(_shape){

			case textOutCount:return 56;

			case textInCount:return 56;

			case poly:return 52;

			case line:return 50;

			case line1:return 50;

			case rect:return 46;

			case rect1:return 46;

			case poly1:return 62;

			case poly2:return 70;

			case poly3:return 49;

			case textInCount1:return 72;

			case clickSensitiveArea:return 40;

			case cannotExitIndicator:return 50;

			default:return super.getShapeY(_shape, index);
		}
	}

	@Override
	public Color getShapeLineColor(int _shape, int index)
	{
		switch(_shape){

			case poly1:return null;

			case clickSensitiveArea:return null;

			case cannotExitIndicator:return UtilitiesColor.red;

			default:return super.getShapeLineColor(_shape, index);
		}
	}

	@Override
	public Color getShapeFillColor(int _shape, int index)
	{
		switch(_shape){

			case textOutCount:return UtilitiesColor.royalBlue;

			case textInCount:return UtilitiesColor.royalBlue;

			case poly:return UtilitiesColor.khaki;

			case rect:return UtilitiesColor.white;

			case rect1:return UtilitiesColor.white;

			case poly1:return UtilitiesColor.black;

			case poly2:return null;

			case poly3:return UtilitiesColor.white;

			case textInCount1:return UtilitiesColor.royalBlue;

			case clickSensitiveArea:return null;

			case cannotExitIndicator:return null;

			
			default:return super.getShapeFillColor(_shape, index);
		}
	}

	@Override
	public int getShapeLineStyle(int _shape, int index)
	{
		switch(_shape){

			case poly:return 0;

			case line:return 0;

			case line1:return 0;

			case rect:return 0;

			case rect1:return 0;

			case poly1:return 0;

			case poly2:return 0;

			case poly3:return 0;

			case clickSensitiveArea:return 0;

			case cannotExitIndicator:return 0;

			default:return super.getShapeLineStyle(_shape, index);
		}
	}

	@Override
	public double getShapeLineWidth(int _shape, int index)
	{
		switch(_shape){

			case rect:return  0.0;

			case rect1:return  0.0;

			case poly3:return  0.0;

			case cannotExitIndicator:return  3.0;

			default:return super.getShapeLineWidth(_shape, index);
		}
	}

	@Override
	public double getShapeLineDx(int _shape, int index)
	{
		switch(_shape){

			case line:return  6.0;

			case line1:return  6.0;

			default:return super.getShapeLineDx(_shape, index);
		}
	}

	@Override
	public double getShapeLineDy(int _shape, int index)
	{
		switch(_shape){

			case line:return  0.0;

			case line1:return  0.0;

			default:return super.getShapeLineDy(_shape, index);
		}
	}

	@Override
	public double getShapeWidth(int _shape, int index)
	{
		switch(_shape){

			case rect:return  5.0;

			case rect1:return  5.0;

			case clickSensitiveArea:return  40.0;

			case cannotExitIndicator:return  20.0;

			default:return super.getShapeWidth(_shape, index);
		}
	}

	@Override
	public double getShapeHeight(int _shape, int index)
	{
		switch(_shape){

			case rect:return  3.0;

			case rect1:return  3.0;

			case clickSensitiveArea:return  20.0;

			case cannotExitIndicator:return  20.0;

			default:return super.getShapeHeight(_shape, index);
		}
	}

	@Override
	public double getShapeRadiusX(int _shape, int index)
	{
		switch(_shape){

			case clickSensitiveArea:return 5;

			case cannotExitIndicator:return 10;

			default:return super.getShapeRadiusX(_shape, index);
		}
	}

	@Override
	public double getShapeRadiusY(int _shape, int index)
	{
		switch(_shape){

			case clickSensitiveArea:return 5;

			case cannotExitIndicator:return 10;

			default:return super.getShapeRadiusY(_shape, index);
		}
	}

	@Override
	public int getShapeNPoints(int _shape, int index){
		switch(_shape){
			case poly:return 16;
			case poly1:return 3;
			case poly2:return 3;
			case poly3:return 4;
			default:return super.getShapeNPoints(_shape, index);
		}
	}

	@Override
	public boolean isShapeClosed(int _shape, int index){
		switch(_shape){
			case poly:return true;
			case poly3:return true;
			default:return super.isShapeClosed(_shape, index);
		}
	}
	/**
	 * Point offsets relative to each polygon's position; every array length must match
	 * getShapeNPoints (16, 3, 3 and 4).
	 */
	static final double[] _poly_pointsDX = { 0,1,5,6,9,10,17,18,21,22,25,26,26,20,1,0 };

	static final double[] _poly_pointsDY = { 0,2,2,1,1,2,2,1,1,2,2,0,-5,-9,-9,-6 };

	static final double[] _poly1_pointsDX = { 0,10,5 };

	static final double[] _poly1_pointsDY = { 0,0,-6 };

	static final double[] _poly2_pointsDX = { 0,10,10 };

	static final double[] _poly2_pointsDY = { 0,0,-8 };

	static final double[] _poly3_pointsDX = { 0,6,3,0 };

	static final double[] _poly3_pointsDY = { 0,0,-3,-3 };


	@Override
	public double[] getShapePointsDx(int _shape, int index){
		switch(_shape){
			case poly: return _poly_pointsDX;
			case poly1: return _poly1_pointsDX;
			case poly2: return _poly2_pointsDX;
			case poly3: return _poly3_pointsDX;
			default: return super.getShapePointsDx(_shape,index);
		}
	}

	@Override
	public double[] getShapePointsDy(int _shape, int index){
		switch(_shape){
			case poly: return _poly_pointsDY;
			case poly1: return _poly1_pointsDY;
			case poly2: return _poly2_pointsDY;
			case poly3: return _poly3_pointsDY;
			default: return super.getShapePointsDy(_shape,index);
		}
	}


	@Override
	public Object getShapeText(int _shape, int index)
	{
		switch(_shape){

			// Labels show live counts: entities sent out, containers received at in, and entities
			// picked up.
			case textOutCount:return format(out.count);

			case textInCount:return format(in.count);

			case textInCount1:return format(countPickedUp);

			default:return super.getShapeText(_shape, index);
		}
	}

	@Override
	public Font getShapeFont(int _shape, int index)
	{
		switch(_shape){

			case textOutCount:return _textOutCount_Font;

			case textInCount:return _textInCount_Font;

			case textInCount1:return _textInCount1_Font;

		default:return super.getShapeFont(_shape, index);
		}
	}

	@Override
	public int getShapeTextAlignment(int _shape, int index)
	{
		switch(_shape){

			case textOutCount:return 0;

			case textInCount:return 2;

			case textInCount1:return 0;

			default:return super.getShapeTextAlignment(_shape, index);
		}
	}

	/**
	 * Port positions here must match the hit-test coordinates in onClickModelAt, or clicks would
	 * inspect the wrong place.
	 */
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel,_g, 50,50,-10,-20,null,in);
		drawPort(_panel,_g, 100,50,-10,-20,null,out);
		drawPort(_panel,_g, 60,70,-10,20,null,inPickup);
	}
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly){
		// Each port is tested in turn; the first hit opens an inspect window for it and stops
		// further checks.
		if(modelElementContains(x,y, 50,50)){
			panel.addInspect(50,50, this, "in");
			return true;
		}

		if(modelElementContains(x,y, 100,50)){
			panel.addInspect(100,50, this, "out");
			return true;
		}

		if(modelElementContains(x,y, 60,70)){
			panel.addInspect(60,70, this, "inPickup");
			return true;
		}

		return false;
	}

	
	/**
	 * in receives containers, inPickup links to the source queue, and out pushes filled containers
	 * onward.
	 */
	public InPort in=new InPort(this);
	public OutPortPush out=new OutPortPush(this);
	public InPort inPickup=new InPort(this);
	/**
	 * Unknown ports yield null rather than being passed to the superclass.
	 */
	public String getNameOf(Port<?,?> _p) {
		if (_p==in) return "in";
		if (_p==out) return "out";
		if (_p==inPickup) return "inPickup";
		return null;
	}
	
	/**
	 * Running total of moved entities over all containers; reset in create and shown by toString
	 * and textInCount1.
	 */
	private int countPickedUp;
	public static final int BY_CONDITION=0;
	public static final int QUANTITY=1;
	public static final int ALL=2;
	/**
	 * Only the superclass setup runs here; the counter and initial values are set in create.
	 */
	public Pickup(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Pickup> collection) {
		super(engine, owner, collection);
	}

	/**
	 * Resets the counter before the initial values are assigned and onCreate runs.
	 */
	public void create(){
		countPickedUp=0;
		assignInitialConditions();
		onCreate();
	}
	/**
	 * Starts the monitor, then registers all three ports through onStartup.
	 */
	public void start(){
		inMonitor.start();
		onStartup();
	}
	public void onStartup(){
		in.register();
		inPickup.register();
		out.register();
	}
	/**
	 * Any parameter change lets inMonitor test its condition again.
	 */
	public void onChange(){
		inMonitor.onChange();
	}
	/**
	 * Stops the monitor and unregisters each port after the superclass teardown.
	 */
	public void onDestroy(){
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		inPickup.unregister();
		out.unregister();
	}

	private static final long serialVersionUID = 1170054542806l;
	/**
	 * Default fields are written first, followed by the engine's custom data.
	 */
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);	}

	/**
	 * After default reading, the ports and the monitor get their owner link back before the engine
	 * finishes restoring.
	 */
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		in.restoreOwner(this);
		out.restoreOwner(this);
		inPickup.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream,Pickup.class);	}


}
