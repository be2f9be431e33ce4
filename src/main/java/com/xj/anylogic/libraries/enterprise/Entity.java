/*
 * Models an item moving through the flow that can hold resource units and carry other entities. It
 * keeps its own list of units, while its network units live in the inherited networkData. Both of
 * its own lists start null and are created on first add. checkDisposal uses them, together with
 * the network list, to report units still held when the entity is disposed, recursing into carried
 * entities.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;

import java.util.LinkedList;

public class Entity extends AnimatableItem
{
	public LinkedList<ResourceUnit> resourceUnits;
	/**
	 * Entities contained in this entity; they are checked together
	 * with it when it is disposed.
	 */
	public LinkedList<Entity> contents;
	
	/**
	 * A null list means nothing has been added yet; units are appended, so the list keeps the
	 * order in which they were added.
	 */
	public void addResourceUnit(ResourceUnit resourceUnit)
	{
		if ( resourceUnits == null )
			resourceUnits = new LinkedList<ResourceUnit>();
		resourceUnits.addLast(resourceUnit);
	}
	public void addEntityToContents(Entity entity)
	{
		if ( contents == null )
			contents = new LinkedList<Entity>();
		contents.addLast(entity);
	}
	public LinkedList<ResourceUnit> getNetworkResourceUnits()
	{
		return networkData.resourceUnits;
	}

	/**
	 * Linear search by pool identity that returns the first matching unit, or null when the
	 * network list is absent or holds no unit of this pool.
	 */
	public ResourceUnit	 getNetworkResourceUnit(NetworkResourcePool<?> pool)
	{
		if( getNetworkResourceUnits() != null )
			for( ResourceUnit unit : getNetworkResourceUnits() )
				if( unit.getResourcePool() == pool )
					return unit;
		return null;
	}

	@Override public String toString()
	{
	    // Starts from the hash code and appends counts only for non-empty lists, so an entity
	    // holding two units and nothing else shows "<hash> [has 2 resource units]".
	    String s = "" + hashCode();
		if( resourceUnits != null && resourceUnits.size() > 0 )
		{
			s += " [has " + resourceUnits.size()
					+ " resource units]";
		}
		if( contents != null && contents.size() > 0 )
			s += " [contains " + contents.size() + " entities]";
		return s;
	}
	/**
	 * Asserts that the entity does not contain resources at disposal time
	 * @param object the object invoking the disposal; errors are reported
	 * through it.
	 */
	@Override public void checkDisposal( ActiveObject object)
	{
		// Each report names only the pool of the first unit in its list; for example, three held
		// units give a count of 3 and a single pool name followed by "...".
		super.checkDisposal(object);
		if( resourceUnits != null )
		{
			int n = resourceUnits.size();
			if( n > 0 )
				object
						.error("Entity being disposed possesses "
								+ n
								+ " unreleased resource units\n"
								+ "Pool(s): "
								+ resourceUnits.get(0).getResourcePool()
										.getFullName() + "..."
						);

		}
		if( networkData != null && networkData.resourceUnits != null )
		{
			int n = networkData.resourceUnits.size();
			if( n > 0 )
				object
						.error("Entity being disposed possesses "
								+ n
								+ " unreleased network resource units\n"
								+ "Pool(s): "
								+ networkData.resourceUnits.get(0).getResourcePool()
										.getFullName() + "..."
						);
		}
		if( contents != null )
		{
			// Carried entities are checked with the same object, so any error about a nested
			// entity is reported through the disposing object.
			for( Entity c : contents )
				c.checkDisposal(object);
		}
	}
	/**
	 * Adds a unit to the network resource units held by this entity.
	 */
	void addNetworkResourceUnit(ResourceUnit resourceUnit)
	{
		// The network list is also created lazily, on the first unit added through this method.
		if( networkData.resourceUnits == null )
			networkData.resourceUnits = new LinkedList<ResourceUnit>();			
		networkData.resourceUnits.addLast( resourceUnit );
	}

	private static final long serialVersionUID = -6596151644591308990L;
}
