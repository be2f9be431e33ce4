/*
 * Builds and runs a four-block flow model in which entities go from a Source through a Queue and a
 * Delay to a Sink. main creates an Engine and the root ProcessModel, passes the model to
 * engine.start, runs to time 100 and prints each block. create() must come before start(). It
 * builds the blocks, fills their parameters, wires out ports to in ports in flow order and then
 * creates each block. start() then starts the blocks in the same order, and getNameOf lets the
 * blocks be named by the fields that hold them.
 */
import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.enterprise.Delay;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Queue;
import com.xj.anylogic.libraries.enterprise.Sink;
import com.xj.anylogic.libraries.enterprise.Source;

/**
 * Example model: Source -> Queue -> Delay -> Sink, run on the engine stand-in to time 100.
 * The root object does the host's part: it creates its blocks the way the composite blocks create
 * their inner blocks (instantiate, copy the parameter defaults, connect the ports, create(), then
 * start()).
 * Run after the build: java -cp target/classes example/ProcessModel.java
 */
public class ProcessModel extends ActiveObject {
	private static final long serialVersionUID = 1L;
	/**
	 * The four blocks are fields so that start(), getNameOf and main can reach them after create()
	 * sets them; they stay null until then.
	 */
	Source<Entity> source;
	Queue<Entity> queue;
	Delay<Entity> delay;
	Sink<Entity> sink;

	public ProcessModel(Engine engine) {
		// Null is passed in the slot where each block passes this, so the model has no owner above
		// it.
		super(engine, null, null);
	}

	public void create() {
		// Overriding interarrivalTime to return 1 means that, with the INTERARRIVAL_TIME arrival
		// type set below, one entity leaves the Source per time unit.
		source = new Source<Entity>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;
			public double interarrivalTime() { return 1; }
		};
		source.arrivalType = Source.INTERARRIVAL_TIME;
		// Each parameter not chosen here gets the value of the block's own default-value method,
		// one assignment per field.
		source.rate = source._rate_DefaultValue_xjal();
		source.rateTable = source._rateTable_DefaultValue_xjal();
		source.arrivalTable = source._arrivalTable_DefaultValue_xjal();
		source.limitArrivals = source._limitArrivals_DefaultValue_xjal();
		source.maxArrivals = source._maxArrivals_DefaultValue_xjal();
		source.uniqueShape = source._uniqueShape_DefaultValue_xjal();
		source.enableRotation = source._enableRotation_DefaultValue_xjal();

		queue = new Queue<Entity>(getEngine(), this, null);
		queue.capacity = queue._capacity_DefaultValue_xjal();
		queue.maximumCapacity = queue._maximumCapacity_DefaultValue_xjal();
		queue.enableTimeout = queue._enableTimeout_DefaultValue_xjal();
		queue.enablePreemption = queue._enablePreemption_DefaultValue_xjal();
		queue.animationGuide = queue._animationGuide_DefaultValue_xjal();
		queue.animationType = queue._animationType_DefaultValue_xjal();
		queue.animationForward = queue._animationForward_DefaultValue_xjal();
		queue.enableStats = queue._enableStats_DefaultValue_xjal();

		// Every entity stays in the Delay for 2 time units, whatever entity it is.
		delay = new Delay<Entity>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;
			public double delayTime(Entity entity) { return 2; }
		};
		delay.delayTimeDefinedByPath = delay._delayTimeDefinedByPath_DefaultValue_xjal();
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = delay._maximumCapacity_DefaultValue_xjal();
		delay.animationGuide = delay._animationGuide_DefaultValue_xjal();
		delay.animationType = delay._animationType_DefaultValue_xjal();
		delay.animationForward = delay._animationForward_DefaultValue_xjal();
		delay.enableStats = delay._enableStats_DefaultValue_xjal();

		// The Sink gets no parameter assignments.
		sink = new Sink<Entity>(getEngine(), this, null);

		// The connections are made before the create() loop, in the order the class comment gives
		// for composite blocks.
		source.out.connect(queue.in);
		queue.out.connect(delay.in);
		delay.out.connect(sink.in);
		// Blocks are created in flow order, source first and sink last.
		for (ActiveObject block : new ActiveObject[] { source, queue, delay, sink })
			block.create();
	}

	public void start() {
		// This relies on create() having filled the fields; if create() has not run, the array
		// holds nulls and block.start() throws NullPointerException.
		for (ActiveObject block : new ActiveObject[] { source, queue, delay, sink })
			block.start();
	}

	/**
	 * Blocks are compared by identity, not equals, so only these exact block objects get their
	 * field names; any other object goes to the superclass.
	 */
	public String getNameOf(ActiveObject block) {
		if (block == source) return "source";
		if (block == queue) return "queue";
		if (block == delay) return "delay";
		if (block == sink) return "sink";
		return super.getNameOf(block);
	}

	public static void main(String[] args) {
		Engine engine = new Engine();
		ProcessModel model = new ProcessModel(engine);
		// The root model is handed to the engine, and runTo then advances model time to 100.
		engine.start(model);
		engine.runTo(100);
		// Each block's toString is printed in the same order in which the blocks were created.
		for (ActiveObject block : new ActiveObject[] { model.source, model.queue, model.delay, model.sink })
			System.out.println(block);
	}
}
