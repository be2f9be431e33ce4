package com.xj.anylogic.libraries.enterprise;

/**
 * This port belongs to a {@link ResourcePool} object and accepts connections from the access ports
 * of {@link Seize} and {@link Release} objects, for requesting and releasing the resources. 
 */
@SuppressWarnings("unchecked")
public class ResourcePoolPort extends EnterpriseLibraryPort {
	ResourcePoolPort(ResourcePool<?> ao) {
		super(ao);
	}
	
	ResourcePool<?> getResourcePool() {
		// The cast holds because the constructor only accepts a ResourcePool owner.
		return (ResourcePool)getActiveObject();
	}
	
	@Override
	public void receive(Object message) {
		// The only accepted peer is a Seize or Release access port.
		if(!(message instanceof ResourceAccessPort))
			getActiveObject().error(getFullName()+": ResourcePoolPort can only be connected to a ResourceAccessPort");
		super.receive(message);
	}
	
	private static final long serialVersionUID = -8598498346881588480L;
}
