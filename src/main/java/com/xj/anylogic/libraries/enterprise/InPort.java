package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Utilities;

/**
 * <html>A special port that can take up to one agent from each of the connected ports which
 * is ready to provide entity.</html>
 * @see Port
 */
public class InPort<T extends Entity> extends EnterpriseLibraryPort
{
	private static final long serialVersionUID = 7079047601344881560L;
	/**
	 * Counts entities delivered through this port. Only non-null takes count.
	 */
	int count;
    /**
     * Constructs a new port attached to the given active object
     * @param ao Active object, containing this port
     */
	public InPort(ActiveObject ao)
	{
		super(ao);					
	}

    /**
     * <html>Returns an entity from among the connected ports.
     * Collects one by one entity ready on each connected OutPort on a <b>Round Robin basis</b>.
     * @return entity if there is one from among the connected ports, null otherwise 
     */

	public T getEntity()
	{		
		if( connectedports == null ) return null;
		// With one connection, that port is asked directly without checking its ready flag, and
		// rrindex is left unchanged.
		if( connectedports.length == 1 ) 
		{	
			T e = (T) ((OutPort)connectedports[0]).getEntity();
			if( e != null )
				count++;
			return e;
		}

		// Use round-robin search of connected ports

		if (rrindex >= connectedports.length) rrindex = 0;
		// Visits each connected port at most once, starting after the last supplier.
		int i = rrindex;
		do{
			OutPort op = (OutPort) connectedports[i];
			// A ready port may still yield null, so the search moves on.
			if( op.ready ) {
				T e = (T) op.getEntity();
				if (e != null) {
					// Example: with 3 ports and port 2 supplying, rrindex becomes 0.
					rrindex = (i+1)%connectedports.length;
					count++;
					return e;
				}
			}
			i = (i+1)%connectedports.length;
		}while(i != rrindex);
		return null;		
	}
	/**
	 * 
	 * @return true if any of the OutPorts connected to this InPort has 
	 * an agent ready to provide entity
	 */
	public boolean isEntityReady(){
		if( connectedports==null ) return false;
		OutPort p;
		for(EnterpriseLibraryPort port : connectedports)
		{
			p = (OutPort)port;
			if( p.ready ) return true;
		}
		return false;
	}

	protected void entityIsReady()
	{
		// a more sophisticated solution would have to maintain
		// a list of OutPorts connected to this InPort
		// which are ready to provide entity
		getActiveObject().onChange();
	}
	/** 
	 * Gets the number of entities this InPort has got from the connected OutPorts 
	 * @return number of entities that have come through this InPort
	 */            

	public int count(){
		return count;
	}
	public String toString(){
		String s = Utilities.format(count);
		if( isEntityReady() ) s += " [ready]";
		return s;
	}
	public void receive(Object msg){
		// Only OutPorts may connect, because the casts in getEntity and isEntityReady rely on it.
		if( !(msg instanceof OutPort) ) error("InPort can only be connected to an OutPort");
		super.receive(msg);
	}
	private int rrindex = 0;

}
