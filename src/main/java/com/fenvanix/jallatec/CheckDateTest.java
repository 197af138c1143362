/*
 * Date helpers that work on yyyyMMdd strings: they format today or a given Date, parse a string
 * back into a Date, and decide expiry against a 30-day window.
 */
package com.fenvanix.jallatec;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CheckDateTest {
	
	final int EXPIRE_DATE = 30;
	
	public CheckDateTest(){
		
	}
	
	/*
	 * EXPIRE_DATE가 지나면 폐기 */
	public boolean isDateExpired (String updateDate, String today) {
		Date startDate = null;
		Date finishDate = null;
		
		startDate = changeStringToDate(updateDate);
		finishDate = changeStringToDate(today);
		
		Calendar cal = Calendar.getInstance();
		Calendar clFinish = Calendar.getInstance();

		cal.setTime(startDate);
		clFinish.setTime(finishDate);
		clFinish.add(Calendar.DAY_OF_MONTH, EXPIRE_DATE);

		// 비교하기
		if (cal.compareTo(clFinish) == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	// 오늘 날짜
	public String getToday () {
		long systemCurrentTime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		Date today = new Date(systemCurrentTime);
		cal.setTime(today);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String strCurrentDate = sdf.format(cal.getTime());

		return strCurrentDate;
	}
	
	// 날짜형식 변환하기
	public String changeDateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}
	
	/**
	 * Returns null when the string does not parse; the stack trace is printed and the exception is
	 * not rethrown.
	 */
	public Date changeStringToDate (String strDate) {
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date date=null;
		try{
			date = formatter.parse(strDate);

		}catch(ParseException e){
			e.printStackTrace();
		}
		return date;
	}
}
