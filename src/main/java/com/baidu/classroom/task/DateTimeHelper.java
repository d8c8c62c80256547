/*
 * Static date helpers that parse and format strings with shared SimpleDateFormat instances in the
 * default locale and time zone. They also compute midnight-based Calendars for today or an offset
 * day, bucket a time into today, tomorrow, yesterday and the like relative to today's midnight,
 * and render a duration in seconds as Chinese hour, minute and second text. timeShort ties several
 * together: it uses isSameDay to choose between hmWithPrefix and parseYMDHM(Date).
 */
package com.baidu.classroom.task;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: DateTimeHelper
 * @Description: 与日期时间处理相关的静态工具类
 * 
 */
public class DateTimeHelper {
    /**
     * The formatters take the default locale once, when the class is loaded.
     */
    public static final SimpleDateFormat FORMATTER3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    public static final SimpleDateFormat FORMATTER2 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    public static final SimpleDateFormat FORMATTER_HM = new SimpleDateFormat("HH:mm",Locale.getDefault());
    public static final DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
    public static final SimpleDateFormat FORMATTER4 = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
	/************相对日期，与当前系统时间相比************/
	/** 是否今天  */
	public static final int TODAY = 0;	
	/** 是否昨天  */
	public static final int YESTERDAY = -1;	
	/** 是否前天  */
	public static final int DAY_BEFROR_YESTERDAY = -2;	
	/** 是否明天  */
	public static final int TOMORROW = 1;
	/** 是否后天  */
	public static final int DAY_AFTER_TOMORROW = 2;	
	/** 是否三天之后  */
	public static final int AFTER_DAY = 3;	
    /** 是否三天之前  */
    public static final int OLDER_DAY = -3;
	
	/**
	 * 解析时间，顺带显示时分
	 * @param dateStr 如2013-12-24 20:03
	 * @return Date
	 */
	public static Date parseYMDHM(String dateStr){
		// Returns null for null or empty input, and also when parsing fails; the exception is only
		// printed.
		Date date = null;
		if(dateStr != null && !"".equals(dateStr)){
			
			try {
				date = FORMATTER.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}
	/**
	 * 解析时间,
	 * @param dateStr
	 * @return Date
	 */
	public static Date parseYMDHMS(String dateStr){
		Date date = null;
		if(dateStr != null && !"".equals(dateStr)){
			
			try {
				// Requires seconds, so "2013-12-24 20:03" fails here and yields null, while
				// "2013-12-24 20:03:15" parses.
				date = FORMATTER3.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}
	
	/**
	 * 12：00之前显示上午，12：00之后显示下午<br>
	 * 如果是当天显示  上午/下午12:45 ，如果不是当天显示  2013-12-02 12:45
	 * @param date 时间戳 毫秒
	 * @return 2013-12-02 12:45
	 */
	public static String timeShort(long date) {
		Date date1 = new Date(date);
		return timeShort(date1);
	}
	
	/******************************对外使用**********************************/
	
	/**
	 * 12：00之前显示上午，12：00之后显示下午<br>
	 * 如果是当天显示  上午/下午12:45 ，如果不是当天显示  2013-12-02 12:45
	 * @param date 时间戳 Date类型
	 * @return  2013-12-02 12:45
	 */
	public static String timeShort(Date date) {
		
		// Same day means the same yyyy-MM-dd in the default time zone, not within 24 hours; for
		// example 23:50 and 00:10 on the next day are different days.
		boolean sameDay = isSameDay(date, new Date());
		
		return sameDay ? hmWithPrefix(date) : parseYMDHM(date);
	}
	/**
	 * 判断date所在上午,下午
	 * @param date
	 */
	public static String hmWithPrefix(Date date) {
		String prefix = "";
		
		String hm = FORMATTER_HM.format(date);
		
		// Hours come from the local clock, 0 to 23. For example, 09:05 gives "上午09:05" and 12:45
		// gives "下午12:45", because 12 counts as afternoon.
		int hour = date.getHours();
		if(hour>= 12){
		    prefix = "下午";
		}else {
		    prefix = "上午";
		}
		prefix+=hm;
		return prefix;
		
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String parseYMD(Date date){
		// A null date gives null instead of throwing.
		return date == null ? null : FORMATTER2.format(date);
	}
	
	/**
	 * yyyy-MM-dd HH:mm
	 */
	public static String parseYMDHM(Date date){
		return date == null ? null :FORMATTER.format(date);
	}
	/**
	 * 获取当前毫秒值
	 * @return
	 */
	public static long getNowTimeMillis(){
	    return Calendar.getInstance().getTime().getTime();
	}
	
	/**
	 * 返回当前时间字符串，形如：yyyy-MM-dd HH:mm:ss;
	 */
	public static String getTodayString(){
		return FORMATTER3.format(new Date());
	}
	/**
	 * Takes the current time and zeroes every field below the day, giving today's local
	 * 00:00:00.000.
	 */
	public static Date getTodayZero(){
	    
	    Calendar c = Calendar.getInstance();
	    c.set(Calendar.HOUR_OF_DAY, 0);
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);
	    return c.getTime();
	}

  public static Calendar getCalendarTodayZero(){
      
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      return c;
  }
  
  /**
   * 获取任意某天的零点
   * @param day 今天为0 明天为1  昨天为-1
   * @return
   */
  public static Date getAnyDayZero(int day){
      
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      // The offset is added after zeroing, so day = -1 gives yesterday at 00:00; Calendar carries
      // the change across month and year ends.
      c.add(Calendar.DATE, day);
      return c.getTime();
  }
  /**
   * 获取当前时间加上指定天数和小时之后的时间
   * @param day
   * @param hour
   * @return
   */
  public static Date getTimeBefore(int day,int hour){
    
    // Both amounts are added, so negative arguments give earlier times; for example, (-1, 2) is
    // one day back plus two hours forward from now.
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DATE, day);
    c.add(Calendar.HOUR_OF_DAY, hour);
    return c.getTime();
  }
  public static Calendar getCalendarAnyDayZero(int day){
      
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      c.add(Calendar.DATE, day);
      return c;
  }
	public static boolean isSameDay(Date day1,Date day2){
		// A fresh formatter is built here rather than using FORMATTER2.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" ,Locale.getDefault());
		String ds1 = sdf.format(day1);
		String ds2 = sdf.format(day2);
		return ds1.equals(ds2);
	}
	public static int relativeDate(Date time){
	    // A null time leaves this initial -1, which is the same value as YESTERDAY.
	    int result= -1 ;
	    if (time != null){
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(time);
	        Calendar c = DateTimeHelper.getCalendarTodayZero();
	        long timeIn =cal.getTimeInMillis();
	        long today =c.getTimeInMillis();
	        // Offset from today's midnight, grouped into fixed 24-hour buckets. For example,
	        // tomorrow at 10:00 is +34h, which gives TOMORROW, and yesterday at 23:00 is -1h,
	        // which gives YESTERDAY. Exactly -24h is still YESTERDAY and exactly -48h is
	        // DAY_BEFROR_YESTERDAY, because the negative side uses >=.
	        long i = timeIn - today;
	        long ONE_DAY = 24 * 60 * 60 * 1000;
	        if (i >= 0){
	            if( i < ONE_DAY){
	                result = TODAY;
	            }else if(i < 2 * ONE_DAY){
	                result = TOMORROW;
	            }else if(i < 3 * ONE_DAY ){
	                result =  DAY_AFTER_TOMORROW;
	            }else {
	            	result =  AFTER_DAY;
				}
	        }
	        else{
	            if( i >= - ONE_DAY){
	                result = YESTERDAY;
	            }else if( i >= -2 * ONE_DAY){
	                result = DAY_BEFROR_YESTERDAY;
	            }else if(i < -2 * ONE_DAY  ){
	                result =  OLDER_DAY;
	            } 
	        }
	    }
	    return result;
	}
	
    /**
     * 获取使用时长
     * @param second 单位 秒
     * @return 使用时长，形如：秒、分钟+秒、小时+分钟+秒
     */
    public static String useTime(long second) {
        StringBuilder useTime = new StringBuilder();
        // A negative input also takes this branch, so -5 gives "-5秒".
        if (second < 60) {
            useTime.append(second).append("秒");
        } else if (second < 3600) {
            // For example, 125 seconds gives min 2 and sec 5, which is "2分钟5秒".
            long min = (long) (second * 1.0f / 60);
            long sec = second % 60;
            useTime.append(min).append("分钟").append(sec).append("秒");
        } else {
            // For example, 3725 seconds gives hour 1 and 125 seconds left over, which is
            // "1小时2分钟5秒"; a zero part is still printed, so 3600 gives "1小时0分钟0秒".
            long hour = second / 3600;
            long timeSecLeft = second - hour * 60 * 60;
            long min = (long) (timeSecLeft * 1.0f / 60);
            long sec = timeSecLeft % 60;
            useTime.append(hour).append("小时").append(min).append("分钟").append(
                    sec).append("秒");
        }
        return useTime.toString();
    }
}
