/*
 * Splits each batch arriving on the in port into its contained entities and pushes them one by one
 * through the out port, and also supplies the drawing data for the block's icon. An event
 * condition watches the in port: when it tests true, its action takes the batch, calls the onEnter
 * hook, then calls onExit and out.take for each item in the batch's contents in order, and re-arms
 * itself. The ports are registered at startup and unregistered on destroy, and their owner links
 * are re-set after deserialization. The many shape methods are lookup tables keyed by the integer
 * shape constants declared below; every shape not matched is delegated to the superclass.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;

/**
 * Ungroups entities that are currently batched (stacked) to be processed as
 * individual entities.
 */
public class Unbatch<TBatch extends Entity, T extends Entity> extends ActiveObject {

	/**
	 * Hook called once for each non-null batch taken from the in port, before any of its items is
	 * released; it runs even when the batch's contents are null or empty.
	 */
	public void onEnter(TBatch batch) {}

	/**
	 * Hook called once per item, immediately before that item is passed to out.take, so an
	 * override sees the item while it is still being released from the batch.
	 */
	public void onExit(TBatch batch, T entity) {}

    /**
     * Watches the in port; its condition and action are dispatched by identity in testConditionOf
     * and executeActionOf below.
     */
    public EventCondition inMonitor = new EventCondition(this);

    @Override
    @SuppressWarnings("unchecked")
    public String getNameOf(EventCondition _e) {
            // Matched by reference, not by name, so only this exact field instance gets the name
            // "inMonitor".
            if(_e == inMonitor)
                    return "inMonitor";
            return super.getNameOf( _e );
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean testConditionOf(EventCondition _e) {
            // The monitor fires whenever in.isEntityReady() reports true; no other state of this
            // block affects the condition.
            if(_e == inMonitor)
                    return in.isEntityReady();

            return super.testConditionOf( _e );
    }

    @Override
    @SuppressWarnings("unchecked")
    public void executeActionOf(EventCondition _e) {
            if(_e == inMonitor) {

                    // Invoke onEnter
                    TBatch batch = (TBatch) in.getEntity();
                    // A null entity skips both hooks and all output, but control still falls
                    // through to the restart below.
                    if (batch != null) {

                        onEnter(batch);

                        // Invoke onExit and put out ungrouped, unbatched items
                        if (batch.contents != null) {
                            // Items leave in list order, each hook call coupled to its take. For
                            // contents [a, b] the calls run onEnter(batch), onExit(batch, a),
                            // out.take(a), onExit(batch, b), out.take(b).
                            for(Entity item : batch.contents) {
                                // The cast to T is unchecked and so does not verify the item type
                                // at this point.
                                onExit(batch, (T) item);
                                out.take(item);
                            }
                        }
                    }

                    // Restart the event-condition
                    inMonitor.restart();
                    // Returning here keeps the superclass from also handling inMonitor.
                    return;
            }
            super.executeActionOf( _e );
    }

    @Override
    public String toString() {
        // Builds a three-line description. The first line is the full name followed by ":
        // Unbatch", then one tab-indented line for each port, using each port's own toString.
        String s = getFullName() + ": Unbatch\n";
        s += "  in:\t\t" + in + "\n";
        s += "  out:\t\t" + out;
        return s;
    }


    // Fields
    static final java.awt.Font _textOutCount_Font = new java.awt.Font("SansSerif",0,8);

    /**
     * Shares the same Font instance as the out-count text, so both counters always render with the
     * same 8-point SansSerif face.
     */
    static final java.awt.Font _textInCount_Font = _textOutCount_Font;

    /**
     * Packed ARGB int with hasalpha set to true, so the top byte of the value is used as alpha
     * instead of being forced opaque.
     */
    static final java.awt.Color _poly1_FillColor = new java.awt.Color( -2967269,true );

    static final java.awt.Color _poly2_FillColor = new java.awt.Color( -6319290,true );

    /**
     * Shape indices 1 to 15 identify the icon's parts. presentation is 0 and icon is -1, and every
     * switch in the shape methods below is keyed by these values, so each must stay unique.
     */
    static final int poly5 = 1;

    static final int poly4 = 2;

    static final int textOutCount = 3;

    static final int textInCount = 4;

    static final int cannotExitIndicator = 5;

    static final int poly = 6;

    static final int poly1 = 7;

    static final int poly2 = 8;

    static final int poly3 = 9;

    static final int line = 10;

    static final int line1 = 11;

    static final int oval = 12;

    static final int oval1 = 13;

    static final int oval2 = 14;

    static final int clickSensitiveArea = 15;

    static final int presentation = 0;

    /**
     * Lists all fifteen part indices (1 to 15) but neither presentation nor icon.
     * getShapeGroupContent hands out this same static array for every instance.
     */
    static final int _icon_content[] = new int[]{
            poly5, poly4, textOutCount, textInCount, cannotExitIndicator
            , poly, poly1, poly2, poly3, line
            , line1, oval, oval1, oval2, clickSensitiveArea
    };

    /**
     * Negative index for the group holding the icon parts; getShapeType reports it as 0, the same
     * as presentation.
     */
    static final int icon = -1;

    @Override
    public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
        switch( _shape ) {
            // Clicks on this area are reported as handled by returning true. Every other shape,
            // including the visible icon parts, defers to the superclass.
            case clickSensitiveArea:
                return true;
        }
        return super.onShapeClick( _shape, index, clickx, clicky );
    }

    @Override
    public int[] getShapeGroupContent(int _shape) {
        switch( _shape ) {
            case icon:
                return _icon_content;
        }
        return super.getShapeGroupContent( _shape );
    }

    @Override
    public String getNameOfShape(int _shape) {
        switch( _shape ) {
            case poly5:
                return "poly5";
            case poly4:
                return "poly4";
            case textOutCount:
                return "textOutCount";
            case textInCount:
                return "textInCount";
            case cannotExitIndicator:
                return "cannotExitIndicator";
            case poly:
                return "poly";
            case poly1:
                return "poly1";
            case poly2:
                return "poly2";
            case poly3:
                return "poly3";
            case line:
                return "line";
            case line1:
                return "line1";
            case oval:
                return "oval";
            case oval1:
                return "oval1";
            case oval2:
                return "oval2";
            case clickSensitiveArea:
                return "clickSensitiveArea";
        }
        return super.getNameOfShape( _shape );
    }

    @Override
    public int getShapeType(int _shape) {
        // The integer type codes are returned as they stand. Shapes sharing a code are the six
        // polygons (3), the two counters (9), the indicator and the three ovals (8), the two lines
        // (2) and the click area (7).
        switch( _shape ) {
            case icon:
                return 0;
            case presentation:
                return 0;
            case poly5:
                return 3;
            case poly4:
                return 3;
            case textOutCount:
                return 9;
            case textInCount:
                return 9;
            case cannotExitIndicator:
                return 8;
            case poly:
                return 3;
            case poly1:
                return 3;
            case poly2:
                return 3;
            case poly3:
                return 3;
            case line:
                return 2;
            case line1:
                return 2;
            case oval:
                return 8;
            case oval1:
                return 8;
            case oval2:
                return 8;
            case clickSensitiveArea:
                return 7;
        }
        return super.getShapeType( _shape );
    }

    @Override
    public boolean isShapeVisible(int _shape) {
        switch( _shape ) {
            case cannotExitIndicator:
                // The indicator's visibility tracks out.timeViolation() on every query, so it is
                // recomputed each time the icon is drawn rather than stored.
                return out.timeViolation();
        }
        return super.isShapeVisible( _shape );
    }

    @Override
    public double getShapeX(int _shape, int index) {
        // These X positions place the icon between the two ports drawn at x 50 and x 100. For
        // example, the click area starts at 55 and, with width 40, ends at 95. The indicator sits
        // at 100, on the out port.
        switch( _shape ) {
            case poly5:
                return 71.0D;
            case poly4:
                return 65.0D;
            case textOutCount:
                return 90.0D;
            case textInCount:
                return 60.0D;
            case cannotExitIndicator:
                return 100.0D;
            case poly:
                return 63.0D;
            case poly1:
                return 68.0D;
            case poly2:
                return 68.0D;
            case poly3:
                return 60.0D;
            case line:
                return 55.0D;
            case line1:
                return 90.0D;
            case oval:
                return 87.0D;
            case oval1:
                return 82.0D;
            case oval2:
                return 77.0D;
            case clickSensitiveArea:
                return 55.0D;
        }
        return super.getShapeX( _shape, index );
    }

    @Override
    public double getShapeY(int _shape, int index) {
        // Y values sit around the port line at y 50. The click area at y 40 with height 20 spans
        // 40 to 60, centred on that line.
        switch( _shape ) {
            case poly5:
                return 41.0D;
            case poly4:
                return 41.0D;
            case textOutCount:
                return 56.0D;
            case textInCount:
                return 56.0D;
            case cannotExitIndicator:
                return 50.0D;
            case poly:
                return 47.0D;
            case poly1:
                return 50.0D;
            case poly2:
                return 44.0D;
            case poly3:
                return 44.0D;
            case line:
                return 50.0D;
            case line1:
                return 50.0D;
            case oval:
                return 50.0D;
            case oval1:
                return 50.0D;
            case oval2:
                return 50.0D;
            case clickSensitiveArea:
                return 40.0D;
        }
        return super.getShapeY( _shape, index );
    }

    @Override
    public java.awt.Color getShapeLineColor(int _shape, int index) {
        // Returning null here for the filled polygons, the ovals and the click area means none of
        // them get a line colour from this method. Only the indicator gets an explicit one (red).
        switch( _shape ) {
            case poly5:
                return null;
            case poly4:
                return null;
            case cannotExitIndicator:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.red;
            case poly:
                return null;
            case poly1:
                return null;
            case poly2:
                return null;
            case oval:
                return null;
            case oval1:
                return null;
            case oval2:
                return null;
            case clickSensitiveArea:
                return null;
        }
        return super.getShapeLineColor( _shape, index );
    }

    @Override
    public java.awt.Color getShapeFillColor(int _shape, int index) {
        // Null fill for the indicator, poly3 and the click area leaves them unfilled, so the
        // indicator shows only its red outline and the click area stays invisible.
        switch( _shape ) {
            case poly5:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.khaki;
            case poly4:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.khaki;
            case textOutCount:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
            case textInCount:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
            case cannotExitIndicator:
                return null;
            case poly:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.khaki;
            case poly1:
                return _poly1_FillColor;
            case poly2:
                return _poly2_FillColor;
            case poly3:
                return null;
            case oval:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
            case oval1:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
            case oval2:
                return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
            case clickSensitiveArea:
                return null;
        }
        return super.getShapeFillColor( _shape, index );
    }

    @Override
    public int getShapeLineStyle(int _shape, int index) {
        switch( _shape ) {
            case poly5:
                return 0;
            case poly4:
                return 0;
            case cannotExitIndicator:
                return 0;
            case poly:
                return 0;
            case poly1:
                return 0;
            case poly2:
                return 0;
            case poly3:
                return 0;
            case line:
                return 0;
            case line1:
                return 0;
            case oval:
                return 0;
            case oval1:
                return 0;
            case oval2:
                return 0;
            case clickSensitiveArea:
                return 0;
        }
        return super.getShapeLineStyle( _shape, index );
    }

    @Override
    public double getShapeLineWidth(int _shape, int index) {
        switch( _shape ) {
            // The 3.0 width applies only to the indicator's outline; poly3 is given 0.0, and every
            // other shape falls back to the superclass.
            case cannotExitIndicator:
                return 3.0D;
            case poly3:
                return 0.0D;
        }
        return super.getShapeLineWidth( _shape, index );
    }

    @Override
    public double getShapeLineDx(int _shape, int index) {
        // The two lines are horizontal, since their dy is 0 below. line runs from x 55 to 61 and
        // line1 from x 90 to 95, both at y 50.
        switch( _shape ) {
            case line:
                return 6.0D;
            case line1:
                return 5.0D;
        }
        return super.getShapeLineDx( _shape, index );
    }

    @Override
    public double getShapeLineDy(int _shape, int index) {
        switch( _shape ) {
            case line:
                return 0.0D;
            case line1:
                return 0.0D;
        }
        return super.getShapeLineDy( _shape, index );
    }

    @Override
    public double getShapeWidth(int _shape, int index) {
        // Width, height and radii go together. For example, each oval is 4 by 4 with radii of 2,
        // and the indicator is 20 by 20 with radii of 10, so both are round. The click area is 40
        // by 20 with corner radii of 5.
        switch( _shape ) {
            case cannotExitIndicator:
                return 20.0D;
            case oval:
                return 4.0D;
            case oval1:
                return 4.0D;
            case oval2:
                return 4.0D;
            case clickSensitiveArea:
                return 40.0D;
        }
        return super.getShapeWidth( _shape, index );
    }

    @Override
    public double getShapeHeight(int _shape, int index) {
        switch( _shape ) {
            case cannotExitIndicator:
                return 20.0D;
            case oval:
                return 4.0D;
            case oval1:
                return 4.0D;
            case oval2:
                return 4.0D;
            case clickSensitiveArea:
                return 20.0D;
        }
        return super.getShapeHeight( _shape, index );
    }

    @Override
    public double getShapeRadiusX(int _shape, int index) {
        switch( _shape ) {
            case cannotExitIndicator:
                return 10.0D;
            case oval:
                return 2.0D;
            case oval1:
                return 2.0D;
            case oval2:
                return 2.0D;
            case clickSensitiveArea:
                return 5.0D;
        }
        return super.getShapeRadiusX( _shape, index );
    }

    @Override
    public double getShapeRadiusY(int _shape, int index) {
        switch( _shape ) {
            case cannotExitIndicator:
                return 10.0D;
            case oval:
                return 2.0D;
            case oval1:
                return 2.0D;
            case oval2:
                return 2.0D;
            case clickSensitiveArea:
                return 5.0D;
        }
        return super.getShapeRadiusY( _shape, index );
    }

    @Override
    public int getShapeNPoints(int _shape, int index) {
        // Each count must equal the length of that shape's DX and DY arrays declared below. For
        // example, poly3 reports 10 points and both of its arrays hold 10 values, while each other
        // polygon reports 4.
        switch( _shape ) {
            case poly5:
                return 4;
            case poly4:
                return 4;
            case poly:
                return 4;
            case poly1:
                return 4;
            case poly2:
                return 4;
            case poly3:
                return 10;
        }
        return super.getShapeNPoints( _shape, index );
    }

    @Override
    public boolean isShapeClosed(int _shape, int index) {
        // All six polygons are closed, so the last point joins back to the first.
        switch( _shape ) {
            case poly5:
                return true;
            case poly4:
                return true;
            case poly:
                return true;
            case poly1:
                return true;
            case poly2:
                return true;
            case poly3:
                return true;
        }
        return super.isShapeClosed( _shape, index );
    }


    /**
     * Each DX array is paired by index with the DY array of the same shape. For example, poly5's
     * points are the pairs (0,0), (-3,3), (2,6) and (5,3); lengths must match getShapeNPoints.
     */
    static final double[] _poly5_pointsDX = new double[]
            {
                    0.0D, -3.0D, 2.0D, 5.0D
            };

    static final double[] _poly5_pointsDY = new double[]
            {
                    0.0D, 3.0D, 6.0D, 3.0D
            };

    static final double[] _poly4_pointsDX = new double[]
            {
                    0.0D, -5.0D, -2.0D, 3.0D
            };

    static final double[] _poly4_pointsDY = new double[]
            {
                    0.0D, 3.0D, 6.0D, 3.0D
            };

    static final double[] _poly_pointsDX = new double[]
            {
                    0.0D, 0.0D, 5.0D, 5.0D
            };

    static final double[] _poly_pointsDY = new double[]
            {
                    0.0D, 6.0D, 9.0D, 3.0D
            };

    static final double[] _poly1_pointsDX = new double[]
            {
                    0.0D, 0.0D, 5.0D, 5.0D
            };

    static final double[] _poly1_pointsDY = new double[]
            {
                    0.0D, 6.0D, 3.0D, -3.0D
            };

    static final double[] _poly2_pointsDX = new double[]
            {
                    0.0D, -5.0D, 0.0D, 5.0D
            };

    static final double[] _poly2_pointsDY = new double[]
            {
                    0.0D, 3.0D, 6.0D, 3.0D
            };

    /**
     * The ten pairs trace poly3's outline, from (0,0) to (5,-3). It has no fill and a zero line
     * width in the tables above.
     */
    static final double[] _poly3_pointsDX = new double[]
            {
                    0.0D, 3.0D, 3.0D, 8.0D, 13.0D, 13.0D, 16.0D, 11.0D, 8.0D, 5.0D
            };

    static final double[] _poly3_pointsDY = new double[]
            {
                    0.0D, 3.0D, 9.0D, 12.0D, 9.0D, 3.0D, 0.0D, -3.0D, 0.0D, -3.0D
            };

    @Override
    public double[] getShapePointsDx(int _shape, int index) {
        // Returns the shared static arrays directly; any caller that wrote into them would change
        // the shape for every instance.
        switch( _shape ) {
            case poly5:
                return _poly5_pointsDX;
            case poly4:
                return _poly4_pointsDX;
            case poly:
                return _poly_pointsDX;
            case poly1:
                return _poly1_pointsDX;
            case poly2:
                return _poly2_pointsDX;
            case poly3:
                return _poly3_pointsDX;
        }
        return super.getShapePointsDx( _shape, index );
    }

    @Override
    public double[] getShapePointsDy(int _shape, int index) {
        switch( _shape ) {
            case poly5:
                return _poly5_pointsDY;
            case poly4:
                return _poly4_pointsDY;
            case poly:
                return _poly_pointsDY;
            case poly1:
                return _poly1_pointsDY;
            case poly2:
                return _poly2_pointsDY;
            case poly3:
                return _poly3_pointsDY;
        }
        return super.getShapePointsDy( _shape, index );
    }

    @Override
    public Object getShapeText(int _shape, int index) {
        switch( _shape ) {
            case textOutCount:
                // The counters show the current counts of each port, formatted on every redraw.
                // The out count is placed at x 90, near the out port, and the in count at x 60,
                // near the in port.
                return format( out.count );
            case textInCount:
                return format( in.count );
        }
        return super.getShapeText( _shape, index );
    }

    @Override
    public java.awt.Font getShapeFont(int _shape, int index) {
        switch( _shape ) {
            case textOutCount:
                return _textOutCount_Font;
            case textInCount:
                return _textInCount_Font;
        }
        return super.getShapeFont( _shape, index );
    }

    @Override
    public int getShapeTextAlignment(int _shape, int index) {
        switch( _shape ) {
            case textOutCount:
                // Alignment codes are passed through as they stand; the two counters use different
                // codes (0 and 2).
                return 0;
            case textInCount:
                return 2;
        }
        return super.getShapeTextAlignment( _shape, index );
    }

    public void drawModelElements(com.xj.anylogic.engine.presentation.Panel _panel, java.awt.Graphics2D _g
            , boolean _publicOnly) {
        // The port positions (50,50) and (100,50) must match the hit tests in onClickModelAt, or
        // clicks would open the wrong inspector or none at all.
        drawPort( _panel, _g, 50, 50, -10, -20, null, in);
        drawPort( _panel, _g, 100, 50, -10, -20, null, out);
    }

    public boolean onClickModelAt(com.xj.anylogic.engine.presentation.Panel panel, double x, double y
            , int clickCount, boolean publicOnly) {
        // The in port is tested first, so a point that hit both positions would inspect "in". When
        // neither is hit, false is returned without consulting any superclass.
        if( modelElementContains( x, y, 50.0, 50.0))
        {
            panel.addInspect( 50.0, 50.0, this, "in");
            return true;
        }
        if( modelElementContains( x, y, 100.0, 50.0))
        {
            panel.addInspect( 100.0, 50.0, this, "out");
            return true;
        }
        return false;
    }

    public InPort in = new InPort(this);
    public OutPortPush out = new OutPortPush(this);

    /**
     * Unlike getNameOf for event conditions, this method returns null for an unknown port instead
     * of deferring to the superclass.
     */
    public String getNameOf(Port<?,?> _p) {
        if( _p == in )
            return "in";
        if( _p == out )
            return "out";
        return null;
    }

    public Unbatch(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Unbatch> collection) {
        super(engine, owner, collection);
    }

    public void create() {
        // Initial conditions are assigned before the onCreate hook runs, so the hook sees them
        // already set.
        assignInitialConditions();
        onCreate();
    }

    public void start() {
        // The monitor is started before onStartup registers the two ports.
        inMonitor.start();
        onStartup();
    }

    @Override
    public void onStartup() {
        in.register();
        out.register();
    }

    @Override
    public void onChange() {
        // Forwards model changes to the monitor so its condition can be re-evaluated.
        inMonitor.onChange();
    }

    @Override
    public void onDestroy() {
        // Teardown runs the superclass first, then the monitor, then unregisters both ports,
        // mirroring the registration done in onStartup.
        super.onDestroy();
        inMonitor.onDestroy();
        in.unregister();
        out.unregister();
    }

    private void writeObject(java.io.ObjectOutputStream _stream) throws java.io.IOException {
        // Default field serialization is followed by the engine's custom data, and readObject must
        // consume the two in the same order.
        _stream.defaultWriteObject();
        writeCustomData( _stream);
    }

    private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException
            , ClassNotFoundException
    {
        // Fields must be read before restoreOwner can be called on them. The ports and the monitor
        // are then re-attached to this instance before the engine finishes reading.
        _stream.defaultReadObject();
        in.restoreOwner(this);
        out.restoreOwner(this);
        inMonitor.restoreOwner(this);
        finishReadObject_xjal(_stream, Unbatch.class);
    }

    /**
     * Fixed stream version identifier; changing it makes previously serialized instances of this
     * class unreadable by standard Java deserialization.
     */
    private static final long serialVersionUID = 1169207497642L;
}
