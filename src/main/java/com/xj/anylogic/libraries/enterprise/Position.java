/*
 * Serializable holder of an x, y location and an angle value.
 */
package com.xj.anylogic.libraries.enterprise;

import java.io.Serializable;

public class Position implements Serializable{
	private static final long serialVersionUID = 6921794051887358864L;
	public double x;
	public double y;
	public double angle;
}
