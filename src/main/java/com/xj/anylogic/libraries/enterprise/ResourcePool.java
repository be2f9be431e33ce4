/*
 * Models a pool of resource units that entities seize and release through Seize blocks. A seize
 * adds a request to a queue, which can be ordered by priority, and the zero-delay check event
 * grants requests from the head while enough units are idle. Units are either individual objects
 * moved between idle and busy lists, with allUnits holding every live one for animation and
 * getUnit, or a plain busy count with aggregated unit records attached to the entity. Capacity can
 * be set directly or driven by a table through the changeCapacity event. New requests, releases,
 * capacity changes and successful cancels restart check, and onStartup must run first to create
 * units, animator and statistics.
 */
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
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * T is the class of unit objects handed out when units are individual objects; createUnit casts
 * the result of newUnit to it.
 */
public class ResourcePool<T extends ResourceUnit> extends ActiveObject {
    public boolean unitsAreObjects;    // Units of this resource pool are individual objects or identical 
    public boolean capacityDefinedByTable;    // Capacity schedule is defined by table
    /**
     * Also overwritten from the capacity table at startup and at each changeCapacity event. For
     * object units a lower value removes idle units at once and busy ones only as they are
     * released, so the unit count can exceed capacity for a while.
     */
    public int capacity;    // Initial capacity of the resource pool
    public TableFunction capacityTable;    // Reschedule function defining capacity
    public boolean enablePriorities;    // Allow changing the order of units in waiting queue according to the priorities
    public boolean uniqueShape;    // Units have unique shapes for idle and other states
    public boolean enableRotation;    // Rotate shape when resource is busy
    public Shape animationGuide;    // Animation guide used for visualization of the resource pool
    public int animationType;    // Defines the way to visualize the resource pool
    public boolean enableStats;    // Collect stats for utilization (fraction of time the resource pool is in use)
    
    /**
     * Stays null when animationGuide is null or units are not objects, so every use checks for
     * null first.
     */
    private Animator animator;                    // animator corresponding to chosen representation

    public boolean _capacityDefinedByTable_DefaultValue_xjal() {
        return false;
    }

    /**
     * Set the value of parameter capacityDefinedByTable {Capacity schedule is defined by table }
     * @param capacityDefinedByTable new value for parameter capacityDefinedByTable
     * 
     */
    public void set_capacityDefinedByTable(boolean capacityDefinedByTable) {
        // Returns early on an unchanged value so the change hooks and onChange run only on a real
        // change; the other setters follow the same pattern.
        if (capacityDefinedByTable == this.capacityDefinedByTable)
            return;
        this.capacityDefinedByTable = capacityDefinedByTable;
        onChange_capacityDefinedByTable();
        onChange();                    
    }
    void onChange_capacityDefinedByTable() {
    }

    public int _capacity_DefaultValue_xjal() {
        return 1;
    }

    /**
     * Set the value of parameter capacity {Initial capacity of the resource pool }
     * @param capacity new value for parameter capacity
     * 
     */
    public void set_capacity(int capacity) {
        if (capacity == this.capacity)
            return;
        this.capacity = capacity;
        onChange_capacity();
        onChange();                    
    }
    /**
     * Brings the number of unit objects toward the new capacity: it grows by creating idle units
     * and shrinks by discarding idle units from the front only, since busy units are held by
     * entities. Example: going from 5 to 2 with 1 idle and 4 busy removes the idle one and leaves
     * 4 units; release then discards the next two returned units and sends the third back to idle.
     */
    void onChange_capacity() {
        if (unitsAreObjects) {
            while (capacity > idleUnits.size() + busyUnits.size()) {
                createUnit();
            }
            while (capacity < idleUnits.size() + busyUnits.size() && idleUnits.size() > 0) {
                T unit = idleUnits.removeFirst();
                allUnits.remove(unit);
                if (animator != null) {
                    animator.remove(unit);
                }
            }
        }
        // Restarted in both modes, since a larger capacity may let the waiting head request
        // through; in quantity mode idle() is derived from capacity.
        check.restart();
    }

    public TableFunction _capacityTable_DefaultValue_xjal() {
        return null;
    }

    /**
     * Set the value of parameter capacityTable {Reschedule function defining capacity }
     * @param capacityTable new value for parameter capacityTable
     * 
     */
    public void set_capacityTable(TableFunction capacityTable) {
        if (capacityTable == this.capacityTable)
            return;
        this.capacityTable = capacityTable;
        onChange_capacityTable();
        onChange();                    
    }
    void onChange_capacityTable() {
    }
    /**
     * One pending seize: the block to notify, the requesting entity and how many units it needs;
     * the whole quantity is granted at once or the request waits.
     */
    private class Request implements Serializable {
        private static final long serialVersionUID = 5121999704964924870L;
        Seize<?> seizeobject;
        Entity entity;
        int quantity;
        Request(Seize<?> seizeobject, Entity entity, int quantity) {
            this.seizeobject = seizeobject;
            this.entity = entity;
            this.quantity = quantity;
        }
    }
    /**
     * Only the head is examined by check, so a request that cannot be met blocks every request
     * behind it.
     */
    private LinkedList<Request> requests = new LinkedList<Request>();
    /**
     * Free units in hand-out order: seizes take from the front, while releases and newly created
     * units go to the back.
     */
    private LinkedList<T> idleUnits = new LinkedList<T>();
    private LinkedList<T> busyUnits = new LinkedList<T>();
    /**
     * Every live unit, idle or busy, in creation order; animators draw from it and getUnit indexes
     * it, so units discarded on a capacity cut are removed here as well.
     */
    private ArrayList<T> allUnits = new ArrayList<T>();
    /**
     * Serves the queue with a zero timeout, so it runs after the current event at the same model
     * time rather than inside request or release.
     */
    public EventTimeout check = new EventTimeout(this);
    /**
     * Rescheduled by onStartup and by its own action with the gap to the next argument of the
     * capacity table.
     */
    public EventTimeout changeCapacity = new EventTimeout(this);
    @Override
    public String getNameOf(EventTimeout _e) {
        if (_e == check) return "check";
        if (_e == changeCapacity) return "changeCapacity";
        return super.getNameOf(_e);
    }
    @Override
    public int getModeOf(EventTimeout _e) {
        if (_e == check) return 3;
        if (_e == changeCapacity) return 3;
        return super.getModeOf(_e);
    }
    @Override
    public double getFirstOccurrenceTime(EventTimeout _e) {
        // Both events are due at the current time when started.
        if (_e == check) return time();
        if (_e == changeCapacity) return time();
        return super.getFirstOccurrenceTime(_e);
    }
    @Override
    public double evaluateTimeoutOf(EventTimeout _e) {
        // check waits zero time; changeCapacity uses 1 only when started without an explicit
        // delay.
        if (_e == check) return 0;
        if (_e == changeCapacity) return 1;
        return super.evaluateTimeoutOf(_e);
    }
    @Override
    public void executeActionOf(EventTimeout _e) {
        if (_e == check) {
            // Grants strictly from the head and stops at the first request larger than idle(), so
            // smaller requests behind it are not served first. Example: with 3 idle and a queue
            // asking [4, 1], nothing is granted.
            while (!requests.isEmpty()) {
                Request first = requests.getFirst();
                int n = first.quantity;
                Entity entity = first.entity;
                if (n > idle()) break;
                // Moves n units from the front of idle to the back of busy, attaching each to the
                // entity and calling onSeize once per unit.
                if (unitsAreObjects) {
                    for (int i = 0; i < n; i++) {
                        T unit = idleUnits.removeFirst();
                        busyUnits.addLast(unit);
                        entity.addResourceUnit(unit);
                        unit.setBusy(true);
                        onSeize(unit, entity);
                    }
                }
                else {
                    // In quantity mode the entity keeps a single aggregated record per pool, so a
                    // repeated seize from this pool adds to the record found instead of attaching
                    // a second one.
                    boolean found = false;
                    if (entity.resourceUnits != null)
                        for (ResourceUnit u : entity.resourceUnits) {
                            if (u.getResourcePool() == this) {
                                ((ResourceUnitAggregated)u).quantity += n;
                                found = true;
                                break;
                            }
                        }
                    if (!found) {
                        ResourceUnitAggregated unitq = new ResourceUnitAggregated(ResourcePool.this, n);
                        entity.addResourceUnit(unitq);                
                    }
                    busyUnitsQuantity += n;
                    // onSeize gets a null unit in quantity mode, once per granted request.
                    onSeize(null, entity);
                }
                // The request is removed before granted(), which may let the next entity request
                // at once and insert its request at the head.
                requests.removeFirst();
                first.seizeobject.granted(n, this);
            }
            // Called once after the loop, so the statistic sees the state after all grants of this
            // event; releases and capacity changes reach it through the check they restart.
            updateStats();
        }
        else if (_e == changeCapacity) {
            // The table value is truncated to int and applied through set_capacity so that units
            // and check are updated. Example: at time 10 with next table argument 15, the event
            // fires again after 5.
            set_capacity((int)capacityTable.get(time()));
            double dt = capacityTable.getNextArgument(time()) - time();
            changeCapacity.restart(dt);
        }
        else
            super.executeActionOf(_e);
    }
    public boolean _unitsAreObjects_DefaultValue_xjal() {
        return true;
    }

    /**
     * Set the value of parameter unitsAreObjects {Units of this resource pool are individual objects or identical }
     * @param unitsAreObjects new value for parameter unitsAreObjects
     * 
     */
    public void set_unitsAreObjects(boolean unitsAreObjects) {
        if (unitsAreObjects == this.unitsAreObjects)
            return;
        this.unitsAreObjects = unitsAreObjects;
        onChange_unitsAreObjects();
        onChange();                    
    }
    void onChange_unitsAreObjects() {
        // Units and their bookkeeping are built for one mode at startup, so switching modes
        // afterwards is rejected.
        error("The parameter unitsAreObjects cannot be changed dynamically");
    }
    /**
     * Only queues the request and restarts check; units are granted later in the check event,
     * never inside this call.
     */
    void request(Seize seizeobject, Entity entity, int quantity) {
        Request req = new Request(seizeobject, entity, quantity);
        // With priorities, the new request goes before the first queued request whose entity has a
        // strictly lower priority, so equal priorities keep arrival order. Example: queued
        // priorities [5, 3, 3] and a new 4 give [5, 4, 3, 3]. Queued entities are re-evaluated on
        // each insertion, but the queue is never re-sorted.
        if (enablePriorities && !requests.isEmpty()) {
            double prio = priority(entity);
            ListIterator<Request> li = requests.listIterator();
            while (li.hasNext()) {
                Request r = li.next();
                if (priority(r.entity) < prio) {
                    // Stepping back places the cursor before r so add() inserts ahead of it; if no
                    // lower priority is found, the cursor stays at the end and the request is
                    // appended.
                    li.previous();
                    break;
                }
            }
            li.add(req);
        }
        else
            requests.addLast(req);
        check.restart();
    }

    /**
     * Hook called once per granted unit for object units, or once per grant with a null unit in
     * quantity mode.
     */
    public void onSeize(T unit, Entity entity) {
    }

    /**
     * Hook called once per released unit for object units, or once per release with a null unit in
     * quantity mode.
     */
    public void onRelease(T unit, Entity entity) {
    }
    public boolean _enablePriorities_DefaultValue_xjal() {
        return false;
    }

    /**
     * Set the value of parameter enablePriorities {Allow changing the order of units in waiting queue according to the priorities }
     * @param enablePriorities new value for parameter enablePriorities
     * 
     */
    public void set_enablePriorities(boolean enablePriorities) {
        if (enablePriorities == this.enablePriorities)
            return;
        this.enablePriorities = enablePriorities;
        onChange_enablePriorities();
        onChange();                    
    }
    void onChange_enablePriorities() {
        error("enablePriorities cannot be changed dynamically");
    }
    /**
     * A negative quantity releases every unit of this pool the entity holds: in object mode
     * nreleased never equals it, so the loop runs through the whole list, and in quantity mode it
     * becomes the record's full quantity. Zero is a no-op.
     */
    void release(Entity entity, int quantity) {
        if (quantity == 0) return;
        if (entity.resourceUnits == null) {
            // A negative quantity with no units held returns quietly; only a positive one is an
            // error.
            if (quantity > 0) error("The entity not possessing any resource units cannot release them");
            return;
        }
        ListIterator<ResourceUnit> li = entity.resourceUnits.listIterator();
        int nreleased = 0;
        while (li.hasNext()) {
            ResourceUnit nextunit = li.next();
            // The entity may hold units of other pools; those are skipped and left in place.
            if (nextunit.getResourcePool() != ResourcePool.this) continue;
            if (unitsAreObjects) {
                @SuppressWarnings("unchecked")
                T unit = (T) nextunit;
                li.remove();
                busyUnits.remove(unit);
                unit.setBusy(false);
                onRelease(unit, entity);
                // The returned unit goes back to idle only if, counting itself, the pool stays
                // within capacity; otherwise it leaves allUnits and the animation. This is how a
                // capacity cut catches up with units that were busy at the time.
                if (capacity >= idleUnits.size() + busyUnits.size() + 1) {
                    idleUnits.addLast(unit);
                }
                else { // if capacity changed dynamically
                    allUnits.remove(unit);
                    if (animator != null) {
                        animator.remove(unit);
                    }
                }
                nreleased++;
                if (nreleased == quantity) break;
            }
            else {
                ResourceUnitAggregated unitq = (ResourceUnitAggregated)nextunit;  
                // Quantity mode handles a single record and then stops, because the entity holds
                // at most one record per pool.
                if (quantity < 0) quantity = unitq.quantity;
                if (unitq.quantity < quantity) error("The entity does not possess " + quantity + " units being released");
                if (unitq.quantity == quantity) {
                    li.remove();
                }
                else {
                    unitq.quantity -= quantity;
                }
                busyUnitsQuantity -= quantity;
                // Set to the full quantity so the shortfall check after the loop passes.
                nreleased = quantity;                
                onRelease(null, entity);
                break;
            }
        }
        // Fires when the entity held fewer of this pool's units than asked; in quantity mode with
        // no record for this pool, nreleased stays 0.
        if (nreleased < quantity)
            error("The entity does not possess " + quantity + " units being released");
        // Freed units or a dropped unit may let the queue head through, so check runs again.
        check.restart();
    }
    /**
     * Factory for unit objects; an override should return instances of T, because createUnit casts
     * the result.
     */
    public ResourceUnit newUnit() {
        return new ResourceUnit();
    }

    /**
     * Called after the unit is registered with the pool, queued as idle and given its shapes.
     */
    public void onNewUnit(T unit) {
    }

    /**
     * The default 0 for every entity keeps the queue in arrival order even with priorities
     * enabled.
     */
    public double priority(Entity entity) {
        return 0;
    }

    /**
     * Returning null leaves the unit's idle shape unset; the same holds for busyUnitShape.
     */
    public Shape idleUnitShape(T unit) {
        return null;
    }

    public Shape busyUnitShape(T unit) {
        return null;
    }
    public boolean _uniqueShape_DefaultValue_xjal() {
        return false;
    }

    /**
     * Set the value of parameter uniqueShape {Units have unique shapes for idle and other states }
     * @param uniqueShape new value for parameter uniqueShape
     * 
     */
    public void set_uniqueShape(boolean uniqueShape) {
        if (uniqueShape == this.uniqueShape)
            return;
        this.uniqueShape = uniqueShape;
        onChange_uniqueShape();
        onChange();                    
    }
    void onChange_uniqueShape() {
    }

    public boolean _enableRotation_DefaultValue_xjal() {
        return false;
    }

    /**
     * Set the value of parameter enableRotation {Rotate shape when resource is busy }
     * @param enableRotation new value for parameter enableRotation
     * 
     */
    public void set_enableRotation(boolean enableRotation) {
        if (enableRotation == this.enableRotation)
            return;
        this.enableRotation = enableRotation;
        onChange_enableRotation();
        onChange();                    
    }
    void onChange_enableRotation() {
    }

    public Shape _animationGuide_DefaultValue_xjal() {
        return null;
    }

    /**
     * Set the value of parameter animationGuide {Animation guide used for visualization of the resource pool }
     * @param animationGuide new value for parameter animationGuide
     * 
     */
    public void set_animationGuide(Shape animationGuide) {
        if (animationGuide == this.animationGuide)
            return;
        this.animationGuide = animationGuide;
        onChange_animationGuide();
        onChange();                    
    }
    void onChange_animationGuide() {
        if (animator != null) {
            animator.onDestroy();
            animator = null;
        }
        setupAnimator();
    }

    public int _animationType_DefaultValue_xjal() {
        return Animator.BAG;
    }

    /**
     * Set the value of parameter animationType {Defines the way to visualize the resource pool }
     * @param animationType new value for parameter animationType
     * 
     */
    public void set_animationType(int animationType) {
        if (animationType == this.animationType)
            return;
        this.animationType = animationType;
        onChange_animationType();
        onChange();                    
    }
    void onChange_animationType() {
    }
    @SuppressWarnings("unchecked")
    private void createUnit() {
        T unit = (T) newUnit();
        unit.setResourcePool(this);
        idleUnits.addLast(unit);
        allUnits.add(unit);
        if (animator != null) {
            animator.add(unit);
            Shape shape = idleUnitShape(unit);
            if (shape != null)
                unit.setShape(uniqueShape ? shape.clone() : shape);
            shape = busyUnitShape(unit);
            if (shape != null)
                unit.setOtherShape(uniqueShape ? shape.clone() : shape);
            unit.enableRotation(enableRotation);
        }
        onNewUnit(unit);
    }
    public int busy() {
        // Quantity mode has no unit objects, so busy comes from the running counter.
        return unitsAreObjects ? busyUnits.size() : busyUnitsQuantity;
    }
    public int idle() {
        // In quantity mode idle is capacity minus busy, clamped at 0 because a capacity cut below
        // the busy count would otherwise go negative. Example: capacity 3 with 5 busy gives 0.
        return unitsAreObjects ? idleUnits.size() : Math.max(0, capacity - busyUnitsQuantity);
    }
    /**
     * Chooses the animator from animationType and checks that the guide has the expected shape
     * class. SINGLE and BAG draw every unit in allUnits, and ARRANGED is sized from the capacity
     * at the time of the call. With no guide, animator is left as it is.
     */
    private void setupAnimator() {
        if (animationGuide != null) {
            switch (animationType) {
            case Animator.SINGLE:
                animator = new AnimatorSingle(animationGuide) {
                    private static final long serialVersionUID = -1242551752358819245L;

                    @Override
                    public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
                        for (ResourceUnit unit : allUnits) {
                            drawItem(panel, g, xform, publicOnly, unit);
                        }
                    }                
                };
                break;
            case Animator.BAG:
                if( (! (animationGuide instanceof ShapeRectangle)) ) {
                    error("animationGuide for BAG type must be a ShapeRectangle");
                }
                animator = new AnimatorBag((ShapeRectangle)animationGuide){
                    private static final long serialVersionUID = 7963242502881543559L;

                    @Override
                    public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
                        for (ResourceUnit unit : allUnits) {
                            drawItem(panel, g, xform, publicOnly, unit);
                        }
                    }                
                };
                break;
            case Animator.ARRANGED:
                if( (! (animationGuide instanceof ShapeRectangle)) ) {
                    error("animationGuide for ARRANGED type must be a ShapeRectangle");
                }
                animator = new AnimatorArranged((ShapeRectangle)animationGuide, capacity);
                break;
            case Animator.SET:
                if( (! (animationGuide instanceof ShapePolyLine)) ) {
                    error("animationGuide for SET type must be a ShapePolyLine");
                }
                animator = new AnimatorSet((ShapePolyLine)animationGuide);
                break;
            default:
                error("Unsupported animation type: " + animationType);
            }
        }
    }
    /**
     * Removes only the first queued request of this entity and restarts check, since removing a
     * blocked head may let later requests through; an entity with no pending request causes no
     * effect.
     */
    void cancel(Entity entity) {
    Iterator<Request> it = requests.iterator();
    while (it.hasNext()) {
        Request req = it.next();
        if (req.entity == entity) {
            it.remove();
            check.restart();
            break;
        }
    }
    }
    /**
     * Changed only by grants in check and by release in quantity mode.
     */
    private int busyUnitsQuantity; //substitute of busyUnits, when only quantity is modeled
    /**
     * Created only at startup when enableStats is set; otherwise it stays null, and updateStats
     * and resetStats do nothing.
     */
    public StatisticsContinuous statsUtilization;
    /**
     * Utilization is busy divided by idle plus busy, or 0 when both are zero. Example: 3 busy and
     * 1 idle record 0.75 at the current time.
     */
    void updateStats() {
        if (statsUtilization != null) {
            double total = idle() + busy();
            double utilization = (total == 0 ? 0 : ((double)busy()) / total);
            statsUtilization.add(utilization, time());
        }
    }
    public boolean _enableStats_DefaultValue_xjal() {
        return false;
    }

    /**
     * Set the value of parameter enableStats {Collect stats for utilization (fraction of time the resource pool is in use) }
     * @param enableStats new value for parameter enableStats
     * 
     */
    public void set_enableStats(boolean enableStats) {
        if (enableStats == this.enableStats)
            return;
        this.enableStats = enableStats;
        onChange_enableStats();
        onChange();                    
    }
    void onChange_enableStats() {
    }

    public void resetStats() {
        if (statsUtilization != null)
            statsUtilization.reset();
    }
    @Override
    public String toString() {
        // Lists at most 100 idle and 100 busy units and adds an ellipsis when there are more; unit
        // lists appear only in object mode.
        String s = getFullName() + ": ResourcePool\n";
        s += "  Units are " + (unitsAreObjects ? "Individual objects\n" : "Identical, modeled as quantity\n");
        s += "  Capacity:\t" + format(capacity) + "\n";
        s += "  Priorities:\t" + (enablePriorities ? "enabled" : "disabled") + "\n";
        if (enableStats && statsUtilization != null)
            s += "  Utilization:\t" + format(statsUtilization.mean()) + "\n";
        s += "Idle:\t" + format(idle()) + "\n";
        if (unitsAreObjects) {
            int count = 0;
            for (T u : idleUnits) {
                s += "  " + u + "\n";
                if (++count >= 100) break;
            }
            if (idle() > 100)
                s += "  ...\n";
            }
        s += "Busy:\t" + format(busy()) + "\n";
        if (unitsAreObjects) {
            int count = 0;
            for (T u : busyUnits) {
                s += "  " + u + "\n";
                if (++count >= 100) break;
            }
            if (busy() > 100)
            s += "  ...";
        }
        return s;
    }
    /**
     * Indexes allUnits in creation order, so indices shift when units are discarded after a
     * capacity cut.
     */
    public T getUnit(int index) {
    if (!unitsAreObjects)
        error("getUnit() can only be called when units are individual obejects");
        return allUnits.get(index);
    }

    // Shape code start
    static final int
        roundRect = 1,
        textAvailable = 2,
        clickSensitiveArea = 3,
        polyline = 4,
        polyline1 = 5;

    static final Font
        _textAvailable_Font = new Font("SansSerif", Font.PLAIN, 8);

    @Override
    public boolean onShapeClick(int _shape, final int index, final double clickx, final double clicky) {
        switch (_shape) {
            case clickSensitiveArea: {
                return true;
            }
        }
        return super.onShapeClick(_shape,index,clickx,clicky);
    }
    static final int icon = -1;
    /**
     * Members of the icon group returned by getShapeGroupContent.
     */
    static final int[] _icon_content = new int[] {roundRect,textAvailable,clickSensitiveArea,polyline,polyline1};
    @Override
    public int[] getShapeGroupContent(int _shape) {
        switch (_shape) {
            case icon : return _icon_content;
        }
        return super.getShapeGroupContent(_shape);
    }
    static final int presentation = 0;

    @Override
    public String getNameOfShape(int _shape) {
        switch (_shape) {
            case roundRect: return "roundRect";
            case textAvailable: return "textAvailable";
            case clickSensitiveArea: return "clickSensitiveArea";
            case polyline: return "polyline";
            case polyline1: return "polyline1";
        }
        return super.getNameOfShape(_shape);
    }
    @Override
    public int getShapeType(int _shape) {
        switch (_shape) {
            case icon: return 0;
            case presentation: return 0;
            case roundRect: return 7;
            case textAvailable: return 9;
            case clickSensitiveArea: return 7;
            case polyline: return 3;
            case polyline1: return 3;
        }
        return super.getShapeType(_shape);
    }
    @Override
    public double getShapeX(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 37.0;
            case textAvailable: return 50.0;
            case clickSensitiveArea: return 35.0;
            case polyline: return 35.0;
            case polyline1: return 35.0;
        }
        return super.getShapeX(_shape,index);
    }
    @Override
    public double getShapeY(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 53.0;
            case textAvailable: return 68.0;
            case clickSensitiveArea: return 50.0;
            case polyline: return 55.0;
            case polyline1: return 60.0;
        }
        return super.getShapeY(_shape,index);
    }

    @Override
    public Color getShapeLineColor(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return null;
            case clickSensitiveArea: return null;
        }
        return super.getShapeLineColor(_shape,index);
    }
    @Override
    public Color getShapeFillColor(final int _shape, final int index) {
        switch (_shape) {
            // White means zero capacity, khaki means some units are idle, and orange means none
            // is.
            case roundRect: return capacity == 0
                ? UtilitiesColor.WHITE
                : idle() > 0
                    ? UtilitiesColor.KHAKI
                    : UtilitiesColor.ORANGE;
            case textAvailable: return UtilitiesColor.green;
            case clickSensitiveArea: return null;
            case polyline: return null;
            case polyline1: return null;
        }
        return super.getShapeFillColor(_shape,index);
    }
    @Override
    public int getShapeLineStyle(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 0;
            case clickSensitiveArea: return 0;
            case polyline: return 0;
            case polyline1: return 0;
        }
        return super.getShapeLineStyle(_shape,index);
    }
    @Override
    public double getShapeLineWidth(final int _shape, final int index) {
        switch (_shape) {
            case polyline: return 2.0;
            case polyline1: return 2.0;
        }
        return super.getShapeLineWidth(_shape,index);
    }

    @Override
    public double getShapeWidth(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 26.0;
            case clickSensitiveArea: return 30.0;
        }
        return super.getShapeWidth(_shape,index);
    }
    @Override
    public double getShapeHeight(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 9.0;
            case clickSensitiveArea: return 15.0;
        }
        return super.getShapeHeight(_shape,index);
    }
    @Override
    public double getShapeRadiusX(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 3.0;
            case clickSensitiveArea: return 5.0;
        }
        return super.getShapeRadiusX(_shape,index);
    }
    @Override
    public double getShapeRadiusY(final int _shape, final int index) {
        switch (_shape) {
            case roundRect: return 3.0;
            case clickSensitiveArea: return 5.0;
        }
        return super.getShapeRadiusY(_shape,index);
    }

    @Override
    public int getShapeNPoints(final int _shape, final int index) {
        switch (_shape) {
            case polyline: return 4;
            case polyline1: return 4;
        }
        return super.getShapeNPoints(_shape,index);
    }

    static final double[] _polyline_pointsDX = new double[] {0.0,0.0,30.0,30.0};
    static final double[] _polyline_pointsDY = new double[] {0.0,-5.0,-5.0,0.0};
    static final double[] _polyline1_pointsDX = new double[] {0.0,0.0,30.0,30.0};
    static final double[] _polyline1_pointsDY = new double[] {0.0,5.0,5.0,0.0};

    @Override
    public double[] getShapePointsDx(int _shape, int index) {
        switch (_shape) {
            case polyline: return _polyline_pointsDX;
            case polyline1: return _polyline1_pointsDX;
        }
        return super.getShapePointsDx(_shape,index);
    }
    @Override
    public double[] getShapePointsDy(int _shape, int index) {
        switch (_shape) {
            case polyline: return _polyline_pointsDY;
            case polyline1: return _polyline1_pointsDY;
        }
        return super.getShapePointsDy(_shape,index);
    }
    @Override
    public Object getShapeText(int _shape, int index) {
        switch (_shape) {
            // Shows the idle count, a slash, then the capacity, both passed through format.
            case textAvailable: return format(idle()) + " / " + format(capacity);
        }
        return super.getShapeText(_shape, index);
    }

    @Override
    public Font getShapeFont(final int _shape, final int index) {
        switch (_shape) {
            case textAvailable: return _textAvailable_Font;
        }
        return super.getShapeFont(_shape,index);
    }

    @Override
    public int getShapeTextAlignment(final int _shape, final int index) {
        switch (_shape) {
            case textAvailable: return 1;
        }
        return super.getShapeTextAlignment(_shape,index);
    }

    // Shape code end

    public void drawModelElements(final Panel _panel,final Graphics2D _g,final boolean _publicOnly) {
        // The port is drawn even in the public-only view; the parameters, variable, collection and
        // function are drawn only in the full view.
        drawPort(_panel,_g,50,50,-10,-20,null,port);
        if(!_publicOnly)
            drawParameter(_panel,_g,350,50,10,0,"unitsAreObjects",unitsAreObjects,false);
        if(!_publicOnly)
            drawParameter(_panel,_g,350,650,10,0,"uniqueShape",uniqueShape,false);
        if(!_publicOnly)
            drawPlainVariable(_panel,_g,200,300,10,0,"busyUnitsQuantity",busyUnitsQuantity,false);
        if(!_publicOnly)
            drawCollection(_panel,_g,200,150,10,0,"allUnits",allUnits);
        if(!_publicOnly)
            drawFunction(_panel,_g,500,150,10,0,"getUnit");
    }

    public boolean onClickModelAt(final Panel panel, final double x, final double y, final int clickCount, final boolean publicOnly) {
        // Element areas are tested in a fixed order and the first hit opens an inspect window; in
        // public-only mode only the port responds.
        if(! publicOnly && modelElementContains(x, y,350,50))
        {
            panel.addInspect(350,50,this,"unitsAreObjects");
            return true;
        }
        if(! publicOnly && modelElementContains(x, y,350,650))
        {
            panel.addInspect(350,650,this,"uniqueShape");
            return true;
        }
        if(! publicOnly && modelElementContains(x, y,200,300))
        {
            panel.addInspect(200,300,this,"busyUnitsQuantity");
            return true;
        }
        if(! publicOnly && modelElementContains(x, y,200,150))
        {
            panel.addInspect(200,150,this,"allUnits");
            return true;
        }
        if(modelElementContains(x, y,50,50))
        {
            panel.addInspect(50,50,this,"port");
            return true;
        }
        return false;
    }

    public ResourcePoolPort port = new ResourcePoolPort(this);

    private static final long serialVersionUID = 1163430970669L;
    public String getNameOf(Port<?,?> _p){
        // Any port other than this pool's own gets a null name.
        if (_p == port) return "port";
        return null;
    }
    

    @SuppressWarnings("rawtypes")
    public ResourcePool(final Engine _engine, final ActiveObject _parent, final ActiveObjectCollection<? extends ResourcePool> _collection) {
        super(_engine, _parent, _collection);
    }

    public void create() {
        // Parameters get their initial values before the onCreate hook runs.
        assignInitialConditions();
        onCreate();
    }

    public void start() {
        // Both events start before onStartup, which may restart changeCapacity with the gap to the
        // next table argument.
        check.start();
        changeCapacity.start();
        onStartup();
    }

    @Override
    public void onStartup() {
        port.register();
        if (capacityDefinedByTable) {
            // Assigned directly rather than through set_capacity, since no units exist yet and
            // creating them happens below.
            capacity = (int)capacityTable.get(time());
            double dt = capacityTable.getNextArgument(time()) - time();
            changeCapacity.restart(dt);
        }
        // The check comes after the table value is applied, so a negative table entry is caught as
        // well.
        if (capacity < 0) 
            error("capacity cannot be negative");
        // Animator and unit objects are set up only in object mode; quantity mode keeps counts
        // only, so it gets no animator here.
        if (unitsAreObjects) {
            setupAnimator();
            for (int i = 0; i < capacity; i++) {
                createUnit();
            }
        }
        if (enableStats) {
            statsUtilization = new StatisticsContinuous();
            // Records the starting utilization so the time average begins at startup.
            updateStats();
        }
    }

    @Override
    public void onDestroy() {
        // Both events are destroyed and the port is unregistered before the animator is released.
        super.onDestroy();
        check.onDestroy();
        changeCapacity.onDestroy();
        port.unregister();
        if (animator != null) animator.onDestroy();
    }
    
    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream _stream) throws IOException {
        // Default fields are written first, then the engine's custom data, matching the order
        // readObject reads them back.
        _stream.defaultWriteObject();
        writeCustomData(_stream);
    }
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
        _stream.defaultReadObject();
        // The port and both events are given this pool as owner again before the remaining data is
        // read.
        port.restoreOwner(this);
        check.restoreOwner(this);
        changeCapacity.restoreOwner(this);
        finishReadObject_xjal(_stream, ResourcePool.class);
    }


}
