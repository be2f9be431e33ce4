/*
 * Collects incoming entities in an embedded Queue and, whenever that queue holds at least
 * batchSize of them, removes that many from its front, wraps them in one new batch entity and
 * pushes the batch out through out. Entities reach the queue because create() maps in onto
 * queue.in. The queue's onEnter override calls back into _queue_onEnter_xjal, which runs the
 * user's onEnter and then checkBatch. The animation and statistics setters forward their values to
 * queue, so create() must run before any of them is called. The remaining methods describe the
 * block's icon by numeric shape id, and the icon borrows the queue's fill color and incoming-count
 * text.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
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
 * <p>This block works like a queue into which entities are entered. When a specified number of entities gathers in the
 * block, these entities are sent out of the block as an entity of the type selected by the user.
 *
 * @param <T>
 *               type is generic substitution for entity type of incoming entities
 * @param <TBatch>
 *               type of the batch entity
 */
public class Batch<T extends Entity,TBatch extends Entity> extends ActiveObject {
	/**
	 * Number of entities consumed per batch. It must be greater than 0, which is checked both when
	 * it changes and in onStartup.
	 */
	public int batchSize;

	/**
	 * When false, checkBatch stores each consumed entity in the batch's contents. When true,
	 * consumed entities are only passed to onAdd and are not stored in the batch.
	 */
	public boolean permanent;

	public Shape animationGuide;

	public int animationType;

	public boolean animationForward;

	public boolean enableStats;

	/**
	 * Embedded queue that holds the entities waiting for a batch. It is built in create() with
	 * effectively unbounded capacity.
	 */
	public Queue<T> queue;

	public int _batchSize_DefaultValue_xjal() {
		return 10;
	}

	/**
	 * Like every setter here, it returns early on an unchanged value, so the change handler and
	 * onChange run only on a real change.
	 */
	public void set_batchSize(int _value) {
		if(_value == batchSize) return;
		this.batchSize = _value;
		onChange_batchSize();
		onChange();
	}

	/**
	 * After the range check, batches are released until fewer than batchSize entities remain. For
	 * example, lowering batchSize from 10 to 4 with 9 waiting releases two batches of 4 and leaves
	 * 1.
	 */
	void onChange_batchSize() {
		if(batchSize <= 0) {
			error("batchSize parameter must be greater than 0");
		}
		while(queue.size() >= batchSize) {
			checkBatch();
		}
	}

	public boolean _permanent_DefaultValue_xjal() {
		return true;
	}

	public void set_permanent(boolean _value) {
		if(_value == permanent) return;
		this.permanent = _value;
		onChange_permanent();
		onChange();
	}

	void onChange_permanent() {
	}

	/**
	 * Code called every time a new entity is entered into the block.
	 * <p>The input entity can be accessed via the <code>entity</code> variable.
	 */
	public void onEnter(T entity) {
	}

	/**
	 * Factory for each batch. checkBatch casts its result to TBatch, so an override should return
	 * an instance of that type.
	 */
	public Entity newBatch() {
		return new Entity();
	}

	/**
	 * Code called when entities form a batch.
	 * <p>The input entity can be accessed via the <code>entity</code> variable.
	 * <br/>The ready batch is accessible via the <code>batchEntity</code> variable.
	 */
	public void onAdd(T entity, TBatch batchEntity) {
	}

	/**
	 * Code called when a batch is formed and before it exits the block.
	 * <p>The batch can be accessed via the <code>batchEntity</code> variable.
	 */
	public void onExit(TBatch batchEntity) {
	}

	public Shape _animationGuide_DefaultValue_xjal() {
		return null;
	}

	public void set_animationGuide(Shape _value) {
		if(_value == animationGuide) return;
		this.animationGuide = _value;
		onChange_animationGuide();
		onChange();
	}

	/**
	 * The queue animates the waiting entities, so the guide is passed on to it. The three handlers
	 * that follow forward their settings to the queue the same way.
	 */
	void onChange_animationGuide() {
		queue.set_animationGuide(animationGuide);
	}

	public int _animationType_DefaultValue_xjal() {
		return Animator.PATH;
	}

	public void set_animationType(int _value) {
		if(_value == animationType) return;
		this.animationType = _value;
		onChange_animationType();
		onChange();
	}

	void onChange_animationType() {
		queue.set_animationType(animationType);
	}

	public boolean _animationForward_DefaultValue_xjal() {
		return true;
	}

	public void set_animationForward(boolean _value) {
		if(_value == animationForward) return;
		this.animationForward = _value;
		onChange_animationForward();
		onChange();
	}

	void onChange_animationForward() {
		queue.set_animationForward(animationForward);
	}

	public boolean _enableStats_DefaultValue_xjal() {
		return false;
	}

	public void set_enableStats(boolean _value) {
		if(_value == enableStats) return;
		this.enableStats = _value;
		onChange_enableStats();
		onChange();
	}

	void onChange_enableStats() {
		queue.set_enableStats(enableStats);
	}

	/**
	 * The queue is the only named embedded object. Any other object yields null.
	 */
	public String getNameOf(ActiveObject ao) {
		if(ao == queue) return "queue";
		return null;
	}

	public String getNameOf(ActiveObjectCollection<?> aolist) {
		return null;
	}

	/**
	 * Anonymous subclass whose onEnter routes every arrival to _queue_onEnter_xjal. It is
	 * constructed with this block as owner and no collection.
	 */
	private Queue<T> instantiate_queue_xjal() {
		Queue<T> object = new Queue<T>(getEngine(), Batch.this, null) {
			private static final long serialVersionUID = 1168026625010L;
			@Override public void onEnter(T entity) {
				Batch.this._queue_onEnter_xjal(entity);
			}
		};
		return object;
	}

	/**
	 * Capacity Integer.MAX_VALUE together with maximumCapacity keeps the queue from refusing
	 * entities. With timeout disabled, entities leave only through checkBatch or remove. The
	 * animation and stats fields are copied directly rather than through setters, so no change
	 * handlers fire here.
	 */
	private void setupParameters_queue_xjal(Queue<T> object) {
		object.capacity = Integer.MAX_VALUE;
		object.maximumCapacity = true;
		object.enableTimeout = false;
		object.enablePreemption = object._enablePreemption_DefaultValue_xjal();
		object.animationGuide = animationGuide;
		object.animationType = animationType;
		object.animationForward = animationForward;
		object.enableStats = enableStats;
	}

	private void create_queue_xjal(Queue<T> object) {
		object.create();
	}

	/**
	 * The user's onEnter runs before the batch check, so it sees the arrival before the entity can
	 * be consumed into a batch.
	 */
	public void _queue_onEnter_xjal(T entity) {
		onEnter(entity);
		checkBatch();
	}

	T get(int i) {
		return queue.get(i);
	}

	/**
	 * Removing an entity here takes it out of the waiting set, so it no longer counts toward the
	 * next batch.
	 */
	public T remove(T entity) {
		return queue.remove(entity);
	}

	public int size() {
		return queue.size();
	}

	/**
	 * Lists at most 100 waiting entities and appends "  ..." when more are waiting. For example,
	 * with 150 waiting, the first 100 are printed, followed by the ellipsis.
	 */
	public String toString() {
		String s = getFullName() + ": Batch\n";
		s += "  Batch size:\t" + format(batchSize) + "\n";
		s += "  Permanent:\t" + (permanent ? "yes" : "no") + "\n";
		s += "  in:\t\t" + queue.in + "\n";
		s += "  out:\t\t" + out + "\n";
		s += "Contains:\t" + format(queue.size()) + "\n";
		int count = 0;
		for(Entity e : queue.queue) {
			s += "  " + e + "\n";
			if(++count >= 100) {
				break;
			}
		}
		if(queue.size() > 100) s += "  ...";
		return s;
	}

	/**
	 * Forms at most one batch per call. For example, with batchSize 3 and 5 waiting, it removes
	 * the first 3 in order, calls onAdd for each, calls onExit once, then pushes the batch out,
	 * leaving 2. Releasing several batches needs repeated calls, as in onChange_batchSize.
	 */
	void checkBatch() {
		if(queue.size() < batchSize) return;
		TBatch batchEntity = (TBatch)(newBatch());
		for(int i = 0; i < batchSize; i++) {
			T entity = queue.removeFirst();
			onAdd(entity,batchEntity);
			// Only non-permanent batching keeps the members inside the batch entity.
			if(permanent == false) batchEntity.addEntityToContents(entity);
		}
		onExit(batchEntity);
		// The batch is handed to the push port only after onExit, so user code can modify the
		// batch before it leaves.
		out.take(batchEntity);
	}

	/**
	 * A single 8-point font object is shared by all three icon texts.
	 */
	static final Font _textOutCount_Font = new Font("SansSerif",Font.PLAIN,8);

	static final Font _textInCount_Font = _textOutCount_Font;

	static final Color _poly2_FillColor = new Color(-2967269, true);

	static final Font _textSize_Font = _textOutCount_Font;

	/**
	 * Integer ids of the icon shapes, used as the switch keys in every presentation method below.
	 * presentation (0) and icon (-1) are group ids rather than members of the icon.
	 */
	static final int rectFill = 1;
	static final int line = 2;
	static final int line1 = 3;
	static final int textOutCount = 4;
	static final int textInCount = 5;
	static final int textSize = 6;
	static final int poly = 7;
	static final int line2 = 8;
	static final int line3 = 9;
	static final int clickSensitiveArea = 10;
	static final int cannotExitIndicator = 11;
	static final int poly1 = 12;
	static final int poly2 = 13;
	static final int poly3 = 14;
	static final int poly4 = 15;
	static final int presentation = 0;
	/**
	 * Members of the icon group, returned by getShapeGroupContent for the id icon.
	 */
	static final int[] _icon_content = {
		rectFill,
		line,
		line1,
		textOutCount,
		textInCount,
		textSize,
		poly,
		line2,
		line3,
		clickSensitiveArea,
		cannotExitIndicator,
		poly1,
		poly2,
		poly3,
		poly4
	};
	static final int icon = -1;

	/**
	 * Clicks on clickSensitiveArea are consumed by returning true. Clicks on every other shape are
	 * left to the superclass.
	 */
	public boolean onShapeClick(int _shape, int _index, double _mx, double _my) {
		switch(_shape) {
		case clickSensitiveArea:
		return true;
		default: return super.onShapeClick(_shape, _index, _mx, _my);
		}
	}

	public int[] getShapeGroupContent(int _shape) {
		switch(_shape) {
		case icon:
			return _icon_content;
		default: return super.getShapeGroupContent(_shape);
		}
	}

	public String getNameOfShape(int _shape) {
		switch (_shape) {
			case rectFill: return "rectFill";
			case line: return "line";
			case line1: return "line1";
			case textOutCount: return "textOutCount";
			case textInCount: return "textInCount";
			case textSize: return "textSize";
			case poly: return "poly";
			case line2: return "line2";
			case line3: return "line3";
			case clickSensitiveArea: return "clickSensitiveArea";
			case cannotExitIndicator: return "cannotExitIndicator";
			case poly1: return "poly1";
			case poly2: return "poly2";
			case poly3: return "poly3";
			case poly4: return "poly4";
		}
		return super.getNameOfShape(_shape);
	}

	public int getShapeType(int _shape) {
		switch (_shape) {
		case icon: return 0;
		case rectFill: return 6;
		case line: return 2;
		case line1: return 2;
		case textOutCount: return 9;
		case textInCount: return 9;
		case textSize: return 9;
		case poly: return 3;
		case line2: return 2;
		case line3: return 2;
		case clickSensitiveArea: return 7;
		case cannotExitIndicator: return 8;
		case poly1: return 3;
		case poly2: return 3;
		case poly3: return 3;
		case poly4: return 3;
		case presentation: return 0;
		}
		return super.getShapeType(_shape);
	}

	public boolean isShapeVisible(int _shape) {
		switch (_shape) {
		// The red indicator is shown only while out.timeViolation() returns true.
		case cannotExitIndicator: return out.timeViolation();
		default: return super.isShapeVisible(_shape);
		}
	}

	/**
	 * Fixed icon coordinates for each shape. Any id not listed falls back to the superclass.
	 * getShapeY below follows the same pattern.
	 */
	public double getShapeX(int _shape, int _index) {
		switch (_shape) {
		case rectFill: return 0 + 66.0;
		case line: return 0 + 55.0;
		case line1: return 0 + 89.0;
		case textOutCount: return 0 + 90.0;
		case textInCount: return 0 + 60.0;
		case textSize: return 0 + 72.0;
		case poly: return 0 + 61.0;
		case line2: return 0 + 66.0;
		case line3: return 0 + 71.0;
		case clickSensitiveArea: return 0 + 55.0;
		case cannotExitIndicator: return 0 + 100.0;
		case poly1: return 0 + 78.0;
		case poly2: return 0 + 83.0;
		case poly3: return 0 + 83.0;
		case poly4: return 0 + 83.0;
		}
		return super.getShapeX(_shape, _index);
	}

	public double getShapeY(int _shape, int _index) {
		switch (_shape) {
		case rectFill: return 0 + 43.0;
		case line: return 0 + 50.0;
		case line1: return 0 + 50.0;
		case textOutCount: return 0 + 56.0;
		case textInCount: return 0 + 56.0;
		case textSize: return 0 + 33.0;
		case poly: return 0 + 43.0;
		case line2: return 0 + 43.0;
		case line3: return 0 + 43.0;
		case clickSensitiveArea: return 0 + 40.0;
		case cannotExitIndicator: return 0 + 50.0;
		case poly1: return 0 + 47.0;
		case poly2: return 0 + 50.0;
		case poly3: return 0 + 44.0;
		case poly4: return 0 + 44.0;
		}
		return super.getShapeY(_shape, _index);
	}

	public Color getShapeLineColor(int _shape, int _index) {
		switch (_shape) {
		case rectFill: return null;
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return UtilitiesColor.red;
		case poly1: return null;
		case poly2: return null;
		case poly3: return null;
		}
		return super.getShapeLineColor(_shape, _index);
	}

	public Color getShapeFillColor(int _shape, int _index) {
		switch (_shape) {
		// rectFill takes its fill color from the internal queue's rectFill, so the icon shows the
		// same state color as the queue.
		case rectFill: return queue.getShapeFillColor(Queue.rectFill);
		case textOutCount: return UtilitiesColor.royalBlue;
		case textInCount: return UtilitiesColor.royalBlue;
		case textSize: return UtilitiesColor.green;
		case poly: return null;
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return null;
		case poly1: return UtilitiesColor.khaki;
		case poly2: return _poly2_FillColor;
		case poly3: return UtilitiesColor.lemonChiffon;
		case poly4: return null;
		}
		return super.getShapeFillColor(_shape, _index);
	}

	public int getShapeLineStyle(int _shape, int _index) {
		switch (_shape) {
		case rectFill: return 0;
		case line: return 0;
		case line1: return 0;
		case poly: return 0;
		case line2: return 0;
		case line3: return 0;
		case clickSensitiveArea: return 0;
		case cannotExitIndicator: return 0;
		case poly1: return 0;
		case poly2: return 0;
		case poly3: return 0;
		case poly4: return 0;
		}
		return super.getShapeLineStyle(_shape, _index);
	}

	/**
	 * Only cannotExitIndicator and poly4 override the line width. The other shapes keep the
	 * superclass value.
	 */
	public double getShapeLineWidth(int _shape, int _index) {
		switch (_shape) {
		case cannotExitIndicator: return 3.0;
		case poly4: return 0.0;
		}
		return super.getShapeLineWidth(_shape, _index);
	}

	/**
	 * Together with getShapeLineDy, this gives each line's extent: line and line1 run 6 units
	 * horizontally, while line2 and line3 run 14 units vertically.
	 */
	public double getShapeLineDx(int _shape, int _index) {
		switch (_shape) {
		case line: return 6.0;
		case line1: return 6.0;
		case line2: return 0.0;
		case line3: return 0.0;
		}
		return super.getShapeLineDx(_shape, _index);
	}

	public double getShapeLineDy(int _shape, int _index) {
		switch (_shape) {
		case line: return 0.0;
		case line1: return 0.0;
		case line2: return 14.0;
		case line3: return 14.0;
		}
		return super.getShapeLineDy(_shape, _index);
	}

	public double getShapeWidth(int _shape, int _index) {
		switch (_shape) {
		case rectFill: return 10.0;
		case clickSensitiveArea: return 40.0;
		case cannotExitIndicator: return 20.0;
		}
		return super.getShapeWidth(_shape, _index);
	}

	public double getShapeHeight(int _shape, int _index) {
		switch (_shape) {
		case rectFill: return 14.0;
		case clickSensitiveArea: return 20.0;
		case cannotExitIndicator: return 20.0;
		}
		return super.getShapeHeight(_shape, _index);
	}

	public double getShapeRadiusX(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return 5.0;
		case cannotExitIndicator: return 10.0;
		}
		return super.getShapeRadiusX(_shape, _index);
	}

	public double getShapeRadiusY(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return 5.0;
		case cannotExitIndicator: return 10.0;
		}
		return super.getShapeRadiusY(_shape, _index);
	}

	/**
	 * These counts must match the lengths of the point arrays below: 4 for poly through poly3, and
	 * 6 for poly4.
	 */
	public int getShapeNPoints(int _shape, int _index) {
		switch (_shape) {
		case poly: return 4;
		case poly1: return 4;
		case poly2: return 4;
		case poly3: return 4;
		case poly4: return 6;
		}
		return super.getShapeNPoints(_shape, _index);
	}

	public boolean isShapeClosed(int _shape, int _index) {
		switch (_shape) {
		case poly1: return true;
		case poly2: return true;
		case poly3: return true;
		case poly4: return true;
		}
		return super.isShapeClosed(_shape, _index);
	}

	/**
	 * Point offsets relative to the shape's position, paired by index with the matching DY array.
	 * poly traces a 15 by 14 rectangle: (0,0), (15,0), (15,14), (0,14).
	 */
	static final double[] _poly_pointsDX = new double[]{0.0, 15.0, 15.0, 0.0};

	static final double[] _poly_pointsDY = new double[]{0.0, 0.0, 14.0, 14.0};

	static final double[] _poly1_pointsDX = new double[]{0.0, 0.0, 5.0, 5.0};

	static final double[] _poly1_pointsDY = new double[]{0.0, 6.0, 9.0, 3.0};

	static final double[] _poly2_pointsDX = new double[]{0.0, 0.0, 5.0, 5.0};

	static final double[] _poly2_pointsDY = new double[]{0.0, 6.0, 3.0, -3.0};

	static final double[] _poly3_pointsDX = new double[]{0.0, -5.0, 0.0, 5.0};

	static final double[] _poly3_pointsDY = new double[]{0.0, 3.0, 6.0, 3.0};

	static final double[] _poly4_pointsDX = new double[]{0.0, -5.0, -5.0, 0.0, 5.0, 5.0};

	static final double[] _poly4_pointsDY = new double[]{0.0, 3.0, 9.0, 12.0, 9.0, 3.0};

	public double[] getShapePointsDx(int _shape, int _index) {
		switch (_shape) {
		case poly: return _poly_pointsDX;
		case poly1: return _poly1_pointsDX;
		case poly2: return _poly2_pointsDX;
		case poly3: return _poly3_pointsDX;
		case poly4: return _poly4_pointsDX;
		}
		return super.getShapePointsDx(_shape, _index);
	}

	public double[] getShapePointsDy(int _shape, int _index) {
		switch (_shape) {
		case poly: return _poly_pointsDY;
		case poly1: return _poly1_pointsDY;
		case poly2: return _poly2_pointsDY;
		case poly3: return _poly3_pointsDY;
		case poly4: return _poly4_pointsDY;
		}
		return super.getShapePointsDy(_shape, _index);
	}

	/**
	 * textOutCount shows the number of batches pushed out, and textSize shows the entities
	 * currently waiting.
	 */
	public Object getShapeText(int _shape, int _index) {
		switch (_shape) {
		case textOutCount: return format(out.count);
		// The incoming count is shown using the text of the queue's textInCount, not by reading in
		// directly.
		case textInCount: return queue.getShapeText(Queue.textInCount);
		case textSize: return format(queue.size());
		}
		return super.getShapeText(_shape, _index);
	}

	public Font getShapeFont(int _shape, int _index) {
		switch (_shape) {
		case textOutCount: return _textOutCount_Font;
		case textInCount: return _textInCount_Font;
		case textSize: return _textSize_Font;
		}
		return super.getShapeFont(_shape, _index);
	}

	public int getShapeTextAlignment(int _shape, int _index) {
		switch (_shape) {
		case textOutCount: return 0;
		case textInCount: return 2;
		case textSize: return 1;
		}
		return super.getShapeTextAlignment(_shape, _index);
	}

	/**
	 * Ports are drawn at (50,50) and (100,50), the same points that onClickModelAt tests.
	 */
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
	}

	/**
	 * Opens an inspect window for whichever port was hit. It returns false when neither was hit,
	 * so other handlers can process the click.
	 */
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean publicOnly) {
		if(modelElementContains(x,y,50,50)) {
			panel.addInspect( 50, 50, this, "in");
			return true;
		}
		if(modelElementContains(x,y,100,50)) {
			panel.addInspect( 100, 50, this, "out");
			return true;
		}
		return false;
	}

	/**
	 * Port through which entities enter the block; it is mapped to the input of the internal queue.
	 */
	public Port<Object, Object> in = new Port(this);

	/**
	 * Port through which formed batches leave the block.
	 */
	public OutPortPush out = new OutPortPush(this);

	private static final long serialVersionUID = 1170439352029L;

	/**
	 * Gets the string id for the specified port, for display purposes.<br/>
	 * If the port is unknown, this method returns null.
	 */
	public String getNameOf(Port<?, ?> _p) {
		if(_p == in) return "in";
		if(_p == out) return "out";
		return null;
	}

	/**
	 * The constructor does not build the queue. create() must follow before the setters or the
	 * port mapping are used.
	 */
	public Batch(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Batch> collection) {
		super(engine, owner, collection);
	}

	/**
	 * Order matters here. Parameters are set before the queue's own create() so that it starts
	 * with them. Then in is mapped onto queue.in so that arrivals flow into the queue. Only after
	 * that do initial conditions and onCreate run.
	 */
	public void create() {
		queue = instantiate_queue_xjal();
		setupParameters_queue_xjal(queue);
		create_queue_xjal(queue);
		in.map(queue.in);
		this.assignInitialConditions();
		onCreate(); 
	}

	/**
	 * The queue is started before onStartup registers the out port and validates batchSize.
	 */
	public void start() {
		queue.start();
		onStartup(); 
	}

	/**
	 * Registering out comes first. The batchSize check then repeats the one made in
	 * onChange_batchSize, because the initial value does not pass through the setter.
	 */
	public void onStartup() {
			out.register();
		if(batchSize <= 0) {
			error("batchSize parameter must be greater than 0");
		}
	}

	/**
	 * The embedded queue is the only object returned.
	 */
	public List<Object> getEmbeddedObjects() {
		LinkedList<Object> list = new LinkedList<Object>();
		list.add(queue);
		return list;
	}

	/**
	 * Tears down in reverse of setup: the superclass first, then the queue, then out is
	 * unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		queue.onDestroy();
			out.unregister();
	}
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	/**
	 * After default deserialization, the owner links of the queue and both ports are pointed back
	 * at this instance before finishReadObject_xjal completes the restore.
	 */
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		queue.restoreOwner(this);
		in.restoreOwner(this);
		out.restoreOwner(this);
		finishReadObject_xjal(_stream, Batch.class);
	}
}
