/*
 * Match holds entities of two types in two embedded queues and releases them only as pairs. Each
 * arrival in either queue starts a scan of the other queue for the first entity that satisfies
 * matchCondition. A pair that is found is removed from both queues and pushed out through out1 and
 * out2 together. Parameters changed through the set_ methods are forwarded to the matching queue,
 * and the same fields seed the queues in create. The in, timeout and preemption ports are mapped
 * onto the queues' own ports, while out1 and out2 belong to Match and are registered at startup.
 * create must run before start or any setter, because the queues are only built there.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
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
import java.util.ListIterator;

/**
 * T1 types the entities that arrive through in1 and wait in queue1, and T2 those that arrive
 * through in2 and wait in queue2. Each emitted pair carries one of each.
 */
public class Match<T1 extends Entity, T2 extends Entity> extends ActiveObject {

	// Parameters

	public int capacity1;

	/**
	 * From here on, each parameter has a default method and a setter that ignores an equal value.
	 * Each also has an onChange_ hook that copies the value into queue1, queue2 or both.
	 */
	public boolean maximumCapacity1;

	public int capacity2;

	public boolean maximumCapacity2;

	public boolean enableTimeout1;

	public boolean enableTimeout2;

	public boolean enablePreemption1;

	public boolean enablePreemption2;

	/**
	 * The default is null, from _animationGuide1_DefaultValue_xjal, and it is passed unchanged to
	 * queue1.
	 */
	public Shape animationGuide1;

	/**
	 * The default is Animator.PATH, and it is forwarded to queue1 as its animationType.
	 */
	public int animationType1;

	public boolean animationForward1;

	public Shape animationGuide2;

	public int animationType2;

	public boolean animationForward2;

	/**
	 * This single flag drives both queues: onChange_enableStats and both setupParameters methods
	 * give it to queue1 and queue2 alike.
	 */
	public boolean enableStats;

	// Functions

	public boolean matchCondition(T1 entity1, T2 entity2) {
		// The default accepts every pair, so the partner is simply the first entity in the scanned
		// queue's order. Override it to restrict pairing. checkMatch always passes the queue1
		// entity first and the queue2 entity second, whichever side has just arrived, and calls it
		// once per candidate until one passes.
		return true;
	}

	public int _capacity1_DefaultValue_xjal() {
		return 100;
	}

	public void set_capacity1(int capacity1) {
		// If the value is equal, the method returns before anything changes, so neither
		// onChange_capacity1 nor onChange runs and queue1 keeps its setting.
		if (capacity1 == this.capacity1) {
			return;
		}
		// The field is stored before the hook runs because onChange_capacity1 reads it to forward
		// the new value. queue1 must already exist, which is true only after create.
		this.capacity1 = capacity1;
		onChange_capacity1();
		onChange();
	}

	void onChange_capacity1() {
		// Forwarding goes through queue1's own setter rather than its field, so the queue sees it
		// as a change.
		queue1.set_capacity(capacity1);
	}

	public boolean _maximumCapacity1_DefaultValue_xjal() {
		return false;
	}

	public void set_maximumCapacity1(boolean maximumCapacity1) {
		if (maximumCapacity1 == this.maximumCapacity1) {
			return;
		}
		this.maximumCapacity1 = maximumCapacity1;
		onChange_maximumCapacity1();
		onChange();
	}

	void onChange_maximumCapacity1() {
		queue1.set_maximumCapacity(maximumCapacity1);
	}

	public int _capacity2_DefaultValue_xjal() {
		return 100;
	}

	public void set_capacity2(int capacity2) {
		if (capacity2 == this.capacity2) {
			return;
		}
		this.capacity2 = capacity2;
		onChange_capacity2();
		onChange();
	}

	void onChange_capacity2() {
		queue2.set_capacity(capacity2);
	}

	public boolean _maximumCapacity2_DefaultValue_xjal() {
		return false;
	}

	public void set_maximumCapacity2(boolean maximumCapacity2) {
		if (maximumCapacity2 == this.maximumCapacity2) {
			return;
		}
		this.maximumCapacity2 = maximumCapacity2;
		onChange_maximumCapacity2();
		onChange();
	}

	void onChange_maximumCapacity2() {
		queue2.set_maximumCapacity(maximumCapacity2);
	}

	/**
	 * This runs for every entity entering queue1, before checkMatch looks for a partner, so user
	 * code here sees the entity before it can leave as part of a pair.
	 */
	public void onEnter1(T1 entity) {
	}

	public void onEnter2(T2 entity) {
	}

	/**
	 * matchOK calls this after both entities have been removed from their queues and before
	 * onExit1, onExit2 and the pushes to out1 and out2.
	 */
	public void onMatch(T1 entity1, T2 entity2) {
	}

	public void onExit1(T1 entity) {
	}

	public void onExit2(T2 entity) {
	}

	public boolean _enableTimeout1_DefaultValue_xjal() {
		return false;
	}

	public void set_enableTimeout1(boolean enableTimeout1) {
		if (enableTimeout1 == this.enableTimeout1) {
			return;
		}
		this.enableTimeout1 = enableTimeout1;
		onChange_enableTimeout1();
		onChange();
	}

	void onChange_enableTimeout1() {
		queue1.set_enableTimeout(enableTimeout1);
	}

	/**
	 * Positive infinity is the default. queue1 reads the value per entity through
	 * _queue1_timeout_xjal, and it matters only when enableTimeout1 is set.
	 */
	public double timeout1(T1 entity) {
		return Double.POSITIVE_INFINITY;
	}

	public void onExitTimeout1(T1 entity) {
	}

	public boolean _enableTimeout2_DefaultValue_xjal() {
		return false;
	}

	public void set_enableTimeout2(boolean enableTimeout2) {
		if (enableTimeout2 == this.enableTimeout2) {
			return;
		}
		this.enableTimeout2 = enableTimeout2;
		onChange_enableTimeout2();
		onChange();
	}

	void onChange_enableTimeout2() {
		queue2.set_enableTimeout(enableTimeout2);
	}

	public double timeout2(T2 entity) {
		return Double.POSITIVE_INFINITY;
	}

	public void onExitTimeout2(T2 entity) {
	}

	public boolean _enablePreemption1_DefaultValue_xjal() {
		return false;
	}

	public void set_enablePreemption1(boolean enablePreemption1) {
		if (enablePreemption1 == this.enablePreemption1) {
			return;
		}
		this.enablePreemption1 = enablePreemption1;
		onChange_enablePreemption1();
		onChange();
	}

	void onChange_enablePreemption1() {
		queue1.set_enablePreemption(enablePreemption1);
	}

	/**
	 * The default is 0 for every entity. queue1 reads it through _queue1_priority_xjal when
	 * preemption is enabled.
	 */
	public double priority1(T1 entity) {
		return 0;
	}

	public void onExitPreempted1(T1 entity) {
	}

	public boolean _enablePreemption2_DefaultValue_xjal() {
		return false;
	}

	public void set_enablePreemption2(boolean enablePreemption2) {
		if (enablePreemption2 == this.enablePreemption2) {
			return;
		}
		this.enablePreemption2 = enablePreemption2;
		onChange_enablePreemption2();
		onChange();
	}

	void onChange_enablePreemption2() {
		queue2.set_enablePreemption(enablePreemption2);
	}

	public double priority2(T2 entity) {
		return 0;
	}

	public void onExitPreempted2(T2 entity) {
	}

	public Shape _animationGuide1_DefaultValue_xjal() {
		return null;
	}

	public void set_animationGuide1(Shape animationGuide1) {
		if (animationGuide1 == this.animationGuide1) {
			return;
		}
		this.animationGuide1 = animationGuide1;
		onChange_animationGuide1();
		onChange();
	}

	void onChange_animationGuide1() {
		queue1.set_animationGuide(animationGuide1);
	}

	public int _animationType1_DefaultValue_xjal() {
		return Animator.PATH;
	}

	public void set_animationType1(int animationType1) {
		if (animationType1 == this.animationType1) {
			return;
		}
		this.animationType1 = animationType1;
		onChange_animationType1();
		onChange();
	}

	void onChange_animationType1() {
		queue1.set_animationType(animationType1);
	}

	public boolean _animationForward1_DefaultValue_xjal() {
		return true;
	}

	public void set_animationForward1(boolean animationForward1) {
		if (animationForward1 == this.animationForward1) {
			return;
		}
		this.animationForward1 = animationForward1;
		onChange_animationForward1();
		onChange();
	}

	void onChange_animationForward1() {
		queue1.set_animationForward(animationForward1);
	}

	public Shape _animationGuide2_DefaultValue_xjal() {
		return null;
	}

	public void set_animationGuide2(Shape animationGuide2) {
		if (animationGuide2 == this.animationGuide2) {
			return;
		}
		this.animationGuide2 = animationGuide2;
		onChange_animationGuide2();
		onChange();
	}

	void onChange_animationGuide2() {
		queue2.set_animationGuide(animationGuide2);
	}

	public int _animationType2_DefaultValue_xjal() {
		return Animator.PATH;
	}

	public void set_animationType2(int animationType2) {
		if (animationType2 == this.animationType2) {
			return;
		}
		this.animationType2 = animationType2;
		onChange_animationType2();
		onChange();
	}

	void onChange_animationType2() {
		queue2.set_animationType(animationType2);
	}

	public boolean _animationForward2_DefaultValue_xjal() {
		return true;
	}

	public void set_animationForward2(boolean animationForward2) {
		if (animationForward2 == this.animationForward2) {
			return;
		}
		this.animationForward2 = animationForward2;
		onChange_animationForward2();
		onChange();
	}

	void onChange_animationForward2() {
		queue2.set_animationForward(animationForward2);
	}

	public boolean _enableStats_DefaultValue_xjal() {
		return false;
	}

	public void set_enableStats(boolean enableStats) {
		if (enableStats == this.enableStats) {
			return;
		}
		this.enableStats = enableStats;
		onChange_enableStats();
		onChange();
	}

	void onChange_enableStats() {
		// Both queues receive the same flag, so their statistics are always on or off together.
		queue1.set_enableStats(enableStats);
		queue2.set_enableStats(enableStats);
	}

	// Embedded Objects

	public Queue<T1> queue1;

	/**
	 * Both queues are built in create, not in the constructor, and stay null until then. Setters,
	 * toString, the shape methods and start all dereference them.
	 */
	public Queue<T2> queue2;

	// Resolve references to embedded agent objects (name resolving)

	public String getNameOf(ActiveObject ao) {
		// Matching is by reference identity. Any object other than the two queues, including null,
		// yields null.
		if (ao == this.queue1) {
			return "queue1";
		} else if (ao == this.queue2) {
			return "queue2";
		} else {
			return null;
		}
	}

	public String getNameOf(ActiveObjectCollection<?> aolist) {
		// Match embeds no collections, so no collection can be named.
		return null;
	}

	// Code fragments

	public void _queue1_onEnter_xjal(T1 entity) {
		// onEnter1 runs first so that user code sees the entity before checkMatch may remove it.
		// The argument 1 tells checkMatch that the arrived entity belongs to queue1.
		onEnter1(entity);
		checkMatch(1, entity);
	}

	/**
	 * These adapters are what the anonymous Queue subclasses from instantiate_queue1_xjal and
	 * instantiate_queue2_xjal call. Each one only forwards to the matching user hook.
	 */
	public double _queue1_timeout_xjal(T1 entity) {
		return timeout1(entity);
	}

	public void _queue1_onExitTimeout_xjal(T1 entity) {
		onExitTimeout1(entity);
	}

	public double _queue1_priority_xjal(T1 entity) {
		return priority1(entity);
	}

	public void _queue1_onExitPreempted_xjal(T1 entity) {
		onExitPreempted1(entity);
	}

	public void _queue2_onEnter_xjal(T2 entity) {
		onEnter2(entity);
		checkMatch(2, entity);
	}

	public double _queue2_timeout_xjal(T2 entity) {
		return timeout2(entity);
	}

	public void _queue2_onExitTimeout_xjal(T2 entity) {
		onExitTimeout2(entity);
	}

	public double _queue2_priority_xjal(T2 entity) {
		return priority2(entity);
	}

	public void _queue2_onExitPreempted_xjal(T2 entity) {
		onExitPreempted2(entity);
	}

	// Pairs the entity that just arrived with the first matching one waiting in the other queue
	@SuppressWarnings("unchecked")
	private void checkMatch(int iarrived, Entity arrived) {
		// If either queue is empty, no pair can exist, so no scan runs and the arrived entity just
		// waits.
		if (queue1.size() == 0 || queue2.size() == 0) {
			return;
		}
		// The matched flag, not a null test, decides whether anything is removed. After a failed
		// scan, the loop variable still holds the last entity examined.
		T1 entity1 = null;
		T2 entity2 = null;
		boolean matched = false;
		// The arrived entity is fixed, and the other queue is walked from its head. Example: A and
		// B wait in queue2 and X enters queue1, with matchCondition true only for B. A fails, B
		// passes, X leaves with B, and A stays. Arrivals on the same side scan only for
		// themselves, so a waiting entity is reconsidered only when something enters the other
		// queue.
		if (iarrived == 1) {
			// The new entity is the one passed in from onEnter: with preemption its queue is
			// sorted by priority, so it need not be the last one there.
			entity1 = (T1) arrived;
			// Nothing is removed inside the loop, so the iterator over queue2.queue stays valid.
			// Removal happens after the break.
			for (ListIterator<T2> li2 = queue2.queue.listIterator(); li2.hasNext();) {
				entity2 = li2.next();
				if (matchCondition(entity1, entity2)) {
					matched = true;
					break;
				}
			}
		} else {
			// This mirrors the branch above: the arrival came from queue2, so queue1 is walked
			// from its head to find its partner.
			entity2 = (T2) arrived;
			for (ListIterator<T1> li1 = queue1.queue.listIterator(); li1.hasNext();) {
				entity1 = li1.next();
				if (matchCondition(entity1, entity2)) {
					matched = true;
					break;
				}
			}
		}
		// Both removals happen before matchOK, so neither entity is still queued when the hooks
		// run or when it is pushed out.
		if (matched) {
			queue1.remove(entity1);
			queue2.remove(entity2);
			matchOK(entity1, entity2);
		}
	}

	private void matchOK(T1 entity1, T2 entity2) {
		// After the removals, both queues are told of the change. Then the hooks run in a fixed
		// order, onMatch, onExit1, onExit2, and only after that out1 receives entity1 and then
		// out2 receives entity2.
		queue1.onChange();
		queue2.onChange();
		onMatch(entity1, entity2);
		onExit1(entity1);
		onExit2(entity2);
		out1.take(entity1);
		out2.take(entity2);
	}

	@Override
	public String toString() {
		// This builds a multi-line report. The capacities shown are read from the queues
		// themselves, not from the capacity1 and capacity2 fields of Match.
		String s = getFullName() + ": Match\n";
		s += "  Capacity 1:\t" + format(queue1.capacity) + "\n";
		s += "  Capacity 2:\t" + format(queue2.capacity) + "\n";
		s += "  Timeout 1:\t" + (enableTimeout1 ? "enabled" : "disabled")
				+ "\n";
		s += "  Timeout 2:\t" + (enableTimeout2 ? "enabled" : "disabled")
				+ "\n";
		s += "  Preemption 1:\t" + (enablePreemption1 ? "enabled" : "disabled")
				+ "\n";
		s += "  Preemption 2:\t" + (enablePreemption2 ? "enabled" : "disabled")
				+ "\n";
		// The input lines print the queues' in ports, because in1 and in2 are mapped onto them in
		// create.
		s += "  in1:\t\t" + queue1.in + "\n";
		s += "  in2:\t\t" + queue2.in + "\n";
		s += "  out1:\t\t" + out1 + "\n";
		s += "  out2:\t\t" + out2 + "\n";
		// The timeout and preemption ports are listed only when their feature is enabled on that
		// side.
		if (enableTimeout1) {
			s += "  outTimeout1:\t" + queue1.outTimeout + "\n";
		}
		if (enableTimeout2) {
			s += "  outTimeout2:\t" + queue2.outTimeout + "\n";
		}
		if (enablePreemption1) {
			s += "  outPreempted1:" + queue1.outPreempted + "\n";
		}
		if (enablePreemption2) {
			s += "  outPreempted2:" + queue2.outPreempted + "\n";
		}
		s += "Contains 1:\t" + format(queue1.size()) + "\n";
		// At most 100 entities are printed per queue. For example, with 150 waiting in queue1, the
		// loop breaks after the 100th and "  ..." is appended.
		int count = 0;
		for (T1 entity : queue1.queue) {
			s += "  " + entity + "\n";
			count++;
			if (count >= 100) {
				break;
			}
		}
		if (queue1.size() > 100) {
			s += "  ...";
		}
		s += "Contains 2:\t" + format(queue2.size()) + "\n";
		count = 0;
		for (T2 entity : queue2.queue) {
			s += "  " + entity + "\n";
			count++;
			if (count >= 100) {
				break;
			}
		}
		if (queue2.size() > 100) {
			s += "  ...";
		}
		return s;
	}

	/**
	 * This takes the entity straight out of queue1. No matchCondition, onMatch or onExit1 runs,
	 * and nothing is pushed to out1.
	 */
	public T1 remove1(T1 entity) {
		return queue1.remove(entity);
	}

	/**
	 * This reads by position straight from queue1 and is visible only within the package. get2
	 * does the same for queue2.
	 */
	T1 get1(int index) {
		return queue1.get(index);
	}

	public int size1() {
		return queue1.size();
	}

	public int size2() {
		return queue2.size();
	}

	T2 get2(int index) {
		return queue2.get(index);
	}

	public T2 remove2(T2 entity) {
		return queue2.remove(entity);
	}

	// Shapes

	@Override
	public boolean onShapeClick(int _shape, int index, double clickx,
			double clicky) {
		// A click on clickSensitiveArea is consumed with true. Any other shape id is left to the
		// superclass.
		switch (_shape) {
		case clickSensitiveArea:
			return true;
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}

	@Override
	public int[] getShapeGroupContent(int _shape) {
		// The icon group id returns _icon_content, which lists every numbered shape of the icon.
		switch (_shape) {
		case icon:
			return _icon_content;
		}
		return super.getShapeGroupContent(_shape);
	}

	@Override
	public String getNameOfShape(int _shape) {
		// This maps each shape id constant to its field name. Unknown ids fall through to the
		// superclass.
		switch (_shape) {
		case Match.rectFill2:
			return "rectFill2";
		case Match.rectFill1:
			return "rectFill1";
		case Match.poly:
			return "poly";
		case Match.line:
			return "line";
		case Match.line1:
			return "line1";
		case Match.line2:
			return "line2";
		case Match.line3:
			return "line3";
		case Match.line4:
			return "line4";
		case Match.poly1:
			return "poly1";
		case Match.line5:
			return "line5";
		case Match.line6:
			return "line6";
		case Match.line7:
			return "line7";
		case Match.line9:
			return "line9";
		case Match.line10:
			return "line10";
		case Match.poly2:
			return "poly2";
		case Match.poly3:
			return "poly3";
		case Match.textOut2Count:
			return "textOut2Count";
		case Match.textOut1Count:
			return "textOut1Count";
		case Match.textIn2Count:
			return "textIn2Count";
		case Match.textIn1Count:
			return "textIn1Count";
		case Match.textSize1:
			return "textSize1";
		case Match.textSize2:
			return "textSize2";
		case Match.textOutTimeoutCount1:
			return "textOutTimeoutCount1";
		case Match.textOutTimeoutCount2:
			return "textOutTimeoutCount2";
		case Match.clickSensitiveArea:
			return "clickSensitiveArea";
		case Match.cannotExit2Indicator:
			return "cannotExit2Indicator";
		case Match.cannotExit1Indicator:
			return "cannotExit1Indicator";
		case Match.textOutPreemptedCount1:
			return "textOutPreemptedCount1";
		case Match.textOutTimeoutCount:
			return "textOutTimeoutCount";
		}
		return super.getNameOfShape(_shape);
	}

	@Override
	public int getShapeType(int _shape) {
		// This returns the engine's kind code for each id. Shapes of one kind share a code, for
		// example every line shape returns 2 and every counter text returns 9.
		switch (_shape) {
		case Match.presentation:
			return 0;
		case Match.rectFill2:
			return 6;
		case Match.rectFill1:
			return 6;
		case Match.poly:
			return 3;
		case Match.line:
			return 2;
		case Match.line1:
			return 2;
		case Match.line2:
			return 2;
		case Match.line3:
			return 2;
		case Match.line4:
			return 2;
		case Match.poly1:
			return 3;
		case Match.line5:
			return 2;
		case Match.line6:
			return 2;
		case Match.line7:
			return 2;
		case Match.line9:
			return 2;
		case Match.line10:
			return 2;
		case Match.poly2:
			return 3;
		case Match.poly3:
			return 3;
		case Match.textOut2Count:
			return 9;
		case Match.textOut1Count:
			return 9;
		case Match.textIn2Count:
			return 9;
		case Match.textIn1Count:
			return 9;
		case Match.textSize1:
			return 9;
		case Match.textSize2:
			return 9;
		case Match.textOutTimeoutCount1:
			return 9;
		case Match.textOutTimeoutCount2:
			return 9;
		case Match.clickSensitiveArea:
			return 7;
		case Match.cannotExit2Indicator:
			return 8;
		case Match.cannotExit1Indicator:
			return 8;
		case Match.textOutPreemptedCount1:
			return 9;
		case Match.textOutTimeoutCount:
			return 9;
		case Match.icon:
			return 0;
		}
		return super.getShapeType(_shape);
	}

	@Override
	public boolean isShapeVisible(int _shape) {
		// The counter texts are shown only when the corresponding queue shows its own counter.
		// textOutTimeoutCount follows queue2's textOutPreemptedCount. Each cannotExit indicator is
		// shown while its out port reports timeViolation.
		switch (_shape) {
		case Match.textOutTimeoutCount1:
			return queue1.isShapeVisible(Queue.textOutTimeoutCount);
		case Match.textOutTimeoutCount2:
			return queue2.isShapeVisible(Queue.textOutTimeoutCount);
		case Match.cannotExit2Indicator:
			return out2.timeViolation();
		case Match.cannotExit1Indicator:
			return out1.timeViolation();
		case Match.textOutPreemptedCount1:
			return queue1.isShapeVisible(Queue.textOutPreemptedCount);
		case Match.textOutTimeoutCount:
			return queue2.isShapeVisible(Queue.textOutPreemptedCount);
		}
		return super.isShapeVisible(_shape);
	}

	@Override
	public double getShapeX(int _shape, int index) {
		// These are fixed icon coordinates. For the listed shapes the index argument is ignored,
		// and getShapeY does the same for y.
		switch (_shape) {
		case Match.rectFill2:
			return 68;
		case Match.rectFill1:
			return 68;
		case Match.poly:
			return 63;
		case Match.line:
			return 55;
		case Match.line1:
			return 55;
		case Match.line2:
			return 68;
		case Match.line3:
			return 73;
		case Match.line4:
			return 78;
		case Match.poly1:
			return 63;
		case Match.line5:
			return 73;
		case Match.line6:
			return 78;
		case Match.line7:
			return 68;
		case Match.line9:
			return 83;
		case Match.line10:
			return 83;
		case Match.poly2:
			return 88;
		case Match.poly3:
			return 88;
		case Match.textOut2Count:
			return 96;
		case Match.textOut1Count:
			return 96;
		case Match.textIn2Count:
			return 54;
		case Match.textIn1Count:
			return 54;
		case Match.textSize1:
			return 75;
		case Match.textSize2:
			return 75;
		case Match.textOutTimeoutCount1:
			return 93;
		case Match.textOutTimeoutCount2:
			return 93;
		case Match.clickSensitiveArea:
			return 55;
		case Match.cannotExit2Indicator:
			return 100;
		case Match.cannotExit1Indicator:
			return 100;
		case Match.textOutPreemptedCount1:
			return 57;
		case Match.textOutTimeoutCount:
			return 57;
		}
		return super.getShapeX(_shape, index);
	}

	@Override
	public double getShapeY(int _shape, int index) {
		switch (_shape) {
		case Match.rectFill2:
			return 66;
		case Match.rectFill1:
			return 46;
		case Match.poly:
			return 46;
		case Match.line:
			return 50;
		case Match.line1:
			return 70;
		case Match.line2:
			return 46;
		case Match.line3:
			return 46;
		case Match.line4:
			return 46;
		case Match.poly1:
			return 66;
		case Match.line5:
			return 66;
		case Match.line6:
			return 66;
		case Match.line7:
			return 66;
		case Match.line9:
			return 50;
		case Match.line10:
			return 70;
		case Match.poly2:
			return 47;
		case Match.poly3:
			return 60;
		case Match.textOut2Count:
			return 76;
		case Match.textOut1Count:
			return 37;
		case Match.textIn2Count:
			return 76;
		case Match.textIn1Count:
			return 37;
		case Match.textSize1:
			return 33;
		case Match.textSize2:
			return 80;
		case Match.textOutTimeoutCount1:
			return 27;
		case Match.textOutTimeoutCount2:
			return 86;
		case Match.clickSensitiveArea:
			return 45;
		case Match.cannotExit2Indicator:
			return 70;
		case Match.cannotExit1Indicator:
			return 50;
		case Match.textOutPreemptedCount1:
			return 27;
		case Match.textOutTimeoutCount:
			return 86;
		}
		return super.getShapeY(_shape, index);
	}

	@Override
	public Color getShapeLineColor(int _shape, int index) {
		// Fill-only shapes return a null line color, and the two exit indicators are outlined in
		// red.
		switch (_shape) {
		case Match.rectFill2:
			return null;
		case Match.rectFill1:
			return null;
		case Match.poly2:
			return null;
		case Match.poly3:
			return null;
		case Match.clickSensitiveArea:
			return null;
		case Match.cannotExit2Indicator:
			return UtilitiesColor.red;
		case Match.cannotExit1Indicator:
			return UtilitiesColor.red;
		}
		return super.getShapeLineColor(_shape, index);
	}

	@Override
	public Color getShapeFillColor(int _shape, int index) {
		// The colors of rectFill1 and rectFill2 are taken from each queue's own rectFill on every
		// call, so they follow whatever color that queue reports.
		switch (_shape) {
		case Match.rectFill2:
			return queue2.getShapeFillColor(Queue.rectFill);
		case Match.rectFill1:
			return queue1.getShapeFillColor(Queue.rectFill);
		case Match.poly:
			return null;
		case Match.poly1:
			return null;
		case Match.poly2:
			return UtilitiesColor.black;
		case Match.poly3:
			return UtilitiesColor.black;
		case Match.textOut2Count:
			return UtilitiesColor.royalBlue;
		case Match.textOut1Count:
			return UtilitiesColor.royalBlue;
		case Match.textIn2Count:
			return UtilitiesColor.royalBlue;
		case Match.textIn1Count:
			return UtilitiesColor.royalBlue;
		case Match.textSize1:
			return UtilitiesColor.green;
		case Match.textSize2:
			return UtilitiesColor.green;
		case Match.textOutTimeoutCount1:
			return UtilitiesColor.royalBlue;
		case Match.textOutTimeoutCount2:
			return UtilitiesColor.royalBlue;
		case Match.clickSensitiveArea:
			return null;
		case Match.cannotExit2Indicator:
			return null;
		case Match.cannotExit1Indicator:
			return null;
		case Match.textOutPreemptedCount1:
			return UtilitiesColor.royalBlue;
		case Match.textOutTimeoutCount:
			return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(_shape, index);
	}

	@Override
	public int getShapeLineStyle(int _shape, int index) {
		switch (_shape) {
		case Match.rectFill2:
			return 0;
		case Match.rectFill1:
			return 0;
		case Match.poly:
			return 0;
		case Match.line:
			return 0;
		case Match.line1:
			return 0;
		case Match.line2:
			return 0;
		case Match.line3:
			return 0;
		case Match.line4:
			return 0;
		case Match.poly1:
			return 0;
		case Match.line5:
			return 0;
		case Match.line6:
			return 0;
		case Match.line7:
			return 0;
		case Match.line9:
			return 0;
		case Match.line10:
			return 0;
		case Match.poly2:
			return 0;
		case Match.poly3:
			return 0;
		case Match.clickSensitiveArea:
			return 0;
		case Match.cannotExit2Indicator:
			return 0;
		case Match.cannotExit1Indicator:
			return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}

	@Override
	public double getShapeLineWidth(int _shape, int index) {
		switch (_shape) {
		case Match.cannotExit2Indicator:
			return 3;
		case Match.cannotExit1Indicator:
			return 3;
		}
		return super.getShapeLineWidth(_shape, index);
	}

	@Override
	public double getShapeLineDx(int _shape, int index) {
		// The end point of a line is its start plus dx and dy. For example, line starts at (55,50)
		// with dx 8 and dy 0, so it runs to (63,50). line2 starts at (68,46) with dx 0 and dy 8,
		// so it runs to (68,54).
		switch (_shape) {
		case Match.line:
			return 8;
		case Match.line1:
			return 8;
		case Match.line2:
			return 0;
		case Match.line3:
			return 0;
		case Match.line4:
			return 0;
		case Match.line5:
			return 0;
		case Match.line6:
			return 0;
		case Match.line7:
			return 0;
		case Match.line9:
			return 13;
		case Match.line10:
			return 13;
		}
		return super.getShapeLineDx(_shape, index);
	}

	@Override
	public double getShapeLineDy(int _shape, int index) {
		switch (_shape) {
		case Match.line:
			return 0;
		case Match.line1:
			return 0;
		case Match.line2:
			return 8;
		case Match.line3:
			return 8;
		case Match.line4:
			return 8;
		case Match.line5:
			return 8;
		case Match.line6:
			return 8;
		case Match.line7:
			return 8;
		case Match.line9:
			return 0;
		case Match.line10:
			return 0;
		}
		return super.getShapeLineDy(_shape, index);
	}

	@Override
	public double getShapeWidth(int _shape, int index) {
		switch (_shape) {
		case Match.rectFill2:
			return 15;
		case Match.rectFill1:
			return 15;
		case Match.clickSensitiveArea:
			return 40;
		case Match.cannotExit2Indicator:
			return 20;
		case Match.cannotExit1Indicator:
			return 20;
		}
		return super.getShapeWidth(_shape, index);
	}

	@Override
	public double getShapeHeight(int _shape, int index) {
		switch (_shape) {
		case Match.rectFill2:
			return 8;
		case Match.rectFill1:
			return 8;
		case Match.clickSensitiveArea:
			return 30;
		case Match.cannotExit2Indicator:
			return 20;
		case Match.cannotExit1Indicator:
			return 20;
		}
		return super.getShapeHeight(_shape, index);
	}

	@Override
	public double getShapeRadiusX(int _shape, int index) {
		switch (_shape) {
		case Match.clickSensitiveArea:
			return 5;
		case Match.cannotExit2Indicator:
			return 10;
		case Match.cannotExit1Indicator:
			return 10;
		}
		return super.getShapeRadiusX(_shape, index);
	}

	@Override
	public double getShapeRadiusY(int _shape, int index) {
		switch (_shape) {
		case Match.clickSensitiveArea:
			return 5;
		case Match.cannotExit2Indicator:
			return 10;
		case Match.cannotExit1Indicator:
			return 10;
		}
		return super.getShapeRadiusY(_shape, index);
	}

	@Override
	public int getShapeNPoints(int _shape, int index) {
		// Each of the four polygons has 4 vertices, whose offsets come from the static arrays
		// below.
		switch (_shape) {
		case Match.poly:
			return 4;
		case Match.poly1:
			return 4;
		case Match.poly2:
			return 4;
		case Match.poly3:
			return 4;
		}
		return super.getShapeNPoints(_shape, index);
	}

	/**
	 * The offsets are relative to the shape's x and y. For example, poly sits at (63,46) and has
	 * DX {0,20,20,0} and DY {0,0,8,8}, so it spans 63 to 83 across and 46 to 54 down.
	 */
	static final double[] _poly_pointsDX = { 0, 20, 20, 0 };

	static final double[] _poly_pointsDY = { 0, 0, 8, 8 };

	static final double[] _poly1_pointsDX = { 0, 20, 20, 0 };

	static final double[] _poly1_pointsDY = { 0, 0, 8, 8 };

	static final double[] _poly2_pointsDX = { 0, 0, 3, 3 };

	static final double[] _poly2_pointsDY = { 0, 11, 13, 0 };

	static final double[] _poly3_pointsDX = { 0, 3, 3, 0 };

	static final double[] _poly3_pointsDY = { 0, 2, 13, 13 };

	/**
	 * The same static arrays are returned on every call, so any change to one would affect every
	 * Match instance.
	 */
	@Override
	public double[] getShapePointsDx(int _shape, int index) {
		switch (_shape) {
		case Match.poly:
			return _poly_pointsDX;
		case Match.poly1:
			return _poly1_pointsDX;
		case Match.poly2:
			return _poly2_pointsDX;
		case Match.poly3:
			return _poly3_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}

	@Override
	public double[] getShapePointsDy(int _shape, int index) {
		switch (_shape) {
		case Match.poly:
			return _poly_pointsDY;
		case Match.poly1:
			return _poly1_pointsDY;
		case Match.poly2:
			return _poly2_pointsDY;
		case Match.poly3:
			return _poly3_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}

	@Override
	public Object getShapeText(int _shape, int index) {
		// The out counters are formatted from out1.count and out2.count. The other texts are read
		// from the queues' own shapes. textOutTimeoutCount shows queue2's preempted counter.
		switch (_shape) {
		case Match.textOut2Count:
			return format(out2.count);
		case Match.textOut1Count:
			return format(out1.count);
		case Match.textIn2Count:
			return queue2.getShapeText(Queue.textInCount);
		case Match.textIn1Count:
			return queue1.getShapeText(Queue.textInCount);
		case Match.textSize1:
			return queue1.getShapeText(Queue.textSize);
		case Match.textSize2:
			return queue2.getShapeText(Queue.textSize);
		case Match.textOutTimeoutCount1:
			return queue1.getShapeText(Queue.textOutTimeoutCount);
		case Match.textOutTimeoutCount2:
			return queue2.getShapeText(Queue.textOutTimeoutCount);
		case Match.textOutPreemptedCount1:
			return queue1.getShapeText(Queue.textOutPreemptedCount);
		case Match.textOutTimeoutCount:
			return queue2.getShapeText(Queue.textOutPreemptedCount);
		}
		return super.getShapeText(_shape, index);
	}

	@Override
	public Font getShapeFont(int _shape, int index) {
		switch (_shape) {
		case Match.textOut2Count:
			return _textOut2Count_Font;
		case Match.textOut1Count:
			return _textOut1Count_Font;
		case Match.textIn2Count:
			return _textIn2Count_Font;
		case Match.textIn1Count:
			return _textIn1Count_Font;
		case Match.textSize1:
			return _textSize1_Font;
		case Match.textSize2:
			return _textSize2_Font;
		case Match.textOutTimeoutCount1:
			return _textOutTimeoutCount1_Font;
		case Match.textOutTimeoutCount2:
			return _textOutTimeoutCount2_Font;
		case Match.textOutPreemptedCount1:
			return _textOutPreemptedCount1_Font;
		case Match.textOutTimeoutCount:
			return _textOutTimeoutCount_Font;
		}
		return super.getShapeFont(_shape, index);
	}

	@Override
	public int getShapeTextAlignment(int _shape, int index) {
		switch (_shape) {
		case Match.textOut2Count:
			return 0;
		case Match.textOut1Count:
			return 0;
		case Match.textIn2Count:
			return 2;
		case Match.textIn1Count:
			return 2;
		case Match.textSize1:
			return 1;
		case Match.textSize2:
			return 1;
		case Match.textOutTimeoutCount1:
			return 0;
		case Match.textOutTimeoutCount2:
			return 0;
		case Match.textOutPreemptedCount1:
			return 2;
		case Match.textOutTimeoutCount:
			return 2;
		}
		return super.getShapeTextAlignment(_shape, index);
	}

	/**
	 * Only two Font objects exist. The 7-point one is shared by the four letter texts, and every
	 * counter alias below points to the 8-point one.
	 */
	static final Font _text1_Font = new Font("SansSerif", Font.PLAIN, 7);

	static final Font _text_Font = Match._text1_Font;

	static final Font _text2_Font = Match._text1_Font;

	static final Font _text3_Font = Match._text1_Font;

	static final Font _textOut2Count_Font = new Font("SansSerif", Font.PLAIN, 8);

	static final Font _textOut1Count_Font = Match._textOut2Count_Font;

	static final Font _textIn2Count_Font = Match._textOut2Count_Font;

	static final Font _textIn1Count_Font = Match._textOut2Count_Font;

	static final Font _textSize1_Font = Match._textOut2Count_Font;

	static final Font _textSize2_Font = Match._textOut2Count_Font;

	static final Font _textOutTimeoutCount1_Font = Match._textOut2Count_Font;

	static final Font _textOutTimeoutCount2_Font = Match._textOut2Count_Font;

	static final Font _textOutPreemptedCount1_Font = Match._textOut2Count_Font;

	static final Font _textOutTimeoutCount_Font = Match._textOut2Count_Font;

	/**
	 * Each id must be unique, because they appear as case labels in the same switch statements.
	 * They run from 1 to 33 in the same order as _icon_content.
	 */
	static final int _text1 = 1;

	static final int _text = 2;

	static final int _text2 = 3;

	static final int _text3 = 4;

	static final int rectFill2 = 5;

	static final int rectFill1 = 6;

	static final int poly = 7;

	static final int line = 8;

	static final int line1 = 9;

	static final int line2 = 10;

	static final int line3 = 11;

	static final int line4 = 12;

	static final int poly1 = 13;

	static final int line5 = 14;

	static final int line6 = 15;

	static final int line7 = 16;

	static final int line9 = 17;

	static final int line10 = 18;

	static final int poly2 = 19;

	static final int poly3 = 20;

	static final int textOut2Count = 21;

	static final int textOut1Count = 22;

	static final int textIn2Count = 23;

	static final int textIn1Count = 24;

	static final int textSize1 = 25;

	static final int textSize2 = 26;

	static final int textOutTimeoutCount1 = 27;

	static final int textOutTimeoutCount2 = 28;

	static final int clickSensitiveArea = 29;

	static final int cannotExit2Indicator = 30;

	static final int cannotExit1Indicator = 31;

	static final int textOutPreemptedCount1 = 32;

	static final int textOutTimeoutCount = 33;

	/**
	 * These four letter texts are built once per instance, and getPersistentShape hands them out
	 * for _text1 through _text3.
	 */
	ShapeText text1 = new ShapeText(true, 64, 29, 0,
			UtilitiesColor.dimGray, "P", Match._text1_Font,
			1);

	ShapeText text = new ShapeText(true, 86, 29, 0,
			UtilitiesColor.dimGray, "T", Match._text_Font, 1);

	ShapeText text2 = new ShapeText(true, 64, 85, 0,
			UtilitiesColor.dimGray, "P", Match._text2_Font, 1);

	ShapeText text3 = new ShapeText(true, 86, 85, 0,
			UtilitiesColor.dimGray, "T", Match._text3_Font, 1);

	/**
	 * This lists every id from 1 to 33. A new shape must be added here to belong to the icon
	 * group.
	 */
	static final int _icon_content[] = { Match._text1, Match._text,
			Match._text2, Match._text3, Match.rectFill2, Match.rectFill1,
			Match.poly, Match.line, Match.line1, Match.line2, Match.line3,
			Match.line4, Match.poly1, Match.line5, Match.line6, Match.line7,
			Match.line9, Match.line10, Match.poly2, Match.poly3,
			Match.textOut2Count, Match.textOut1Count, Match.textIn2Count,
			Match.textIn1Count, Match.textSize1, Match.textSize2,
			Match.textOutTimeoutCount1, Match.textOutTimeoutCount2,
			Match.clickSensitiveArea, Match.cannotExit2Indicator,
			Match.cannotExit1Indicator, Match.textOutPreemptedCount1,
			Match.textOutTimeoutCount };

	/**
	 * The group ids -1 and 0 lie outside the range of single-shape ids, so they cannot clash with
	 * them.
	 */
	static final int icon = -1;

	static final int presentation = 0;

	/**
	 * Only the four letter texts are persistent objects. Every other id gives null.
	 */
	public Object getPersistentShape(int _shape) {
		switch (_shape) {
		case Match._text1:
			return text1;
		case Match._text:
			return text;
		case Match._text2:
			return text2;
		case Match._text3:
			return text3;
		}

		return null;
	}

	public void drawModelElements(Panel _panel, Graphics2D _g,
			boolean _publicOnly) {
		// Each port is drawn at a fixed point. The same points are tested in onClickModelAt, so
		// moving one here means moving it there too.
		drawPort(_panel, _g, 50, 50, -20, -20, null, in1);
		drawPort(_panel, _g, 50, 70, -20, 20, null, in2);
		drawPort(_panel, _g, 100, 50, 0, -20, null, out1);
		drawPort(_panel, _g, 100, 70, 0, 20, null, out2);
		drawPort(_panel, _g, 90, 80, 10, 0, null, outTimeout2);
		drawPort(_panel, _g, 90, 40, 10, 0, null, outTimeout1);
		drawPort(_panel, _g, 60, 40, -80, -15, null, outPreempted1);
		drawPort(_panel, _g, 60, 80, -85, 10, null, outPreempted2);
	}

	public boolean onClickModelAt(Panel panel, double x, double y,
			int clickCount, boolean publicOnly) {
		// The points are checked in a fixed order and the first hit opens an inspect window for
		// that port. If none is hit, the method returns false.
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in1");
			return true;
		}
		if (modelElementContains(x, y, 50, 70)) {
			panel.addInspect(50, 70, this, "in2");
			return true;
		}
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out1");
			return true;
		}
		if (modelElementContains(x, y, 100, 70)) {
			panel.addInspect(100, 70, this, "out2");
			return true;
		}
		if (modelElementContains(x, y, 90, 80)) {
			panel.addInspect(90, 80, this, "outTimeout2");
			return true;
		}
		if (modelElementContains(x, y, 90, 40)) {
			panel.addInspect(90, 40, this, "outTimeout1");
			return true;
		}
		if (modelElementContains(x, y, 60, 40)) {
			panel.addInspect(60, 40, this, "outPreempted1");
			return true;
		}
		if (modelElementContains(x, y, 60, 80)) {
			panel.addInspect(60, 80, this, "outPreempted2");
			return true;
		}
		return false;
	}

	// Ports

	public Port<Object, Object> in1 = new Port<Object, Object>(this);

	/**
	 * in1 and in2 only forward: create maps them onto queue1.in and queue2.in, so entities enter
	 * the queues directly.
	 */
	public Port<Object, Object> in2 = new Port<Object, Object>(this);

	/**
	 * out1 and out2 are owned by Match. matchOK feeds them through take, onStartup registers them
	 * and onDestroy unregisters them.
	 */
	public OutPortPush out1 = new OutPortPush(this);

	public OutPortPush out2 = new OutPortPush(this);

	public Port<Object, Object> outTimeout2 = new Port<Object, Object>(this);

	public Port<Object, Object> outTimeout1 = new Port<Object, Object>(this);

	public Port<Object, Object> outPreempted1 = new Port<Object, Object>(this);

	public Port<Object, Object> outPreempted2 = new Port<Object, Object>(this);

	// Port resolve methods

	public String getNameOf(Port<?, ?> _p) {
		// Ports are identified by reference, in declaration order. Any other port yields null.
		if (_p == in1) {
			return "in1";
		}
		if (_p == in2) {
			return "in2";
		}
		if (_p == out1) {
			return "out1";
		}
		if (_p == out2) {
			return "out2";
		}
		if (_p == outTimeout2) {
			return "outTimeout2";
		}
		if (_p == outTimeout1) {
			return "outTimeout1";
		}
		if (_p == outPreempted1) {
			return "outPreempted1";
		}
		if (_p == outPreempted2) {
			return "outPreempted2";
		}
		return null;
	}

	// Constructor

	public Match(Engine engine, ActiveObject owner,
			ActiveObjectCollection<? extends Match> collection) {
		// The queues are not built here; create does that later.
		super(engine, owner, collection);
	}

	// Instance creation

	private Queue<T1> instantiate_queue1_xjal() {
		// This anonymous subclass sets the owner to this Match and routes each callback of the
		// queue into Match through the _queue1_ adapters. That is how an entry into queue1 reaches
		// checkMatch.
		Queue<T1> object = new Queue<T1>(getEngine(), this, null) {

			private static final long serialVersionUID = 1163582600338L;

			@Override
			public void onEnter(T1 entity) {
				Match.this._queue1_onEnter_xjal(entity);
			}

			@Override
			public double timeout(T1 entity) {
				return Match.this._queue1_timeout_xjal(entity);
			}

			@Override
			public void onExitTimeout(T1 entity) {
				Match.this._queue1_onExitTimeout_xjal(entity);
			}

			@Override
			public double priority(T1 entity) {
				return Match.this._queue1_priority_xjal(entity);
			}

			@Override
			public void onExitPreempted(T1 entity) {
				Match.this._queue1_onExitPreempted_xjal(entity);
			}
		};
		return object;
	}

	private void setupParameters_queue1_xjal(Queue<T1> object) {
		// Fields are assigned directly rather than through the queue's setters, before
		// create_queue1_xjal runs, so the queue is created with Match's values.
		object.capacity = capacity1;
		object.maximumCapacity = maximumCapacity1;
		object.enableTimeout = enableTimeout1;
		object.enablePreemption = enablePreemption1;
		object.animationGuide = animationGuide1;
		object.animationType = animationType1;
		object.animationForward = animationForward1;
		object.enableStats = enableStats;
	}

	private void create_queue1_xjal(Queue<T1> object) {
		object.create();
	}

	private Queue<T2> instantiate_queue2_xjal() {
		Queue<T2> object = new Queue<T2>(getEngine(), this, null) {

			private static final long serialVersionUID = 1163582611224L;

			@Override
			public void onEnter(T2 entity) {
				Match.this._queue2_onEnter_xjal(entity);
			}

			@Override
			public double timeout(T2 entity) {
				return Match.this._queue2_timeout_xjal(entity);
			}

			@Override
			public void onExitTimeout(T2 entity) {
				Match.this._queue2_onExitTimeout_xjal(entity);
			}

			@Override
			public double priority(T2 entity) {
				return Match.this._queue2_priority_xjal(entity);
			}

			@Override
			public void onExitPreempted(T2 entity) {
				Match.this._queue2_onExitPreempted_xjal(entity);
			}
		};
		return object;
	}

	private void setupParameters_queue2_xjal(Queue<T2> object) {
		object.capacity = capacity2;
		object.maximumCapacity = maximumCapacity2;
		object.enableTimeout = enableTimeout2;
		object.enablePreemption = enablePreemption2;
		object.animationGuide = animationGuide2;
		object.animationType = animationType2;
		object.animationForward = animationForward2;
		object.enableStats = enableStats;
	}

	private void create_queue2_xjal(Queue<T2> object) {
		object.create();
	}

	// Lifecycle methods

	public void create() {
		// Both queues are built, then each is parameterized and created in turn. The ports are
		// mapped only after that, because mapping reads queue1.in and the other queue ports.
		// assignInitialConditions and onCreate come last.
		queue1 = instantiate_queue1_xjal();
		queue2 = instantiate_queue2_xjal();
		setupParameters_queue1_xjal(queue1);
		create_queue1_xjal(queue1);
		setupParameters_queue2_xjal(queue2);
		create_queue2_xjal(queue2);
		in1.map(queue1.in);
		in2.map(queue2.in);
		outTimeout1.map(queue1.outTimeout);
		outTimeout2.map(queue2.outTimeout);
		outPreempted1.map(queue1.outPreempted);
		outPreempted2.map(queue2.outPreempted);
		assignInitialConditions();
		onCreate();
	}

	public void start() {
		// Both queues start before onStartup runs, and onStartup is what registers out1 and out2.
		queue1.start();
		queue2.start();
		onStartup();
	}

	@Override
	public void onStartup() {
		// Registration here is paired with unregister in onDestroy.
		out1.register();
		out2.register();
	}

	/**
	 * A new list is built on each call, holding queue1 and then queue2.
	 */
	public List<Object> getEmbeddedObjects() {
		LinkedList<Object> list = new LinkedList<Object>();
		list.add(queue1);
		list.add(queue2);
		return list;
	}

	@Override
	public void onDestroy() {
		// The superclass is destroyed first, then both queues, and finally out1 and out2 are
		// unregistered.
		super.onDestroy();
		queue1.onDestroy();
		queue2.onDestroy();
		out1.unregister();
		out2.unregister();
	}

	// Restore parent/owner references after deserialization

	private static final long serialVersionUID = 1166296186826L;

	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	private void readObject(ObjectInputStream _stream) throws IOException,
			ClassNotFoundException {
		// After the default read, the owner is restored on both queues and all eight ports before
		// finishReadObject_xjal completes the read.
		_stream.defaultReadObject();
		queue1.restoreOwner(this);
		queue2.restoreOwner(this);
		in1.restoreOwner(this);
		in2.restoreOwner(this);
		out1.restoreOwner(this);
		out2.restoreOwner(this);
		outTimeout2.restoreOwner(this);
		outTimeout1.restoreOwner(this);
		outPreempted1.restoreOwner(this);
		outPreempted2.restoreOwner(this);
		finishReadObject_xjal(_stream, Match.class);
	}

}
