/*
 * Connects one resource pool to a network access port. It rejects any other kind of peer and
 * raises an error once more than one connection exists. It can return its own pool and the network
 * reached through connection 0.
 */
package com.xj.anylogic.libraries.enterprise;

public class NetworkResourcePoolPort extends EnterpriseLibraryPort
{
	private static final long serialVersionUID = 5197712835715522517L;

	NetworkResourcePoolPort( NetworkResourcePool<?> ao )
	{
		super( ao );
	}

	NetworkResourcePool<?> getNetworkResourcePool( )
	{
		return (NetworkResourcePool<?>)getActiveObject();
	}
	
	Network getNetwork()
	{
		// Gives null while unconnected; otherwise the network owning the first connected access
		// port.
		if (connectedports==null) return null;
		return (Network) ((NetworkResourceAccessPort)connectedports[0]).getActiveObject();
	}
	public void receive(Object msg)
	{
		if (!(msg instanceof NetworkResourceAccessPort))
			error(": NetworkResourcePoolPort can only be connected to a NetworkResourceAccessPort");
		super.receive(msg);
		if (connectedports.length>1)
			error("NetworkResourcePool can only be connected to one Network object");
	}
}
