package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import org.junit.jupiter.api.function.Executable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Root object of a test model, doing the host's part as the example does: each block added gets
 * its own _x_DefaultValue_xjal() values (the test then sets what it needs), and the blocks are
 * created and then started in the order added.
 */
class TestModel extends ActiveObject {
	private static final long serialVersionUID = 1L;
	/**
	 * This turns a method name such as _capacity_DefaultValue_xjal into the field name capacity.
	 */
	private static final Pattern DEFAULT = Pattern.compile("_(\\w+)_DefaultValue_xjal");
	final Engine engine;
	final List<ActiveObject> blocks = new ArrayList<ActiveObject>();
	private boolean started;

	TestModel() {
		this(new Engine());
	}

	TestModel(Engine engine) {
		super(engine, null, null);
		this.engine = engine;
	}

	<B extends ActiveObject> B add(B block) {
		try {
			for (Method m : block.getClass().getMethods()) {
				Matcher d = DEFAULT.matcher(m.getName());
				// getMethods lists public methods, inherited ones included. getField finds only a
				// public field, and a missing one throws, rethrown unchecked.
				if (d.matches() && m.getParameterCount() == 0)
					block.getClass().getField(d.group(1)).set(block, m.invoke(block));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// This order is the order of create() and start().
		blocks.add(block);
		return block;
	}

	/**
	 * Every block is created before any is started, since Engine.start calls create() and then
	 * start() on the root.
	 */
	public void create() {
		for (ActiveObject b : blocks)
			b.create();
	}

	public void start() {
		for (ActiveObject b : blocks)
			b.start();
	}

	/** An entity printed as its name, followed by its contents when it has any. */
	static Entity entity(String name) {
		return new Entity() {
			private static final long serialVersionUID = 1L;
			public String toString() { return name + (contents == null ? "" : contents); }
		};
	}

	/** A sink behind the given ports, logging each entity as "entity@time". */
	List<String> log(OutPort... outs) {
		List<String> log = new ArrayList<String>();
		Sink<Entity> sink = add(new Sink<Entity>(engine, this, null) {
			private static final long serialVersionUID = 1L;
			public void onEnter(Entity e) { log.add(e + "@" + time()); }
		});
		for (OutPort out : outs)
			out.connect(sink.in);
		return log;
	}

	/** An Enter block feeding the given port: its take(entity) sends at the current time. */
	Enter<Entity> enter(Port<?, ?> in) {
		Enter<Entity> enter = add(new Enter<Entity>(engine, this, null));
		enter.out.connect(in);
		return enter;
	}

	/** Runs to time t, then has the Enter block send entities of the given names. */
	void take(double t, Enter<Entity> enter, String... names) {
		// A time already passed runs nothing and leaves the time as is, so the entities then go at
		// the current time.
		run(t);
		for (String name : names)
			enter.take(entity(name));
	}

	/** Asserts that the run stops with an error whose message holds the given text. */
	static void assertError(String text, Executable run) {
		RuntimeException e = assertThrows(RuntimeException.class, run);
		// contains, not equals, since error() puts the block's full name in front of the text.
		assertTrue(e.getMessage().contains(text), e.getMessage());
	}

	/** Creates and starts the model on the first call, then runs it to the given time. */
	TestModel run(double stopTime) {
		// started is written to a stream with the model, so a model read back only runs on.
		if (!started)
			engine.start(this);
		started = true;
		engine.runTo(stopTime);
		return this;
	}
}
