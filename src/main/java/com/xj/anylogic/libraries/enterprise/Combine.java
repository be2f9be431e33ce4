/*
 * Pairs one entity from input in1 with one from input in2 and pushes a single result through the
 * push output out. Two event conditions, in1Monitor and in2Monitor, test whether their port has an
 * entity ready. executeActionOf stores that entity in slot entity1 or entity2. Once both slots are
 * filled, combine() builds the result according to combineMode, sends it out, clears both slots
 * and restarts both monitors. Optional guide shapes each get an AnimatorSingle that draws the
 * matching slot, and the icon's two ovals turn khaki while their slot is occupied. start() starts
 * both monitors and then calls onStartup, which registers the ports and builds the animators.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * T1 and T2 are the entity types taken from in1 and in2, and T is the type sent to out; every cast
 * to T, T1 or T2 in this class is unchecked.
 */
public class Combine<T1 extends Entity, T2 extends Entity, T extends Entity> extends ActiveObject {
  
  
  /**
   * Expected to hold NEW, ENTITY1 or ENTITY2; any other value reaches the default branch of
   * combine, which reports an error naming the value.
   */
  public int combineMode;

  /**
   * Default NEW, so combine calls newEntity unless the mode is changed.
   */
  public int _combineMode_DefaultValue_xjal() { return  NEW; };

  public void set_combineMode(int combineMode) {
    // Returning on an equal value means the change hook and the monitor notification run only on a
    // real change.
    if (combineMode == this.combineMode) return;

    this.combineMode = combineMode;
    onChange_combineMode();
    // Lets both monitors re-evaluate their conditions after a parameter change.
    onChange();
  }

  void onChange_combineMode() {}
  
  public Shape animationGuide1;

  public Shape _animationGuide1_DefaultValue_xjal()  { return null; };

  public void set_animationGuide1(Shape animationGuide1) {
    // Compares references, so assigning the same shape object again keeps the existing animator.
    if (animationGuide1 == this.animationGuide1) return;

    this.animationGuide1 = animationGuide1;
    onChange_animationGuide1();
    onChange();
  }

  /**
   * A new guide replaces the old animator. setupAnimator builds only the animators that are
   * missing, so the other input's animator stays.
   */
  void onChange_animationGuide1() {
    if (animator1 != null) {
      animator1.onDestroy();
      animator1 = null;
    }
    setupAnimator();
  }

  
  public Shape animationGuide2;

  public Shape _animationGuide2_DefaultValue_xjal()  { return null; };

  public void set_animationGuide2(Shape animationGuide2) {
    if (animationGuide2 == this.animationGuide2) return;

    this.animationGuide2 = animationGuide2;
    onChange_animationGuide2();
    onChange();
  }

  /**
   * Mirrors the in1 case for animator2; with a null guide the old animator is only destroyed,
   * because setupAnimator skips null guides.
   */
  void onChange_animationGuide2() {
    if (animator2 != null) {
      animator2.onDestroy();
      animator2 = null;
    }
    setupAnimator();
  }
  
  /**
   * Holds the in1 entity while it waits for its partner; null means the slot is empty, and combine
   * resets it to null after every send.
   */
  private T1 entity1;
  private T2 entity2;
  

  /**
   * Stays null when no guide shape is set, which is why every use is guarded by a null check.
   */
  private AnimatorSingle animator1;
  private AnimatorSingle animator2;

  /**
   * The default ignores both inputs and returns a plain Entity. An override must return an
   * instance of T, because combine's cast to T is unchecked and would not catch a wrong type.
   */
  public Entity newEntity(T1 e1, T2 e2) {
    return new Entity();
  }

  /**
   * Called after the entity is stored in its slot and added to the animator, before any combine
   * runs for it.
   */
  public void onEnter1(T1 e) {
  }

  public void onEnter2(T2 e) {
  }

  /**
   * Called after both entities leave the animators and before out.take. In ENTITY1 or ENTITY2
   * mode, e_out is the same object as e1 or e2.
   */
  public void onExit(T e_out, T1 e1, T2 e2) {
  }



public EventCondition in1Monitor = new EventCondition(this);
public EventCondition in2Monitor = new EventCondition(this);

/**
 * Gives each monitor the name of its field; any other condition is resolved by the superclass.
 */
public String getNameOf(EventCondition _e) {
	if (_e == in1Monitor) return "in1Monitor";
	if (_e == in2Monitor) return "in2Monitor";
return super.getNameOf(_e);
}
  
  // Builds the outgoing entity according to combineMode and pushes it to the out port
  private void combine() {
    T e_out = null;
    // Example: with combineMode ENTITY2, entity1 A and entity2 B, e_out is B; onExit receives (B,
    // A, B), only B goes to out, and A is not forwarded anywhere.
    switch(combineMode) {
      case NEW:
        e_out = (T)newEntity(entity1, entity2);
        break;
      case ENTITY1:
        e_out = (T)entity1;
        break;
      case ENTITY2:
        e_out = (T)entity2;
        break;
      default:
        error("Invalid combineMode: " + combineMode);
    }
    // Both entities leave the animation before the result is handed on.
    if (animator1 != null) {
      animator1.remove(entity1);
    }
    if (animator2 != null) {
      animator2.remove(entity2);
    }
    onExit(e_out, entity1, entity2);
    // The slots still hold both entities during out.take; they are cleared only afterwards.
    out.take(e_out);
    entity1 = null;
    entity2 = null;
  }

  /**
   * Each animator draws only the entity currently held in its slot, read when drawing, so nothing
   * is shown while the slot is null. A null guide or an existing animator is left untouched.
   */
  private void setupAnimator() {
    // Builds an animator only when its guide is set and none exists yet, so repeated calls from
    // onStartup and the guide hooks create no duplicates.
    if (animationGuide1 != null && animator1 == null) {
      animator1 = new AnimatorSingle(animationGuide1) {
        private static final long serialVersionUID = 679263610278337094L;

        public void draw(final Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
          // Reads the field entity1 at each draw, so the picture follows the slot without explicit
          // refresh calls.
          drawItem(panel, g, xform, publicOnly, entity1);
        }
      };
    }
    if (animationGuide2 != null && animator2 == null) {
      animator2 = new AnimatorSingle(animationGuide2) {
        private static final long serialVersionUID = -4710493203963194603L;

        public void draw(final Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
          drawItem(panel, g, xform, publicOnly, entity2);
        }
      };
    }
  }
  
  
  @Override
  public String toString() {
    // Lists the three ports, then the two slots, printing an empty string for an empty slot.
    String s = getFullName() + ": Combine\n";
    s += "  in1:\t\t" + in1 + "\n";
    s += "  in2:\t\t" + in2 + "\n";
    s += "  out:\t\t" + out + "\n";
    s += "Contains:\n";
    s += "  1: \t" + (entity1 != null ?  entity1.toString() : "") + "\n";
    s += "  2: \t" + (entity2 != null ?  entity2.toString() : "") + "\n";
    return s;
  }  


      public boolean onShapeClick(int shape, int i, double clickx, double clicky) {
        switch (shape) {
            // A click on the click-sensitive area is consumed here and not passed to the
            // superclass.
            case clickSensitiveArea:
                return true;
        }
        return super.onShapeClick(shape, i, clickx, clicky);
    }

      public int[] getShapeGroupContent(int shape) {
        switch (shape) {
            // The icon group's members are listed in _icon_content.
            case icon:
                return _icon_content;
        }
        return super.getShapeGroupContent(shape);
    }

      public String getNameOfShape(int shape) {
        switch (shape) {
            case line1:
                return "line1";
            case line:
                return "line";
            case textOutCount:
                return "textOutCount";
            case textInCount2:
                return "textInCount2";
            case oval2:
                return "oval2";
            case oval1:
                return "oval1";
            case line2:
                return "line2";
            case line3:
                return "line3";
            case line4:
                return "line4";
            case textInCount1:
                return "textInCount1";
            case clickSensitiveArea:
                return "clickSensitiveArea";
            case cannotExitIndicator:
                return "cannotExitIndicator";
        }
        return super.getNameOfShape(shape);
    }

      public int getShapeType(int shape) {
        // Returns the engine's shape-kind code for each icon shape; ids not listed go to the
        // superclass.
        switch (shape) {
            case icon:
                return 0;

            case presentation:
                return 0;
            case line1:
                return 2;
            case line:
                return 2;
            case textOutCount:
                return 9;
            case textInCount2:
                return 9;
            case oval2:
                return 8;
            case oval1:
                return 8;
            case line2:
                return 2;
            case line3:
                return 2;
            case line4:
                return 2;
            case textInCount1:
                return 9;
            case clickSensitiveArea:
                return 7;
            case cannotExitIndicator:
                return 8;
        }
        return super.getShapeType(shape);
    }

      public boolean isShapeVisible(int shape) {
        switch (shape) {
            case cannotExitIndicator:
                // The red indicator appears only while out reports a time violation.
                return out.timeViolation();
        }
        return super.isShapeVisible(shape);
    }

      public double getShapeX(int shape, int i) {
        switch (shape) {
            // line ends at (80,40) and line1 at (80,60): each starts at x 65 with dx 15 and dy 0,
            // reaching the centres of oval1 and oval2.
            case line1:
                return 65;
            case line:
                return 65;
            case textOutCount:
                return 90;
            case textInCount2:
                return 70;
            case oval2:
                return 80;
            case oval1:
                return 80;
            case line2:
                return 80;
            case line3:
                return 76;
            case line4:
                return 87;
            case textInCount1:
                return 70;
            case clickSensitiveArea:
                return 65;
            case cannotExitIndicator:
                return 100;
        }
        return super.getShapeX(shape, i);
    }

      public double getShapeY(int shape, int i) {
        switch (shape) {
            case line1:
                return 60;
            case line:
                return 40;
            case textOutCount:
                return 56;
            case textInCount2:
                return 66;
            case oval2:
                return 60;
            case oval1:
                return 40;
            case line2:
                return 46;
            case line3:
                return 50;
            case line4:
                return 50;
            case textInCount1:
                return 27;
            case clickSensitiveArea:
                return 35;
            case cannotExitIndicator:
                return 50;
        }
        return super.getShapeY(shape, i);
    }

      public Color getShapeLineColor(int shape, int i) {
        switch (shape) {
            case clickSensitiveArea:
                return null;
            case cannotExitIndicator:
                return UtilitiesColor.red;
        }
        return super.getShapeLineColor(shape, i);
    }

      public Color getShapeFillColor(int shape, int i) {
        switch (shape) {
            case textOutCount:
                return UtilitiesColor.royalBlue;
            case textInCount2:
                return UtilitiesColor.royalBlue;
            case oval2:
                // The oval is khaki while its slot holds an entity and white while it is empty.
                return entity2 != null ? UtilitiesColor.KHAKI : UtilitiesColor.WHITE;
            case oval1:
                return entity1 != null ? UtilitiesColor.KHAKI : UtilitiesColor.WHITE;
            case textInCount1:
                return UtilitiesColor.royalBlue;
            case clickSensitiveArea:
                return null;
            case cannotExitIndicator:
                return null;
        }
        return super.getShapeFillColor(shape, i);
    }

      public int getShapeLineStyle(int shape, int i) {
        switch (shape) {
            case line1:
                return 0;
            case line:
                return 0;
            case oval2:
                return 0;
            case oval1:
                return 0;
            case line2:
                return 0;
            case line3:
                return 0;
            case line4:
                return 0;
            case clickSensitiveArea:
                return 0;
            case cannotExitIndicator:
                return 0;
        }
        return super.getShapeLineStyle(shape, i);
    }

      public double getShapeLineWidth(int shape, int i) {
        switch (shape) {
            case line2:
                return 2;
            case line3:
                return 2;
            case cannotExitIndicator:
                return 3;
        }
        return super.getShapeLineWidth(shape, i);
    }

      public double getShapeLineDx(int shape, int i) {
        switch (shape) {
            case line1:
                return 15;
            case line:
                return 15;
            case line2:
                return 0;
            case line3:
                return 8;
            case line4:
                return 8;
        }
        return super.getShapeLineDx(shape, i);
    }

      public double getShapeLineDy(int shape, int i) {
        switch (shape) {
            case line1:
                return 0;
            case line:
                return 0;
            case line2:
                return 8;
            case line3:
                return 0;
            case line4:
                return 0;
        }
        return super.getShapeLineDy(shape, i);
    }

      public double getShapeWidth(int shape, int i) {
        switch (shape) {
            case oval2:
                return 6;
            case oval1:
                return 6;
            case clickSensitiveArea:
                return 30;
            case cannotExitIndicator:
                return 20;
        }
        return super.getShapeWidth(shape, i);
    }

      public double getShapeHeight(int shape, int i) {
        switch (shape) {
            case oval2:
                return 6;
            case oval1:
                return 6;
            case clickSensitiveArea:
                return 30;
            case cannotExitIndicator:
                return 20;
        }
        return super.getShapeHeight(shape, i);
    }

      public double getShapeRadiusX(int shape, int i) {
        // A radius of 3 is half the oval's width and height of 6.
        switch (shape) {
            case oval2:
                return 3;
            case oval1:
                return 3;
            case clickSensitiveArea:
                return 5;
            case cannotExitIndicator:
                return 10;
        }
        return super.getShapeRadiusX(shape, i);
    }

      public double getShapeRadiusY(int shape, int i) {
        switch (shape) {
            case oval2:
                return 3;
            case oval1:
                return 3;
            case clickSensitiveArea:
                return 5;
            case cannotExitIndicator:
                return 10;
        }
        return super.getShapeRadiusY(shape, i);
    }

      public Object getShapeText(int shape, int i) {
        switch (shape) {
            case textOutCount:
                // The three counters show the entities that have passed each port, formatted by
                // format().
                return format(out.count);
            case textInCount2:
                return format(in2.count);
            case textInCount1:
                return format(in1.count);
        }
        return super.getShapeText(shape, i);
    }

      public Font getShapeFont(int shape, int i) {
        switch (shape) {
            case textOutCount:
                return _textOutCount_Font;
            case textInCount2:
                return _textInCount2_Font;
            case textInCount1:
                return _textInCount1_Font;
        }
        return super.getShapeFont(shape, i);
    }

      public int getShapeTextAlignment(int shape, int i) {
        switch (shape) {
            case textOutCount:
                return 0;
            case textInCount2:
                return 2;
            case textInCount1:
                return 2;
        }
        return super.getShapeTextAlignment(shape, i);
    }

  public void drawModelElements(final Panel _panel, final Graphics2D _g, final boolean _publicOnly) {
    // Ports are drawn at in1 (60,40), in2 (60,60) and out (100,50), the same heights as the icon's
    // ovals. The combineMode parameter is drawn only in the non-public view.
    drawPort(_panel, _g, 60, 60, -10, 20, null, in2);
    drawPort(_panel, _g, 100, 50, -10, -20, null, out);
    drawPort(_panel, _g, 60, 40, -10, -20, null, in1);
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 150, 10, 0, "combineMode", combineMode, false);
    }
  }

  public boolean onClickModelAt(final Panel _panel, final double _mx, final double _my, final int _clicks, final boolean _publicOnly) {
    // Hit tests run in the order parameter, in2, out, in1, and the first match opens an inspect
    // window and ends the search.
    if (!_publicOnly && modelElementContains(_mx, _my, 350, 150)) {
      _panel.addInspect(350, 150, this, "combineMode");
      return true;
    }
    if (modelElementContains(_mx, _my, 60, 60)) {
      _panel.addInspect(60, 60, this, "in2");
      return true;
    }
    if (modelElementContains(_mx, _my, 100, 50)) {
      _panel.addInspect(100, 50, this, "out");
      return true;
    }
    if (modelElementContains(_mx, _my, 60, 40)) {
      _panel.addInspect(60, 40, this, "in1");
      return true;
    }
    return false;
  }


  /**
   * Values accepted by combineMode: build a new entity, pass on the in1 entity, or pass on the in2
   * entity.
   */
  public static final int NEW = 0;
  public static final int ENTITY1 = 1;
  public static final int ENTITY2 = 2;



private static final long serialVersionUID = 1165152752953L;
public InPort in2 = new InPort(this);
/**
 * Unlike the condition lookup, this returns null for a port it does not own and does not consult
 * the superclass.
 */
public String getNameOf(Port<?, ?> _p) {
	if (_p == in2) return "in2";
	if (_p == out) return "out";
	if (_p == in1) return "in1";
return null;
}
public boolean testConditionOf(EventCondition _e) {
	// A monitor's condition holds while its port has an entity ready to be taken.
	if (_e == in1Monitor) return in1.isEntityReady();
	if (_e == in2Monitor) return in2.isEntityReady();
return super.testConditionOf(_e);
}
public void executeActionOf(EventCondition _e) {
	if (_e == in1Monitor) {
		// getEntity may yield null; the else branch only restarts this monitor, so it waits for
		// the next ready entity.
		entity1 = (T1)in1.getEntity();
		if (entity1 != null) {
			if (animator1 != null) {
				animator1.add(entity1);
			}
			onEnter1(entity1);
			// After storing entity1, in1Monitor is not restarted unless a combine happens. With
			// in2's slot still empty, the monitor stays as it is while entity1 waits.
			if (entity2 != null) {
				combine();
				// After a combine both slots are empty, so both monitors are restarted to wait for
				// the next pair.
				in2Monitor.restart();
				in1Monitor.restart();
			}
		} else {
			in1Monitor.restart();
		}
		return;
	}
	if (_e == in2Monitor) {
		// Mirrors the in1 branch with the roles of the two inputs swapped.
		entity2 = (T2)in2.getEntity();
		if (entity2 != null) {
			if (animator2 != null) {
				animator2.add(entity2);
			}
			onEnter2(entity2);
			if (entity1 != null) {
				combine();
				in1Monitor.restart();
				in2Monitor.restart();
			}
		} else {
			in2Monitor.restart();
		}
		return;
	}
super.executeActionOf(_e);
}
/**
 * Runs at the end of start(): ports are registered, then any animator whose guide was set before
 * start is built.
 */
public void onStartup() {
	in1.register();
	in2.register();
	out.register();
	setupAnimator();
}
/**
 * Called by every parameter setter after its change hook.
 */
public void onChange() {
	in1Monitor.onChange();
	in2Monitor.onChange();
}
public void onDestroy() {
// Runs the superclass teardown first, then stops both monitors, unregisters all three ports, and
// destroys any animators.
super.onDestroy();
	in1Monitor.onDestroy();
	in2Monitor.onDestroy();
	in1.unregister();
	in2.unregister();
	out.unregister();
	if (animator1 != null) animator1.onDestroy();
	if (animator2 != null) animator2.onDestroy();
}
public OutPortPush out = new OutPortPush(this);
public InPort in1 = new InPort(this);
/**
 * Default field data is followed by the engine's custom data, which readObject reads back in the
 * matching order.
 */
private void writeObject(final ObjectOutputStream _stream) throws IOException {
	_stream.defaultWriteObject();
	writeCustomData(_stream);
}
private void readObject(final ObjectInputStream _stream) throws IOException, ClassNotFoundException {
	// After default reading, each port and monitor gets its owner set back to this instance before
	// the engine's finishing step runs.
	_stream.defaultReadObject();
	in2.restoreOwner(this);
	out.restoreOwner(this);
	in1.restoreOwner(this);
	in1Monitor.restoreOwner(this);
	in2Monitor.restoreOwner(this);
	finishReadObject_xjal(_stream, Combine.class);
}
/**
 * All three counter texts share one 8-point plain SansSerif font object.
 */
static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
static final Font _textInCount2_Font = _textOutCount_Font;
static final Font _textInCount1_Font = _textOutCount_Font;
/**
 * Shape ids 1 to 12 identify the icon's shapes in every getShape* switch; icon is -1 and
 * presentation is 0.
 */
static final int line1 = +1;
static final int line = +2;
static final int textOutCount = +3;
static final int textInCount2 = +4;
static final int oval2 = +5;
static final int oval1 = +6;
static final int line2 = +7;
static final int line3 = +8;
static final int line4 = +9;
static final int textInCount1 = +10;
static final int clickSensitiveArea = +11;
static final int cannotExitIndicator = +12;
static final int presentation = 0;
/**
 * Every listed id belongs to the icon group returned by getShapeGroupContent.
 */
static final int [] _icon_content = {
			line1, line, textOutCount, textInCount2, oval2, oval1, line2, 
			line3, line4, textInCount1, clickSensitiveArea, 
			cannotExitIndicator	};
static final int icon = -1;



  public Combine(final Engine _engine, final ActiveObject _owner, final ActiveObjectCollection<? extends Combine> _collection) {
    // Only passes engine, owner and collection to ActiveObject; the ports and monitors are built
    // by their field initializers.
    super(_engine, _owner, _collection);
  }

  public void create() {
    // Initial conditions are assigned before the creation hook runs.
    assignInitialConditions();
    onCreate();
  }

  public void start() {
    // Both monitors start before onStartup registers the ports and builds the animators.
    in1Monitor.start();
    in2Monitor.start();
    onStartup();
  }  
}
