// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

/**
 * Stand-in for the host engine's presentation panel. The host's inspect windows are not rebuilt:
 * addInspect shows nothing.
 */
public class Panel {
	public void addInspect(double x, double y, Object object, String name) {
	}
}
