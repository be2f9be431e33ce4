// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the host engine's port. connect() links two ports both ways; outer.map(inner)
 * makes a composite block's port stand for ports of its inner blocks. send() calls receive() on
 * every linked port at once. A plain Port relays: a message from outside (a connect link or its
 * outer port) goes down to every port mapped under it, one from an inner port goes outward only;
 * with nowhere to pass it on, the owner's executeOnReceiveActionOf(this, msg) is called.
 */
public class Port<I, O> implements Serializable {
	private static final long serialVersionUID = 1L;
	private ActiveObject owner;
	private final ArrayList<Port<?, ?>> connections = new ArrayList<Port<?, ?>>();
	private final ArrayList<Port<?, ?>> inner = new ArrayList<Port<?, ?>>();
	private Port<?, ?> outer;
	/** The port that delivers the message being received. */
	private transient Port<?, ?> from;

	public Port(ActiveObject owner) {
		this.owner = owner;
	}

	public void connect(Port<?, ?> other) {
		connections.add(other);
		other.connections.add(this);
	}

	public void map(Port<?, ?> innerPort) {
		inner.add(innerPort);
		innerPort.outer = this;
	}

	/** Calls receive(msg) on every port linked to this one. */
	public void send(Object msg) {
		deliver(connections, msg);
		if (outer != null)
			deliverTo(outer, msg);
		deliver(inner, msg);
	}

	public void receive(Object msg) {
		Port<?, ?> source = from;
		if (source != null && inner.contains(source)) {
			if (connections.isEmpty() && outer == null) {
				owner.executeOnReceiveActionOf(this, msg);
				return;
			}
			deliver(connections, msg);
			if (outer != null)
				deliverTo(outer, msg);
		} else if (!inner.isEmpty())
			deliver(inner, msg);
		else
			owner.executeOnReceiveActionOf(this, msg);
	}

	private void deliver(ArrayList<Port<?, ?>> ports, Object msg) {
		for (Port<?, ?> p : new ArrayList<Port<?, ?>>(ports))
			deliverTo(p, msg);
	}

	private void deliverTo(Port<?, ?> p, Object msg) {
		p.from = this;
		p.receive(msg);
	}

	public ActiveObject getActiveObject() {
		return owner;
	}

	public String getName() {
		return owner.getNameOf(this);
	}

	public String getFullName() {
		return owner.getFullName() + "." + getName();
	}

	public void restoreOwner(ActiveObject owner) {
		this.owner = owner;
	}
}
