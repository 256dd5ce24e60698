package ixnolia.taglib.jstl;

import grapes.Dates;
import grapes.Grapes;

/**
 * <p>
 * function.java
 * </p>
 * <p>
 * EL expression
 * </p>
 * 
 */
public class function {

	/**
	 * <p>
	 * Object to null or "" or false  
	 * </p>
	 *
	 * @param obj
	 *            obj
	 * @return boolean
	 */
	public static boolean isEmpty(Object obj) {
		return Grapes.isEmpty(obj);
	}
	
	/**
	 * <p>
	 * Object from null or "" or false  
	 * </p>
	 *
	 * @param obj
	 *            obj
	 * @return boolean
	 */
	public static boolean isNotEmpty(Object obj) {
		return !Grapes.isEmpty(obj);
	}
	
	/**
	 * <p>
	 * Object convert boolean
	 * </p>
	 *
	 * @param obj
	 *            obj
	 * @return boolean
	 */
	public static boolean getBoolean(Object obj) {
		return Grapes.getBoolean(obj);
	}
	
	/**
	 * <p>
	 * Text substring
	 * </p>
	 *
	 * @param text
	 *            text
	 * @param length
	 *            length
	 * @param suffix
	 *            suffix
	 * @return String
	 */
	public static String substring(String text,int length,String suffix){
		// Truncates from position 0 to the given length and appends the suffix.
		return Grapes.substring(text,0,length,suffix,true);
	}
	
	/**
	 * <p>
	 * Encode URL
	 * </p>
	 *
	 * @param text
	 *            text
	 * @return String
	 */
	public static String urlEncode(String text){
		return Grapes.urlEncode(text);
	}
	
	/**
	 * <p>
	 * Decode URL
	 * </p>
	 *
	 * @param text
	 *            text
	 * @return String
	 */
	public static String urlDecode(String text){
		return Grapes.urlDecode(text);
	}
	
	/**
	 * <p>
	 * \r\n to <br>
	 * </p>
	 *
	 * @param text
	 *            text
	 * @return String
	 */
	public static String nrbr(String text){
		return Grapes.nrbr(text);
	}
	
	/**
	 * <p>
	 * <br> to \r\n 
	 * </p>
	 *
	 * @param text
	 *            text
	 * @return String
	 */
	public static String brnr(String text){
		return Grapes.brnr(text);
	}
	
	/**
	 * <p>
	 * Text to HTML
	 * </p>
	 *
	 * @param text
	 *            text
	 * @param param
	 *            param
	 * @return String
	 */
	public static String text(String text,boolean param){
		return Grapes.text(text,param);
	}
	
	/**
	 * <p>
	 * Get Date Time
	 * </p>
	 *
	 * @param time
	 *            Date Time
	 * @param format
	 *            date format
	 * @param zone
	 *            time zone spacing
	 * @return String
	 */
	public static String dateTime(Long time,String format,String zone){
		// Formats a millisecond time with the given pattern and zone.
		return Dates.getDateTime(time,format,zone);
	}
	
	/**
	 * <p>
	 * Get Friendly Time
	 * </p>
	 *
	 * @param time
	 *            Date time
	 * @param before
	 *            speed before sign, for example you can use we or <span title://yyyyMMdd HH:mm>
	 * @param after
	 *            speed after sign, for example you can use </span>
	 * @param type 
	 *            It's true,or return first time symbol
	 * @return String
	 */
	public static String friendTime(Long time,String before,String after,boolean type){
		// Wraps the friendly time text between the before and after markers.
		return Dates.getFriendTime(time,before,after,type);
	}
	
}
