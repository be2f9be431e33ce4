// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * Stand-in for the host engine's collection of active objects; the library uses it only as a type.
 */
public class ActiveObjectCollection<E extends ActiveObject> implements Serializable {
	private static final long serialVersionUID = 1L;
}
