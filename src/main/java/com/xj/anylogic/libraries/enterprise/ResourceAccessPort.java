package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;

/**
 * This port is used for direct access to a {@link ResourcePool} object by {@link Seize} and {@link Release} objects,
 * for requesting and releasing the resources. 
 */
@SuppressWarnings("unchecked")
public class ResourceAccessPort extends EnterpriseLibraryPort {
	ResourceAccessPort(ActiveObject ao) {
		super(ao);
		// Only Seize and Release blocks may own this port.
		if( !(ao instanceof Seize || ao instanceof Release) )
			error("ResourceAccessPort can only belong to a Seize or Release object");
	}
	
	/**
	 * Returns ResourcePool object connected to this port. Returns null if nothing is connected.
	 */
	public ResourcePool<?> getResourcePool() {
		// connectedports is null until a connection exists. Only the first entry is read, and
		// receive() reports an error if there is more than one.
		if(connectedports==null) // nothing is connected
			return null;
		return ((ResourcePoolPort)connectedports[0]).getResourcePool();
	}
	
	@Override
	public void receive(Object message) {
		if(!(message instanceof ResourcePoolPort))
			error("ResourceAccessPort can only be connected to a ResourcePoolPort");
		super.receive(message);
		// Checked after super.receive, so the new connection is already counted.
		if( connectedports.length>1 )
			error("This object can only be connected to one ResourcePool object");
	}
	
	private static final long serialVersionUID = -7392829297696502317L;
}
