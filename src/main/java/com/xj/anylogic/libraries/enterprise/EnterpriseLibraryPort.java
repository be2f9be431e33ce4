package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Port;

/**
 * This ports allows to connect blocks of enterprise library
 */
public class EnterpriseLibraryPort extends Port<Object,Object>
{

	private static final long serialVersionUID = 980632993291407990L;
	/**
	 * Ports this one is linked to; null when there are none, never an empty array, and without
	 * duplicates.
	 */
	protected EnterpriseLibraryPort[] connectedports;

	/**
	 * Drops all current connections and registers the port again.
	 */
	public void refreshConnections()
	{
		unregister();
		register();
	}	

	/**
	 * Creates the port. 
	 */
	protected EnterpriseLibraryPort(ActiveObject ao )
	{
		super(ao);
	}

	/**
	 * Sends this port to the ports it is connected to, so that
	 * both sides record the connection.
	 */
	public void register()
	{
		// The receiving side adds the sender and registers itself back, so links are always
		// recorded on both ends.
		send(this);
	}

	/**
	 * Removes this port from the list of Ports of the object it is
	 * connected to.
	 */
	public void unregister()
	{
		// Each peer drops this port from its own list, then this list is cleared.
		if (connectedports == null)
			return;
		for (EnterpriseLibraryPort cp : connectedports)
		{
			cp.removeConnectedPort(this);
		}
		connectedports = null;
	}

	EnterpriseLibraryPort[] getConnectedPorts()
	{
		return connectedports;
	}

	/**
	 * Reports an error through the owning object, prepending
	 * the name of this port to the message.
	 */
	protected void error(String text)
	{
		ActiveObject ao = getActiveObject();
		ao.error( getName()+": "+text );
	}

	/**
	 * Engine internal use
	 * 
	 * Registers the port that "sent" this message
	 * with the list of connected ports.
	 */
	public void receive(Object msg)
	{
		// error() throws, so a message that is not a port goes no further.
		if (!(msg instanceof EnterpriseLibraryPort)) 
			error("This port can only be connected to another EnterpriseLibraryPort");

		EnterpriseLibraryPort connectedport = (EnterpriseLibraryPort)msg;
		addConnectedPort(connectedport);
		// Registers itself with connectedport.
		connectedport.addConnectedPort(this);
	}

	/**
	 * Does not allow the same send (port) to be connected more
	 * than one time.
	 */
	protected void addConnectedPort(EnterpriseLibraryPort connectedport)
	{
		// The array grows by one per new port; adding a port already present leaves it unchanged.
		if (connectedports == null)
		{
			connectedports = new EnterpriseLibraryPort[1];
			connectedports[0] = connectedport;
			return;
		}
		for (EnterpriseLibraryPort cp : connectedports)
		{
			if (cp == connectedport)
				return;
		}
		EnterpriseLibraryPort[] tmp = connectedports;
		connectedports = new EnterpriseLibraryPort[tmp.length + 1];
		System.arraycopy(tmp, 0, connectedports, 0, tmp.length);
		connectedports[connectedports.length - 1] = connectedport;
	}

	/**
	 * Only called from a peer's unregister, which has linked both ends, so connectedports is
	 * expected to be non-null here.
	 */
	private void removeConnectedPort(EnterpriseLibraryPort connectedport)
	{
		// A single-entry list turns into null rather than an empty array, keeping the
		// null-means-none rule.
		if (connectedports.length == 1)
		{
			if (connectedports[0] == connectedport)
				connectedports = null;
			return;
		}
		int index = 0;
		while (index < connectedports.length
				&& connectedports[index] != connectedport)
		{
			++index;
		}
		// A port not in the list leaves the array unchanged.
		if (index == connectedports.length)
			return;
		// Copy around the removed index: with 3 ports and index 1, elements 0 and 2 form the new
		// length-2 array.
		EnterpriseLibraryPort[] tmp = connectedports;
		connectedports = new EnterpriseLibraryPort[tmp.length - 1];
		System.arraycopy(tmp, 0, connectedports, 0, index);
		System.arraycopy(tmp, index + 1, connectedports, index, tmp.length
				- index - 1);
	}

}
