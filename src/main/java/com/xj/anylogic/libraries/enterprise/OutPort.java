package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Utilities;

/**
 * Base class for OutPort implementations.
 * Responsible for sending one entity to another ActiveObject 
 * which has an InPort.
 */
public abstract class OutPort extends EnterpriseLibraryPort {

	private static final long serialVersionUID = -7495872568956561574L;

	public OutPort(ActiveObject _activeObject) {
		super(_activeObject);
	}

	protected int count;
	protected abstract Entity getEntity();
	public boolean ready = false;

	public void entityIsReady() {
		// ready is set even when nothing is connected, so a later connection can still see the
		// pending entity.
		ready = true;
		// no recipient is specified
		if( connectedports == null )
			return;
		// Every connected port is an InPort, which receive() below enforces by raising an error
		// otherwise.
		for( EnterpriseLibraryPort p : connectedports )
			((InPort)p).entityIsReady();
	}

	public int count() {
		return count;
	}

	@Override
	public String toString() {
		String s = Utilities.format(count);
		if( ready )
			s += " [ready]";
		return s;
	}

	@Override
	public void receive(Object msg) {
		if( !(msg instanceof InPort) )
			error("OutPort can only be connected to an InPort");
		super.receive(msg);
	}		
}
