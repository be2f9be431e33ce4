package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.TableFunction;
import com.xj.anylogic.engine.analysis.StatisticsContinuous;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * NetworkResourcePool model element. <p>
 *
 * NetworkResourcePool is an object that manages a set of identical resources for use in Network-Flow modeling.
 */
public class NetworkResourcePool<T extends ResourceUnit> extends ActiveObject
{

  // Parameters - user settable variables.

  public int type;
  /**
   * Type of the resource units.
   * Units of type 1 travel through the network with their own speed and may be away from their home location.
   */
  public int _type_DefaultValue_xjal() {return Network.RESOURCE_MOVING;}
  /**
   * Each setter returns early on an equal value, so the onChange callbacks fire only on a real
   * change.
   */
  public void set_type(int value) { if(value==type) return; type=value; onChange_type(); onChange(); }
  void onChange_type() {}
  
  public int capacityDefinitionType;
  /**
  * How the capacity should be computed.
  */
  public int _capacityDefinitionType_DefaultValue_xjal() {return CAPACITY_DIRECT;}
  public void set_capacityDefinitionType(int value) { if(value==capacityDefinitionType) return; capacityDefinitionType=value; onChange_capacityDefinitionType(); onChange(); }
  void onChange_capacityDefinitionType() {}
  
  public int capacity;
  /**
  * Capacity - the number of identical units.
  */
  public int _capacity_DefaultValue_xjal() {return  1;}
  public void set_capacity(int value) { if(value==capacity) return; capacity=value; onChange_capacity(); onChange(); }
  /**
   * Recomputes the unit lists to match the new capacity, then records utilization.
   */
  void onChange_capacity() {
    // update the number of units
    Network network=port.getNetwork();
    // New units take the current total as their index, so in path mode they fill the next home
    // path points in order.
    while(capacity>idleUnits.size()+busyUnits.size()) { 
      createUnit(network, idleUnits.size()+busyUnits.size());
    }
    // Only idle units can be removed here. If too many units are busy, the total stays above
    // capacity until those units come back through takeUnitBack, which then discards them.
    while(capacity<idleUnits.size()+busyUnits.size() && idleUnits.size()>0) {
      T u=idleUnits.removeFirst();
      // A removed unit is also dropped from allUnits, hidden, and if moving no longer tracked as
      // away from home.
      allUnits.remove(u);
      network.hideStaticItem(u); 
      if(type==Network.RESOURCE_MOVING) port.getNetwork().unitsNotAtHome.remove(u);
    }
    // Restarted after every capacity change, including when nothing was added or removed.
    network.check.restart();
    updateStats(); 
  }

  public TableFunction capacityTable;
  /**
  * Table specifying a dynamic capacity function driven by an index.
  */
  public TableFunction _capacityTable_DefaultValue_xjal() {return null;}
  public void set_capacityTable(TableFunction value) { if(value==capacityTable) return; capacityTable=value; onChange_capacityTable(); onChange(); }
  void onChange_capacityTable() {}
  
  public double speed;
  /**
   * Default travel speed of resource units.<br/>
   * Note: this parameter is used only for the resource units of type 1. Otherwise, it is ignored.
   */
  public double _speed_DefaultValue_xjal() {return 10.0;}
  public void set_speed(double value) { if(value==speed) return; speed=value; onChange_speed(); onChange(); }
  void onChange_speed() {}
  
  /**
  * This function creates resource units. Override this function to provide your custom behavior. 
  */
  public ResourceUnit newUnit() { return new ResourceUnit(); }

  /**
  * This function is called right after a new resource unit is created. 
  * This is the place where resource unit initialization code can be placed. 
  */
  public void onNewUnit(T unit) {}
  
  /**
  * This function is called when resource unit is grabbed from pool. 
  */
  public void onSeize(T ru, Entity object) {}
  /**
  * This function is called just before the resource unit is going to return to the pool. 
  */
  public void onRelease(T ru, Entity object) {}
  
 /**
  * This function is called just before the resource unit is going to return to the pool without an entity. 
  */
  public void onReturnHome(T ru) {}
  
  /**
   * Returns the shape used to display the idle unit. 
   */
  public Shape idleUnitShape(T unit) {
    return null;
  }
  
  /**
   * Returns the shape used to display the busy unit. 
   */
  public Shape busyUnitShape(T unit) {
    return null;
  }

  /**
  * Indicates that resource icons must be different graphical objects and each one must have independent animation. 
  * In this case icons are cloned. 
  */
  public boolean uniqueShape;
  public boolean _uniqueShape_DefaultValue_xjal() {return false;}
  public void set_uniqueShape(boolean value) { if(value==uniqueShape) return; uniqueShape=value; onChange_uniqueShape(); onChange(); }
  void onChange_uniqueShape() {}

  /**
  * Indicates that the resource animated icons should rotate according to the traveled direction. 
  */
  public boolean enableRotation;
  public boolean _enableRotation_DefaultValue_xjal() {return false;}
  public void set_enableRotation(boolean value) { if(value==enableRotation) return; enableRotation=value; onChange_enableRotation(); onChange(); }
  void onChange_enableRotation() {}

  public int homeShapeType;
  /**
  * Defines how the resources home is defined. As a single network node, or as a path whose points lie inside network nodes.
  */
  public int _homeShapeType_DefaultValue_xjal() {return HOME_NODE;}
  public void set_homeShapeType(int value) { if(value==homeShapeType) return; homeShapeType=value; onChange_homeShapeType(); onChange(); }
  void onChange_homeShapeType() {}
  
  public ShapeRectangle homeNode;
  /**
  * The rectangle of a network node where the resource units are standing (idling) at their home.
  */
  public ShapeRectangle _homeNode_DefaultValue_xjal() {return null;}
  public void set_homeNode(ShapeRectangle value) { if(value==homeNode) return; homeNode=value; onChange_homeNode(); onChange(); }
  void onChange_homeNode() {}
  
  public ShapePolyLine homePath;
  /**
  * Path where the units are standing (idling) at start time.
  */
  public ShapePolyLine _homePath_DefaultValue_xjal() {return null;}
  public void set_homePath(ShapePolyLine value) { if(value==homePath) return; homePath=value; onChange_homePath(); onChange(); }
  void onChange_homePath() {}
  

  public boolean enableStats;
  /**
  * Indicates whether utilization of the resource pool should be recorded.
  */
  public boolean _enableStats_DefaultValue_xjal() {return false;}
  public void set_enableStats(boolean value) { if(value==enableStats) return; enableStats=value; onChange_enableStats(); onChange(); }
  void onChange_enableStats() {}
  
  /**
  * Records utilization of resource units - currently busy units/all units.<br/>
  * Units of measure: the ratio [0..1].
  */
  public StatisticsContinuous statsUtilization;
  int reserved;

  // Internal variables and objects

  LinkedList<T> idleUnits=new LinkedList<T>();
  LinkedList<T> busyUnits=new LinkedList<T>();

  private ArrayList<T> allUnits=new ArrayList<T>();
  
  // Event related objects

  public EventTimeout changeCapacity=new EventTimeout(this);
  public String getNameOf(EventTimeout _e) {
    if (_e==changeCapacity) return "changeCapacity";
    return super.getNameOf(_e);
  }
  
  public int getModeOf(EventTimeout _e) {
    if (_e==changeCapacity) return 3;
    return super.getModeOf(_e);
  }
  
  public double getFirstOccurrenceTime(EventTimeout _e) {
    if (_e==changeCapacity) return time();
    return super.getFirstOccurrenceTime(_e);
  }
  
  public double evaluateTimeoutOf(EventTimeout _e) {
    if (_e==changeCapacity) return 1;
    return super.evaluateTimeoutOf(_e);
  }
  
  public void executeActionOf(EventTimeout _e) {
    if (_e==changeCapacity) {
      // The table value is truncated toward zero, so 2.7 gives 2 units.
      set_capacity((int)capacityTable.get(time()));
	  // Reschedules itself to the table's next argument. At time 5 with the next argument 8, dt is
	  // 3.
	  double dt = capacityTable.getNextArgument(time());
	  dt-=time();
	  changeCapacity.restart(dt);
	  return;
    }
    super.executeActionOf(_e);
  }
  
  // Functions
  
  public String toString() {
  // info for debug purposes
    String s=getFullName()+": ResourcePool\n"; 
    s+="  capacity:\t"+format(capacity)+"\n"; 
    if (enableStats) {
      s+="  Utilization:\t"+format(statsUtilization.mean())+"\n"; 
    }
    s+="Idle:\t"+format(idle())+"\n"; 
    // Each list prints at most 100 units, followed by "..." when longer.
    int count=0; 
    for(ResourceUnit u: idleUnits){
      s+="  "+u+"\n";
      if(++count>=100) break; 
    }
    if(idle()>100) s+="  ...\n";
    s+="Busy:\t"+format(busy())+"\n"; 
    count=0; 
    for(ResourceUnit u: busyUnits){
      s+="  "+u+"\n";
      if(++count>=100) break; 
    }
    if(busy()>100) s+="  ...";
    return s;
  }
  
  /**
   * Returns the number of the resource units in the pool that are currently idle.
   */
  public int idle()
  {
    return idleUnits.size();
  }
  
  /**
   * Resets statistics for the resource pool.
   */
  public void resetStats()
  {
    if (statsUtilization!=null) statsUtilization.reset();
  }
  
  /**
   * Returns the number of the resource units in the pool that have been allocated.
   */
  public int busy()
  {
    return busyUnits.size();
  }
  
  // ********************************
  // private functions
  // ********************************
  void updateStats() {
    // statsUtilization stays null unless stats were enabled at startup, so this is a no-op
    // otherwise.
    if (statsUtilization!=null) {
      double total=idle()+busy();
      // utilization is defined as a ratio of busy/total; if total is 0, then the ratio is also 0    
      double utilization=(total==0) ? 0 : busy()/total;
      statsUtilization.add(utilization, time());
    }
  }

  private void generateUnits() {
    Network network=port.getNetwork();
    network.initialize();
    
    if(capacity<0) error("capacity parameter cannot be negative");
    
    // checking home path/shape
    if(homeShapeType==HOME_NODE && homeNode==null) error("Home node must be specified");
    if(homeShapeType==HOME_PATH && homePath==null) error("Home path must be specified");
    if(network.networkGroup==null) error("The network group of shapes is not specified");
    // A home node must be inside the network group, but a home path must lie outside it.
    if(homeShapeType==HOME_NODE && homeNode.getGroup()!=network.networkGroup) {
        network.highLightErrorShape(homeNode);
        error("Home node '"+homeNode.getName()+"' must belong to the network group of shapes '"+network.networkGroup.getName()+"'");
    }
    // An illegal home path is highlighted before the error is raised.
    if(homeShapeType==HOME_PATH && homePath.getGroup()==network.networkGroup) {
        network.highLightErrorShape(homePath);
        error("Home path '"+homePath.getName()+"' cannot belong to the network group of shapes '"+network.networkGroup.getName()+"'");
    }
    // The home path is hidden together with a hidden network.
    if(network.hideNetwork && homeShapeType==HOME_PATH) homePath.setVisible(false);

    // defining capacity
    switch(capacityDefinitionType) {
      case CAPACITY_DIRECT:
        break;
      case CAPACITY_HOME_SHAPE:
        // One unit per path point, or a single unit when home is a node.
        if(homeShapeType==HOME_PATH) {
          capacity=homePath.getNPoints();
        } else capacity=1;
        break;
      case CAPACITY_TABLE:
        // Same truncation and rescheduling as the changeCapacity action, done here to set the
        // initial capacity.
        capacity=(int)capacityTable.get(time());
        double dt=capacityTable.getNextArgument(time());
        dt-=time();
        changeCapacity.restart(dt);
        break;
      default:
        error("Invalid capacity definition type: "+capacityDefinitionType);
    }    
    
    // creating units
    for(int i=0; i<capacity; i++) createUnit(network, i);
  }

  // grants the given quantity of units from the idleUnits list to the entity
  void grant(Entity entity, int quantity) {
    // Precondition: quantity must not exceed idle(). removeFirst on an empty LinkedList throws
    // NoSuchElementException.
    ResourceUnit unit;
    for(int i=0; i<quantity; i++) {
      unit=idleUnits.removeFirst();
      busyUnits.addLast((T) unit);
      entity.addNetworkResourceUnit(unit);
      unit.setBusy(true);
      onSeize((T)unit, entity);
      // A seized moving unit is no longer tracked as away from home.
      if(type==Network.RESOURCE_MOVING) port.getNetwork().unitsNotAtHome.remove(unit);
    }
    updateStats();
  }
  
  // returns unit to the pool
  void takeUnitBack(Entity entity, ResourceUnit resourceUnit, boolean movingGoHome) {
    // Unchecked cast. The unit must come from this pool, or the removal and counts go wrong.
    T unit=(T) resourceUnit;
    busyUnits.remove(unit);
    unit.setBusy(false);
    // Callbacks run after the unit is marked not busy and before it rejoins the idle list or is
    // retired.
    if(entity!=null) onRelease(unit,entity);
    else onReturnHome(unit);
    // A shrunk pool retires returning units instead of re-idling them. The unit was already
    // removed from busyUnits, so the +1 counts it. For example, with capacity 3, 2 idle and 0
    // other busy units, 3>=3 holds and the unit stays. After the capacity is cut to 2, 2>=3 fails
    // and the unit is dropped.
    if(capacity>=idleUnits.size()+busyUnits.size()+1) {
      idleUnits.addLast(unit);
      // Tracked as away from home only for moving units sent home that are not at their home
      // location. The two locations are compared by reference.
      if(type==Network.RESOURCE_MOVING && movingGoHome && unit.getNetworkLocation()!=unit.getNetworkHomeLocation()) port.getNetwork().unitsNotAtHome.add(unit);
    } else {
      allUnits.remove(unit);
      port.getNetwork().hideStaticItem(unit);  
    }
    updateStats();
  }

  private void createUnit(Network network, int ind) {
    // Unchecked cast. newUnit must return an instance of T.
    T unit=(T)newUnit();

    unit.setResourcePool(this);
    // The unit is listed as idle before its network and shapes are set. The hooks below see it
    // already in the pool.
    idleUnits.addLast(unit);    
    allUnits.add(unit);    
    ShapeRectangle home;
    // In node mode x and y stay at positive infinity when passed to setNetworkHomePosition.
    double x=Double.POSITIVE_INFINITY,y=Double.POSITIVE_INFINITY;
    if(homeShapeType==HOME_NODE) home=homeNode;
    else {
      // path point converted to coordinates relative to the network group
      ind%=homePath.getNPoints();
      // Path points are absolute and become coordinates relative to the network group. The same
      // node lookup is used for them.
      x=homePath.getX()+homePath.getPointDx(ind)-network.networkGroup.getX();
      y=homePath.getY()+homePath.getPointDy(ind)-network.networkGroup.getY();
      home=network.findNodeRectangleContainingPoint(x,y);
      if(home==null) {
        network.highLightErrorShape(homePath);
        error("Each point of the resource home path '"+homePath.getName()+"' must be inside a network node");
      }
    }
    unit.setNetwork(network, home);
    unit.setNetworkHomePosition(x,y);
    if(type==Network.RESOURCE_MOVING) unit.setNetworkSpeed(speed);    
    network.showStaticItem(unit);
    
    // Static units are drawn transparent.
    if(type==Network.RESOURCE_STATIC) unit.setColor(UtilitiesColor.transparent);
    
    // set initial shape
    Shape shape=idleUnitShape(unit);
    // When uniqueShape is set, each unit gets its own clone so its animation is independent.
    // Otherwise all units share one shape instance.
    if(shape!=null) unit.setShape(uniqueShape ? shape.clone() : shape);
    shape=busyUnitShape(unit);
    if(shape!=null) unit.setOtherShape(uniqueShape ? shape.clone() : shape);
    
    // enabling rotation
    unit.enableRotation(enableRotation);
    
    // user code of the unit
    onNewUnit(unit);
  }

  public T getUnit(int index) {
    // allUnits is in creation order, but removing retired units shifts the indices of later units.
    return allUnits.get(index);
  }

  /** only for the icon in editor */
  static final Font _textAvailable_Font=new Font("SansSerif",0,8);
  static final Color _oval_FillColor=new Color(-14990678, true), _oval1_FillColor=new Color(-14990678, true), _oval2_FillColor=new Color(-14990678, true), _polyline_LineColor=new Color(-14990678, true), _polyline1_LineColor=new Color(-14990678, true), _polyline2_LineColor=new Color(-14990678, true);

  static final int roundRect=1, textAvailable=2, clickSensitiveArea=3, polyline=4, polyline1=5, oval=6, oval1=7, oval2=8, polyline2=9, presentation=0;
  /**
   * Child shapes of the icon group, addressed by the ids above. The group itself is icon = -1.
   */
  static final int[] _icon_content={roundRect, textAvailable, clickSensitiveArea, polyline, polyline1, oval, oval1, oval2, polyline2};
  static final int icon=-1;

  public boolean onShapeClick(int _shape, int _index, double clickx, double clicky)  {
    switch (_shape) {
      case clickSensitiveArea:
      	// Returning true consumes clicks on this area.
      	return true;
      default:
        return super.onShapeClick(_shape, _index,clickx,clicky);
    }
  }

  public int[] getShapeGroupContent(int _shape) {
    switch (_shape) {
      case icon:
        return _icon_content;
      default:
        return super.getShapeGroupContent(_shape);
    }
  }

  public String getNameOfShape(int _shape) {
    switch (_shape) {
      case roundRect:
        return "roundRect";
      case textAvailable:
        return "textAvailable";
      case clickSensitiveArea:
        return "clickSensitiveArea";
      case polyline:
        return "polyline";
      case polyline1:
        return "polyline1";
      case oval:
        return "oval";
      case oval1:
        return "oval1";
      case oval2:
        return "oval2";
      case polyline2:
        return "polyline2";
      default:
        return super.getNameOfShape(_shape);
    }
  }

  public int getShapeType(int _shape) {
    switch (_shape) {
      case icon:
      case presentation:
        return 0;

      case roundRect:
        return 7;
      case textAvailable:
        return 9;
      case clickSensitiveArea:
        return 7;
      case polyline:
        return 3;
      case polyline1:
        return 3;
      case oval:
        return 8;
      case oval1:
        return 8;
      case oval2:
        return 8;
      case polyline2:
        return 3;
      default:
        return super.getShapeType(_shape);
    }
  }

  public double getShapeX(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 37;
      case textAvailable:
        return 50;
      case clickSensitiveArea:
        return 35;
      case polyline:
        return 43;
      case polyline1:
        return 35;
      case oval:
        return 32;
      case oval1:
        return 40;
      case oval2:
        return 33;
      case polyline2:
        return 32;
      default:
        return super.getShapeX(_shape, _index);
    }
  }

  public double getShapeY(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 53;
      case textAvailable:
        return 68;
      case clickSensitiveArea:
        return 50;
      case polyline:
        return 50;
      case polyline1:
        return 60;
      case oval:
        return 56;
      case oval1:
        return 48;
      case oval2:
        return 49;
      case polyline2:
        return 56;
      default:
        return super.getShapeY(_shape, _index);
    }
  }

  public Color getShapeLineColor(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return null;
      case clickSensitiveArea:
        return null;
      case polyline:
        return _polyline_LineColor;
      case polyline1:
        return _polyline1_LineColor;
      case oval:
        return null;
      case oval1:
        return null;
      case oval2:
        return null;
      case polyline2:
        return _polyline2_LineColor;
      default:
        return super.getShapeLineColor(_shape, _index);
    }
  }

  public Color getShapeFillColor(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        // White for zero capacity, light blue while any unit is idle, gold when all units are
        // busy.
        return (capacity==0) ? UtilitiesColor.white : ((idleUnits.size()>0) ?  UtilitiesColor.lightSkyBlue :  UtilitiesColor.gold);
      case textAvailable:
        return UtilitiesColor.green;
      case clickSensitiveArea:
        return null;
      case polyline:
        return null;
      case polyline1:
        return null;
      case oval:
        return _oval_FillColor;
      case oval1:
        return _oval1_FillColor;
      case oval2:
        return _oval2_FillColor;
      case polyline2:
        return null;
      default:
        return super.getShapeFillColor(_shape, _index);
    }
  }

  public int getShapeLineStyle(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 0;
      case clickSensitiveArea:
        return 0;
      case polyline:
        return 0;
      case polyline1:
        return 0;
      case oval:
        return 0;
      case oval1:
        return 0;
      case oval2:
        return 0;
      case polyline2:
        return 0;
      default:
        return super.getShapeLineStyle(_shape, _index);
    }
  }

  public double getShapeLineWidth(int _shape, int _index) {
    switch (_shape) {
      case polyline:
        return 2;
      case polyline1:
        return 2;
      default:
        return super.getShapeLineWidth(_shape, _index);
    }
  }

  public double getShapeWidth(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 26;
      case clickSensitiveArea:
        return 30;
      case oval:
        return 4;
      case oval1:
        return 4;
      case oval2:
        return 4;
      default:
        return super.getShapeWidth(_shape, _index);
    }
  }

  public double getShapeHeight(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 9;
      case clickSensitiveArea:
        return 15;
      case oval:
        return 4;
      case oval1:
        return 4;
      case oval2:
        return 4;
      default:
        return super.getShapeHeight(_shape, _index);
    }
  }

  public double getShapeRadiusX(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 3;
      case clickSensitiveArea:
        return 5;
      case oval:
        return 2;
      case oval1:
        return 2;
      case oval2:
        return 2;
      default:
        return super.getShapeRadiusX(_shape, _index);
    }
  }

  public double getShapeRadiusY(int _shape, int _index) {
    switch (_shape) {
      case roundRect:
        return 3;
      case clickSensitiveArea:
        return 5;
      case oval:
        return 2;
      case oval1:
        return 2;
      case oval2:
        return 2;
      default:
        return super.getShapeRadiusY(_shape, _index);
    }
  }

  public int getShapeNPoints(int _shape, int _index) {
    switch (_shape) {
      case polyline:
        return 3;
      case polyline1:
        return 4;
      case polyline2:
        return 3;
      default:
        return super.getShapeNPoints(_shape, _index);
    }
  }

   static final double[] _polyline_pointsDX={0,22,22};
   static final double[] _polyline_pointsDY={0,0,5};
   static final double[] _polyline1_pointsDX={0,0,30,30};
   static final double[] _polyline1_pointsDY={0,5,5,0};
   static final double[] _polyline2_pointsDX={0,0,8};
   static final double[] _polyline2_pointsDY={0,-8,-8};
  public double[] getShapePointsDx(int _shape, int _index) {
    switch (_shape) {
      case polyline:
        return _polyline_pointsDX;
      case polyline1:
        return _polyline1_pointsDX;
      case polyline2:
        return _polyline2_pointsDX;
      default:
        return super.getShapePointsDx(_shape,_index);
    }
  }

  public double[] getShapePointsDy(int _shape, int _index) {
    switch (_shape) {
      case polyline:
        return _polyline_pointsDY;
      case polyline1:
        return _polyline1_pointsDY;
      case polyline2:
        return _polyline2_pointsDY;
      default:
        return super.getShapePointsDy(_shape,_index);
    }
  }

  public Object getShapeText(int _shape, int _index) {
    switch (_shape) {
      case textAvailable:
        // Shows idle units over capacity, for example "3 / 5". During a shrink the idle count can
        // exceed capacity.
        return format(idleUnits.size())+" / "+format(capacity);
      default:
        return super.getShapeText(_shape,_index);
    }
  }

  public Font getShapeFont(int _shape, int _index) {
    switch (_shape) {
      case textAvailable:
        return _textAvailable_Font;
      default:
        return super.getShapeFont(_shape,_index);
    }
  }

  public int getShapeTextAlignment(int _shape, int _index) {
    switch (_shape) {
      case textAvailable:
        return 1;
      default:
        return super.getShapeTextAlignment(_shape,_index);
    }
  }

  public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
    // These drawing positions must match the hit areas checked in onClickModelAt.
    drawPort(_panel, _g, 50, 50, -10, -20,  null, port);

    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 650, 10, 0, "uniqueShape", uniqueShape, false);
    }
    if (!_publicOnly) {
      drawCollection(_panel, _g, 200, 100, 10, 0, "allUnits", allUnits);
    }
    if (!_publicOnly) {
      drawFunction(_panel, _g, 500, 150, 10, 0, "getUnit");
    }
  }

  public boolean onClickModelAt(Panel _panel, double x, double y, int numberOfClicks, boolean publicOnly) {

    // Clicks are tested at the same coordinates drawModelElements uses. Private elements are
    // skipped when publicOnly is set.
    if (!publicOnly && modelElementContains(x, y, 350, 650)) {
      _panel.addInspect(350, 650, this, "uniqueShape");
      return true;
    }

    if (!publicOnly && modelElementContains(x, y, 200, 100)) {
      _panel.addInspect(200, 100, this, "allUnits");
      return true;
    }

    if (modelElementContains(x, y, 50, 50)) {
      _panel.addInspect(50, 50, this, "port");
      return true;
    }
    return false;
  }



  public NetworkResourcePoolPort port=new NetworkResourcePoolPort(this);

  public String getNameOf(Port<?, ?> _p) {
    if (_p==port) return "port";
    return null;
  }


  public NetworkResourcePool(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends NetworkResourcePool> owningCollection) {
    super(engine, owner, owningCollection);
  }


  public final static int HOME_NODE=0;
  public final static int HOME_PATH=1;
  public final static int CAPACITY_DIRECT=0;
  public final static int CAPACITY_HOME_SHAPE=1;
  public final static int CAPACITY_TABLE=2;

  private static final long serialVersionUID = 1173271389437L;

  public void create() {
    assignInitialConditions();

    onCreate();
  }

  public void start() {
    // The capacity event starts before onStartup generates the units.
    changeCapacity.start();
    onStartup();
  }

  /**
  * Agent was started and starts executing.
  * <p>
  * This callback should be used for all code that needs to be run to initialize the model.
  */
  public void onStartup() {
    // The port is registered before units are generated because generateUnits and createUnit reach
    // the network through port.getNetwork().
    port.register();

    generateUnits();
    if(enableStats) {
      // The statistics object is created after the units exist, so the first sample reflects the
      // initial pool.
      statsUtilization=new StatisticsContinuous();
      updateStats();
    }
  }

  /** internal */
  public void onDestroy() {
    super.onDestroy(); // very important call, do not remove!
    // The capacity event and port are released after the superclass teardown.
    changeCapacity.onDestroy();
    port.unregister();
  }

  private void writeObject(ObjectOutputStream _stream) throws IOException {
    _stream.defaultWriteObject();
    // Custom data is written after the default fields, the same order readObject reads it back.
    writeCustomData(_stream);
  }

  private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
    _stream.defaultReadObject();
    // The port and event are given their owner back after default deserialization, before the
    // remaining custom data is read.
    port.restoreOwner(this);
    changeCapacity.restoreOwner(this);
    finishReadObject_xjal(_stream, NetworkResourcePool.class);
  }

}
