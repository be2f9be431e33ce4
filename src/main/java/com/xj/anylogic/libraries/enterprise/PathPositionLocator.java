package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.ShapePolyLine;

import java.io.Serializable;

/**
 * Helper class to locate a position on a path given by a polyline.
 */
class PathPositionLocator implements Serializable {

	private static final long serialVersionUID = 1634840497780509825L;
	private Segment[] segments; // non-empty if the polyline has at least two points
	private double length = 0;
	
	/**
	 * Create a path locator for the given polyline.
	 * @param poly polyline to use as a path. The poly is assumed to contain at least two points.
	 */
	PathPositionLocator(ShapePolyLine poly) {
		// create and initialize segment info entries
		segments = new Segment[poly.getNPoints()-1];
		for( int i=0; i<segments.length; i++ ) {
			Segment segment = new Segment();
			// Points are offsets from the polyline origin, so absolute coordinates add
			// getX()/getY().
			segment.startx = poly.getX() + poly.getPointDx(i);
			segment.starty = poly.getY() + poly.getPointDy(i);
			segment.endx = poly.getX() + poly.getPointDx(i + 1);
			segment.endy = poly.getY() + poly.getPointDy(i + 1);
			segment.lx = segment.endx - segment.startx;
			segment.ly = segment.endy - segment.starty;
			// startLength is the cumulative length before this segment; for a polyline with
			// segments of lengths 3 and 4 the values are 0 and 3, and the total is 7.
			segment.startLength = length;
			segment.length = Math.sqrt(segment.lx*segment.lx + segment.ly*segment.ly);
			segment.angle = Math.atan2(segment.ly, segment.lx);
			segments[i] = segment;
			length += segment.length;
		}
	}

	/**
	 * Fills <code>pos</code> fields with the x-y coordinates and appropriate move angle
	 * at the <code>fraction</code> of the way from the start of the path, if <code>forward</code>
	 * is true, and from the end of the path, if <code>forward</code> is false.
	 * @param fraction the way to go from the start of path to the end of path (if forward is true), 
	 * or vice versa, fraction is limited by [0; 1]
	 * @param forward 	true to go from start of path to its end,
	 * 					false to go from end of path to its start
	 * @param pos 		position object to fill
	 */
	void fillPosition(double fraction, boolean forward, Position pos) {
		if( !forward )
			fraction = 1 - fraction;
		// Fraction is mirrored before clamping, so a backward fraction of 0.25 becomes 0.75 of the
		// forward path.
		fraction = Utilities.limit(0.0, fraction, 1.0);
		double lfraction = length*fraction;

		// Find the fitting line segment
		int k = segments.length-1;
		// The search runs from the last segment back; segment 0 starts at 0 and lfraction is never
		// negative, so it always stops at k of 0 or above.
		for( ; lfraction < segments[k].startLength; k-- );
		Segment segment = segments[k];

		// Set location
		double sfraction = lfraction - segment.startLength;
		// A zero-length segment gives a division by zero here if it is the one selected.
		pos.x = segment.startx + sfraction*segment.lx/segment.length;
		pos.y = segment.starty + sfraction*segment.ly/segment.length;
		pos.angle = segment.angle;
		// Moving backward turns the heading by half a turn.
		if( !forward )
			pos.angle += Math.PI;
	}

	double getPathLength() {
		return length;
	}
	
	/**
	 * Representation of a line segment in the path polyline.
	 */
	private class Segment implements Serializable {
		private static final long serialVersionUID = -20050578772564894L;
		double startx, starty;
		double endx, endy;
		double lx, ly;
		double startLength;
		double length;
		double angle;
	}
	
} // end of PathPositionLocator
