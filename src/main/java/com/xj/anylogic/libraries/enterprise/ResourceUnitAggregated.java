package com.xj.anylogic.libraries.enterprise;

/**
* This class is an aggregated resource unit class that is used for aggregated
* resource pools. Instances of this class represent some number of already
* allocated resource units in a resource pool.
*/
public class ResourceUnitAggregated extends ResourceUnit {
	public int quantity;
	
	public ResourceUnitAggregated(ResourcePool pool, int quantity) {
		// pool is set directly rather than through setResourcePool, so there is no owner type
		// check and no timing reset.
		this.pool=pool;
		// The number of allocated units this single object stands for.
		this.quantity = quantity;
	}
	
	public String toString() {
		return "ResourceUnitAggregated of "+pool.getFullName()+": "+quantity;
	}

	private static final long serialVersionUID = 1L;
}
