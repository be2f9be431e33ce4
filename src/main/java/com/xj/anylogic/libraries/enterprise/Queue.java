package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.analysis.StatisticsContinuous;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A buffer of entities between the in port and the out port. Entities keep arrival order, unless
 * preemption is enabled; then they are kept sorted by descending priority. With timeout enabled,
 * each stored entity has one pending EntityWithTimeout event. That event must be cancelled
 * whenever the entity leaves by any other route.
 */
public class Queue<T extends Entity> extends ActiveObject {

  // User-defined parameters:

  /**
   * Maximum number of elements to be stored into the queue.
   *
   * @see #maximumCapacity
   */
  public int capacity;

  public int _capacity_DefaultValue_xjal() {
    return 100;
  }
  public void set_capacity(int new_capacity) {
    // Assigning the same value does nothing, so onChange() and the inMonitor re-check run only on
    // a real change.
    if (new_capacity == capacity) return;
    capacity = new_capacity;
    onChange_capacity();
    onChange();
  }

  void onChange_capacity() {
  }

  /**
   * Enables/disables setting queue capacity to maximum value, that is
   * Integer.MAX_VALUE (slightly more than two billions). When this
   * parameter is enabled, parameter {@linkplain #capacity} is ignored (but
   * its value is preserved).<p>
   * <p/>
   * Set to false by default.
   *
   * @see #capacity
   * @see #canEnter()
   */
  public boolean maximumCapacity;

  public boolean _maximumCapacity_DefaultValue_xjal() {
    return false;
  }
  public void set_maximumCapacity(boolean new_maximumCapacity) {
    if (new_maximumCapacity == maximumCapacity) return;
    maximumCapacity = new_maximumCapacity;
    onChange_maximumCapacity();
    onChange();
  }

  void onChange_maximumCapacity() {
  }

  /**
   * Action executed when entity enters the queue.
   *
   * @param entity an entity that enters the queue
   */
  public void onEnter(T entity) {
  }

  /**
   * Action executed when entity becomes the first one in the queue.
   *
   * @param entity an entity
   */
  public void onAtExit(T entity) {
  }

  /**
   * Action executed when entity leaves the queue.
   *
   * @param entity an entity that leaves the queue
   */
  public void onExit(T entity) {

  }

  /**
   * Whether to enable timeout mechanism, thus limiting the maximum time an
   * entity can be waiting in the queue. When this parameter is set to true,
   * <code>timeout()</code> function is called to determine the timeout to be
   * used for this entity, and <code>onExitTimeout()</code> function is called
   * when entity leaves the queue on timeout.<p>
   * <p/>
   * <code>enableTimeout</code> cannot be changed dynamically.
   *
   * @see #timeout(Entity)
   * @see #onExitTimeout(Entity)
   */
  public boolean enableTimeout;

  public boolean _enableTimeout_DefaultValue_xjal() {
    return false;
  }
  public void set_enableTimeout(boolean new_enableTimeout) {
    if (new_enableTimeout == enableTimeout) return;
    enableTimeout = new_enableTimeout;
    onChange_enableTimeout();
    onChange();
  }

  void onChange_enableTimeout() {
    error("enableTimeout cannot be changed dynamically");
  }

  /**
   * Customizable object's timeout value to use when
   * {@linkplain #enableTimeout timeout mechanism} is enabled.
   * The default implementation returns infinity.
   *
   * @param entity an entity to enter the queue
   * @return timeout of the given entity, in the model time units of the model
   * @see #enableTimeout
   * @see #onExitTimeout(Entity)
   */
  public double timeout(T entity) {
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Action executed when entity leaves the queue because the timeout has
   * been reached for this entity. Applicable only when parameter
   * <code>enableTimeout</code> is set to <code>true</code>. Entity is sent to
   * port <code>outTimeout</code> afterwards.
   *
   * @param entity an entity that leaves the queue on timeout
   * @see #enableTimeout
   * @see #timeout(Entity)
   */
  public void onExitTimeout(T entity) {
  }

  /**
   * Whether to enable preemption mechanism, allowing keeping only some
   * entities of highest priority in the queue, while moving other entities
   * to the port <code>outPreempted</code>. When this parameter is set to true,
   * <code>priority()</code> function is called to determine the priority to be
   * used for this entity, and <code>onExitPreempted()</code> function is called
   * when entity leaves the queue on preemption.<p>
   * <p/>
   * <code>enablePreemption</code> cannot be changed dynamically.
   *
   * @see #priority(Entity)
   * @see #onExitPreempted(Entity)
   */
  public boolean enablePreemption;

  public boolean _enablePreemption_DefaultValue_xjal() {
    return false;
  }
  public void set_enablePreemption(boolean new_enablePreemption) {
    if (new_enablePreemption == enablePreemption) return;
    enablePreemption = new_enablePreemption;
    onChange_enablePreemption();
    onChange();
  }

  void onChange_enablePreemption() {
    error("enablePreemption cannot be changed dynamically");
  }

  /**
   * Customizable object's priority to use when
   * {@linkplain #enablePreemption preemption mechanism} is enabled.
   * The default implementation returns 0.
   *
   * @param entity an entity to enter the queue
   * @return priority of the given entity
   * @see #enablePreemption
   * @see #onExitPreempted(Entity)
   */
  public double priority(T entity) {
    return 0.0;
  }

  /**
   * Action executed when entity leaves the queue because of preemption.
   * Applicable only when parameter <code>enablePreemption</code>
   * is enabled. Entity is sent to port <code>outPreempted</code> afterwards.
   *
   * @param entity an entity that leaves the queue on preemption
   * @see #enablePreemption
   * @see #priority(Entity)
   */
  public void onExitPreempted(T entity) {
  }

  /**
   * Shape to animate elements in the queue along its contour.
   * Set to <code>null</code> to disable animation.
   *
   * @see #animationType
   * @see #animationForward
   */
  public Shape animationGuide;

  public Shape _animationGuide_DefaultValue_xjal() {
    return null;
  }
  public void set_animationGuide(Shape new_animationGuide) {
    if (new_animationGuide == animationGuide) return;
    animationGuide = new_animationGuide;
    onChange_animationGuide();
    onChange();
  }

  void onChange_animationGuide() {
    // The previous animator is destroyed before a new one is built, so only one animator tracks
    // the queue at a time.
    if (animator != null) {
      animator.onDestroy();
      animator = null;
    }
    setupAnimator();
  }

  /**
   * Controls how animation is applied into shape set in {@linkplain #animationGuide}.
   *
   * @see #animationGuide
   * @see #animationForward
   */
  public int animationType;

  public int _animationType_DefaultValue_xjal() {
    return Animator.PATH;
  }
  public void set_animationType(int new_animationType) {
    if (new_animationType == animationType) return;
    animationType = new_animationType;
    onChange_animationType();
    onChange();
  }

  void onChange_animationType() {
  }

  /**
   * Controls direction of movement along the contour set in {@linkplain #animationGuide}.
   *
   * @see #animationGuide
   * @see #animationType
   */
  public boolean animationForward;

  public boolean _animationForward_DefaultValue_xjal() {
    return true;
  }
  public void set_animationForward(boolean new_animationForward) {
    if (new_animationForward == animationForward) return;
    animationForward = new_animationForward;
    onChange_animationForward();
    onChange();
  }

  void onChange_animationForward() {
  }

  /**
   * Whether to compute statistics for this element; when enabled, statistics
   * can be later examined at runtime (for instance, mean number
   * of entities in the queue or mean queue length can be retrieved).
   * It is set to "disabled" by default.
   *
   * @see #statsSize
   * @see #updateStats()
   * @see #resetStats()
   */
  public boolean enableStats;

  public boolean _enableStats_DefaultValue_xjal() {
    return false;
  }
  public void set_enableStats(boolean new_enableStats) {
    if (new_enableStats == enableStats) return;
    enableStats = new_enableStats;
    onChange_enableStats();
    onChange();
  }

  void onChange_enableStats() {
  }

// Internal variables

  /**
   * The linked list internally used to hold the contents of the queue.
   */
  LinkedList<T> queue = new LinkedList<>();

  /**
   * Stores reference to an internal event that processes entity arrival into
   * this queue (from port <code>in</code>).
   */
  public EventCondition inMonitor = new EventCondition(this);

  @Override
  public String getNameOf(EventCondition _e) {
    if (_e == inMonitor) return "inMonitor";
    return super.getNameOf(_e);
  }

  @Override
  public boolean testConditionOf(EventCondition _e) {
    // True only when an entity waits at the in port and canEnter() allows it. With preemption,
    // canEnter() is always true, so arrivals are never held back.
    if (_e == inMonitor) {
      // true when an entity is ready at the input port and the queue can accept it
      if (in.isEntityReady() && canEnter()) {
        return true;
      }
      return false;
    }
    return super.testConditionOf(_e);
  }

  @Override
  public void executeActionOf(EventCondition _e) {
    if (_e == inMonitor) {
      // take the entity from the input port
      T entity = (T) in.getEntity();
      // A null from the port is dropped, but inMonitor is still restarted below.
      if (entity == null) {
        /** null entities are rejected */
      } else {
        // enter the queue (by priority if preemption is enabled) and set up a timeout if needed
        boolean added;
        // With an empty queue the priority walk is skipped and the entity is simply appended.
        if (enablePreemption && !queue.isEmpty()) {
          double prio = priority(entity);
          ListIterator<T> li = queue.listIterator();
          // Stops at the first stored entity with strictly lower priority, and li.previous() steps
          // back so the insert goes before it. Equal priorities therefore keep arrival order. If
          // no lower priority exists, the cursor ends at the tail.
          while (li.hasNext()) {
            T e = li.next();
            if (priority(e) < prio) {
              li.previous();
              break;
            }
          }
          // Example with capacity 3 and stored priorities 5, 3, 1: a newcomer of priority 4 gets
          // pos 1, the list becomes 5, 4, 3, 1, and the entity of priority 1 is preempted. A
          // newcomer of priority 0 gets pos 3 and goes straight to outPreempted without entering,
          // so onEnter() and a timeout are never applied to it.
          int pos = li.nextIndex();
          if (pos >= capacity) {
            onExitPreempted(entity);
            outPreempted.take(entity);
            added = false;
          } else {
            li.add(entity);
            added = true;
            // At most one entity can overflow per arrival, and since pos < capacity the removed
            // tail is never the newcomer. Its timeout and animation are cleared before it is
            // pushed out.
            if (queue.size() > capacity) {
              T epreempted = queue.removeLast();
              discardTimeout(epreempted);
              if (animator != null) {
                animator.remove(epreempted);
              }
              onExitPreempted(epreempted);
              outPreempted.take(epreempted);
            }
          }
        } else {
          queue.addLast(entity);
          added = true;
        }
        if (added) {
          // timeout() is asked once, at entry; the default implementation returns infinity.
          if (enableTimeout) {
            create_EntityWithTimeout(timeout(entity), entity);
          }
          if (animator != null) {
            animator.add(entity);
          }
          onEnter(entity);
          // Only an entity that lands at the head triggers onAtExit() and the readiness signal on
          // out. An insertion behind the head does neither.
          if (!queue.isEmpty() && queue.getFirst() == entity) {
            onAtExit(entity);
            out.entityIsReady();
          }
          updateStats();
        }
      }
      // Rearmed in every case, including a null entity and preemption on arrival, so the next
      // waiting entity gets tested.
      inMonitor.restart();
    } else {
      super.executeActionOf(_e);
    }
  }

//dynamic events
  public static class EntityWithTimeout extends DynamicEvent {
    private static final long serialVersionUID = 1166372595835L;

    public Entity entity;

    /**
     * One such event is created per entity that enters while timeout is enabled. discardTimeout()
     * finds it through the entity field.
     */
    public EntityWithTimeout(Queue ao, double dt, Entity entity) {
      super(ao, dt);
      this.entity = entity;
    }

    @Override
    public void execute() {
      super.execute();
      ((Queue)getActiveObject()).on_EntityWithTimeout_xjal(entity);
    }
  }

  /**
   * Creates a new instance of a dynamic event that may be associated with this active object
   * (see ActiveObject for details about dynamic events).
   *
   * @param entity the entity.
   * @param dt time delay to internal dynamic event
   *
   * @return new instance of dynamic event that can be used to execute any action or process any message in model's thread.
   */
  public EntityWithTimeout create_EntityWithTimeout(double dt, Entity entity) {
    EntityWithTimeout evt = new EntityWithTimeout(this,dt,entity);
    return evt;
  }

  /**
   * Procesing of EntityWithTimeout event message
   *
   * @param entity the entity whose timeout has expired
   */
  public void on_EntityWithTimeout_xjal(Entity entity) {
    // When the expired entity is the head, the new head gets onAtExit(). At any other position the
    // entity is found by a linear search. Not finding it is reported as an internal error, because
    // every other removal path cancels the entity's timeout.
    if (entity == queue.getFirst()) {
      // timeout occurred for the first element: remove it and trigger onAtExit()
      queue.removeFirst();
      if (!queue.isEmpty()) {
        onAtExit(queue.getFirst());
      }
    } else {
      // timeout occurred for some element in the queue: remove it
      boolean removed = queue.remove(entity);
      if (!removed) {
        error("INTERNAL ERROR: entity timed out in a queue that does not contain it");
      }
    }
    if (animator != null) {
      animator.remove(entity);
    }
    // onExitTimeout() runs after the entity is out of the list and the animation, and before the
    // push to outTimeout.
    onExitTimeout((T) entity);
    outTimeout.take(entity);
    updateStats();
  }

  /**
   * Returns current number of elements in this queue.
   */
  public int size() {
    return queue.size();
  }

  /**
   * Checks if additional element can enter the queue.
   *
   * @return true if queue can accept an element, false otherwise.
   */
  public boolean canEnter() {
    // With preemption the queue always accepts; capacity is then kept on entry by preempting the
    // lowest-priority entity.
    if (size() < capacity || enablePreemption) {
      return true;
    }
    return false;
  }

  /**
   * Tries to remove the given entity from the queue.
   *
   * @return the removed entity, or null if the queue does not contain it
   */
  public T remove(T entity) {
    // Head, tail and middle are handled separately, and only removal of the head notifies the next
    // entity via onAtExit(). An entity not in the queue yields null with no side effects. onExit()
    // is not called here; only the out port calls it. onChange() at the end lets inMonitor
    // re-check now that a place is free.
    if (queue.isEmpty()) {
      return null;
    }
    if (entity == queue.getFirst()) {
      queue.removeFirst();
      if (!queue.isEmpty()) {
        onAtExit(queue.getFirst());
      }
    } else if (entity == queue.getLast()) {
      queue.removeLast();
    } else {
      boolean removed = queue.remove(entity);
      if (!removed) {
        return null;
      }
    }
    discardTimeout(entity);
    if (animator != null) {
      animator.remove(entity);
    }
    updateStats();
    onChange();
    return entity;
  }

  /**
   * Gets entity at a certain position in queue.
   *
   * @param index queue index to get entity from (0 corresponds
   * to first element in the queue).
   * @return entity at a certain position in queue, or null
   * if index is outside the range 0..size()-1.
   */
  public T get(int index) {
    // Out-of-range indexes, negatives included, give null instead of an exception.
    if ((index >= 0) && (index < queue.size())) {
      return queue.get(index);
    }
    return null;
  }

  /**
   * Removes the first element (if the queue is not empty).
   *
   * @return first element that was removed, or <code>null</code>
   * if queue is empty.
   */
  public T removeFirst() {
    // Called by the out port when the next block pulls an entity. The timeout is cancelled before
    // returning, so its event cannot fire for an entity that has left.
    if (queue.isEmpty()) {
      return null;
    }
    T entity = queue.removeFirst();
    discardTimeout(entity);
    if (animator != null) {
      animator.remove(entity);
    }
    if (!queue.isEmpty()) {
      // next element has reached its place in the first position
      onAtExit(queue.getFirst());
    }
    updateStats();
    onChange();
    return entity;
  }

  /**
   * Cancels timeout associated with a certain entity in the queue.
   * Called from operations that remove entities from the queue before
   * timeout, leading to cancellation of the timeout timer for that entity.
   * There is no effect when timeout is disabled for this queue.
   *
   * @param entity entity that was removed from the queue and for which
   * timeout shall be cancelled.
   */
  private void discardTimeout(Entity entity) {
    // Scans all dynamic events of this object and resets only the first one for this entity, since
    // at most one exists per entity. Every event is cast to EntityWithTimeout, which relies on
    // that being the only dynamic event type this class creates. getDynamicEvents() may be null
    // when none were created.
    if (getDynamicEvents() != null) {
      Iterator it = getDynamicEvents().iterator();
      while (it.hasNext()) {
        EntityWithTimeout ewt = (EntityWithTimeout) it.next();
        if (ewt.entity == entity) {
          ewt.reset();
          break;
        }
      }
    }
  }

  //Animation editor settings
  private void setupAnimator() {
    // Nothing is animated while animationGuide is null. PATH and SET need a ShapePolyLine, BAG and
    // ARRANGED need a ShapeRectangle, and any other type code is reported as an error.
    if (animationGuide != null) {
      switch (animationType) {
        case Animator.SINGLE:
          animator = new AnimatorSingle(animationGuide) {
            private static final long serialVersionUID = 2537084073764431402L;

            public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
              for (T e : queue) {
                drawItem(panel, g, xform, publicOnly, e);
              }
            }
          };
          break;

        case Animator.PATH:
          if (!(animationGuide instanceof ShapePolyLine)) {
            error("animationGuide for PATH type must be a ShapePolyLine");
          }
          animator = new AnimatorPath((ShapePolyLine)animationGuide, animationForward) {
            private static final long serialVersionUID = -8464995036100919246L;

            public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
              int index = 0;
              for (T e : queue) {
                // capacity is read at draw time. With capacity 4, indexes 0 to 3 get fractions
                // 1.0, 0.75, 0.5 and 0.25.
                drawItem(panel, g, xform, publicOnly, e, 1.0 - index / ((double)capacity));
                index++;
              }
            }

            // Must stay in step with draw(): same formula for the same index, and 0.0 for an item
            // not in the queue.
            double getFractionOf(AnimatableItem item) {
              int index = 0;
              for (T e : queue) {
                if (e == item) {
                  return 1.0 - index / ((double)capacity);
                }
                index++;
              }
              return 0.0;
            }
          };
          break;

        case Animator.BAG:
          if (!(animationGuide instanceof ShapeRectangle)) {
            error("animationGuide for BAG type must be a ShapeRectangle");
          }
          animator = new AnimatorBag((ShapeRectangle)animationGuide) {
            private static final long serialVersionUID = -1445780124034203873L;

            public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
              for (Entity entity : queue) {
                drawItem(panel, g, xform, publicOnly, entity);
              }
            }
          };
          break;

        case Animator.ARRANGED:
          if (!(animationGuide instanceof ShapeRectangle)) {
            error("animationGuide for ARRANGED type must be a ShapeRectangle");
          }
          // capacity is passed once here, so a later change to it does not reach this animator.
          animator = new AnimatorArranged((ShapeRectangle)animationGuide, capacity);
          break;

        case Animator.SET:
          if (!(animationGuide instanceof ShapePolyLine)) {
            error("animationGuide for SET type must be a ShapePolyLine");
          }
          animator = new AnimatorSet((ShapePolyLine)animationGuide);
          break;

        default:
          error("Unsupported animation type: " + animationType);
          break;
      }
    }
  }

  /**
   * Returns a string with information about the state of this queue.
   */
  public String toString() {
    String s = getFullName() + ": Queue\n";
    s += "  Capacity:\t" + format(capacity) + "\n";
    s += "  Timeout:\t" + (enableTimeout ? "enabled" : "disabled") + "\n";
    s += "  Preemption:\t" + (enablePreemption ? "enabled" : "disabled") + "\n";
    s += "  in:\t\t" + in + "\n";
    s += "  out:\t\t" + out + "\n";
    if (enableTimeout) {
      s += "  outTimeout:\t" + outTimeout + "\n";
    }
    if (enablePreemption) {
      s += "  outPreempted:\t" + outPreempted + "\n";
    }
    // Counts every pending dynamic event of this object, and those are the timeout events.
    int ontimeout = (getDynamicEvents() != null) ? getDynamicEvents().size() : 0;
    if (enableStats) {
      s += "  Length (av):\t" + format(statsSize.mean()) + "\n";
    }
    s += "Contains:\t" + format(size()) + " (" + ontimeout + " with timeout)" + "\n";
    int count = 0;
    // At most 100 entities are listed; "..." marks that more exist.
    for (Entity e : queue) {
      s += "  " + e + "\n";
      count++;
      if (count >= 100) {
        break;
      }
    }
    if (size() > 100) {
      s += "  ...";
    }
    return s;
  }

// what to add to stats
  void updateStats() {
    // statsSize exists only if enableStats was set at startup. Each sample pairs the current size
    // with the current model time.
    if (statsSize != null) {
      int size = queue.size();
      statsSize.add(size, time());
    }
  }

  @Override
  public void resetStats() {
    if (statsSize != null) {
      statsSize.reset();
    }
  }

  static final Font _text_Font = new Font("SansSerif", Font.PLAIN, 7);
  static final Font _text1_Font = _text_Font;
  static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
  static final Font _textInCount_Font = _textOutCount_Font;
  static final Font _textSize_Font = _textOutCount_Font;
  static final Font _textOutTimeoutCount_Font = _textOutCount_Font;
  static final Font _textOutPreemptedCount_Font = _textOutCount_Font;
  static final int _text = 1;
  static final int _text1 = 2;
  static final int rectFill = 3;
  static final int line = 4;
  static final int line1 = 5;
  static final int textOutCount = 6;
  static final int textInCount = 7;
  static final int textSize = 8;
  static final int poly = 9;
  static final int line2 = 10;
  static final int line3 = 11;
  static final int line4 = 12;
  static final int textOutTimeoutCount = 13;
  static final int clickSensitiveArea = 14;
  static final int textOutPreemptedCount = 15;
  static final int presentation = 0;
  static final int[] _icon_content = {
    _text, _text1, rectFill, line, line1, textOutCount, textInCount, textSize, poly, line2, line3, line4, textOutTimeoutCount, clickSensitiveArea, textOutPreemptedCount,
  };
  static final int icon = -1;

  @Override
  public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
    switch (_shape) {
      case clickSensitiveArea:
        return true;
    }
    return super.onShapeClick(_shape, index, clickx, clicky);
  }

  @Override
  public int[] getShapeGroupContent(int _shape) {
    switch (_shape) {
      case icon:
        return _icon_content;
    }
    return super.getShapeGroupContent(_shape);
  }

  @Override
  public String getNameOfShape(int _shape) {
    switch (_shape) {
      case rectFill:
        return "rectFill";
      case line:
        return "line";
      case line1:
        return "line1";
      case textOutCount:
        return "textOutCount";
      case textInCount:
        return "textInCount";
      case textSize:
        return "textSize";
      case poly:
        return "poly";
      case line2:
        return "line2";
      case line3:
        return "line3";
      case line4:
        return "line4";
      case textOutTimeoutCount:
        return "textOutTimeoutCount";
      case clickSensitiveArea:
        return "clickSensitiveArea";
      case textOutPreemptedCount:
        return "textOutPreemptedCount";
    }
    return super.getNameOfShape(_shape);
  }

  @Override
  public int getShapeType(int _shape) {
    switch (_shape) {
      case presentation:
        return 0;
      case rectFill:
        return 6;
      case line:
        return 2;
      case line1:
        return 2;
      case textOutCount:
        return 9;
      case textInCount:
        return 9;
      case textSize:
        return 9;
      case poly:
        return 3;
      case line2:
        return 2;
      case line3:
        return 2;
      case line4:
        return 2;
      case textOutTimeoutCount:
        return 9;
      case clickSensitiveArea:
        return 7;
      case textOutPreemptedCount:
        return 9;
      case icon:
        return 0;
    }
    return super.getShapeType(_shape);
  }

  @Override
  public boolean isShapeVisible(int _shape) {
    // The timeout and preemption counters are shown only when their mechanism is enabled.
    switch (_shape) {
      case textOutTimeoutCount:
        return enableTimeout;
      case textOutPreemptedCount:
        return enablePreemption;
    }
    return super.isShapeVisible(_shape);
  }

  @Override
  public double getShapeX(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        return 15.0 + 55.0;
      case line:
        return 0.0 + 55.0;
      case line1:
        return 10.0 + 75.0;
      case textOutCount:
        return 10.0 + 80.0;
      case textInCount:
        return 10.0 + 50.0;
      case textSize:
        return 10.0 + 65.0;
      case poly:
        return 11.0 + 55.0;
      case line2:
        return 15.0 + 55.0;
      case line3:
        return 20.0 + 55.0;
      case line4:
        return 25.0 + 55.0;
      case textOutTimeoutCount:
        return 15.0 + 80.0;
      case clickSensitiveArea:
        return 0.0 + 55.0;
      case textOutPreemptedCount:
        return 0.0 + 54.0;
    }
    return super.getShapeX(_shape, index);
  }

  @Override
  public double getShapeY(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        return - 7.0 + 50.0;
      case line:
        return 0.0 + 50.0;
      case line1:
        return 0.0 + 50.0;
      case textOutCount:
        return 6.0 + 50.0;
      case textInCount:
        return 6.0 + 50.0;
      case textSize:
        return - 17.0 + 50.0;
      case poly:
        return - 7.0 + 50.0;
      case line2:
        return - 7.0 + 50.0;
      case line3:
        return - 7.0 + 50.0;
      case line4:
        return - 7.0 + 50.0;
      case textOutTimeoutCount:
        return - 19.0 + 50.0;
      case clickSensitiveArea:
        return - 10.0 + 50.0;
      case textOutPreemptedCount:
        return - 19.0 + 50.0;
    }
    return super.getShapeY(_shape, index);
  }

  @Override
  public Color getShapeLineColor(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        return null;
      case clickSensitiveArea:
        return null;
    }
    return super.getShapeLineColor(_shape, index);
  }

  @Override
  public Color getShapeFillColor(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        // White when empty, khaki when partly full, orange once the size reaches capacity.
        return size() == 0 ? UtilitiesColor.WHITE : size() < capacity ? UtilitiesColor.KHAKI : UtilitiesColor.ORANGE;
      case textOutCount:
        return UtilitiesColor.royalBlue;
      case textInCount:
        return UtilitiesColor.royalBlue;
      case textSize:
        return UtilitiesColor.green;
      case poly:
        return null;
      case textOutTimeoutCount:
        return UtilitiesColor.royalBlue;
      case clickSensitiveArea:
        return null;
      case textOutPreemptedCount:
        return UtilitiesColor.royalBlue;
    }
    return super.getShapeFillColor(_shape, index);
  }

  @Override
  public int getShapeLineStyle(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        return 0;
      case line:
        return 0;
      case line1:
        return 0;
      case poly:
        return 0;
      case line2:
        return 0;
      case line3:
        return 0;
      case line4:
        return 0;
      case clickSensitiveArea:
        return 0;
    }
    return super.getShapeLineStyle(_shape, index);
  }

  @Override
  public double getShapeLineDx(int _shape, int index) {
    switch (_shape) {
      case line:
        return 10.0;
      case line1:
        return 10.0;
      case line2:
        return 0.0;
      case line3:
        return 0.0;
      case line4:
        return 0.0;
    }
    return super.getShapeLineDx(_shape, index);
  }

  @Override
  public double getShapeLineDy(int _shape, int index) {
    switch (_shape) {
      case line:
        return 0.0;
      case line1:
        return 0.0;
      case line2:
        return 14.0;
      case line3:
        return 14.0;
      case line4:
        return 14.0;
    }
    return super.getShapeLineDy(_shape, index);
  }

  @Override
  public double getShapeWidth(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        return 15.0;
      case clickSensitiveArea:
        return 40.0;
    }
    return super.getShapeWidth(_shape, index);
  }

  @Override
  public double getShapeHeight(int _shape, int index) {
    switch (_shape) {
      case rectFill:
        return 14.0;
      case clickSensitiveArea:
        return 20.0;
    }
    return super.getShapeHeight(_shape, index);
  }

  @Override
  public double getShapeRadiusX(int _shape, int index) {
    switch (_shape) {
      case clickSensitiveArea:
        return 5.0;
    }
    return super.getShapeRadiusX(_shape, index);
  }

  @Override
  public double getShapeRadiusY(int _shape, int index) {
    switch (_shape) {
      case clickSensitiveArea:
        return 5.0;
    }
    return super.getShapeRadiusY(_shape, index);
  }

  @Override
  public int getShapeNPoints(int _shape, int index) {
    switch (_shape) {
      case poly:
        return 4;
    }
    return super.getShapeNPoints(_shape, index);
  }

  static final double[] _poly_pointsDX = new double[]{0.0, 19.0, 19.0, 0.0};
  static final double[] _poly_pointsDY = new double[]{0.0, 0.0, 14.0, 14.0};

  @Override
  public double[] getShapePointsDx(int _shape, int index) {
    switch (_shape) {
      case poly:
        return _poly_pointsDX;
    }
    return super.getShapePointsDx(_shape, index);
  }

  @Override
  public double[] getShapePointsDy(int _shape, int index) {
    switch (_shape) {
      case poly:
        return _poly_pointsDY;
    }
    return super.getShapePointsDy(_shape, index);
  }

  @Override
  public Object getShapeText(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return format(out.count);
      case textInCount:
        return format(in.count);
      case textSize:
        return format(queue.size());
      case textOutTimeoutCount:
        return format(outTimeout.count);
      case textOutPreemptedCount:
        return format(outPreempted.count);
    }
    return super.getShapeText(_shape, index);
  }

  @Override
  public Font getShapeFont(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return _textOutCount_Font;
      case textInCount:
        return _textInCount_Font;
      case textSize:
        return _textSize_Font;
      case textOutTimeoutCount:
        return _textOutTimeoutCount_Font;
      case textOutPreemptedCount:
        return _textOutPreemptedCount_Font;
    }
    return super.getShapeFont(_shape, index);
  }

  @Override
  public int getShapeTextAlignment(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return 0;
      case textInCount:
        return 2;
      case textSize:
        return 1;
      case textOutTimeoutCount:
        return 0;
      case textOutPreemptedCount:
        return 2;
    }
    return super.getShapeTextAlignment(_shape, index);
  }

  ShapeText text = new ShapeText(true, 86.0, 28.0, 0.0, UtilitiesColor.dimGray, "T", _text_Font, 1);

  ShapeText text1 = new ShapeText(true, 64.0, 28.0, 0.0, UtilitiesColor.dimGray, "P", _text1_Font, 1);

  public Object getPersistentShape(int _shape) {
    switch (_shape) {
      case _text:
        return text;
      case _text1:
        return text1;
    }
    return null;
  }

  public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
    drawPort(_panel, _g, 50, 50, -10, -20, null, in);
    drawPort(_panel, _g, 100, 50, -10, -20, null, out);
    drawPort(_panel, _g, 90, 40, 10, 0, null, outTimeout);
    drawPort(_panel, _g, 60, 40, -80, 0, null, outPreempted);
  }

  public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly) {
    // The hit points match the port positions drawn in drawModelElements().
    if (modelElementContains(x, y, 50.0, 50.0)) {
      panel.addInspect(50.0, 50.0, this, "in");
      return true;
    }
    if (modelElementContains(x, y, 100.0, 50.0)) {
      panel.addInspect(100.0, 50.0, this, "out");
      return true;
    }
    if (modelElementContains(x, y, 90.0, 40.0)) {
      panel.addInspect(90.0, 40.0, this, "outTimeout");
      return true;
    }
    if (modelElementContains(x, y, 60.0, 40.0)) {
      panel.addInspect(60.0, 40.0, this, "outPreempted");
      return true;
    }
    return false;
  }
//animator
  private Animator animator;

//inports/outports

  public InPort in = new InPort(this);
  public OutPort out = new OutPort(this) {
    private static final long serialVersionUID = -8286173821458903270L;

    protected Entity getEntity() {
      // count grows only when an entity is actually handed out. ready is cleared once the queue is
      // empty, so the port stops offering entities.
      T entity = Queue.this.removeFirst();
      if (entity != null) {
        Queue.this.onExit(entity);
        count++;
      }
      if (queue.isEmpty()) {
        ready = false;
      }
      return entity;
    }

    protected void addConnectedPort(EnterpriseLibraryPort connectedport) {
      super.addConnectedPort(connectedport);
      // A port connected while entities are already waiting is told right away.
      if (ready) {
        entityIsReady();
      }
    }
  };
  public OutPortPush outTimeout = new OutPortPush(this);
  public OutPortPush outPreempted = new OutPortPush(this);

  public String getNameOf(Port<?, ?> _p) {
    if (_p == in) return "in";
    if (_p == out) return "out";
    if (_p == outTimeout) return "outTimeout";
    if (_p == outPreempted) return "outPreempted";
    return null;
  }

  private static final long serialVersionUID = 1165432115346L;

  public Queue(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Queue> collection) {
    super(engine, owner, collection);
  }

  public void create() {
    assignInitialConditions();
    onCreate();
  }

  public void start() {
    inMonitor.start();
    onStartup();
  }

  public void onStartup() {
    in.register();
    out.register();
    outTimeout.register();
    outPreempted.register();

    setupAnimator();

    // maximumCapacity replaces capacity at startup.
    if (maximumCapacity) {
      capacity = (Integer.MAX_VALUE);
    }

    // Checked after the replacement, so a non-positive capacity passes when maximumCapacity is
    // set.
    if (capacity <= 0) {
      error("capacity parameter must be greater than 0");
    }

    // Stats are created only if enabled at startup, and the first sample records the starting
    // size.
    if (enableStats) {
      statsSize = new StatisticsContinuous();
      updateStats();
    }
  }

  //block wrappers:
  /**
   * Block containing the queue, if any, otherwise null
   *
   * @return batch containing the queue
   */
  public Batch get_Batch() {
    final ActiveObject owner = getOwner();
    if (owner instanceof Batch) {
      return (Batch)owner;
    } else {
      return null;
    }
  }

  /**
   * Wrapper for the Match block containing the queue
   *
   * @return Match block containing the queue, or null if the queue is not in this block
   */
  public Match get_Match() {
    final ActiveObject owner = getOwner();
    if (owner instanceof Match) {
      return (Match)owner;
    } else {
      return null;
    }
  }

  /**
   * The Network Seize block containing the queue, or null if the queue is not in this block.
   *
   * @return Network Seize block containing the queue
   */
  public NetworkSeize get_NetworkSeize() {
    final ActiveObject owner = getOwner();
    if (owner instanceof NetworkSeize) {
      return (NetworkSeize)owner;
    } else {
      return null;
    }
  }

  /**
   * The Seize block containing the queue, or null if the queue is not in this block.
   *
   * @return Seize block containing the queue
   */
  public Seize get_Seize() {
    final ActiveObject owner = getOwner();
    if (owner instanceof Seize) {
      return (Seize)owner;
    } else {
      return null;
    }
  }

//statistics
  public StatisticsContinuous statsSize;

  /**
   * Any state change re-evaluates inMonitor, so a waiting arrival can enter once space frees up.
   */
  public void onChange() {
    //check conditions if anything changed
    inMonitor.onChange();
  }

  public void onDestroy() {
    super.onDestroy();
    inMonitor.onDestroy();
    in.unregister();
    out.unregister();
    outTimeout.unregister();
    outPreempted.unregister();
    if (animator != null) {
      animator.onDestroy();
    }
  }

  private void writeObject(final ObjectOutputStream _stream) throws IOException {
    _stream.defaultWriteObject();
    writeCustomData(_stream);
  }

  private void readObject(final ObjectInputStream _stream) throws IOException, ClassNotFoundException {
    _stream.defaultReadObject();
    // After deserialization, the ports and inMonitor get their owner set again before the common
    // restore step.
    in.restoreOwner(this);
    out.restoreOwner(this);
    outTimeout.restoreOwner(this);
    outPreempted.restoreOwner(this);
    inMonitor.restoreOwner(this);
    finishReadObject_xjal(_stream, Queue.class);
  }
}
