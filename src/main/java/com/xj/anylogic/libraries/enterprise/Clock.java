/*
 * Draws a round clock face that shows the model's current calendar date, weekday and time, with
 * hour, minute and optional second hands. The class copies the engine's date settings into fields
 * in create() or update(), and updateDate() turns model time into a calendar instant in the shared
 * date field. The shape callbacks key on the integer shape ids declared below, and the text and
 * hand angles call updateDate() each time they are asked. create() has to run before any shape is
 * drawn, because date and startDate are null until it does.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Clock extends ActiveObject {
	
	/**
	 * Obtained from the engine in create() and update(), then overwritten in place by
	 * updateDate(), so every formatter and hand angle reads the same instant.
	 */
	private Date date;
	private Date startDate;
	private double startTime;
	/**
	 * Used as the number of milliseconds per model time unit. With timeUnit 60000 and t -
	 * startTime = 1.5, updateDate() adds 90000 ms to startDate.
	 */
	private int timeUnit;
	/**
	 * Model time of the last recomputation of date. create() sets it to negative infinity so that
	 * the first updateDate() call always recomputes, even at time zero or at negative times.
	 */
	private double timeUpdated;
	/**
	 * The formats are fixed to English, so weekday and month names such as "Mon" or "Jan" do not
	 * change with the default locale.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
	private static final SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
	/**
	 * Same RGB as _weekdayText_Color. It is used for weekday text that does not fall on a weekend.
	 */
	private static final Color textColor = new Color(156, 183, 213);

	/**
	 * Recomputes only when model time has moved forward, so repeated calls within one frame cost
	 * nothing. If time stays the same or goes backward, date is left unchanged. The long cast
	 * truncates toward zero, so fractions of a millisecond are dropped.
	 */
	private void updateDate() {
		double t = time();
		if (t <= timeUpdated) {
			return;
		}
		date.setTime(startDate.getTime() + (long) ((t - startTime) * timeUnit));
		timeUpdated = t;
	}
	
	private int minutes() {
		updateDate();
		return date.getMinutes();
	}
	private String timeAsString() {
		updateDate();
		return timeFormat.format(date);
	}
	private int hours() {
		updateDate();
		// The 24-hour value is folded to 0..11 for the hour hand, so 15 becomes 3 and 12 becomes
		// 0.
		return date.getHours() % 12;
	}
	private int seconds() {
		updateDate();
		return date.getSeconds();
	}
	
	/**
	 * Shows the second hand only in real-time mode when fewer than 60 model seconds pass per real
	 * second. For example, with second() = 1/60 and a scale of 0.5, sps is 30 and the hand is
	 * shown. In virtual-time mode it is hidden.
	 */
	private boolean showSeconds() {
		if (!getEngine().getRealTimeMode()) {
			return false;
		}
		double scale = getEngine().getRealTimeScale();
		double sps = scale / second();//seconds of model time per real time second
		if (sps < 60) return true;
		return false;
	}
	
	/**
	 * The text has two lines, Now and Start, plus a third Stop line only when the engine gave a
	 * stop date.
	 */
	@Override
	public String toString() {
		updateDate();
		
        String s = "Now:\t" + format(date) + "\n";
        s += "Start:\t" + format(startDate);
        
        if(stopDate != null) {
            s += "\nStop:\t" + format(stopDate);
        }
        
        return s;
    }
	
	/**
	 * Null when the engine has no stop date, in which case toString() leaves out the Stop line.
	 */
	private Date stopDate;
	
	
	private String dateAsString() {
		updateDate();
		return dateFormat.format(date);
	}
	
	private String weekAsString() {
		updateDate();
		return weekFormat.format(date);
	}
	
	
	/**
	 * timeUpdated is not reset here, so the final updateDate() recomputes only when model time has
	 * moved past the last recomputation. Otherwise date keeps the value just returned by the
	 * engine.
	 */
	public void update() {//get and apply from global engine settings

		date = getEngine().date();
		startDate = getEngine().getStartDate();
		startTime = getEngine().getStartTime();		
		stopDate = getEngine().getStopDate();
		timeUnit = getEngine().getTimeUnit();
		updateDate();
		
	}

			/**
			 * All three text shapes share one 10-point SansSerif font instance.
			 */
			static final Font _weekdayText_Font = new Font("SansSerif",0,10);
		
			static final Font _dateText_Font = _weekdayText_Font;
		
			static final Font _timeText_Font = _weekdayText_Font;
		
			/**
			 * Colors are built from ARGB values, with the alpha flag set so the top byte is read
			 * as opacity.
			 */
			static final Color _face_FillColor = new Color(0xFFF6F6FD, true);
		
			static final Color _weekdayText_Color = new Color(0xFF9CB7D5, true);
		
			static final Color _dateText_Color = new Color(0xFF9CB7D5, true);
		
			static final Color _timeText_Color = new Color(0xFF9CB7D5, true);
		
			static final Color _oval1_FillColor = new Color(0xFFD7E0E4, true);
		
			static final Color _seconds_FillColor = new Color(0xFFE90900, true);
		
		/**
		 * Shape ids. The switches below depend on every id being distinct. presentation (0) and
		 * icon (-1) are root groups.
		 */
		static final int face = 1;
		static final int weekdayText = 2;
		static final int dateText = 3;
		static final int timeText = 4;
		static final int oval1 = 5;
		static final int hourMarks = 6;
			static final int minutes = 7;
		static final int minuteGroup = 8;
			static final int hours = 9;
		static final int hourGroup = 10;
			static final int seconds = 11;
		static final int secondGroup = 12;
			static final int center = 13;
		static final int presentation = 0;
		
		/**
		 * Top-level shapes of the icon group. oval1, minutes, hours and seconds are not listed
		 * here and appear only through their groups.
		 */
		static final int[] _icon_content = {face, weekdayText, dateText, timeText, hourMarks, minuteGroup, hourGroup, secondGroup, center };
		static final int icon = -1;

		/**
		 * A click on the face is reported as handled. Clicks on any other shape go to the
		 * superclass.
		 */
		@Override
		public boolean onShapeClick(int _shape, int index, double clickx, double clicky){
			switch(_shape) {
			
				case face:
					return true;
				
			}
			return super.onShapeClick(_shape, index, clickx, clicky);
		}
	
		/**
		 * Maps each group id to its children. The hands sit in their own groups so that each hand
		 * can be rotated as a group about the face center.
		 */
		@Override
		public int[] getShapeGroupContent(int _shape) {
			switch(_shape) {
				case icon: return _icon_content;
				case hourMarks: return _hourMarks_content;
				case minuteGroup: return _minuteGroup_content;
				case hourGroup: return _hourGroup_content;
				case secondGroup: return _secondGroup_content;
			}
			return super.getShapeGroupContent(_shape);
		}
	
	static final int[] _hourMarks_content = {oval1};
	static final int[] _minuteGroup_content = {minutes};
	static final int[] _hourGroup_content = {hours};
	static final int[] _secondGroup_content = {seconds};
	
		@Override
		public String getNameOfShape(int _shape) {
			switch(_shape) {
			
				case face:
					return "face";
				
				case weekdayText:
					return "weekdayText";
				
				case dateText:
					return "dateText";
				
				case timeText:
					return "timeText";
				
				case oval1:
					return "oval1";
				
				case hourMarks:
					return "hourMarks";
				
				case minutes:
					return "minutes";
				
				case minuteGroup:
					return "minuteGroup";
				
				case hours:
					return "hours";
				
				case hourGroup:
					return "hourGroup";
				
				case seconds:
					return "seconds";
				
				case secondGroup:
					return "secondGroup";
				
				case center:
					return "center";
				
			}
			return super.getNameOfShape(_shape);
		}
	
		// shape type codes: 0 group, 3 polyline, 8 oval, 9 text
		@Override
		public int getShapeType(int _shape) {
			switch(_shape) {
			case icon: return 0;
			case presentation: return 0;
			
				case face:
					return 8;
				
				case weekdayText:
					return 9;
				
				case dateText:
					return 9;
				
				case timeText:
					return 9;
				
				case oval1:
					return 8;
				
				case hourMarks:
					return 0;
				
				case minutes:
					return 3;
				
				case minuteGroup:
					return 0;
				
				case hours:
					return 3;
				
				case hourGroup:
					return 0;
				
				case seconds:
					return 3;
				
				case secondGroup:
					return 0;
				
				case center:
					return 8;
				
			}
			return super.getShapeType(_shape);
		}
	
		/**
		 * hourMarks is drawn 12 times. getShapeRotation turns copy number index by index/12 of a
		 * full turn, so its single child oval1, placed at y = -36, lands at 12 evenly spaced
		 * points just inside the 40-radius rim.
		 */
		@Override
		public int getShapeReplication(int _shape) {
			switch(_shape) {
			
				case hourMarks:
					return 12;
				
			}
			return super.getShapeReplication(_shape);
		}
	
		@Override
		public boolean isShapeVisible(int _shape) {
			switch(_shape) {
			
				case secondGroup:
					return showSeconds();
				
			}
			return super.isShapeVisible(_shape);
		}
	
		/**
		 * Each hand sits at x = -2, and its point offsets run from 0 to 4, so the 4-unit-wide hand
		 * is centered on the pivot.
		 */
		@Override
		public double getShapeX(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 0;
				
				case weekdayText:
					return 0;
				
				case dateText:
					return 0;
				
				case timeText:
					return 0;
				
				case oval1:
					return 0;
				
				case hourMarks:
					return 0;
				
				case minutes:
					return -2;
				
				case minuteGroup:
					return 0;
				
				case hours:
					return -2;
				
				case hourGroup:
					return 0;
				
				case seconds:
					return -2;
				
				case secondGroup:
					return 0;
				
				case center:
					return 0;
				
			}
			return super.getShapeX(_shape, index);
		}
	
		/**
		 * The hands start at y = 7 and their offsets reach up to -42, so the minute and second
		 * tips end at -35 and the hour tip at 7 - 28 = -21.
		 */
		@Override
		public double getShapeY(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 0;
				
				case weekdayText:
					return -25;
				
				case dateText:
					return -15;
				
				case timeText:
					return 10;
				
				case oval1:
					return -36;
				
				case hourMarks:
					return 0;
				
				case minutes:
					return 7;
				
				case minuteGroup:
					return 0;
				
				case hours:
					return 7;
				
				case hourGroup:
					return 0;
				
				case seconds:
					return 7;
				
				case secondGroup:
					return 0;
				
				case center:
					return 0;
				
			}
			return super.getShapeY(_shape, index);
		}
	
		/**
		 * Angles are in radians. At 15:30 the hour group turns (3 + 0.5)/12 of a full turn, 7π/12,
		 * so the hour hand moves between marks. The minute and second hands use whole values and
		 * jump once per unit.
		 */
		@Override
		public double getShapeRotation(int _shape, int index) {
			switch(_shape) {
			
				case hourMarks:
					return index / 12.0 * 2.0 * Math.PI;
				
				case minuteGroup:
					return minutes() / 60.0 * 2.0 * Math.PI;
				
				case hourGroup:
					return (hours() + minutes() / 60.0) / 12.0 * 2.0 * Math.PI;
				
				case secondGroup:
					return seconds() / 60.0 * 2.0 * Math.PI;
				
			}
			return super.getShapeRotation(_shape, index);
		}
	
		/**
		 * face is the only shape here given an outline color. The hands, center and hour marks
		 * return null.
		 */
		@Override
		public Color getShapeLineColor(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return UtilitiesColor.steelBlue;
				
				case minutes:
					return null;
				
				case hours:
					return null;
				
				case seconds:
					return null;
				
				case center:
					return null;
				
				case oval1:
					return null;
				
			}
			return super.getShapeLineColor(_shape, index);
		}
	
		@Override
		public Color getShapeFillColor(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return _face_FillColor;
				
				case weekdayText:
					// Date.getDay() gives 0 for Sunday and 6 for Saturday, so weekends are drawn
					// in red.
					updateDate();
					return date.getDay() == 0 || date.getDay() == 6 ? UtilitiesColor.red : textColor;
				
				case dateText:
					return _dateText_Color;
				
				case timeText:
					return _timeText_Color;
				
				case oval1:
					return _oval1_FillColor;
				
				case minutes:
					return UtilitiesColor.black;
				
				case hours:
					return UtilitiesColor.black;
				
				case seconds:
					return _seconds_FillColor;
				
				case center:
					return UtilitiesColor.white;
				
			}
			return super.getShapeFillColor(_shape, index);
		}
	
		@Override
		public int getShapeLineStyle(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 0;
				
				case minutes:
					return 0;
				
				case hours:
					return 0;
				
				case seconds:
					return 0;
				
				case center:
					return 0;
				
				case oval1:
					return 0;
				
			}
			return super.getShapeLineStyle(_shape, index);
		}
	
		/**
		 * The face is an 80 by 80 oval whose radii of 40 match half its size. oval1 and center
		 * follow the same rule at 4 and 2.
		 */
		@Override
		public double getShapeWidth(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 80;
				
				case oval1:
					return 4;
				
				case center:
					return 2;
				
			}
			return super.getShapeWidth(_shape, index);
		}
	
		@Override
		public double getShapeHeight(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 80;
				
				case oval1:
					return 4;
				
				case center:
					return 2;
				
			}
			return super.getShapeHeight(_shape, index);
		}
	
		@Override
		public double getShapeRadiusX(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 40;
				
				case oval1:
					return 2;
				
				case center:
					return 1;
				
			}
			return super.getShapeRadiusX(_shape, index);
		}
	
		@Override
		public double getShapeRadiusY(int _shape, int index) {
			switch(_shape) {
			
				case face:
					return 40;
				
				case oval1:
					return 2;
				
				case center:
					return 1;
				
			}
			return super.getShapeRadiusY(_shape, index);
		}
	
		/**
		 * These counts must equal the lengths of the matching point arrays below: 3, 5 and 3.
		 */
		@Override
		public int getShapeNPoints(int _shape, int index) {
			switch(_shape) {
			
				case minutes:
					return 3;
				
				case hours:
					return 5;
				
				case seconds:
					return 3;
				
			}
			return super.getShapeNPoints(_shape, index);
		}
	
		/**
		 * Minute and second hands are thin triangles: a base 4 wide and a tip 42 up at x offset 2.
		 * The hour hand is a five-point shape whose tip is 28 up.
		 */
		static final double[] _minutes_pointsDX = {0, 2, 4};
	
		static final double[] _minutes_pointsDY = {0, -42, 0};
	
		static final double[] _hours_pointsDX = {0, 1, 2, 3, 4};
	
		static final double[] _hours_pointsDY = {0, -25, -28, -25, 0};
	
		static final double[] _seconds_pointsDX = {0, 2, 4};
	
		static final double[] _seconds_pointsDY = {0, -42, 0};
	
		@Override
		public double[] getShapePointsDx(int _shape, int index) {
			switch(_shape) {
			
				case minutes:
					return _minutes_pointsDX;
				
				case hours:
					return _hours_pointsDX;
				
				case seconds:
					return _seconds_pointsDX;
				
			}
			return super.getShapePointsDx(_shape, index);
		}
	
		@Override
		public double[] getShapePointsDy(int _shape, int index) {
			switch(_shape) {
			
				case minutes:
					return _minutes_pointsDY;
				
				case hours:
					return _hours_pointsDY;
				
				case seconds:
					return _seconds_pointsDY;
				
			}
			return super.getShapePointsDy(_shape, index);
		}
	
		/**
		 * Each text call runs updateDate() through its formatter, so the weekday, date and time
		 * shown match the current model time.
		 */
		@Override
		public Object getShapeText(int _shape, int index) {
			switch(_shape) {
			
				case weekdayText:
					return weekAsString();
				
				case dateText:
					return dateAsString();
				
				case timeText:
					return timeAsString();
				
			}
			return super.getShapeText(_shape, index);
		}
	
		@Override
		public Font getShapeFont(int _shape, int index) {
			switch(_shape) {
			
				case weekdayText:
					return _weekdayText_Font;
				
				case dateText:
					return _dateText_Font;
				
				case timeText:
					return _timeText_Font;
				
			}
			return super.getShapeFont(_shape, index);
		}
	
		// 1 = centered text
		@Override
		public int getShapeTextAlignment(int _shape, int index) {
			switch(_shape) {
			
				case weekdayText:
					return 1;
				
				case dateText:
					return 1;
				
				case timeText:
					return 1;
				
			}
			return super.getShapeTextAlignment(_shape, index);
		}

	/**
	 * The constructor only passes the engine, owner and collection to the superclass. create()
	 * must be called before the clock can be drawn.
	 */
	public Clock(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Clock> collection) {
		super(engine, owner, collection);
	}
	

	/**
	 * Engine settings are cached before assignInitialConditions() and onCreate() run, so those
	 * hooks already see filled date fields.
	 */
	public void create() {

		date = getEngine().date();
		startDate = getEngine().getStartDate();
		startTime = getEngine().getStartTime();
		timeUnit = getEngine().getTimeUnit();
		timeUpdated = Double.NEGATIVE_INFINITY;
		stopDate = getEngine().getStopDate();
		
		assignInitialConditions();
		
		onCreate();
	}
	
	public void start() {
		
		onStartup();
		
	}
	
	private static final long serialVersionUID = 1167955967416L;
	
	/**
	 * The default fields are written first and the extra data after them. readObject reads in the
	 * same order, so the two methods must stay in step.
	 */
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		finishReadObject_xjal(_stream, Clock.class);
	}

}
