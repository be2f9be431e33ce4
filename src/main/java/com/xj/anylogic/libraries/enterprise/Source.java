package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.TableFunction;

/**
 * 表示进入模型的实体的生成器（主动对象）。
 * 
 * ###源
 * 5种不同的到达类型
 * 	1.恒定的速率（RATE），到达间隔服从指数分布
 * 	2.指定的到达间隔时间（INTERARRIVAL_TIME），由interarrivalTime()给出
 * 	3.速率表（RATE_TABLE），速率是时间的表函数
 * 	4.到达表（ARRIVAL_TABLE），定义每一个到达时刻生成的实体个数
 * 	5.手动（MANUAL），实体只通过调用inject(n)生成
 * 
 * ### inject(n)
 * 生成n个实体：对每个实体调用newEntity()创建，按设置赋予形状和旋转，调用onExit，然后通过端口out送出。
 * 如果设置了限制到达（limitArrivals），到达次数达到maxArrivals后停止自动到达。
 * 
 * ## Presentation
 * 图标包含椭圆、线、三角形、显示out.count的计数文本以及可点击区域；
 * 当out.timeViolation()为真时显示红色的指示圆。
 */
 
public class Source<T extends com.xj.anylogic.libraries.enterprise.Entity> extends com.xj.anylogic.engine.ActiveObject {

  /**
   * <p><b>Arrival Type </b>到来类型<br>
   * The type of generator that determines the arrivals of entities.  If "Rate table" or 
   * "Arrival table" option is selected, a function must be defined (see "rateTable" and "arrivalTable" parameters).
   * If "manual" option is selected, entities are generated only by calling inject(n).<br>
   * 用于确定实体到达的生成器类型。如果选择了“速率表”或“到达表”选项，则必须定义一个函数(请参阅“rateTable”和
   * “arrivalTable”参数)。
   * 如果选择了“手动”选项，则实体只通过调用inject(n)生成。
   * 
   */
  public int arrivalType;
  public  int _arrivalType_DefaultValue_xjal() {return RATE;};
  public void set_arrivalType(int val){
    // Setting a value equal to the current one is a no-op, so no change callbacks fire. The same
    // holds for every setter below.
    if (val==arrivalType) return;
    arrivalType=val;
    onChange_arrivalType();
    onChange();
  }
  void onChange_arrivalType(){}
  /**
   * <p><b>Rate </b>速率<br>
   * The mean arrival rate in entities per time unit（单位）. Used and reported only if the 
   * "Arrival type" parameter is "Rate"; changing it then reschedules the next arrival.<br>
   * 在单位时间内到达的平均实体量，仅在“到达类型”为“速率”时使用和报告；此时修改它会重新安排下一次到达。
   * 
   */
  public double rate;
  public  double _rate_DefaultValue_xjal() {return 1;};
  public void set_rate(double val){
    if (val==rate) return;
    rate=val;
    onChange_rate();
    onChange();
  }
  /**
   * A new rate takes effect at once by replacing the pending arrival. This does not happen under
   * the other arrival types.
   */
  void onChange_rate(){
    // A rate of zero or below is not drawn from. The next arrival is then unscheduled until the
    // rate becomes positive again.
    if(arrivalType==RATE) scheduleNextArrival();
  }
  /**
   * <p><b>Interarrival time </b>到达间隔时间<br>
   * The number of time units till the next arrival. Used only if the 
   * "Arrival Type" parameter is "Interarrival time".<br>
   * 到下一次到达的时间单位数。仅在“到达类型”为“到达间隔时间”时使用。
   * 
   */
  public double interarrivalTime(){
    return  exponential(1.0);
  }
  /**
   * <p><b>Rate table </b>速率表<br>
   * The time function that defines the rate of arrivals. Used only if the 
   * "Arrival type" parameter is "Rate table".<br>
   * 
   * 定义到达速率的时间函数。仅当“到达类型”为“速率表”时才使用。
   * 
   */
  public TableFunction rateTable;
  public  TableFunction _rateTable_DefaultValue_xjal() {return null;};
  public void set_rateTable(TableFunction val){
    if (val==rateTable) return;
    rateTable=val;
    onChange_rateTable();
    onChange();
  }
  void onChange_rateTable(){}
  /**
   * <p><b>Arrival table </b>到达表<br>
   * The time function whose arguments are the arrival times and whose values are the number 
   * of entities generated at each of them. Used only if the "Arrival type" parameter is "Arrival table".<br>
   * 
   * 以到达时刻为参数、以每次生成的实体个数为值的时间函数。仅当“到达类型”为“到达表”时才使用。
   * 
   */
  public TableFunction arrivalTable;
  public  TableFunction _arrivalTable_DefaultValue_xjal() {return null;};
  public void set_arrivalTable(TableFunction val){
    if (val==arrivalTable) return;
    arrivalTable=val;
    onChange_arrivalTable();
    onChange();
  }
  void onChange_arrivalTable(){}
  /**
   * <p><b>Entities per arrival </b>每次到达的实体数<br>
   * The number of entities generated at each arrival (not used with "Arrival table").<br>
   * 每次到达时生成的实体数量（“到达表”类型不使用）。
   * 
   */
  public  int entitiesPerArrival()
  	{
  	return 1;
  	}
  /**
   * <p><b>Restrict arrivals </b>限制到达<br>
   * If this flag is set, the total number of arrivals will be limited by a value of the `maxArrivals` parameter.<br>
   * 如果设置了此标志，则将通过`maxArrivals`的值限制到达总数
   * 
   */
  public boolean limitArrivals;
  public  boolean _limitArrivals_DefaultValue_xjal() {return false;};
  public void set_limitArrivals(boolean val){
    if (val==limitArrivals) return;
    limitArrivals=val;
    onChange_limitArrivals();
    onChange();
  }
  void onChange_limitArrivals(){}
  /**
   * <p><b>Max arrivals </b>最大到达次数<br>
   * The limit for the number of arrivals. Used and reported only if `limitArrivals` is set.<br>
   * 到达次数限制。仅当设置了`limitArrivals`时使用和报告。
   * 
   */
  public int maxArrivals;
  public  int _maxArrivals_DefaultValue_xjal() {return Integer.MAX_VALUE;};
  public void set_maxArrivals(int val){
    if (val==maxArrivals) return;
    maxArrivals=val;
    onChange_maxArrivals();
    onChange();
  }
  void onChange_maxArrivals(){}
  /**
   * Creates a new entity; called by inject(n) for each generated entity.
   * Override it to create entities of type T.
   * 
   */
  public com.xj.anylogic.libraries.enterprise.Entity newEntity() {
    return new com.xj.anylogic.libraries.enterprise.Entity();
  }
  /**
   * Called by inject(n) for each generated entity after its shape and rotation are set
   * and before it is sent through the port `out`.
   * <p>
   * <p><b>Entity arrival </b>实体到达<br>
   * Usually you can use it for initializing various fields of the entity.<br>
   * 通常，您可以用它初始化实体的各种字段。
   * 
   * @param entity the entity injected into model
   */
  public void onExit(T entity){
  }
  /**
   * Returns the shape for a newly generated entity; called by inject(n).
   * The method may return null if no shape needs to be assigned to the entity.<br>
   * 返回新生成实体的形状，由inject(n)调用。
   * 如果不需要为实体分配形状，则该方法可以返回空值。
   * 
   * @param entity the entity injected into model
   */
  public com.xj.anylogic.engine.presentation.Shape entityShape(T entity)
  	{
  	return null;	
  	}
  /**
   * <p><b>Unique shape </b>唯一形状<br>
   * This property can be useful if you need each entity to have an individual shape. 
   * When the flag is set, each time the system generates a new entity, 
   * the shape returned from entityShape() is cloned and assigned to this entity.<br>
   * 如果需要每个实体都有一个独立的形状，则此属性非常有用。
   * 当该标志被设置时，每次系统生成一个新实体时，就会将从entityShape()返回的形状克隆并分配给该实体。
   * 
   */
  public boolean uniqueShape;
  public  boolean _uniqueShape_DefaultValue_xjal() {return false;};
  public void set_uniqueShape(boolean val){
    if (val==uniqueShape) return;
    uniqueShape=val;
    onChange_uniqueShape();
    onChange();
  }
  void onChange_uniqueShape(){}
  /**
   * <p><b>Enable rotation </b>启用旋转<br>
   * The value is passed to enableRotation() of each generated entity.<br>
   * 该值会传给每个新生成实体的enableRotation()。
   * 
   */
  public boolean enableRotation;
  public  boolean _enableRotation_DefaultValue_xjal() {return false;};
  public void set_enableRotation(boolean val){
    if (val==enableRotation) return;
    enableRotation=val;
    onChange_enableRotation();
    onChange();
  }
  void onChange_enableRotation(){}
	public int arrivalCount;
	
  /**
   * Both events are restarted by hand in scheduleNextArrival. The timeout of 1 in
   * evaluateTimeoutOf is not the delay that schedules the arrivals.
   */
  public com.xj.anylogic.engine.EventTimeout arrival = new com.xj.anylogic.engine.EventTimeout(this);
  public com.xj.anylogic.engine.EventTimeout reschedule = new com.xj.anylogic.engine.EventTimeout(this);
  public String getNameOf(com.xj.anylogic.engine.EventTimeout event) {
    if(event==arrival) return "arrival";
    if(event==reschedule) return "reschedule";
    return super.getNameOf(event);
  }
  public int getModeOf(com.xj.anylogic.engine.EventTimeout event) {
    if(event==arrival) return 3;
    if(event==reschedule) return 3;
    return super.getModeOf(event);
  }
  public double getFirstOccurrenceTime(com.xj.anylogic.engine.EventTimeout event) {
    // The first occurrence is at the current time. onStartup then restarts the arrival event with
    // the computed delay.
    if(event==arrival) return time();
    if(event==reschedule) return time();
    return super.getFirstOccurrenceTime(event);
  }
  public double evaluateTimeoutOf(com.xj.anylogic.engine.EventTimeout event) {
    if(event==arrival) {
      return  1;
    }
    if(event==reschedule) {
      return  1;
    }
    return super.evaluateTimeoutOf(event);
  }
  public void executeActionOf(com.xj.anylogic.engine.EventTimeout event) {
    if(event==arrival) {
        // When the limit is set, arrivalCount counts arrival events, not entities. With
        // entitiesPerArrival() of 3 and a maxArrivals of 2, a total of 6 entities leave.
        if(!limitArrivals||arrivalCount<maxArrivals){
            generateEntities();
            arrivalCount++;
        }
        // Once the limit is reached, both events are stopped, so rate-table boundaries cannot
        // start new arrivals.
        if(limitArrivals&&arrivalCount>=maxArrivals){
            arrival.reset();
            reschedule.reset();
        }
        else{
            scheduleNextArrival();
        }
      return;
    }
    // This event is used only by RATE_TABLE. It resamples the delay with the rate that applies at
    // the table boundary.
    if(event==reschedule) {
          scheduleNextArrival();
      return;
    }
    super.executeActionOf(event);
  }
  public String toString() {
		String s=getFullName()+": Source\n";
		
		s+="  Arrival type:\t";
		switch(arrivalType){
		case RATE:
			s+="rate = "+format(rate)+"\n";break;
		case INTERARRIVAL_TIME:
			s+="interarrival time\n";break;
		case RATE_TABLE: 
			s+="rate table\n";break;
		case ARRIVAL_TABLE:
			s+="arrival table\n";  break;
		case MANUAL:
			s+="manual by calling inject()\n";break;
		}
		if(limitArrivals)
			s+="  Max arrivals:\t"+format(maxArrivals)+"\n";
		s+="  out:\t\t"+out;
		return s;
  }
	
	private void generateEntities(){
		int arrivals;
		if(arrivalType==ARRIVAL_TABLE){
			// The table value is cast to int, so it is truncated toward zero. A value of 2.7 gives
			// 2 entities, and a value of 0 or below generates none, because inject loops only
			// while i < n.
			arrivals=(int)arrivalTable.get(time());
		} else {
			arrivals=entitiesPerArrival();
		}
		inject(arrivals);
	}
	
	/**
	 * Computes the delay until the next arrival event. POSITIVE_INFINITY stands for no next
	 * arrival, so a zero or negative rate, an empty rate table or MANUAL leaves the arrival event
	 * effectively unscheduled.
	 */
	private void scheduleNextArrival(){
	  double deltaTime=Double.POSITIVE_INFINITY;
	  switch (arrivalType) {
		case RATE:
			if(rate>0) deltaTime=exponential(rate);break;
		case INTERARRIVAL_TIME: deltaTime=interarrivalTime(); 
			break;
		case RATE_TABLE: 
			 double r=rateTable.get(time());
			 if (r>0) deltaTime=exponential(r);
			 // The reschedule event fires when the table's next argument is reached, so a new rate
			 // takes effect at once. Example: at time 3 with the next argument 5 and a sampled
			 // delay of 4, reschedule fires at 5, before the arrival at 7.
			 double ratechangeinterval=rateTable.getNextArgument(time())-time();
			 // If reschedule is not restarted, the restart it got on an earlier call stays in
			 // place. This only matters while the arrival type is still RATE_TABLE.
			 if(ratechangeinterval<deltaTime) reschedule.restart(ratechangeinterval); 
			break;
		case ARRIVAL_TABLE:
			// The first call checks whether the start time equals one of the table's arguments.
			// Without this check, getNextArgument would skip an arrival scheduled at exactly the
			// start time.
			if(arrivalCount==0){ //first time after starting
				double[] ai=arrivalTable.getArguments();
				for(int i=0;i<ai.length;i++)
					if(ai[i]==time()){deltaTime=0; break;}
			}
			if(deltaTime!=0){
				// getNextArgument(time()) gives the next argument after the current time, so each
				// table point produces one arrival. If no argument remains, the delay follows
				// whatever getNextArgument returns.
				deltaTime=arrivalTable.getNextArgument(time())-time();
			}
			break;
		case MANUAL:
			break;
		default :error("Wrong arrival type: "+arrivalType);
		}
	  // Restarting replaces any pending arrival, so calling this method several times never
	  // creates two arrivals in the queue.
	  arrival.restart(deltaTime);
	}

  /**
   * Creates the specified number of entities and sends them through the port `out`.
   * Each entity is created by newEntity(), gets its shape from entityShape() and rotation setting,
   * and is passed to onExit() before leaving.
   * 
   * @param n the number of injected entites
   */
  public void inject(int n) {
    // A zero or negative n creates nothing. Each entity is fully set up and onExit is called
    // before out.take, so the receiving block sees the initialized entity.
    for(int i=0;i<n;i++) {
			// This is an unchecked cast. newEntity() must return an instance of T, or code typed
			// on T fails later.
			T entity=(T)newEntity();
			com.xj.anylogic.engine.presentation.Shape shape=entityShape(entity);
			if(shape!=null){
				// When uniqueShape is set, each entity gets its own clone of the shape. Otherwise,
				// all entities share the single shape object that entityShape returned.
				entity.setShape(uniqueShape?(shape).clone():shape);
			}
			entity.enableRotation(enableRotation);
			onExit(entity);
			out.take(entity);
    }
  }
  public OutPortPush out=new OutPortPush(this);
  public static final int RATE=0;
  public static final int INTERARRIVAL_TIME=1;
  public static final int RATE_TABLE=2;
  public static final int ARRIVAL_TABLE=3;
  public static final int MANUAL=4;
  
  private static final long serialVersionUID = 1165375001395L;
  public  String getNameOf(com.xj.anylogic.engine.Port<?,?> port){
  	if(port==out) return "out";
    return null;
  }
  
  
  public Source(com.xj.anylogic.engine.Engine engine, ActiveObject owner, com.xj.anylogic.engine.ActiveObjectCollection<? extends Source> agents){
		super(engine, owner, agents);
	  }

  public void create() {
		// The count is reset on creation, so the ARRIVAL_TABLE start check and the arrival limit
		// begin from zero.
		arrivalCount=0;
		assignInitialConditions();
		onCreate();
	  }
  public void start() {
    arrival.start();
    reschedule.start();
    onStartup();
  }
  /**
   * Registers the port `out` and schedules the first arrival unless the arrival limit is already reached.
   */
  public void onStartup() {
		out.register();
		// With limitArrivals set and a maxArrivals of zero or below, no arrival is ever scheduled
		// and only inject(n) produces entities.
		if(!limitArrivals||arrivalCount<maxArrivals){
			scheduleNextArrival();
		}
  };
  /**
   * Destroys the arrival events and unregisters the port `out`.
   */
  public void onDestroy() {
	super.onDestroy();
	// The events and the port are released after the superclass cleanup.
	arrival.onDestroy();
	reschedule.onDestroy();
    out.unregister();
  }
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException{
	  out.defaultWriteObject();
	  writeCustomData(out);}
  /**
   * After default deserialization, the port and events get their owner restored before the
   * remaining custom data is read.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
	in.defaultReadObject();
    this.out.restoreOwner(this);
    this.arrival.restoreOwner(this);
    this.reschedule.restoreOwner(this);
    finishReadObject_xjal(in,Source.class);
  }
  
	static final java.awt.Font textOutCountFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8);
	
	// ids of the icon shapes
	static final int oval = 1;
	static final int line = 2;
	static final int textOutCount = 3;
	static final int poly = 4;
	static final int clickSensitiveArea = 5;
	static final int cannotExitIndicator = 6;
	static final int presentation = 0;
	
	/**
	 * These are the shape ids drawn as the icon group, returned for the icon id -1.
	 */
	static final int[] iconContent = new int[]{
			oval,line,textOutCount,poly,clickSensitiveArea,cannotExitIndicator
		};
	static final int icon = -1;
	public boolean onShapeClick(int shapeId,int index,double clickx,double clicky){
		switch(shapeId){
			case clickSensitiveArea:return true;
			default :return super.onShapeClick(shapeId,index,clickx,clicky);
		}
	}

	public int[] getShapeGroupContent(int shapeId){
		switch(shapeId){
			case icon:return iconContent;
			default :return super.getShapeGroupContent(shapeId);
		}
	}

	public String getNameOfShape(int shapeId){
		switch(shapeId){
			case oval:return "oval";
			case line:return "line";
			case textOutCount:return "textOutCount";
			case poly:return "poly";
			case clickSensitiveArea:return "clickSensitiveArea";
			case cannotExitIndicator:return "cannotExitIndicator";
			default :return super.getNameOfShape(shapeId);
		}
	}

	public int getShapeType(int shapeId){
		switch(shapeId){
			case icon:return 0;
			case presentation:return 0;
			case oval:return 8;
			case line:return 2;
			case textOutCount:return 9;
			case poly:return 3;
			case clickSensitiveArea:return 7;
			case cannotExitIndicator:return 8;
			default :return super.getShapeType(shapeId);
		}
	}

	public boolean isShapeVisible(int shapeId){
		switch(shapeId){
			// The red indicator is visible while the out port reports a time violation.
			case cannotExitIndicator:return out.timeViolation();
			default :return super.isShapeVisible(shapeId);
		}
	}

	public double getShapeX(int shapeId,int index){
		switch(shapeId){
			case oval:return (75);
			case line:return (85);
			case textOutCount:return (63);
			case poly:return (73);
			case clickSensitiveArea:return (65);
			case cannotExitIndicator:return (100);
			default :return super.getShapeX(shapeId,index);
		}
	}

	public double getShapeY(int shapeId,int index){
		switch(shapeId){
			case oval:return (50);
			case line:return (50);
			case textOutCount:return (46);
			case poly:return (45);
			case clickSensitiveArea:return (40);
			case cannotExitIndicator:return (50);
			default :return super.getShapeY(shapeId,index);
		}
	}

	public java.awt.Color getShapeLineColor(int shapeId,int index){
		switch(shapeId){
			case poly:return null;
			case clickSensitiveArea:return null;
			case cannotExitIndicator:return com.xj.anylogic.engine.presentation.UtilitiesColor.red;
			default :return super.getShapeLineColor(shapeId,index);
		}
	}

	public java.awt.Color getShapeFillColor(int shapeId,int index){
		switch(shapeId){
			// The oval is khaki while an arrival is pending and white otherwise, including under
			// MANUAL.
			case oval:return arrival.isActive()?com.xj.anylogic.engine.presentation.UtilitiesColor.KHAKI:com.xj.anylogic.engine.presentation.UtilitiesColor.WHITE;
			case textOutCount:return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case poly:return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
			case clickSensitiveArea:return null;
			case cannotExitIndicator:return null;
			default :return super.getShapeFillColor(shapeId,index);
		}
	}

	public int getShapeLineStyle(int shapeId,int index){
		switch(shapeId){
			case oval:return 0;
			case line:return 0;
			case poly:return 0;
			case clickSensitiveArea:return 0;
			case cannotExitIndicator:return 0;
			default :return super.getShapeLineStyle(shapeId,index);
		}
	}

	public double getShapeLineWidth(int shapeId,int index){
		switch(shapeId){
			case cannotExitIndicator:return (3);
			default :return super.getShapeLineWidth(shapeId,index);
		}
	}

	public double getShapeLineDx(int shapeId,int index){
		switch(shapeId){
			case line:return (10);
			default :return super.getShapeLineDx(shapeId,index);
		}
	}

	public double getShapeLineDy(int shapeId,int index){
		switch(shapeId){
			case line:return (0);
			default :return super.getShapeLineDy(shapeId,index);
		}
	}

	public double getShapeWidth(int shapeId,int index){
		switch(shapeId){
			case oval:return (20);
			case clickSensitiveArea:return (30);
			case cannotExitIndicator:return (20);
			default :return super.getShapeWidth(shapeId,index);
		}
	}

	public double getShapeHeight(int shapeId,int index){
		switch(shapeId){
			case oval:return (20);
			case clickSensitiveArea:return (20);
			case cannotExitIndicator:return (20);
			default :return super.getShapeHeight(shapeId,index);
		}
	}

	public double getShapeRadiusX(int shapeId,int index){
		switch(shapeId){
			case oval:return (10);
			case clickSensitiveArea:return (5);
			case cannotExitIndicator:return (10);
			default :return super.getShapeRadiusX(shapeId,index);
		}
	}

	public double getShapeRadiusY(int shapeId,int index){
		switch(shapeId){
			case oval:return (10);
			case clickSensitiveArea:return (5);
			case cannotExitIndicator:return (10);
			default :return super.getShapeRadiusY(shapeId,index);
		}
	}

	public int getShapeNPoints(int shapeId,int index){
		switch(shapeId){
			case poly:return 3;
			default :return super.getShapeNPoints(shapeId,index);
		}
	}

	private static final double[] polyPointsDX=(new double[]{
  			  0,0,6});
  public double[] getShapePointsDx(int shapeId,int index){
		switch(shapeId){
			case poly:return polyPointsDX;
			default :return super.getShapePointsDx(shapeId,index);
		}
  }

	private static final double[] polyPointsDY=(new double[]{
  			  0,10,5});
  public double[] getShapePointsDy(int shapeId,int index){
		switch(shapeId){
			case poly:return polyPointsDY;
			default :return super.getShapePointsDy(shapeId,index);
		}
  }

	public Object getShapeText(int shapeId,int index){
		switch(shapeId){
			case textOutCount:return format(out.count);
			default :return super.getShapeText(shapeId,index);
		}
	}

	public java.awt.Font getShapeFont(int shapeId,int index){
		switch(shapeId){
			case textOutCount:return textOutCountFont;
			default :return super.getShapeFont(shapeId,index);
		}
	}

	public int getShapeTextAlignment(int shapeId,int index){
		switch(shapeId){
			case textOutCount:return 2;
			default :return super.getShapeTextAlignment(shapeId,index);
		}
	}
	
	public void drawModelElements(com.xj.anylogic.engine.presentation.Panel panel,java.awt.Graphics2D g,boolean publicOnly){
		drawPort(panel,g,100,50,-10,-20,null,out);
		// The uniqueShape parameter is drawn and inspectable only when not restricted to public
		// elements, matching the click handling below.
		if(!publicOnly)drawParameter(panel,g,350,600,10,0,"uniqueShape",uniqueShape,false);

	}
	
	public boolean onClickModelAt(com.xj.anylogic.engine.presentation.Panel panel,double x,double y,int clickCount,boolean publicOnly){
		if(!publicOnly&&modelElementContains(x,y,350,600)){panel.addInspect(350,600,this,"uniqueShape");return true;}
		if(modelElementContains(x,y,100,50)){panel.addInspect(100,50,this,"out");return true;}
		return false;
	}
  
}
