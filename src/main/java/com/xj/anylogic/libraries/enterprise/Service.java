/*
 * Packages a Seize, a Delay and a Release block into one service unit. Entities arrive at `in`,
 * wait in the seize queue for units from a resource pool, are held for delayTime, then give the
 * units back and leave through `out`. Each parameter is copied into its child block before that
 * block is created, and its setter forwards later changes to the live block. When an entity leaves
 * seize, the quantity and pool it got are stored in seizedResourcesMap; release reads them back,
 * then drops the entry. create() builds and wires the children and must run before start(); the
 * rest draws an icon that mostly mirrors the child blocks' shapes and restores owners after
 * deserialization.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class Service<T extends Entity>
    extends com.xj.anylogic.engine.ActiveObject {


    //----------------
    // Parameters

    public int queueCapacity; 
/**
 * Default queue capacity of 100. setupParameters_seize_xjal copies the queueCapacity field itself,
 * not this default, into seize.
 */
public int _queueCapacity_DefaultValue_xjal() { return 100; }
/**
 * Pushes the new capacity into the live seize block. It dereferences seize, so it only works once
 * create() has built the children.
 */
void onChange_queueCapacity() { 
seize.set_capacity(queueCapacity);

}
/**
 * Setters share one pattern. An unchanged value returns at once, so neither the child nor
 * onChange() is notified; otherwise the field is stored, the child updated, then the inherited
 * onChange() runs.
 */
public void set_queueCapacity(int value) {
if (value == queueCapacity) return;
queueCapacity = value;
onChange_queueCapacity();
onChange();
}

/**
 * Forwarded unchanged to seize as its maximumCapacity flag, at creation and on each change.
 */
public boolean maximumCapacity; 
public boolean _maximumCapacity_DefaultValue_xjal() { return false; }
void onChange_maximumCapacity() { 
seize.set_maximumCapacity(maximumCapacity);

}
public void set_maximumCapacity(boolean value) {
if (value == maximumCapacity) return;
maximumCapacity = value;
onChange_maximumCapacity();
onChange();
}

/**
 * Forwarded to seize. toString prints the outTimeout port only while this flag is true.
 */
public boolean enableTimeout; 
public boolean _enableTimeout_DefaultValue_xjal() { return false; }
void onChange_enableTimeout() { 
seize.set_enableTimeout(enableTimeout);

}
public void set_enableTimeout(boolean value) {
if (value == enableTimeout) return;
enableTimeout = value;
onChange_enableTimeout();
onChange();
}

/**
 * Forwarded to seize. toString prints the outPreempted port only while this flag is true.
 */
public boolean enablePreemption; 
public boolean _enablePreemption_DefaultValue_xjal() { return false; }
void onChange_enablePreemption() { 
seize.set_enablePreemption(enablePreemption);

}
public void set_enablePreemption(boolean value) {
if (value == enablePreemption) return;
enablePreemption = value;
onChange_enablePreemption();
onChange();
}

/**
 * The three "Queue" animation parameters go to seize under its generic names (animationGuide,
 * animationType, animationForward).
 */
public com.xj.anylogic.engine.presentation.Shape animationGuideQueue; 
public com.xj.anylogic.engine.presentation.Shape _animationGuideQueue_DefaultValue_xjal() { return null; }
void onChange_animationGuideQueue() { 
seize.set_animationGuide(animationGuideQueue);

}
public void set_animationGuideQueue(com.xj.anylogic.engine.presentation.Shape value) {
if (value == animationGuideQueue) return;
animationGuideQueue = value;
onChange_animationGuideQueue();
onChange();
}

public int animationTypeQueue; 
/**
 * Both animation types default to Animator.PATH.
 */
public int _animationTypeQueue_DefaultValue_xjal() { return Animator.PATH; }
void onChange_animationTypeQueue() { 
seize.set_animationType(animationTypeQueue);

}
public void set_animationTypeQueue(int value) {
if (value == animationTypeQueue) return;
animationTypeQueue = value;
onChange_animationTypeQueue();
onChange();
}

public boolean animationForwardQueue; 
public boolean _animationForwardQueue_DefaultValue_xjal() { return true; }
void onChange_animationForwardQueue() { 
seize.set_animationForward(animationForwardQueue);

}
public void set_animationForwardQueue(boolean value) {
if (value == animationForwardQueue) return;
animationForwardQueue = value;
onChange_animationForwardQueue();
onChange();
}

/**
 * The three "Delay" animation parameters go to the delay block, mirroring the queue group above.
 */
public com.xj.anylogic.engine.presentation.Shape animationGuideDelay; 
public com.xj.anylogic.engine.presentation.Shape _animationGuideDelay_DefaultValue_xjal() { return null; }
void onChange_animationGuideDelay() { 
delay.set_animationGuide(animationGuideDelay);

}
public void set_animationGuideDelay(com.xj.anylogic.engine.presentation.Shape value) {
if (value == animationGuideDelay) return;
animationGuideDelay = value;
onChange_animationGuideDelay();
onChange();
}

public int animationTypeDelay; 
public int _animationTypeDelay_DefaultValue_xjal() { return Animator.PATH; }
void onChange_animationTypeDelay() { 
delay.set_animationType(animationTypeDelay);

}
public void set_animationTypeDelay(int value) {
if (value == animationTypeDelay) return;
animationTypeDelay = value;
onChange_animationTypeDelay();
onChange();
}

public boolean animationForwardDelay; 
public boolean _animationForwardDelay_DefaultValue_xjal() { return true; }
void onChange_animationForwardDelay() { 
delay.set_animationForward(animationForwardDelay);

}
public void set_animationForwardDelay(boolean value) {
if (value == animationForwardDelay) return;
animationForwardDelay = value;
onChange_animationForwardDelay();
onChange();
}

public boolean enableStats; 
public boolean _enableStats_DefaultValue_xjal() { return false; }
/**
 * The only parameter forwarded to two children: statistics are switched on or off in seize and
 * delay together.
 */
void onChange_enableStats() { 
seize.set_enableStats(enableStats);
delay.set_enableStats(enableStats);

}
public void set_enableStats(boolean value) {
if (value == enableStats) return;
enableStats = value;
onChange_enableStats();
onChange();
}


    //----------------
    // Other statements
    public int quantity(T entity) {
return 1;
}
public double delayTime(T entity) {
     // Triangular sample with minimum 0.5, mode 1.0 and maximum 1.5, drawn fresh for each entity
     // entering the delay.
     return triangular(0.5, 1.0, 1.5);
}

/**
 * Pool to seize from, null by default; a working service needs an override or a pool that seize
 * finds by other means.
 */
public ResourcePool resourcePool(T entity) {
return null;
}
/**
 * Reached through seize's onEnter when an entity joins the queue.
 */
public void onEnter(T entity) {

}
/**
 * Reached through delay's onEnter. The delay time delay computed is not passed on.
 */
public void onEnterDelay(T entity) {

}
/**
 * Reached through release's onExit, after the entity's seizedResourcesMap entry has been removed.
 */
public void onExit(T entity) {

}
public double timeout(T entity) {
     // Infinite by default, so no finite timeout is set unless this is overridden.
     return Double.POSITIVE_INFINITY;
}

public void onExitTimeout(T entity) {

}
/**
 * Passed to seize through _seize_priority_xjal; every entity gets 0 unless overridden.
 */
public double priority(T entity) {
     return 0;
}

public void onExitPreempted(T entity) {

}


    //----------------
    // Data
    private HashMap<Entity, SeizedResources> seizedResourcesMap;


    //---------------- 
    // Embedded (children) objects
    /**
     * Seizes one or more resource units from a specified resource pool.
     */
    public Seize<T> seize; 
/**
 * Anonymous Seize subclass whose callbacks each forward to a _seize_*_xjal bridge. Each bridge
 * calls an overridable method of this Service, so overriding Service methods changes the embedded
 * block's behavior.
 */
private Seize<T> instantiate_seize_xjal() { Seize<T> object =  new Seize<T>(getEngine(), this, null) { 
public int quantity(T entity) { 
    return _seize_quantity_xjal(entity);  
}
 
public void onEnter(T entity) { 
    _seize_onEnter_xjal(entity);  
}
 
// Receives the quantity and pool actually seized, which are what the service must later release.
public void onExit(T entity, int quantity, ResourcePool resourcePool) { 
    _seize_onExit_xjal(entity, quantity, resourcePool);  
}
 
public ResourcePool resourcePool(T entity) { 
    return _seize_resourcePool_xjal(entity);  
}
 
public double timeout(T entity) { 
    return _seize_timeout_xjal(entity);  
}
 
public void onExitTimeout(T entity) { 
    _seize_onExitTimeout_xjal(entity);  
}
 
public double priority(T entity) { 
    return _seize_priority_xjal(entity);  
}
 
public void onExitPreempted(T entity) { 
    _seize_onExitPreempted_xjal(entity);  
}

private static final long serialVersionUID = 1163280115497L; }; return object; } 
/**
 * Runs before create_seize_xjal so the child is created with the current parameter values, not its
 * own defaults.
 */
private void setupParameters_seize_xjal(Seize<T> object) { object.capacity = queueCapacity; object.maximumCapacity = maximumCapacity; object.enableTimeout = enableTimeout; object.enablePreemption = enablePreemption; object.animationGuide = animationGuideQueue; object.animationType = animationTypeQueue; object.animationForward = animationForwardQueue; object.enableStats = enableStats;  }
private void create_seize_xjal(Seize<T> object) { object.create();  }

    public int _seize_quantity_xjal(T entity) { 
return quantity(entity);
} 
public void _seize_onEnter_xjal(T entity) { 
onEnter(entity);
} 
/**
 * Records what was seized, keyed by entity. HashMap.put replaces any earlier record for an equal
 * key, so a second entry for the same entity overwrites the first.
 */
public void _seize_onExit_xjal(T entity, int quantity, ResourcePool resourcePool) { 
seizedResourcesMap.put(entity, new SeizedResources(quantity, resourcePool));
} 
public ResourcePool _seize_resourcePool_xjal(T entity) { 
return resourcePool(entity);
} 
public double _seize_timeout_xjal(T entity) { 
return timeout(entity);
} 
public void _seize_onExitTimeout_xjal(T entity) { 
onExitTimeout(entity);
} 
public double _seize_priority_xjal(T entity) { 
return priority(entity);
} 
public void _seize_onExitPreempted_xjal(T entity) { 
onExitPreempted(entity);
} 
 

    /**
     * Models the specified delay time.
     */
    public Delay<T> delay; 
/**
 * Anonymous Delay subclass forwarding delayTime and onEnter to the bridges below.
 */
private Delay<T> instantiate_delay_xjal() { Delay<T> object =  new Delay<T>(getEngine(), this, null) { 
public double delayTime(T entity) { 
    return _delay_delayTime_xjal(entity);  
}
 
public void onEnter(T entity, double delayTime) { 
    _delay_onEnter_xjal(entity, delayTime);  
}

private static final long serialVersionUID = 1163280123388L; }; return object; } 
/**
 * Delay capacity is fixed at Integer.MAX_VALUE with maximumCapacity true, not tied to any Service
 * parameter, so queueCapacity only affects the seize queue; delayTimeDefinedByPath keeps delay's
 * own default.
 */
private void setupParameters_delay_xjal(Delay<T> object) { object.delayTimeDefinedByPath = object._delayTimeDefinedByPath_DefaultValue_xjal(); object.capacity = Integer.MAX_VALUE; object.maximumCapacity = true; object.animationGuide = animationGuideDelay; object.animationType = animationTypeDelay; object.animationForward = animationForwardDelay; object.enableStats = enableStats;  }
private void create_delay_xjal(Delay<T> object) { object.create();  }

    public double _delay_delayTime_xjal(T entity) { 
return delayTime(entity);
} 
/**
 * The delayTime argument is dropped; onEnterDelay receives only the entity.
 */
public void _delay_onEnter_xjal(T entity, double delayTime) { 
onEnterDelay(entity);
} 
 

    /**
     * Releases one or more resource units incrementing the respective resource 
     * pools.
     */
    public Release<T> release; 
/**
 * Anonymous Release subclass whose quantity and pool come from the seize-time record, not from
 * quantity(entity) or resourcePool(entity).
 */
private Release<T> instantiate_release_xjal() { Release<T> object =  new Release<T>(getEngine(), this, null) { 
public int quantity(T entity) { 
    return _release_quantity_xjal(entity);  
}
 
public ResourcePool resourcePool(T entity) { 
    return _release_resourcePool_xjal(entity);  
}
 
public void onExit(T entity) { 
    _release_onExit_xjal(entity);  
}

private static final long serialVersionUID = 1166532949327L; }; return object; } 
/**
 * Only releaseMode is set, and it takes release's own default.
 */
private void setupParameters_release_xjal(Release<T> object) { object.releaseMode = object._releaseMode_DefaultValue_xjal();  }
private void create_release_xjal(Release<T> object) { object.create();  }

    public int _release_quantity_xjal(T entity) { 
// Reads the stored count, so the units returned match what seize reported even if quantity(entity)
// would now give a different answer.
return getQuantity(entity);
} 
public ResourcePool _release_resourcePool_xjal(T entity) { 
return getResourcePool(entity);
} 
public void _release_onExit_xjal(T entity) { 
// The record is removed before the user callback runs, so onExit already sees the entity as
// untracked.
seizedResourcesMap.remove(entity);  
onExit(entity);
} 
 


    //---------------- 
    // Ports

    public Port<Object, Object> in = new Port<Object, Object>(this);

    /**
     * The five outer ports own no logic; create() maps each one onto a child port.
     */
    public Port<Object, Object> out = new Port<Object, Object>(this);

    public Port<Object, Object> access = new Port<Object, Object>(this);

    public Port<Object, Object> outTimeout = new Port<Object, Object>(this);

    public Port<Object, Object> outPreempted = new Port<Object, Object>(this);

    private static final long serialVersionUID = 1165226250402L;


    //----------------
    // Constructor
    public Service(com.xj.anylogic.engine.Engine _context, com.xj.anylogic.engine.ActiveObject _owner, com.xj.anylogic.engine.ActiveObjectCollection<? extends Service> _ownerCollection) { 
// Children are not built here; seize, delay, release and seizedResourcesMap stay null until
// create() runs.
super(_context, _owner, _ownerCollection);
}

    // ---------------
    // Methods
    public void create() {
// Order matters: all three children and the map are created first, then each child gets its
// parameters before its own create(), so no child starts with defaults.
seize = instantiate_seize_xjal(); delay = instantiate_delay_xjal(); release = instantiate_release_xjal(); seizedResourcesMap = new java.util.HashMap<Entity, SeizedResources>();   setupParameters_seize_xjal(seize);   create_seize_xjal(seize); setupParameters_delay_xjal(delay);   create_delay_xjal(delay); setupParameters_release_xjal(release);   create_release_xjal(release); 
// Internal chain: queue and seize, then delay, then release.
seize.out.connect(delay.in);
delay.out.connect(release.in);

// Outer ports delegate to child ports; access maps to both seize and release so one pool
// connection serves seizing and releasing.
in.map(seize.in);
out.map(release.out);
access.map(seize.access);
access.map(release.access);
outTimeout.map(seize.outTimeout);
outPreempted.map(seize.outPreempted);

// Initial conditions and the onCreate hook run only after all wiring is complete.
assignInitialConditions();
onCreate();
}

public void start() {
// Children start in flow order before the onStartup hook.
seize.start();
delay.start();
release.start();
onStartup();
}

    public void onDestroy() {
// The inherited teardown runs first, then each child is destroyed in flow order.
super.onDestroy();
seize.onDestroy();
delay.onDestroy();
release.onDestroy();
}

    /**
     * @return list of child objects directly owned/embedded by this object.
     */
    public java.util.List<Object> getEmbeddedObjects() {
// Children are listed in flow order: seize, delay, release.
java.util.LinkedList<Object> list = new java.util.LinkedList<Object>(); 
list.add(seize);
list.add(delay);
list.add(release);
return list;
}

    public int queueSize() {
// Entities waiting in seize, as opposed to delaySize for those being held.
return seize.size();
}
    public int delaySize() {
return delay.size();
}
/**
 * Multi-line status text. Each entity list is capped at 100 lines; with 150 in the queue, 100 are
 * printed and then "  ..." is appended.
 */
public String toString() {
String s = getFullName() + ": Service\n";
 s +=  "  Queue capacity:\t" + format(seize.queue.capacity) + "\n";
 s +=  "  Timeout:\t" + (enableTimeout ? "enabled" : "disabled") + "\n";
 s +=  "  Preemption:\t" + (enablePreemption ? "enabled" : "disabled") + "\n";
 s +=  "  in:\t\t" + seize.queue.in + "\n";
 s +=  "  out:\t\t" + release.out + "\n";
// The timeout and preemption ports appear only when their feature flags are on.
if (enableTimeout) s += "  outTimeout:\t" + seize.queue.outTimeout + "\n";
if (enablePreemption) s += "  outPreempted:\t" + seize.queue.outPreempted + "\n";
s += "Queue contains:\t" + format(seize.queue.size()) + "\n";
int c=0;
  // The counter rises after each line is added, so the break comes right after the 100th entity.
  for (Object o : seize.queue.queue) {
      s += "  " + o + "\n";            
    if (++c >= 100) break;
    }
if (seize.queue.size() >100) s += "  ...";
s += "Delay contains:\t" + format(delay.size()) + "\n";
// Delay entries are read by index, stopping once index 100 is reached.
for (int i=0; i<delay.size(); i++) {
    if (i>=100) break;
    s += "  " + delay.get(i) + "\n";            
}
if (delay.size() >100) s += "  ...";
return s;
} 

    /**
     * Package-private index access into the seize queue.
     */
    T queueGet(int num) {
return seize.get(num);
}
/**
 * Removes an entity from the seize queue and returns seize's result.
 */
public T queueRemove(T entity) {
return seize.remove(entity);
}
    T delayGet(int num) {
return delay.get(num);
}
public T delayRemove(T entity) {
T e = delay.remove(entity);
if (e != null) error("NOT IMPLEMENTED!");
return e;
}

    /**
     * Per-entity record of what was seized; Serializable so seizedResourcesMap can be written with
     * the Service.
     */
    private static class SeizedResources implements java.io.Serializable {
        int quantity;
        ResourcePool resourcePool;
        
        SeizedResources(int quantity, ResourcePool resourcePool) {
            this.quantity = quantity;
            this.resourcePool = resourcePool;
        }
                                       


private static final long serialVersionUID = 609562380086L;
    }
    
    /**
     * Looks up the stored quantity for an entity that reached release; a missing record is
     * reported through error(...).
     */
    private int getQuantity(T entity) {
        SeizedResources sr = seizedResourcesMap.get(entity);
        if (sr == null) error("Cannot find the info about the entity " + entity + "\n"
                + "possibly two instances were added to this object simultaneously");
        return sr.quantity;
    }
    
    /**
     * Same lookup as getQuantity but returns the pool, so release returns units to the pool they
     * came from.
     */
    private ResourcePool getResourcePool(T entity) {
        SeizedResources sr = seizedResourcesMap.get(entity);
        if (sr == null) error("Cannot find the info about the entity " + entity + "\n"
                + "possibly two instances were added to this object simultaneously");
        return sr.resourcePool;
    }


/**
 * Matches children by reference identity; anything else gives null.
 */
public String getNameOf(ActiveObject _childObject) {
if (_childObject == seize) return "seize";
if (_childObject == delay) return "delay";
if (_childObject == release) return "release";
return null;
}

/**
 * No child collections exist, so every collection gets null.
 */
public String getNameOf(ActiveObjectCollection<?> _childObjectCollection) {
return null;
}

/**
 * Port names by reference identity; unknown ports give null.
 */
public String getNameOf(Port<?, ?> _port) {
if (_port == in) return "in";
if (_port == out) return "out";
if (_port == access) return "access";
if (_port == outTimeout) return "outTimeout";
if (_port == outPreempted) return "outPreempted";
return null;
}

    /**
     * Plain SansSerif fonts, 7 points for the static letters and 8 points shared by every counter
     * text.
     */
    static final Font _text1_Font = new Font("SansSerif", 0, 7); 
static final Font _text_Font = _text1_Font; 
static final Font _textOutCount_Font = new Font("SansSerif", 0, 8); 
static final Font _textInCount_Font = _textOutCount_Font; 
static final Font _textSizeQueue_Font = _textOutCount_Font; 
static final Font _textSizeDelay_Font = _textOutCount_Font; 
static final Font _textOutTimeoutCount_Font = _textOutCount_Font; 
static final Font _textOutPreemptedCount_Font = _textOutCount_Font; 


    // Primitives to draw:
    static final int _text1 = 1; 
    /**
     * Shape ids for the icon primitives; 0 is the presentation group and -1 the icon group.
     */
    static final int _text = 2; 
    static final int rect = 3; 
    static final int line = 4; 
    static final int line1 = 5; 
    static final int textOutCount = 6; 
    static final int textInCount = 7; 
    static final int textSizeQueue = 8; 
    static final int poly = 9; 
    static final int line2 = 10; 
    static final int ovalFill = 11; 
    static final int poly1 = 12; 
    static final int line3 = 13; 
    static final int line4 = 14; 
    static final int textSizeDelay = 15; 
    static final int textOutTimeoutCount = 16; 
    static final int clickSensitiveArea = 17; 
    static final int cannotExitIndicator = 18; 
    static final int textOutPreemptedCount = 19; 


    // Primitives' content
    static final int icon_content[] = new int[] { _text1,_text,rect,line,line1,textOutCount,textInCount,textSizeQueue,poly,line2,ovalFill,poly1,line3,line4,textSizeDelay,textOutTimeoutCount,clickSensitiveArea,cannotExitIndicator,textOutPreemptedCount };

    // Content of primitives' groups:
    static final int _presentation = 0; 
    /**
     * getShapeGroupContent answers this group id with icon_content, which lists every primitive in
     * drawing order.
     */
    static final int icon = -1; 

    @Override
public boolean onShapeClick(int _shape, int _elementInd, double _clickx, double _clicky) {
 switch (_shape) {
 case clickSensitiveArea: return true; 
default: return super.onShapeClick(_shape, _elementInd, _clickx, _clicky);
}
}

    @Override
public int[] getShapeGroupContent(int _shape) {
 switch (_shape) {
 case icon: return icon_content; 
default: return super.getShapeGroupContent(_shape);
}
}

    @Override
public String getNameOfShape(int _shape) {
 switch (_shape) {
 case rect: return "rect"; 
 case line: return "line"; 
 case line1: return "line1"; 
 case textOutCount: return "textOutCount"; 
 case textInCount: return "textInCount"; 
 case textSizeQueue: return "textSizeQueue"; 
 case poly: return "poly"; 
 case line2: return "line2"; 
 case ovalFill: return "ovalFill"; 
 case poly1: return "poly1"; 
 case line3: return "line3"; 
 case line4: return "line4"; 
 case textSizeDelay: return "textSizeDelay"; 
 case textOutTimeoutCount: return "textOutTimeoutCount"; 
 case clickSensitiveArea: return "clickSensitiveArea"; 
 case cannotExitIndicator: return "cannotExitIndicator"; 
 case textOutPreemptedCount: return "textOutPreemptedCount"; 
default: return super.getNameOfShape(_shape);
}
}

    @Override
public int getShapeType(int _shape) {
 switch (_shape) {
 case icon: return 0; 
 case _presentation: return 0; 
 case rect: return 6; 
 case line: return 2; 
 case line1: return 2; 
 case textOutCount: return 9; 
 case textInCount: return 9; 
 case textSizeQueue: return 9; 
 case poly: return 3; 
 case line2: return 2; 
 case ovalFill: return 8; 
 case poly1: return 3; 
 case line3: return 2; 
 case line4: return 2; 
 case textSizeDelay: return 9; 
 case textOutTimeoutCount: return 9; 
 case clickSensitiveArea: return 7; 
 case cannotExitIndicator: return 8; 
 case textOutPreemptedCount: return 9; 
default: return super.getShapeType(_shape);
}
}

    @Override
public boolean isShapeVisible(int _shape) {
 switch (_shape) {
case textOutTimeoutCount: return seize.isShapeVisible(Seize.textOutTimeoutCount);
case cannotExitIndicator: return release.isShapeVisible(Release.cannotExitIndicator);
case textOutPreemptedCount: return seize.isShapeVisible(Seize.textOutPreemptedCount);
default: return super.isShapeVisible(_shape);
}
}

    @Override
public double getShapeX(int _shape, int _elementInd) {
 switch (_shape) {
 case rect: return 66.0; 
 case line: return 55.0; 
 case line1: return 88.0; 
 case textOutCount: return 90.0; 
 case textInCount: return 60.0; 
 case textSizeQueue: return 53.0; 
 case poly: return 61.0; 
 case line2: return 66.0; 
 case ovalFill: return 80.0; 
 case poly1: return 77.0; 
 case line3: return 80.0; 
 case line4: return 84.0; 
 case textSizeDelay: return 85.0; 
 case textOutTimeoutCount: return 72.0; 
 case clickSensitiveArea: return 55.0; 
 case cannotExitIndicator: return 100.0; 
 case textOutPreemptedCount: return 58.0; 
default: return super.getShapeX(_shape, _elementInd);
}
}

    @Override
public double getShapeY(int _shape, int _elementInd) {
 switch (_shape) {
 case rect: return 46.0; 
 case line: return 50.0; 
 case line1: return 50.0; 
 case textOutCount: return 56.0; 
 case textInCount: return 56.0; 
 case textSizeQueue: return 35.0; 
 case poly: return 46.0; 
 case line2: return 46.0; 
 case ovalFill: return 50.0; 
 case poly1: return 65.0; 
 case line3: return 51.0; 
 case line4: return 51.0; 
 case textSizeDelay: return 35.0; 
 case textOutTimeoutCount: return 26.0; 
 case clickSensitiveArea: return 40.0; 
 case cannotExitIndicator: return 50.0; 
 case textOutPreemptedCount: return 26.0; 
default: return super.getShapeY(_shape, _elementInd);
}
}

    @Override
public java.awt.Color getShapeLineColor(int _shape, int _elementInd) {
 switch (_shape) {
 case rect: return null; 
 case poly1: return null; 
 case clickSensitiveArea: return null; 
 case cannotExitIndicator: return UtilitiesColor.red; 
default: return super.getShapeLineColor(_shape, _elementInd);
}
}

    @Override
public java.awt.Color getShapeFillColor(int _shape, int _elementInd) {
 switch (_shape) {
case rect: return seize.getShapeFillColor(Seize.rectFill);
 case textOutCount: return UtilitiesColor.royalBlue; 
 case textInCount: return UtilitiesColor.royalBlue; 
 case textSizeQueue: return UtilitiesColor.green; 
 case poly: return null; 
case ovalFill: return delay.getShapeFillColor(Delay.ovalFill);
 case poly1: return UtilitiesColor.royalBlue; 
 case textSizeDelay: return UtilitiesColor.green; 
 case textOutTimeoutCount: return UtilitiesColor.royalBlue; 
 case clickSensitiveArea: return null; 
 case cannotExitIndicator: return null; 
 case textOutPreemptedCount: return UtilitiesColor.royalBlue; 
default: return super.getShapeFillColor(_shape, _elementInd);
}
}

    @Override
public int getShapeLineStyle(int _shape, int _elementInd) {
 switch (_shape) {
 case rect: return 0; 
 case line: return 0; 
 case line1: return 0; 
 case poly: return 0; 
 case line2: return 0; 
 case ovalFill: return 0; 
 case poly1: return 0; 
 case line3: return 0; 
 case line4: return 0; 
 case clickSensitiveArea: return 0; 
 case cannotExitIndicator: return 0; 
default: return super.getShapeLineStyle(_shape, _elementInd);
}
}

    @Override
public double getShapeLineWidth(int _shape, int _elementInd) {
 switch (_shape) {
case cannotExitIndicator: return 3.0;
default: return super.getShapeLineWidth(_shape, _elementInd);
}
}

    @Override
public double getShapeLineDx(int _shape, int _elementInd) {
 switch (_shape) {
 case line: return 6.0; 
 case line1: return 7.0; 
 case line2: return 0.0; 
 case line3: return 1.0; 
 case line4: return -5.0; 
default: return super.getShapeLineDx(_shape, _elementInd);
}
}

    @Override
public double getShapeLineDy(int _shape, int _elementInd) {
 switch (_shape) {
 case line: return 0.0; 
 case line1: return 0.0; 
 case line2: return 8.0; 
 case line3: return -7.0; 
 case line4: return -1.0; 
default: return super.getShapeLineDy(_shape, _elementInd);
}
}

    @Override
public double getShapeWidth(int _shape, int _elementInd) {
 switch (_shape) {
case rect: return 5.0;
case ovalFill: return 16.0;
 case clickSensitiveArea: return 40.0; 
 case cannotExitIndicator: return 20.0; 
default: return super.getShapeWidth(_shape, _elementInd);
}
}

    @Override
public double getShapeHeight(int _shape, int _elementInd) {
 switch (_shape) {
case rect: return 8.0;
case ovalFill: return 16.0;
 case clickSensitiveArea: return 20.0; 
 case cannotExitIndicator: return 20.0; 
default: return super.getShapeHeight(_shape, _elementInd);
}
}

    @Override
public double getShapeRadiusX(int _shape, int _elementInd) {
 switch (_shape) {
case ovalFill: return 8.0;
 case clickSensitiveArea: return 5.0; 
 case cannotExitIndicator: return 10.0; 
default: return super.getShapeRadiusX(_shape, _elementInd);
}
}

    @Override
public double getShapeRadiusY(int _shape, int _elementInd) {
 switch (_shape) {
case ovalFill: return 8.0;
 case clickSensitiveArea: return 5.0; 
 case cannotExitIndicator: return 10.0; 
default: return super.getShapeRadiusY(_shape, _elementInd);
}
}

    @Override
public int getShapeNPoints(int _shape, int _elementInd) {
 switch (_shape) {
 case poly: return 4; 
 case poly1: return 3; 
default: return super.getShapeNPoints(_shape, _elementInd);
}
}

    /**
     * Vertex offsets from each polygon's position: poly at (61, 46) spans (61,46), (71,46),
     * (71,54), (61,54); poly1 at (77, 65) is the triangle (77,65), (80,61), (83,65).
     */
    static final double[] poly_pointsDX = new double[] {0.0,10.0,10.0,0.0}; 
static final double[] poly_pointsDY = new double[] {0.0,0.0,8.0,8.0}; 
static final double[] poly1_pointsDX = new double[] {0.0,3.0,6.0}; 
static final double[] poly1_pointsDY = new double[] {0.0,-4.0,0.0}; 

    @Override
public double[] getShapePointsDx(int _shape, int _elementInd) {
 switch (_shape) {
 case poly: return poly_pointsDX; 
 case poly1: return poly1_pointsDX; 
default: return super.getShapePointsDx(_shape, _elementInd);
}
}

    @Override
public double[] getShapePointsDy(int _shape, int _elementInd) {
 switch (_shape) {
 case poly: return poly_pointsDY; 
 case poly1: return poly1_pointsDY; 
default: return super.getShapePointsDy(_shape, _elementInd);
}
}

    @Override
public Object getShapeText(int _shape, int _elementInd) {
 switch (_shape) {
case textOutCount: return release.getShapeText(Release.textOutCount);
case textInCount: return seize.getShapeText(Seize.textInCount);
case textSizeQueue: return seize.getShapeText(Seize.textSize);
case textSizeDelay: return delay.getShapeText(Delay.textSize);
case textOutTimeoutCount: return seize.getShapeText(Seize.textOutTimeoutCount);
case textOutPreemptedCount: return seize.getShapeText(Seize.textOutPreemptedCount);
default: return super.getShapeText(_shape, _elementInd);
}
}

    @Override
public Font getShapeFont(int _shape, int _elementInd) {
 switch (_shape) {
 case textOutCount: return _textOutCount_Font; 
 case textInCount: return _textInCount_Font; 
 case textSizeQueue: return _textSizeQueue_Font; 
 case textSizeDelay: return _textSizeDelay_Font; 
 case textOutTimeoutCount: return _textOutTimeoutCount_Font; 
 case textOutPreemptedCount: return _textOutPreemptedCount_Font; 
default: return super.getShapeFont(_shape, _elementInd);
}
}

    @Override
public int getShapeTextAlignment(int _shape, int _elementInd) {
 switch (_shape) {
 case textOutCount: return 0; 
 case textInCount: return 2; 
 case textSizeQueue: return 2; 
 case textSizeDelay: return 0; 
 case textOutTimeoutCount: return 0; 
 case textOutPreemptedCount: return 2; 
default: return super.getShapeTextAlignment(_shape, _elementInd);
}
}

    /**
     * Two fixed dim gray letters at y 29, created once and returned by getPersistentShape.
     */
    ShapeText text1 = 
new ShapeText(true,63.0,29.0,0,UtilitiesColor.dimGray,"P",_text1_Font,1);
ShapeText text = 
new ShapeText(true,68.0,29.0,0,UtilitiesColor.dimGray,"T",_text_Font,1);

    /**
     * Only the two static text shapes are persistent; any other id gives null.
     */
    public Object getPersistentShape(int _shape) {
switch(_shape) {
 case _text1: return text1; 
 case _text: return text; 
 default: return null;
 }
}


    // ---------------


public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {

// The five ports are drawn at fixed positions with label offsets; seizedResourcesMap is shown only
// when private elements are drawn.
drawPort(_panel,_g,50,50,-30,-20,null,in);
drawPort(_panel,_g,100,50,10,-20,null,out);
drawPort(_panel,_g,80,70,-10,20,null,access);
drawPort(_panel,_g,70,40,10,0,null,outTimeout);
drawPort(_panel,_g,60,40,-80,-15,null,outPreempted);
 if (!_publicOnly) {
drawPlainVariable(_panel,_g,200,250,10,0,"seizedResourcesMap",seizedResourcesMap, false); 

}
}

public boolean onClickModelAt(Panel _p, double _x, double _y, int _clicks, boolean _publicOnly) {
// Hit tests run in order and the first match opens an inspect window; the map is tested only when
// private elements are visible.
if (!_publicOnly && modelElementContains(_x,_y, 200, 250)) { _p.addInspect(200, 250, this, "seizedResourcesMap"); return true; }
if (modelElementContains(_x,_y,50,50)) { _p.addInspect(50,50,this,"in"); return true; }
if (modelElementContains(_x,_y,100,50)) { _p.addInspect(100,50,this,"out"); return true; }
if (modelElementContains(_x,_y,80,70)) { _p.addInspect(80,70,this,"access"); return true; }
if (modelElementContains(_x,_y,70,40)) { _p.addInspect(70,40,this,"outTimeout"); return true; }
if (modelElementContains(_x,_y,60,40)) { _p.addInspect(60,40,this,"outPreempted"); return true; }
return false;
}

    // ---------------
    // Persistence.

    private void writeObject(ObjectOutputStream _stream) throws IOException {
        // Default field serialization first, then the engine's custom data, matching the read
        // order in readObject.
        _stream.defaultWriteObject();
        writeCustomData(_stream);
    }

    private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
        // After the default read, each child and port is pointed back to this Service as owner
        // before the engine finishes restoring for this class.
        _stream.defaultReadObject();

seize.restoreOwner(this);
delay.restoreOwner(this);
release.restoreOwner(this);

in.restoreOwner(this);
out.restoreOwner(this);
access.restoreOwner(this);
outTimeout.restoreOwner(this);
outPreempted.restoreOwner(this);
finishReadObject_xjal(_stream, com.xj.anylogic.libraries.enterprise.Service.class);

    }


}
