/*
 * Static helpers that turn the app's server strings into display text and back. They parse
 * coordinate pairs, minute and second counts, week-day flag strings, alarm code lists, time stamps
 * and addresses, and build comma-separated strings from lists and points. Several methods read
 * localized labels from a Context or Resources. The methods share no state, so they can be called
 * in any order and from any thread. An alarm list, for example, is split by translateAlarm into
 * its codes, and each code is mapped to one label.
 */
package com.norrerix.Andkids.util;

import android.content.Context;
import android.content.res.Resources;

import com.amap.api.maps.model.LatLng;
import com.norrerix.Andkids.R;
import com.norrerix.Andkids.bean.Point;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StringUtils {

	/**
	 * Reads from the last character to the first and stops at the first non-digit. An empty string
	 * has nothing to check, so it returns true.
	 */
	public static boolean isNumeric(String str) {
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * 转换为latlng
	 * 
	 * @param stringLoation
	 * @return
	 */
	public static LatLng parseLatLng(String stringLoation) {
		// Reads the first two comma-separated fields as latitude then longitude, so "30.5,114.3"
		// gives LatLng(30.5, 114.3). Any fields after those two are ignored. A blank string gives
		// null, but a string with only one field or a non-number field throws.
		LatLng latlng;
		if (isEmpty(stringLoation)) {
			latlng = null;
		} else {
			String[] tempArr = stringLoation.split(",");
			latlng = new LatLng(Double.parseDouble(tempArr[0]),
					Double.parseDouble(tempArr[1]));
		}
		return latlng;
	}

	/**
	 * 取第三个与第四个
	 * 
	 * @param stringLoation
	 * @return
	 */
	public static LatLng parseLatLngOrginal(String stringLoation) {
		// Needs at least four comma-separated fields and builds the point from the third and
		// fourth. With fewer fields, or with a blank string, it returns null instead of throwing.
		LatLng latlng = null;
		if (!isEmpty(stringLoation)) {
			String[] tempArr = stringLoation.split(",");
			if (tempArr.length >= 4) {
				latlng = new LatLng(Double.parseDouble(tempArr[2]),
						Double.parseDouble(tempArr[3]));
			}
		}
		return latlng;
	}

	/**
	 * Null, "" and strings made only of space, tab, CR or LF count as empty. Any other character,
	 * even another kind of whitespace, makes the string non-empty.
	 */
	public static boolean isEmpty(String s) {
		if (null == s || "".equals(s)) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * A comma goes before each element only once the buffer holds text, so ("a","b") gives "a,b".
	 * Leading empty strings add nothing, so ("", "a") gives "a".
	 */
	public static String arrayParseStr(String... strs) {
		StringBuffer sb = new StringBuffer();
		for (String s : strs) {
			if (sb.length() > 0) {
				sb.append(",").append(s);
				continue;
			}
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 * Only the exact text "1" is true. The int overload therefore treats only 1 as true.
	 */
	public static boolean parseBoolean(String s){
		return s.equals("1");
	}
	
	public static boolean parseBoolean(int b){
		return  parseBoolean(String.valueOf(b));
	}
	
	/**
	 * Any value other than 1, including 0 and negatives, gives "0".
	 */
	public static String stringifySwitchButtonState(int bs){
		return bs == 1 ? "1" : "0";
	}
	

	/**
	 * 将字符串转为16进制
	 * @param s
	 * @return
	 */
	 public static String toHexString(String s){
        // Each char becomes "0x", its code in lower-case hex without padding, and " |". So "AB"
        // gives "0x41 |0x42 |".
        String result = "";
        for (int i=0; i< s.length(); i++) {
            int temp =  s.charAt(i);
            result += "0x"+Integer.toHexString(temp)+" |";

        }
        return result;
	 }
	
	 /**
	  * 时间校准
	  * 
	  * @param time
	  *            时间String
	  * @param timeDifference
	  *            时差（分钟）
	  * @param type
	  *            0,"HH:mm:ss",1,"MM-dd HH:mm:ss",2,"yyyy-MM-dd HH:mm:ss"
	  * @return
	  */
	 public static String timeCalibration(String time, int timeDifference, int type){
		 // Parses with the pattern picked by type, adds timeDifference minutes and formats with
		 // the same pattern. So "23:30:00" with 60 and type 0 gives "00:30:00", because that
		 // pattern has no date part. An unknown type or a parse failure returns the input
		 // unchanged.
		 if(type == 0){
			 SimpleDateFormat time01 = new SimpleDateFormat("HH:mm:ss");
			 try {
				 Date time02 = time01.parse(time);
				 time = time01.format(new Date(time02.getTime()
						 + timeDifference * 60 * 1000));
			 } catch (ParseException e1) {
				 e1.printStackTrace();
			 }
		 }else if(type == 1){
			 SimpleDateFormat time01 = new SimpleDateFormat("MM-dd HH:mm:ss");
			 try {
				 Date time02 = time01.parse(time);
				 time = time01.format(new Date(time02.getTime()
						 + timeDifference * 60 * 1000));
			 } catch (ParseException e1) {
				 e1.printStackTrace();
			 }
		 }else if(type == 2){
			 SimpleDateFormat time01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				 Date time02 = time01.parse(time);
				 time = time01.format(new Date(time02.getTime()
						 + timeDifference * 60 * 1000));
			 } catch (ParseException e1) {
				 e1.printStackTrace();
			 }
		 }
		 return time;
	 }
	 
    /**
     * @描述：计算字符串的长度，ASCII字符计为1，其他字符计为2
     * @参数：@param c
     * @参数：@return
     * @返回值：long
     */
    public static long calculateTextLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            // Codes 1 to 126 count as 1. Everything else counts as 2, including 0, 127 and all
            // non-ASCII, so "ab中" gives 4.
            if (tmp > 0 && tmp < 127) {
                len += 1;
            } else {
                len += 2;
            }
        }
        return Math.round(len);
    }
	
	public static String param2Week(String s,Context context) {
		char[] week = s.toCharArray();
		StringBuffer sb = new StringBuffer();
		System.out.println(week.length);
		// Only a seven-character flag string is translated, and any other length is returned as
		// given. Index 6 maps to Mon and index 0 to Sun, so reading from 6 down lists the days in
		// the order Mon, Tue and so on up to Sun. A space goes in whenever text has already been
		// written.
		if(week.length == 7){
			for(int i=6;i>=0;i--){
				if(!sb.toString().equals("")){
					sb.append(" ");
				}
				if(week[i] == '1'){
					sb.append(num2Week(i,context));
				}
			}
			s = sb.toString();
		}
		return s;
	}
	
	private static String num2Week(int i,Context context){
		String s="";
		// The index runs backwards through the week: 0 is Sun, 1 is Sat, up to 6 as Mon. Any other
		// index gives "".
		switch (i) {
		case 0:
			s = context.getString(R.string.Sun);
			break;
		case 1:
			s = context.getString(R.string.Sat);
			break;
		case 2:
			s = context.getString(R.string.Fir);
			break;
		case 3:
			s = context.getString(R.string.Thur);
			break;
		case 4:
			s = context.getString(R.string.Wed);
			break;
		case 5:
			s = context.getString(R.string.Tue);
			break;
		case 6:
			s = context.getString(R.string.Mon);
			break;
		default:
			break;
		}
		return s;
	}

	public static String param2time(String param){
		// All characters but the last are a minute count, and a final "1" adds 720 minutes. So
		// "3001" gives 300 + 720 = 1020, which is "17:00", while "3000" gives "05:00".
		int time = Integer.parseInt(param.substring(0, param.length()-1));
		if(param.substring(param.length()-1).equals("1")){
			time += 720;
		}
		DecimalFormat dfInt=new DecimalFormat("00");
		return dfInt.format(time/60)+":"+dfInt.format(time%60);
	}
	
	/**
	 * 生成指定个数的空白字符串（每个为三个空格）
	 * @param length
	 * @return
	 */
	public static String getBlankString(Integer length){
		StringBuffer result = new StringBuffer();
		// Each unit adds three spaces, so 2 gives six spaces. A null length throws when it is
		// unboxed.
		for (int i = 0; i < length; i++) {
			result.append("   ");
		}
		return result.toString();
	}
	
	/**
	 * 将List<Integer>转换成String用于传值
	 * @param ids
	 * @return
	 */
	public static String getListString(List<Integer> ids){
		StringBuffer result = new StringBuffer();
		int size = ids.size();
		// No comma follows the last item, and an empty list gives "".
		for (int i = 0; i < size; i++) {
			result.append(ids.get(i));
			if(i != size -1){
				result.append(",");
			}
		}
		return result.toString();
	}
	
	/**
	 * 将点列表转换为x、y坐标字符串
	 * @param points
	 * @return
	 */
	public static String[] getPointString(List<Point> points){
		int size = points.size();
		String[] result=new String[2];
		StringBuffer x = new StringBuffer();
		StringBuffer y = new StringBuffer();
		// Builds the x values and the y values as two parallel comma lists at the same positions.
		// Index 0 of the result holds x and index 1 holds y, and an empty list gives two empty
		// strings.
		for (int i = 0; i < size; i++) {
			Point p = points.get(i);
			x.append(p.getX());
			y.append(p.getY());
			if(i != size -1){
				x.append(",");
				y.append(",");
			}
		}
		result[0]= x.toString();
		result[1] = y.toString();
		return result;
	}
	
	public static String sec2time(String sec){
		System.out.println("sec"+sec);
		String patten = "00";
		DecimalFormat df = new DecimalFormat(patten);
		StringBuffer result = new StringBuffer();
		int temp =Integer.parseInt(sec);
		// Turns seconds into "HH:MM" and drops the leftover seconds. So "3725" gives "01" plus the
		// remainder 125, then "02", which is "01:02".
		if(temp>=3600){
			result.append(df.format(temp/3600)).append(":");
			temp %=3600;
		}else{
			result.append("00").append(":");
		}
		if(temp>=60){
			result.append(df.format(temp/60)).append("");
			temp %= 60;
		}else{
			result.append("00");
		}
		return result.toString();
	}
	
	public static String time2sec(String time){
		String[] temp = time.split("\\:");

		// Reads "HH:MM" and returns the total in seconds as a string, so "01:02" gives "3720". A
		// third field is ignored.
		return String.valueOf(Integer.parseInt(temp[0])*3600+Integer.parseInt(temp[1])*60);
	}
	
	public static int time2secInt(String time){
		String[] time_temp = time.split("\\:");
		// Returns hours times 60 plus minutes, so "01:02" gives 62.
		return Integer.parseInt(time_temp[0])*60+Integer.parseInt(time_temp[1]);
	}
	
	public static String sec2timeString(String time) {
		StringBuffer s = new StringBuffer();
		s.append("");
		try {
			// The input is a minute count, so "62" gives "01:02". A non-number input returns "".
			int timeInt = Integer.parseInt(time);
			int hour = timeInt / 60;
			if (hour < 10) {
				s.append(0);
			}
			s.append(hour);
			s.append(":");
			int min = timeInt % 60;
			if (min < 10) {
				s.append(0);
			}
			s.append(timeInt % 60);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return s.toString();
	}
	
	public static String translateAlarm(String input,Context context) {
		StringBuffer result = new StringBuffer();
		Resources resources = context.getResources();
		String[] alarm = input.split(":"); 
		String res = "";
		String address = "";
		int position ;
		// The first ':'-separated field is skipped. Each later field is either "code" or
		// "code,address", and only the leave and enter codes (14 and 13) append the address plus a
		// space. So "x:14,Home:0" gives the leave label, "Home ", a comma and the low-power label.
		for (int i = 1; i < alarm.length; i++) {
			if (alarm[i].contains(",")) {
			String[] temp = alarm[i].split(",");
			position = Integer.parseInt(temp[0]);
			address = temp[1];
			} else {
				address = "";
				position = Integer.parseInt(alarm[i]);
			}

			switch (position) {
			case 14:
				res = resources.getString(R.string.warn_leave)+address+" ";
				break;
			case 13:
				res = resources.getString(R.string.warn_enter)+address+" ";
				break;
			case 1:
				res = resources.getString(R.string.warn_out);
				break;
			case 0:
				res = resources.getString(R.string.warn_lowPower);
				break;
			case 11:
				res = resources.getString(R.string.warn_overSpeed);
				break;
			case 2:
				res = resources.getString(R.string.warn_sos);
				break;
			case 3:
				res = resources.getString(R.string.warn_open);
				break;
			case 4:
				res = resources.getString(R.string.warn_cutPower);
				break;
			case 5:
				res = resources.getString(R.string.warn_vibration);
				break;
			case 15:
				res = resources.getString(R.string.warn_friend_apply);
				break;
			case 16:
				res = resources.getString(R.string.warn_group_apply);
				break;
			}
			if (i == 1) {
				result.append(res);
			} else {
				result.append(",").append(res);
			}
		}

		return result.toString();
	}

	/**
	 * 处理时间
	 * @param time 要处理时间
	 * @param timeDifference 时间差
	 * @param resources 资源
	 * @return
	 */
	public static String disposeTime(String time,int timeDifference,Resources resources){
		// Shifts the time by timeDifference minutes, then compares its date at midnight with
		// today's date from Calendar. Both dates are parsed with the same yyyy-MM-dd pattern. If
		// they fall on the same day, only "HH:mm:ss" is returned. Otherwise the result is the
		// month, the Month label, the day, the Day label and the time. A parse failure returns the
		// input unchanged.
		SimpleDateFormat time01 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time02 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date time03 = new Date(time02.parse(time).getTime()+timeDifference*60*1000);
			String time04 = time02.format(time03);
			Date time05 = time01.parse(time04.split(" ")[0]);
			Calendar c = Calendar.getInstance();  
			String time06;
			if(c.get(Calendar.MONTH)> 9){
				time06 = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+ 1)+"-"+c.get(Calendar.DAY_OF_MONTH);
			}else{
				time06 = c.get(Calendar.YEAR)+"-0"+(c.get(Calendar.MONTH)+ 1)+"-"+c.get(Calendar.DAY_OF_MONTH);
			}
			Date time07 = time01.parse(time06);
			if(time05.getTime() == time07.getTime()){
				time = time04.split(" ")[1];
			}else{
				String[] temp = time04.split("-");
				String[] temp01 = temp[2].split(" ");
				time = temp[1]+resources.getString(R.string.Month)+temp01[0]+resources.getString(R.string.Day)+" "+temp01[1];
			}
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static String disposeAddress(String address){
		StringBuffer result = new StringBuffer();
		try {
		// Keeps only the text after the first "省" in the first field. If the last two fields both
		// contain "米", the last field is dropped. The remaining fields follow the first without a
		// separator between them, so "A省B,C,D米,E米" gives "BC,D米". Any exception, such as input
		// with a single field, returns the original string.
		String[] temp = address.split(",");
		if (temp[0].contains("省")) {
			result.append(temp[0].split("省")[1]);
		} else {
			result.append(temp[0]);
		}
		
		if (temp[temp.length - 1].contains("米")&& temp[temp.length - 2].contains("米")) {
			for (int i = 1; i < temp.length; i++) {
				if (i < temp.length - 1) {
					if (i != 1) {
						result.append(",");
					}
					result.append(temp[i]);
				}
			}
		} else {
			for (int i = 1; i < temp.length; i++) {
				if (i != 1) {
					result.append(",");
				}
				result.append(temp[i]);
			}
		}
		address = result.toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}
	
	/**
	 * 判断两个点的距离是否超过1公里
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static boolean isTooFar(LatLng p1,LatLng p2){
		double lat1=Math.PI/180*p1.latitude;
		double lat2=Math.PI/180*p2.latitude;
		double lon1=Math.PI/180*p1.longitude;
		double lon2=Math.PI/180*p2.longitude;
		//地球半径（公里）
		double R=6371.0;
		//两点间距离（公里），如果想要米的话，结果*1000就可以了
		double d=Math.acos(Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1))*R;
		System.out.println("distance : " + d);
		return d*1000 > 1000;
	}
}
