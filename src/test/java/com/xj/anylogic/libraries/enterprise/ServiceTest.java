/*
 * Checks that a Service with a pool of one unit serves one entity at a time. Of three entities
 * taken at time 0, one is in its delay and two wait, and they leave at 2, 4 and 6.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceTest {

	@Test
	void servesOneAtATimeOnAPoolOfOne() {
		TestModel m = new TestModel();
		Enter<Entity> enter = m.add(new Enter<Entity>(m.engine, m, null));
		ResourcePool<ResourceUnit> pool = m.add(new ResourcePool<ResourceUnit>(m.engine, m, null));
		Service<Entity> service = m.add(new Service<Entity>(m.engine, m, null) {
			public double delayTime(Entity e) { return 2; }
		});
		List<Double> left = new ArrayList<Double>();
		Sink<Entity> sink = m.add(new Sink<Entity>(m.engine, m, null) {
			public void onEnter(Entity e) { left.add(time()); }
		});
		enter.out.connect(service.in);
		service.out.connect(sink.in);
		pool.port.connect(service.access);
		m.run(0);
		for (int i = 0; i < 3; i++)
			enter.take(new Entity());
		m.run(1);
		// At time 1 the first entity is in its delay until 2, and the other two wait for the one
		// unit.
		assertEquals(2, service.queueSize());
		assertEquals(1, service.delaySize());
		m.run(10);
		assertEquals(List.of(2.0, 4.0, 6.0), left);
		assertEquals(0, service.queueSize() + service.delaySize());
		// After the last entity leaves at 6, the unit is back in the pool.
		assertEquals(1, pool.idle());
	}
}
