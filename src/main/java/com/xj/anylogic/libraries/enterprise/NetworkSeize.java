/*
 * Wraps an embedded Queue and a small chain of routing blocks into one block that makes an entity
 * wait until the resources it needs from its network are granted. Entities come in through port in
 * into the queue. When the queue's head reaches its exit, requestResource asks the entity's
 * Network for the pools returned by resources(entity), or calls granted at once when that is null.
 * granted moves the head into the enter block. From there sendOrNot and the optional sendTo route
 * the entity, then attachOrNot and the optional attach, and the entity leaves through out. Timeout
 * and preemption exits go straight out of the queue after the pending request is cancelled. create
 * must run before any setter, because the setters forward values to the embedded blocks.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Type parameter T is the entity type carried through every embedded block except enter, which is
 * typed to the Entity base. The public no-op or constant methods just below are the callbacks a
 * model overrides; the embedded blocks reach them only through the _xjal forwarding methods near
 * the middle of the class.
 */
public class NetworkSeize<T extends Entity> extends ActiveObject {
   // Properties --------------------------------------------------
   public NetworkResourcePool[] resources ( T entity ) { return null; }

   /**
    * Runs from the queue's onEnter, before any preemption cancellation for the new entity.
    */
   public void onEnter ( T entity ) {}

   /**
    * Runs once for an entity leaving through out, from either attachOrNot's true exit or attach's
    * exit, depending on attachResources.
    */
   public void onExit ( T entity ) {}

   /**
    * Mirrors the queue's capacity. It is copied into the queue directly in create, and through
    * set_capacity after that.
    */
   public int capacity;
   public int _capacity_DefaultValue_xjal() { return 100; }

   /**
    * Same pattern as every set_ method below: an unchanged value returns early, so neither the
    * embedded block nor the shapes are notified. Otherwise the field is stored, the change is
    * forwarded, and onChange refreshes the presentation. Because forwarding dereferences queue or
    * sendTo, calling a setter before create fails.
    */
   public void set_capacity ( int val ) {
      if( val == capacity )
         return;

      this.capacity = val;
      onChange_capacity();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   /**
    * Forwards through the queue's own setter rather than assigning its field, so the queue can
    * react to the new capacity.
    */
   void onChange_capacity() {
   queue.set_capacity( capacity );
   }

   public boolean maximumCapacity;
   public boolean _maximumCapacity_DefaultValue_xjal() { return false; }

   public void set_maximumCapacity ( boolean val ) {
      if( val == maximumCapacity )
         return;

      this.maximumCapacity = val;
      onChange_maximumCapacity();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_maximumCapacity() {
   queue.set_maximumCapacity( maximumCapacity );
   }

   /**
    * When false, the queue does not apply timeout(entity), so nothing leaves through outTimeout.
    */
   public boolean enableTimeout;
   public boolean _enableTimeout_DefaultValue_xjal() { return false; }

   public void set_enableTimeout ( boolean val ) {
      if( val == enableTimeout )
         return;

      this.enableTimeout = val;
      onChange_enableTimeout();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_enableTimeout() {
   queue.set_enableTimeout( enableTimeout );
   }

   /**
    * Infinite by default, so even with timeouts enabled an entity waits until it is granted,
    * unless a model overrides this.
    */
   public double timeout ( T entity ) { return java.lang.Double.POSITIVE_INFINITY; }

   public void onExitTimeout ( T entity ) {}

   /**
    * When enabled, cancelRequestPreempted also runs on each queue entry, and priority(entity) can
    * push an entity out through outPreempted.
    */
   public boolean enablePreemption;
   public boolean _enablePreemption_DefaultValue_xjal() { return false; }

   public void set_enablePreemption ( boolean val ) {
      if( val == enablePreemption )
         return;

      this.enablePreemption = val;
      onChange_enablePreemption();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_enablePreemption() {
   queue.set_enablePreemption( enablePreemption );
   }

   /**
    * Forwarded to the queue as its ordering key; with the default 0 every entity has the same
    * priority.
    */
   public double priority ( T entity ) { return 0; }

   public void onExitPreempted ( T entity ) {}

   /**
    * Read at routing time by the sendOrNot condition, not pushed anywhere. That is why
    * onChange_sendResources has an empty body: a change takes effect for the next entity that
    * passes sendOrNot.
    */
   public boolean sendResources;
   public boolean _sendResources_DefaultValue_xjal() { return false; }

   public void set_sendResources ( boolean val ) {
      if( val == sendResources )
         return;

      this.sendResources = val;
      onChange_sendResources();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_sendResources() {
   }

   /**
    * Forwarded to sendTo and used in toString through NetworkSendTo.destTypeToString. The default
    * is NetworkSendTo.DEST_NODE.
    */
   public int destinationType;
   public int _destinationType_DefaultValue_xjal() { return NetworkSendTo.DEST_NODE; }

   public void set_destinationType ( int val ) {
      if( val == destinationType )
         return;

      this.destinationType = val;
      onChange_destinationType();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_destinationType() {
   sendTo.set_destinationType( destinationType );
   }

   /**
    * Consulted by sendTo, through the forwarding method, for each entity it sends.
    */
   public ShapeRectangle destinationNode ( T entity ) { return null; }

   public NetworkResourcePool destinationResource () { return null; }

   /**
    * Like sendResources, read per entity by the attachOrNot condition, so onChange_attachResources
    * is empty.
    */
   public boolean attachResources;
   public boolean _attachResources_DefaultValue_xjal() { return false; }

   public void set_attachResources ( boolean val ) {
      if( val == attachResources )
         return;

      this.attachResources = val;
      onChange_attachResources();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_attachResources() {
   }

   /**
    * Shape handed to the queue for drawing waiting entities; null by default.
    */
   public Shape animationGuide;
   public Shape _animationGuide_DefaultValue_xjal() { return null; }

   public void set_animationGuide ( Shape val ) {
      if( val == animationGuide )
         return;

      this.animationGuide = val;
      onChange_animationGuide();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_animationGuide() {
   queue.set_animationGuide( animationGuide );
   }

   public int animationType;
   public int _animationType_DefaultValue_xjal() { return Animator.PATH; }

   public void set_animationType ( int val ) {
      if( val == animationType )
         return;

      this.animationType = val;
      onChange_animationType();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_animationType() {
   queue.set_animationType( animationType );
   }

   public boolean animationForward;
   public boolean _animationForward_DefaultValue_xjal() { return true; }

   public void set_animationForward ( boolean val ) {
      if( val == animationForward )
         return;

      this.animationForward = val;
      onChange_animationForward();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_animationForward() {
   queue.set_animationForward( animationForward );
   }

   public boolean enableStats;
   public boolean _enableStats_DefaultValue_xjal() { return false; }

   public void set_enableStats ( boolean val ) {
      if( val == enableStats )
         return;

      this.enableStats = val;
      onChange_enableStats();
      onChange();  // method of ActiveObject (notifies shapes about parameter change)
   }
   void onChange_enableStats() {
   queue.set_enableStats( enableStats );
   }

   /**
    * Maps each embedded block back to its field name by identity comparison. Any other object,
    * including a different instance of the same type, yields null.
    */
   public String getNameOf ( ActiveObject ao ) {
      if ( ao == queue ) return "queue";
      if ( ao == sendTo ) return "sendTo";
      if ( ao == sendOrNot ) return "sendOrNot";
      if ( ao == enter ) return "enter";
      if ( ao == attachOrNot ) return "attachOrNot";
      if ( ao == attach ) return "attach";
      return null;
   }

   /**
    * This block owns no embedded collections, so every collection yields null.
    */
   public String getNameOf ( ActiveObjectCollection<?> aolist ) {
      return null;
   }

   // Active objects: -----------------------------
   public Queue<T> queue;


   /**
    * Each anonymous subclass only forwards the block's hooks to the matching _queue_..._xjal
    * method here. Behaviour changes belong in those methods or in the public callbacks, not in
    * this wiring.
    */
   private Queue<T> instantiate_queue_xjal() {
      Queue<T> object = new Queue<T>(getEngine(),this,null) {
            private static final long serialVersionUID = 1172154256020L;
            @Override public void onEnter( T entity ) {
               NetworkSeize.this._queue_onEnter_xjal(entity);
            }
            @Override public void onAtExit( T entity ) {
               NetworkSeize.this._queue_onAtExit_xjal(entity);
            }
            @Override public double timeout( T entity ) {
               return NetworkSeize.this._queue_timeout_xjal(entity);
            }
            @Override public void onExitTimeout( T entity ) {
               NetworkSeize.this._queue_onExitTimeout_xjal(entity);
            }
            @Override public double priority( T entity ) {
               return NetworkSeize.this._queue_priority_xjal(entity);
            }
            @Override public void onExitPreempted( T entity ) {
               NetworkSeize.this._queue_onExitPreempted_xjal(entity);
            }
         };
      return object;
   }
   /**
    * Assigns the queue's fields directly, not through its setters, because the queue has not been
    * created yet when create calls this.
    */
   private void setupParameters_queue_xjal( Queue<T> object ) {
      object.capacity = this.capacity;
      object.maximumCapacity = this.maximumCapacity;
      object.enableTimeout = this.enableTimeout;
      object.enablePreemption = this.enablePreemption;
      object.animationGuide = this.animationGuide;
      object.animationType = this.animationType;
      object.animationForward = this.animationForward;
      object.enableStats = this.enableStats;
   }
   private void create_queue_xjal( Queue<T> object ) {
      object.create();
   }

   /**
    * Entered only when sendResources is true, through sendOrNot's false exit.
    */
   public NetworkSendTo<T> sendTo;


   /**
    * Routes resources, destinationNode and destinationResource back to this block's public
    * callbacks, so sendTo sends the same pools that were requested.
    */
   private NetworkSendTo<T> instantiate_sendTo_xjal() {
      NetworkSendTo<T> object = new NetworkSendTo<T>(getEngine(),this,null) {
            private static final long serialVersionUID = 1179319650494L;
            @Override public NetworkResourcePool[] resources( T entity ) {
               return NetworkSeize.this._sendTo_resources_xjal(entity);
            }
            @Override public ShapeRectangle destinationNode( T entity ) {
               return NetworkSeize.this._sendTo_destinationNode_xjal(entity);
            }
            @Override public NetworkResourcePool destinationResource() {
               return NetworkSeize.this._sendTo_destinationResource_xjal();
            }
         };
      return object;
   }
   private void setupParameters_sendTo_xjal( NetworkSendTo<T> object ) {
      object.destinationType = this.destinationType;
   }
   private void create_sendTo_xjal( NetworkSendTo<T> object ) {
      object.create();
   }

   /**
    * Condition is the negation of sendResources. The true exit bypasses sendTo and goes straight
    * to attachOrNot; the false exit feeds sendTo.
    */
   public SelectOutput<T> sendOrNot;


   private SelectOutput<T> instantiate_sendOrNot_xjal() {
      SelectOutput<T> object = new SelectOutput<T>(getEngine(),this,null) {
            private static final long serialVersionUID = 1179319764312L;
            @Override public boolean condition( T entity ) {
               return NetworkSeize.this._sendOrNot_condition_xjal(entity);
            }
         };
      return object;
   }
   /**
    * Deterministic routing: condition is read as a true/false decision, not as a probability.
    */
   private void setupParameters_sendOrNot_xjal( SelectOutput<T> object ) {
      object.conditionIsProbabilistic = false;
   }
   private void create_sendOrNot_xjal( SelectOutput<T> object ) {
      object.create();
   }

   /**
    * Entry point for entities handed over by granted; its out feeds sendOrNot.
    */
   public Enter<Entity> enter;


   private Enter<Entity> instantiate_enter_xjal() {
      Enter<Entity> object = new Enter<Entity>(getEngine(),this,null) {
            private static final long serialVersionUID = 1179394787751L;
         };
      return object;
   }
   private void setupParameters_enter_xjal( Enter<Entity> object ) {
   }
   private void create_enter_xjal( Enter<Entity> object ) {
      object.create();
   }

   /**
    * Condition is the negation of attachResources. The true exit is mapped to out and fires
    * onExit; the false exit passes the entity to attach.
    */
   public SelectOutput<T> attachOrNot;


   private SelectOutput<T> instantiate_attachOrNot_xjal() {
      SelectOutput<T> object = new SelectOutput<T>(getEngine(),this,null) {
            private static final long serialVersionUID = 1179397751818L;
            @Override public boolean condition( T entity ) {
               return NetworkSeize.this._attachOrNot_condition_xjal(entity);
            }
            @Override public void onExitTrue( T entity ) {
               NetworkSeize.this._attachOrNot_onExitTrue_xjal(entity);
            }
         };
      return object;
   }
   private void setupParameters_attachOrNot_xjal( SelectOutput<T> object ) {
      object.conditionIsProbabilistic = false;
   }
   private void create_attachOrNot_xjal( SelectOutput<T> object ) {
      object.create();
   }

   /**
    * Used only when attachResources is true. Its own exit is also mapped to out and fires onExit,
    * so each entity reaches onExit through exactly one of the two exits.
    */
   public NetworkAttach<T> attach;


   private NetworkAttach<T> instantiate_attach_xjal() {
      NetworkAttach<T> object = new NetworkAttach<T>(getEngine(),this,null) {
            private static final long serialVersionUID = 1179397819246L;
            @Override public NetworkResourcePool[] resources( T entity ) {
               return NetworkSeize.this._attach_resources_xjal(entity);
            }
            @Override public void onExit( T entity ) {
               NetworkSeize.this._attach_onExit_xjal(entity);
            }
         };
      return object;
   }
   /**
    * Uses attach's own default for attachAll; this block exposes no parameter for it.
    */
   private void setupParameters_attach_xjal( NetworkAttach<T> object ) {
      object.attachAll = object._attachAll_DefaultValue_xjal();
   }
   private void create_attach_xjal( NetworkAttach<T> object ) {
      object.create();
   }

   /**
    * Calls the model's onEnter first, then possibly cancels the request of the entity that this
    * arrival has displaced from the head.
    */
   public void _queue_onEnter_xjal( T entity ) { onEnter( entity ); cancelRequestPreempted(entity); };
   /**
    * Reaching the queue's exit is what starts the resource request; without this hook nothing
    * would ever be granted.
    */
   public void _queue_onAtExit_xjal( T entity ) { requestResource( entity ); };
   public double _queue_timeout_xjal( T entity ) { return timeout(entity); }  ;
   /**
    * The request is withdrawn before the model's callback runs, so that callback never sees the
    * timed-out entity still pending in the network.
    */
   public void _queue_onExitTimeout_xjal( T entity ) { cancelRequest(entity); onExitTimeout( entity); };
   public double _queue_priority_xjal( T entity ) { return priority(entity); }  ;
   /**
    * Same order as for timeouts: cancel the network request, then notify the model.
    */
   public void _queue_onExitPreempted_xjal( T entity ) { cancelRequest(entity); onExitPreempted( entity ); };
   public NetworkResourcePool[] _sendTo_resources_xjal( T entity ) { return resources(entity); }  ;
   public ShapeRectangle _sendTo_destinationNode_xjal( T entity ) { return destinationNode( entity); }  ;
   public NetworkResourcePool _sendTo_destinationResource_xjal(  ) { return destinationResource(); }  ;
   /**
    * Negated: when sendResources is false the condition is true, and the entity bypasses sendTo.
    */
   public boolean _sendOrNot_condition_xjal( T entity ) { return ! sendResources; }  ;
   /**
    * Negated: when attachResources is false the entity exits directly through attachOrNot's true
    * exit.
    */
   public boolean _attachOrNot_condition_xjal( T entity ) { return ! attachResources; }  ;
   public void _attachOrNot_onExitTrue_xjal( T entity ) { onExit( entity); };
   public NetworkResourcePool[] _attach_resources_xjal( T entity ) { return resources(entity); }  ;
   public void _attach_onExit_xjal( T entity ) { onExit( entity ); };

   // Agent-specific methods:----------------------
   void granted() {
      // put an entity into container and send it to the output
      T entity = queue.removeFirst();
      // Assumes the queue is non-empty. Taking the first entity matches requestResource, which is
      // driven by the queue's head reaching its exit.
      enter.take(entity);
   }

   /**
    * The network is looked up before resources(entity) is called, so a missing network is reported
    * even for an entity that needs no resources.
    */
   private void requestResource( T  entity ) {
      Network network = entity.getNetwork();
      if( network == null )
         error( "The entity is not in a network" );

      NetworkResourcePool[] resources = resources( entity );
      // With no pools, granted runs at once, still inside the queue's onAtExit callback. With
      // pools, the network receives this block as the requester together with the entity.
      if( resources == null )
         // no need to use network
         granted();
      else
         // request resources from the network
         network.request(this, entity, resources );
   }

   /**
    * Looks up the network again from the entity, so the cancel goes to whichever network the
    * entity belongs to now.
    */
   private void cancelRequest( T  entity ) {
      Network network = entity.getNetwork();
      network.cancel( entity );
   }

   /**
    * Builds a multi-line summary. The out count adds attachOrNot.outT and attach.out, because both
    * are mapped to the single out port. The timeout and preemption lines appear only when those
    * features are enabled.
    */
   public String toString() {
      String s =  getFullName()+": NetworkSeize\n";
      s += "  Capacity:\t"+format(queue.capacity)+"\n";
      s += "  Timeout:\t"+(enableTimeout ? "enabled" : "disabled")+"\n";
      s += "  Preemption:\t"+(enablePreemption ? "enabled" : "disabled")+"\n";
      s += "  Send seized:\t"+(sendResources ? "to "+NetworkSendTo.destTypeToString(destinationType) : "no")+"\n";
      s += "  Attach seized:\t"+(attachResources ? "yes" : "no")+"\n";
      s += "  in:\t\t"+queue.in+"\n";
      s += "  out:\t\t"+format(attachOrNot.outT.count() + attach.out.count())+"\n";
      if( enableTimeout )
         s += "  outTimeout:\t"+queue.outTimeout+"\n";
      if( enablePreemption )
         s += "  outPreempted:\t"+queue.outPreempted+"\n";
      s += "Queue contains:\t"+format(queue.size())+"\n";
      // Lists at most 100 entities. With 150 queued, count reaches 100 after the hundredth entity
      // is appended, the loop breaks, and the size test adds the trailing "...". With exactly 100
      // queued, no "..." is added.
      int count =0;
      for( Entity e : queue.queue ) {
       s+="  "+e+"\n";
       if( ++count >= 100 ) break;
      }
      if( queue.size() > 100 ) s+="  ...";
      return s;
   }

   T get(int index) {
       return queue.get(index);
   }

   /**
    * Removal from outside the normal flow. The network request is cancelled only when the entity
    * was actually found in the queue; otherwise nothing happens and null is returned.
    */
   public T remove( T entity ) {
       T removed = queue.remove( entity );
       if( removed != null )
          cancelRequest( removed );
       return removed;
   }

   public int size() {
       return queue.size();
   }

   /**
    * Called on each queue entry. It acts only when preemption is on, the new entity sorted to
    * index 0, and another entity follows it. Example: B waits alone at the head with a pending
    * request, and A arrives with higher priority. The queue becomes [A, B], A is at index 0, so
    * B's request at index 1 is cancelled.
    */
   private void cancelRequestPreempted( T  entity ) {
      if( ! enablePreemption )
         return;

      if( entity != queue.get(0) )
         //entity is not the first
         return;

      if( queue.size() <= 1 )
         //Nothing to preempt
         return;

      T preempted = queue.get(1);

      // Cancel the request firstly
      cancelRequest( preempted );
   }



   /**
    * Fonts are shared between several text shapes; the count texts all use the size-8 font.
    */
   static final Font _text1_Font = new Font("SansSerif", 0, 7);
   static final Font _text_Font = _text1_Font;
   static final Font _textOutCount_Font = new Font("SansSerif", 0, 8);
   static final Font _textInCount_Font = _textOutCount_Font;
   static final Font _textSize_Font = _textOutCount_Font;
   static final Font _textOutTimeoutCount_Font = _textOutCount_Font;
   static final Font _textOutPreemptedCount_Font = _textOutCount_Font;
   /**
    * One fill colour value is reused by the three small ovals and the polyline line.
    */
   static final Color _oval1_FillColor =  new Color(-14990678,true);
   static final Color _oval2_FillColor =  new Color(-14990678,true);
   static final Color _oval3_FillColor =  new Color(-14990678,true);
   static final Color _polyline_LineColor =  new Color(-14990678,true);

   // Shapes:
   static final int _text1 = 1;
   static final int _text = 2;
   static final int rectFill = 3;
   static final int line = 4;
   static final int line1 = 5;
   static final int textOutCount = 6;
   static final int textInCount = 7;
   static final int textSize = 8;
   static final int poly = 9;
   static final int line3 = 10;
   static final int line4 = 11;
   static final int oval = 12;
   static final int poly1 = 13;
   static final int textOutTimeoutCount = 14;
   static final int clickSensitiveArea = 15;
   static final int cannotExitIndicator = 16;
   static final int oval1 = 17;
   static final int oval2 = 18;
   static final int oval3 = 19;
   static final int polyline = 20;
   static final int textOutPreemptedCount = 21;
   static final int presentation = 0;
   /**
    * Members of the icon group, returned by getShapeGroupContent for id icon (-1). presentation
    * (0) is not a member.
    */
   static final int[] _icon_content = {_text1, _text, rectFill, line, line1, textOutCount, textInCount, textSize, poly, line3, line4, oval, poly1, textOutTimeoutCount, clickSensitiveArea, cannotExitIndicator, oval1, oval2, oval3, polyline, textOutPreemptedCount};
   static final int icon = -1;
   /**
    * Clicks on clickSensitiveArea are reported as handled; other shapes defer to the superclass.
    */
   public boolean onShapeClick (int _shape, int _index,double clickx,double clicky) {
      switch( _shape ) {
         case clickSensitiveArea: return true;
      }
      return super.onShapeClick(_shape,_index,clickx,clicky);
   }

   public int[] getShapeGroupContent(int _shape) {
      switch( _shape ) {
         case icon: return _icon_content;
      }
      return super.getShapeGroupContent(_shape);
   }

   public String getNameOfShape ( int _shape ) {
      switch( _shape ) {
         case rectFill: return "rectFill";
         case line: return "line";
         case line1: return "line1";
         case textOutCount: return "textOutCount";
         case textInCount: return "textInCount";
         case textSize: return "textSize";
         case poly: return "poly";
         case line3: return "line3";
         case line4: return "line4";
         case oval: return "oval";
         case poly1: return "poly1";
         case textOutTimeoutCount: return "textOutTimeoutCount";
         case clickSensitiveArea: return "clickSensitiveArea";
         case cannotExitIndicator: return "cannotExitIndicator";
         case oval1: return "oval1";
         case oval2: return "oval2";
         case oval3: return "oval3";
         case polyline: return "polyline";
         case textOutPreemptedCount: return "textOutPreemptedCount";
      }
      return super.getNameOfShape( _shape );
   }

   /**
    * The numeric type codes carry the shape-type names as inline comments; icon and presentation
    * both report the icon type.
    */
   public int getShapeType ( int _shape ) {
      switch( _shape ) {
         case icon: return 0/*ShapePanel.TYPE_ICON*/;
         case presentation: return 0/*ShapePanel.TYPE_ICON*/;
         case rectFill: return 6/*ShapePanel.TYPE_RECTANGLE*/;
         case line: return 2/*ShapePanel.TYPE_LINE*/;
         case line1: return 2/*ShapePanel.TYPE_LINE*/;
         case textOutCount: return 9/*ShapePanel.TYPE_TEXT_CSTATIC*/;
         case textInCount: return 9/*ShapePanel.TYPE_TEXT_CSTATIC*/;
         case textSize: return 9/*ShapePanel.TYPE_TEXT_CSTATIC*/;
         case poly: return 3/*ShapePanel.TYPE_POLYGON*/;
         case line3: return 2/*ShapePanel.TYPE_LINE*/;
         case line4: return 2/*ShapePanel.TYPE_LINE*/;
         case oval: return 8/*ShapePanel.TYPE_ELLIPSE*/;
         case poly1: return 3/*ShapePanel.TYPE_POLYGON*/;
         case textOutTimeoutCount: return 9/*ShapePanel.TYPE_TEXT_CSTATIC*/;
         case clickSensitiveArea: return 7/*ShapePanel.TYPE_FLAG*/;
         case cannotExitIndicator: return 8/*ShapePanel.TYPE_ELLIPSE*/;
         case oval1: return 8/*ShapePanel.TYPE_ELLIPSE*/;
         case oval2: return 8/*ShapePanel.TYPE_ELLIPSE*/;
         case oval3: return 8/*ShapePanel.TYPE_ELLIPSE*/;
         case polyline: return 3/*ShapePanel.TYPE_POLYGON*/;
         case textOutPreemptedCount: return 9/*ShapePanel.TYPE_TEXT_CSTATIC*/;
      }
      return super.getShapeType( _shape );
   }

   /**
    * Indicators mirror the embedded blocks. cannotExitIndicator shows when either sendOrNot's
    * true-exit indicator or sendTo's indicator is visible, so a blocked exit in either routing
    * step is flagged on this block.
    */
   public boolean isShapeVisible ( int _shape ) {
      switch( _shape ) {
         case textOutTimeoutCount: return queue.isShapeVisible( Queue.textOutTimeoutCount );
         case cannotExitIndicator: return sendOrNot.isShapeVisible( SelectOutput.cannotExitTIndicator ) || sendTo.isShapeVisible( NetworkSendTo.cannotExitIndicator );
         case textOutPreemptedCount: return queue.isShapeVisible( Queue.textOutPreemptedCount );
      }
      return super.isShapeVisible( _shape );
   }

   /**
    * Coordinates are fixed per shape id; the index argument is ignored for all of this block's own
    * shapes.
    */
   public double getShapeX ( int _shape, int _index ) {
      switch( _shape ) {
         case rectFill: return 66.0;
         case line: return 55.0;
         case line1: return 83.0;
         case textOutCount: return 90.0;
         case textInCount: return 60.0;
         case textSize: return 70.0;
         case poly: return 63.0;
         case line3: return 66.0;
         case line4: return 71.0;
         case oval: return 80.0;
         case poly1: return 76.0;
         case textOutTimeoutCount: return 86.0;
         case clickSensitiveArea: return 55.0;
         case cannotExitIndicator: return 100.0;
         case oval1: return 75.0;
         case oval2: return 80.0;
         case oval3: return 85.0;
         case polyline: return 85.0;
         case textOutPreemptedCount: return 54.0;
      }
      return super.getShapeX( _shape, _index);
   }

   public double getShapeY ( int _shape, int _index ) {
      switch( _shape ) {
         case rectFill: return 46.0;
         case line: return 50.0;
         case line1: return 50.0;
         case textOutCount: return 56.0;
         case textInCount: return 56.0;
         case textSize: return 28.0;
         case poly: return 46.0;
         case line3: return 46.0;
         case line4: return 46.0;
         case oval: return 50.0;
         case poly1: return 61.0;
         case textOutTimeoutCount: return 32.0;
         case clickSensitiveArea: return 40.0;
         case cannotExitIndicator: return 50.0;
         case oval1: return 70.0;
         case oval2: return 65.0;
         case oval3: return 70.0;
         case polyline: return 70.0;
         case textOutPreemptedCount: return 32.0;
      }
      return super.getShapeY( _shape, _index);
   }

   public Color getShapeLineColor ( int _shape, int _index ) {
      switch( _shape ) {
         case rectFill: return null;
         case poly1: return null;
         case clickSensitiveArea: return null;
         case cannotExitIndicator: return UtilitiesColor.red;
         case oval1: return null;
         case oval2: return null;
         case oval3: return null;
         case polyline: return _polyline_LineColor;
      }
      return super.getShapeLineColor( _shape, _index);
   }

   public Color getShapeFillColor ( int _shape, int _index ) {
      switch( _shape ) {
         // Traffic-light fill for queue occupancy. With capacity 100, size 0 gives white, size 40
         // gives light sky blue, and size 100 or more gives gold.
         case rectFill: return (queue.size() == 0) ? UtilitiesColor.white : (queue.size() < queue.capacity ) ? UtilitiesColor.lightSkyBlue : UtilitiesColor.gold;
         case textOutCount: return UtilitiesColor.royalBlue;
         case textInCount: return UtilitiesColor.royalBlue;
         case textSize: return UtilitiesColor.green;
         case poly: return null;
         case oval: return UtilitiesColor.white;
         case poly1: return UtilitiesColor.red;
         case textOutTimeoutCount: return UtilitiesColor.royalBlue;
         case clickSensitiveArea: return null;
         case cannotExitIndicator: return null;
         case oval1: return _oval1_FillColor;
         case oval2: return _oval2_FillColor;
         case oval3: return _oval3_FillColor;
         case polyline: return null;
         case textOutPreemptedCount: return UtilitiesColor.royalBlue;
      }
      return super.getShapeFillColor( _shape, _index);
   }

   public int getShapeLineStyle ( int _shape, int _index ) {
      switch( _shape ) {
         case rectFill: return 0;
         case line: return 0;
         case line1: return 0;
         case poly: return 0;
         case line3: return 0;
         case line4: return 0;
         case oval: return 0;
         case poly1: return 0;
         case clickSensitiveArea: return 0;
         case cannotExitIndicator: return 0;
         case oval1: return 0;
         case oval2: return 0;
         case oval3: return 0;
         case polyline: return 0;
      }
      return super.getShapeLineStyle( _shape, _index);
   }

   public double getShapeLineWidth ( int _shape, int _index ) {
      switch( _shape ) {
         case cannotExitIndicator: return 3.0;
      }
      return super.getShapeLineWidth( _shape, _index);
   }

   /**
    * Line end offsets: line and line1 are horizontal, 6 and 12 long; line3 and line4 are vertical,
    * 8 long.
    */
   public double getShapeLineDx ( int _shape, int _index ) {
      switch( _shape ) {
         case line: return 6.0;
         case line1: return 12.0;
         case line3: return 0.0;
         case line4: return 0.0;
      }
      return super.getShapeLineDx( _shape, _index);
   }

   public double getShapeLineDy ( int _shape, int _index ) {
      switch( _shape ) {
         case line: return 0.0;
         case line1: return 0.0;
         case line3: return 8.0;
         case line4: return 8.0;
      }
      return super.getShapeLineDy( _shape, _index);
   }

   public double getShapeWidth ( int _shape, int _index ) {
      switch( _shape ) {
         case rectFill: return 10.0;
         case oval: return 6.0;
         case clickSensitiveArea: return 40.0;
         case cannotExitIndicator: return 20.0;
         case oval1: return 4.0;
         case oval2: return 4.0;
         case oval3: return 4.0;
      }
      return super.getShapeWidth( _shape, _index);
   }

   public double getShapeHeight ( int _shape, int _index ) {
      switch( _shape ) {
         case rectFill: return 8.0;
         case oval: return 6.0;
         case clickSensitiveArea: return 20.0;
         case cannotExitIndicator: return 20.0;
         case oval1: return 4.0;
         case oval2: return 4.0;
         case oval3: return 4.0;
      }
      return super.getShapeHeight( _shape, _index);
   }

   /**
    * These radius values are returned alongside the width and height set above for the same
    * shapes.
    */
   public double getShapeRadiusX ( int _shape, int _index ) {
      switch( _shape ) {
         case oval: return 3.0;
         case clickSensitiveArea: return 5.0;
         case cannotExitIndicator: return 10.0;
         case oval1: return 2.0;
         case oval2: return 2.0;
         case oval3: return 2.0;
      }
      return super.getShapeRadiusX( _shape, _index);
   }

   public double getShapeRadiusY ( int _shape, int _index ) {
      switch( _shape ) {
         case oval: return 3.0;
         case clickSensitiveArea: return 5.0;
         case cannotExitIndicator: return 10.0;
         case oval1: return 2.0;
         case oval2: return 2.0;
         case oval3: return 2.0;
      }
      return super.getShapeRadiusY( _shape, _index);
   }

   /**
    * Point counts must match the lengths of the offset arrays below: 4 for poly, 3 for poly1 and
    * polyline.
    */
   public int getShapeNPoints ( int _shape, int _index ) {
      switch( _shape ) {
         case poly: return 4;
         case poly1: return 3;
         case polyline: return 3;
      }
      return super.getShapeNPoints( _shape, _index);
   }

   /**
    * Offsets relative to each shape's X/Y. poly traces a 13-by-8 rectangle starting at (63, 46);
    * poly1 and polyline each trace a three-point peak 5 units high.
    */
   static final double[] _poly_pointsDX = {0.0, 13.0, 13.0, 0.0};
   static final double[] _poly_pointsDY = {0.0, 0.0, 8.0, 8.0};
   static final double[] _poly1_pointsDX = {0.0, 4.0, 8.0};
   static final double[] _poly1_pointsDY = {0.0, -5.0, 0.0};
   static final double[] _polyline_pointsDX = {0.0, -5.0, -10.0};
   static final double[] _polyline_pointsDY = {0.0, -5.0, 0.0};

   public double[] getShapePointsDx ( int _shape, int _index ) {
      switch( _shape ) {
         case poly: return _poly_pointsDX;
         case poly1: return _poly1_pointsDX;
         case polyline: return _polyline_pointsDX;
      }
      return super.getShapePointsDx( _shape, _index);
   }

   public double[] getShapePointsDy ( int _shape, int _index ) {
      switch( _shape ) {
         case poly: return _poly_pointsDY;
         case poly1: return _poly1_pointsDY;
         case polyline: return _polyline_pointsDY;
      }
      return super.getShapePointsDy( _shape, _index);
   }

   public Object getShapeText ( int _shape, int _index ) {
      switch( _shape ) {
         // Same sum as in toString, so the icon's out count includes entities leaving through
         // either exit mapped to out.
         case textOutCount: return format(attachOrNot.outT.count() + attach.out.count());
         // Delegates to the queue's own text shapes, so in, timeout and preempted counts come from
         // the queue's state.
         case textInCount: return queue.getShapeText( Queue.textInCount );
         case textSize: return format(queue.size());
         case textOutTimeoutCount: return queue.getShapeText( Queue.textOutTimeoutCount );
         case textOutPreemptedCount: return queue.getShapeText( Queue.textOutPreemptedCount );
      }
      return super.getShapeText( _shape, _index);
   }

   public Font getShapeFont ( int _shape, int _index ) {
      switch( _shape ) {
         case textOutCount: return _textOutCount_Font;
         case textInCount: return _textInCount_Font;
         case textSize: return _textSize_Font;
         case textOutTimeoutCount: return _textOutTimeoutCount_Font;
         case textOutPreemptedCount: return _textOutPreemptedCount_Font;
      }
      return super.getShapeFont( _shape, _index);
   }

   /**
    * Alignment codes carry their names as inline comments. textOutCount is left-aligned and
    * textSize right-aligned, so both grow away from the icon body.
    */
   public int getShapeTextAlignment ( int _shape, int _index ) {
      switch( _shape ) {
         case textOutCount: return 0/*ShapePanel.ALIGNMENT_LEFT*/;
         case textInCount: return 2/*ShapePanel.ALIGNMENT_CENTER*/;
         case textSize: return 1/*ShapePanel.ALIGNMENT_RIGHT*/;
         case textOutTimeoutCount: return 0/*ShapePanel.ALIGNMENT_LEFT*/;
         case textOutPreemptedCount: return 2/*ShapePanel.ALIGNMENT_CENTER*/;
      }
      return super.getShapeTextAlignment( _shape, _index);
   }

   /**
    * The static "P" and "T" labels are created once per instance and returned by
    * getPersistentShape for ids _text1 and _text.
    */
   ShapeText text1 = new ShapeText(true,63.0,29.0,0.0,UtilitiesColor.dimGray,"P",_text1_Font,1);
   ShapeText text = new ShapeText(true,77.0,29.0,0.0,UtilitiesColor.dimGray,"T",_text_Font,1);

   /**
    * Ids without a stored shape return null here instead of deferring to the superclass.
    */
   public Object getPersistentShape ( int _shape ) {
      switch( _shape ) {
         case _text1: return text1;
         case _text: return text;
      }
      return null;
   }

   /**
    * Port positions here must match the hit tests in onClickModelAt. The attachResources parameter
    * is drawn only in non-public views.
    */
   public void drawModelElements ( Panel _panel, Graphics2D _g,boolean _publicOnly ) {
       drawPort( _panel, _g, 50, 50, -10, -20, null, in );
       drawPort( _panel, _g, 80, 40, 10, 0, null, outTimeout );
       drawPort( _panel, _g, 60, 40, -80, -15, null, outPreempted );
       drawPort( _panel, _g, 100, 50, 10, 0, null, out );
       if( ! _publicOnly )   drawParameter(_panel,_g,350,800,10,0,"attachResources",attachResources,false);
   }

   /**
    * Tests the hidden parameter first, then the ports in drawing order, and returns true on the
    * first match. A click outside all of them returns false.
    */
   public boolean onClickModelAt( Panel _panel, double _clickTrueX, double _clickTrueY, int _clickCount, boolean _publicOnly ) {
      if( !_publicOnly && modelElementContains(_clickTrueX,_clickTrueY,350,800))
      {
         _panel.addInspect(350.0,800.0,this,"attachResources");
         return true;
      }
      if( modelElementContains(_clickTrueX,_clickTrueY,50,50))
      {
        _panel.addInspect(50.0,50.0,this,"in");
        return true;
      }
      if( modelElementContains(_clickTrueX,_clickTrueY,80,40))
      {
        _panel.addInspect(80.0,40.0,this,"outTimeout");
        return true;
      }
      if( modelElementContains(_clickTrueX,_clickTrueY,60,40))
      {
        _panel.addInspect(60.0,40.0,this,"outPreempted");
        return true;
      }
      if( modelElementContains(_clickTrueX,_clickTrueY,100,50))
      {
        _panel.addInspect(100.0,50.0,this,"out");
        return true;
      }
     return false;
   }

   // Ports:
   public Port<Object,Object> in = new Port<Object,Object>(this);
   public Port<Object,Object> outTimeout = new Port<Object,Object>(this);
   public Port<Object,Object> outPreempted = new Port<Object,Object>(this);
   /**
    * out is mapped to two internal ports, attachOrNot.outT and attach.out, which is why out counts
    * are computed as a sum.
    */
   public Port<Object,Object> out = new Port<Object,Object>(this);

   /**
    * Identity lookup like the block variant of getNameOf; ports not owned here yield null.
    */
   public String getNameOf ( Port<?,?> _p ) {
      if ( _p == in ) return "in";
      if ( _p == outTimeout ) return "outTimeout";
      if ( _p == outPreempted ) return "outPreempted";
      if ( _p == out ) return "out";
      return null;
    }

    private static final long serialVersionUID = 1175100485626L;

   /**
    * Only registers with the engine and owner; the embedded blocks and connections are built later
    * by create.
    */
   public NetworkSeize(Engine eng,ActiveObject owner,ActiveObjectCollection<? extends NetworkSeize> agentList) {
      super(eng,owner,agentList);
   }

   /**
    * All six blocks are instantiated before any of them is configured or created. Each block gets
    * its parameters before its own create call, and connections are made only after every block
    * exists. The route is in to queue, enter to sendOrNot, then sendTo or a bypass, then
    * attachOrNot, then out or attach. The same attachOrNot.in is fed from both sendTo.out and
    * sendOrNot.outT.
    */
   public void create() {
      queue = instantiate_queue_xjal();
      sendTo = instantiate_sendTo_xjal();
      sendOrNot = instantiate_sendOrNot_xjal();
      enter = instantiate_enter_xjal();
      attachOrNot = instantiate_attachOrNot_xjal();
      attach = instantiate_attach_xjal();

      setupParameters_queue_xjal(queue);
      create_queue_xjal(queue);
      setupParameters_sendTo_xjal(sendTo);
      create_sendTo_xjal(sendTo);
      setupParameters_sendOrNot_xjal(sendOrNot);
      create_sendOrNot_xjal(sendOrNot);
      setupParameters_enter_xjal(enter);
      create_enter_xjal(enter);
      setupParameters_attachOrNot_xjal(attachOrNot);
      create_attachOrNot_xjal(attachOrNot);
      setupParameters_attach_xjal(attach);
      create_attach_xjal(attach);

      // mapping and connections
      in.map(queue.in );
      outTimeout.map(queue.outTimeout );
      outPreempted.map(queue.outPreempted );
      enter.out.connect(sendOrNot.in );
      sendOrNot.outF.connect(sendTo.in );
      out.map(attachOrNot.outT );
      out.map(attach.out );
      sendTo.out.connect(attachOrNot.in );
      sendOrNot.outT.connect(attachOrNot.in );
      attachOrNot.outF.connect(attach.in );

      // Initial conditions and the onCreate hook run after the internal wiring, so they can rely
      // on a fully connected block.
      assignInitialConditions();
      onCreate();
   }


   /**
    * Embedded blocks start in the same order they were created, before this block's own onStartup.
    */
   public void start() {
      queue.start();
      sendTo.start();
      sendOrNot.start();
      enter.start();
      attachOrNot.start();
      attach.start();
      onStartup();
   }

   /**
    * Returns the owner only when it is a NetworkStoragePick, otherwise null; get_NetworkStoragePut
    * below does the same for its type.
    */
   public NetworkStoragePick get_NetworkStoragePick() {
      ActiveObject _owner = getOwner();
      if( _owner instanceof NetworkStoragePick )
        return (NetworkStoragePick)_owner;
     return null;
   }

   public NetworkStoragePut get_NetworkStoragePut() {
      ActiveObject _owner = getOwner();
      if( _owner instanceof NetworkStoragePut )
        return (NetworkStoragePut)_owner;
     return null;
   }

   /**
    * Builds a new list on each call, in the same order as create.
    */
   public List< Object > getEmbeddedObjects() {
      List< Object > retVal = new LinkedList< Object >();
      retVal.add( queue );
      retVal.add( sendTo );
      retVal.add( sendOrNot );
      retVal.add( enter );
      retVal.add( attachOrNot );
      retVal.add( attach );
      return retVal;
   }

   /**
    * The superclass is torn down first, then each embedded block.
    */
   public void onDestroy() {
      super.onDestroy();
      queue.onDestroy();
      sendTo.onDestroy();
      sendOrNot.onDestroy();
      enter.onDestroy();
      attachOrNot.onDestroy();
      attach.onDestroy();
   }

   /**
    * Default field serialization followed by the active object's custom data.
    */
   private void writeObject (ObjectOutputStream _stream) throws IOException {
      _stream.defaultWriteObject();
      writeCustomData(_stream);  //method of active object
   }

   /**
    * After the default read, every embedded block and port gets its owner reference re-pointed to
    * this instance before the final engine-specific restore.
    */
   private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
      _stream.defaultReadObject();
      queue.restoreOwner(this);
      sendTo.restoreOwner(this);
      sendOrNot.restoreOwner(this);
      enter.restoreOwner(this);
      attachOrNot.restoreOwner(this);
      attach.restoreOwner(this);
      in.restoreOwner(this);
      outTimeout.restoreOwner(this);
      outPreempted.restoreOwner(this);
      out.restoreOwner(this);
      finishReadObject_xjal(_stream,NetworkSeize.class );
   }

}
