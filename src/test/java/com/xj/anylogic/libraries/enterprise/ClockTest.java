/*
 * Checks the texts and toString of a Clock in a model whose time unit is 60000 ms, one minute, so
 * time 90.5 shows as 01:30.
 */
package com.xj.anylogic.libraries.enterprise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import com.xj.anylogic.engine.Engine;

class ClockTest {

	@Test
	void textsShowTheModelDate() {
		Date start = new GregorianCalendar(2024, 0, 6).getTime();
		TestModel m = new TestModel(new Engine(start, 60000));
		Clock clock = m.add(new Clock(m.engine, m, null));
		m.run(90.5);
		assertEquals("01:30", clock.getShapeText(Clock.timeText));
		assertEquals("06 Jan", clock.getShapeText(Clock.dateText));
		assertEquals("Sat", clock.getShapeText(Clock.weekdayText));
		// 5430000 ms is 90.5 × 60000, the model time that was run to, measured from the start
		// date.
		Date now = new Date(start.getTime() + 5430000);
		assertEquals("Now:\t" + m.format(now) + "\nStart:\t" + m.format(start), clock.toString());
	}
}
