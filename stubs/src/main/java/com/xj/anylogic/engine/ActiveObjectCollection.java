// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the host engine's collection of active objects; the library uses it only as a type.
 */
public class ActiveObjectCollection<E extends ActiveObject> extends ArrayList<E> implements Serializable {
	private static final long serialVersionUID = 1L;
}
