/*
 * Connects a network to resource pool ports. It raises an error when a message arrives from
 * anything but a pool port. It can also list the pools at the other end of each connection, in
 * connection order.
 */
package com.xj.anylogic.libraries.enterprise;

public class NetworkResourceAccessPort extends EnterpriseLibraryPort
{
	private static final long serialVersionUID = -7197199736359536593L;

	/**
	 * Constructor
	 */
	NetworkResourceAccessPort( Network ao )
	{
		super( ao );
	}

	/**
	 * Returns all attached NetworkResourcePools.
	 * @return array of pools, or null if nothing is connected
	 */
	public NetworkResourcePool<?>[] collectNetworkResourcePools()
	{
		// With no connections the result is null rather than an empty array.
		if ( connectedports == null ) return null;
		NetworkResourcePool<?>[] networkresourcepools = new NetworkResourcePool<?>[connectedports.length];
		for ( int i = 0; i < connectedports.length; i++ )
			networkresourcepools[i] = ((NetworkResourcePoolPort)connectedports[i]).getNetworkResourcePool();
		return networkresourcepools;
	}
	public void receive(Object msg)
	{
		if (!(msg instanceof NetworkResourcePoolPort))
			error("NetworkResourceAccessPort can only be connected to a NetworkResourcePoolPort");
		super.receive(msg);
	}
}
