// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.Panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the host engine's active object, written from the library's calls: it is not the
 * engine itself. The creator copies parameter values, connects ports, calls create() and then
 * start(); the engine never creates or starts embedded blocks itself. The presentation callbacks
 * answer neutral defaults, and the drawing helpers draw nothing: the host's renderer is not
 * rebuilt.
 */
public abstract class ActiveObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Engine engine;
	private ActiveObject owner;
	private ArrayList<DynamicEvent> dynamicEvents;

	public ActiveObject(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends ActiveObject> collection) {
		this.engine = engine;
		this.owner = owner;
	}

	/* -- Lifecycle -- */

	public void create() {
	}

	public void start() {
	}

	public void onCreate() {
	}

	public void onStartup() {
	}

	public void assignInitialConditions() {
	}

	/** Called by the engine after each event of this object has run. */
	public void onChange() {
	}

	public void onDestroy() {
	}

	public void resetStats() {
	}

	/** Sets the owner back after the object has been read from a stream. */
	public void restoreOwner(ActiveObject owner) {
		this.owner = owner;
	}

	protected void writeCustomData(ObjectOutputStream s) throws IOException {
	}

	protected void finishReadObject_xjal(ObjectInputStream s, Class<?> c) throws IOException {
	}

	/* -- Engine access -- */

	public Engine getEngine() {
		return engine;
	}

	public ActiveObject getOwner() {
		return owner;
	}

	public double time() {
		return engine.time();
	}

	/** One second in model time units. */
	public double second() {
		return 1000.0 / engine.getTimeUnit();
	}

	/** The live collection of this object's pending dynamic events, in creation order; null while there has been none. */
	public ArrayList<DynamicEvent> getDynamicEvents() {
		return dynamicEvents;
	}

	void addDynamicEvent(DynamicEvent e) {
		if (dynamicEvents == null)
			dynamicEvents = new ArrayList<DynamicEvent>();
		dynamicEvents.add(e);
	}

	/** The owner chain, each name given by its owner's getNameOf where it answers. */
	public String getFullName() {
		String name = owner == null ? null : owner.getNameOf(this);
		if (name == null)
			name = getClass().getSimpleName();
		return owner == null ? name : owner.getFullName() + "." + name;
	}

	/** Throws an unchecked exception with the full name of this object and the text; never returns. */
	public void error(String text) {
		throw new RuntimeException(getFullName() + ": " + text);
	}

	public void traceln(Object o) {
		System.out.println(o);
	}

	public String format(double value) {
		return Utilities.format(value);
	}

	public String format(Date date) {
		return DateFormat.getDateTimeInstance().format(date);
	}

	/* -- Random numbers, all from the engine's one seeded generator -- */

	/** Exponentially distributed, with mean 1/rate. */
	public double exponential(double rate) {
		return -Math.log(1 - engine.random.nextDouble()) / rate;
	}

	public double triangular(double min, double mode, double max) {
		double u = engine.random.nextDouble();
		double f = (mode - min) / (max - min);
		if (u < f)
			return min + Math.sqrt(u * (max - min) * (mode - min));
		return max - Math.sqrt((1 - u) * (max - min) * (max - mode));
	}

	/** An integer from 0 to max inclusive. */
	public int uniform_discr(int max) {
		return engine.random.nextInt(max + 1);
	}

	public boolean randomTrue(double p) {
		return engine.random.nextDouble() < p;
	}

	/* -- Callbacks of the events and ports -- */

	public String getNameOf(EventCondition e) {
		return null;
	}

	public String getNameOf(EventTimeout e) {
		return null;
	}

	public String getNameOf(Port<?, ?> p) {
		return null;
	}

	public String getNameOf(ActiveObject ao) {
		return null;
	}

	public String getNameOf(ActiveObjectCollection<?> c) {
		return null;
	}

	public boolean testConditionOf(EventCondition e) {
		return false;
	}

	public void executeActionOf(EventCondition e) {
	}

	public void executeActionOf(EventTimeout e) {
	}

	/** 3: the timeout is under the user's control and fires only after a restart. */
	public int getModeOf(EventTimeout e) {
		return 3;
	}

	public double getFirstOccurrenceTime(EventTimeout e) {
		return Double.POSITIVE_INFINITY;
	}

	public double evaluateTimeoutOf(EventTimeout e) {
		return Double.POSITIVE_INFINITY;
	}

	public boolean executeOnReceiveActionOf(Port<?, ?> port, Object message) {
		return false;
	}

	/* -- Presentation callbacks read by the host's renderer: neutral defaults -- */

	public int[] getShapeGroupContent(int id) {
		return null;
	}

	public String getNameOfShape(int id) {
		return null;
	}

	public int getShapeType(int id) {
		return 0;
	}

	public boolean isShapeVisible(int id) {
		return true;
	}

	public int getShapeReplication(int id) {
		return 1;
	}

	public boolean onShapeClick(int id, int index, double x, double y) {
		return false;
	}

	public double getShapeX(int id, int index) {
		return 0;
	}

	public double getShapeY(int id, int index) {
		return 0;
	}

	public double getShapeRotation(int id, int index) {
		return 0;
	}

	public double getShapeWidth(int id, int index) {
		return 0;
	}

	public double getShapeHeight(int id, int index) {
		return 0;
	}

	public double getShapeRadiusX(int id, int index) {
		return 0;
	}

	public double getShapeRadiusY(int id, int index) {
		return 0;
	}

	public double getShapeLineDx(int id, int index) {
		return 0;
	}

	public double getShapeLineDy(int id, int index) {
		return 0;
	}

	public double getShapeLineWidth(int id, int index) {
		return 1;
	}

	public int getShapeLineStyle(int id, int index) {
		return 0;
	}

	public Color getShapeLineColor(int id, int index) {
		return null;
	}

	public Color getShapeFillColor(int id, int index) {
		return null;
	}

	public Color getShapeFillColor(int id) {
		return getShapeFillColor(id, 0);
	}

	public int getShapeNPoints(int id, int index) {
		return 0;
	}

	public double[] getShapePointsDx(int id, int index) {
		return null;
	}

	public double[] getShapePointsDy(int id, int index) {
		return null;
	}

	public boolean isShapeClosed(int id, int index) {
		return false;
	}

	public Object getShapeText(int id, int index) {
		return null;
	}

	public Object getShapeText(int id) {
		return getShapeText(id, 0);
	}

	public Font getShapeFont(int id, int index) {
		return null;
	}

	public int getShapeTextAlignment(int id, int index) {
		return 0;
	}

	public void drawPort(Panel panel, Graphics2D g, int x, int y, int textX, int textY, String text, Port<?, ?> port) {
	}

	public void drawParameter(Panel panel, Graphics2D g, int x, int y, int textX, int textY, String name, Object value, boolean publicOnly) {
	}

	public void drawPlainVariable(Panel panel, Graphics2D g, int x, int y, int textX, int textY, String name, Object value, boolean publicOnly) {
	}

	public void drawCollection(Panel panel, Graphics2D g, int x, int y, int textX, int textY, String name, Collection<?> c) {
	}

	public void drawFunction(Panel panel, Graphics2D g, int x, int y, int textX, int textY, String name) {
	}

	/** Whether the point (x, y) is near the place (px, py). */
	public boolean modelElementContains(double x, double y, double px, double py) {
		return Math.abs(x - px) <= 5 && Math.abs(y - py) <= 5;
	}
}
