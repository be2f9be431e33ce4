/*
 * Holds the geometry of one path piece between two node indices and turns a distance along it into
 * a point and a heading. Each constructor precomputes one Edge per straight piece, together with
 * its offset from the start of the piece. drawItem and fillPosition share one lookup: mirror the
 * distance when moving backward, clamp it to the total length, find the edge, and interpolate
 * along it.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePolyLine;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

class Segment implements Serializable {
	
	private static final long serialVersionUID = -1260669142151345841L;
	
	int iNodeStart, iNodeEnd;	
	Shape shape;
	double length;
	private Edge edges[];
	
	/**
	 * Takes polyline points iPtStart to iPtEnd inclusive, which gives iPtEnd - iPtStart edges in
	 * absolute coordinates. length grows as each edge is added, so every startLength equals the
	 * sum of the edges before it.
	 */
	Segment( int iNodeStart, int iNodeEnd, ShapePolyLine poly, int iPtStart, int iPtEnd ) {
		this.iNodeStart = iNodeStart;
		this.iNodeEnd = iNodeEnd;
		this.shape = poly;

		edges = new Edge[iPtEnd - iPtStart];
		
		for( int i = 0; i < edges.length; i++ ) {
			Edge e = new Edge();
			e.startx = poly.getX() + poly.getPointDx( iPtStart + i );
			e.starty = poly.getY() + poly.getPointDy( iPtStart + i );
			e.endx = poly.getX() + poly.getPointDx( iPtStart + i + 1 );
			e.endy = poly.getY() + poly.getPointDy( iPtStart + i + 1 );
			
			e.lx = e.endx - e.startx;
			e.ly = e.endy - e.starty;

			e.startLength = length;
			e.length = Math.sqrt( e.lx * e.lx + e.ly * e.ly );
			e.angle = Math.atan2( e.ly, e.lx );
			
			edges[i] = e;
			length += e.length;
		}
	}
	
	/**
	 * A single line yields one edge starting at distance 0, so the whole segment length is that
	 * edge's length.
	 */
	Segment( int iNodeStart, int iNodeEnd, ShapeLine line ) {
		this.iNodeStart = iNodeStart;
		this.iNodeEnd = iNodeEnd;
		this.shape = line;

		edges = new Edge[1];
		Edge e = new Edge();
		e.startx = line.getX();
		e.starty = line.getY();
		e.endx = line.getX() + line.getDx();
		e.endy = line.getY() + line.getDy();
		
		e.lx = line.getDx();
		e.ly = line.getDy();
		
		e.startLength = 0.0;
		e.length = Math.sqrt( e.lx * e.lx + e.ly * e.ly );
		e.angle = Math.atan2( e.ly, e.lx );
		
		edges[0] = e;
		length = e.length;
	}
	
	void drawItem( Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly, AnimatableItem item, double lfraction, boolean forward ) {
		// Example: edges 3 and 4 long (startLength 0 and 3, total 7). Forward at 5, the scan stops
		// at k=1 and the point lies 2 of 4 along that edge; backward at 5 uses 7-5=2 on edge 0,
		// and the heading is turned by pi.
		if( !forward ) lfraction = length - lfraction;
		lfraction = Utilities.limit( 0.0, lfraction, length );
		
		int k = edges.length - 1;
		// Scanning from the end picks the last edge that starts at or before lfraction, so a
		// distance that falls exactly on a joint belongs to the later edge.
		while( lfraction < edges[k].startLength )
			--k;		
		Edge s = edges[k];
		double efraction = lfraction - s.startLength;

		double x = s.startx + ( efraction * s.lx ) / s.length;
		double y = s.starty + ( efraction * s.ly ) / s.length;
		double angle = forward ? s.angle : Math.PI + s.angle;
		item.draw( panel, g, xform, x, y, angle, publicOnly );
	}

	/**
	 * Same lookup as drawItem, but stores the point and heading in pos instead of drawing.
	 */
	void fillPosition( Position pos, double lfraction, boolean forward ) {
		if( !forward ) lfraction = length - lfraction;
		lfraction = Utilities.limit( 0.0, lfraction, length );

		int k = edges.length - 1;
		while( lfraction < edges[k].startLength )
			--k;		
		Edge s = edges[k];
		double efraction = lfraction - s.startLength;

		pos.x = s.startx + ( efraction * s.lx ) / s.length;
		pos.y = s.starty + ( efraction * s.ly ) / s.length;
		pos.angle = forward ? s.angle : Math.PI + s.angle;
	}
	

	public String toString() {
		return iNodeStart + "->" + iNodeEnd + " length = " + Utilities.format(length);
	}

	private class Edge implements Serializable{
		
		private static final long serialVersionUID = -2516313785209360342L;
		
		double startx, starty, endx, endy, lx, ly, startLength, length, angle;
	}
}
