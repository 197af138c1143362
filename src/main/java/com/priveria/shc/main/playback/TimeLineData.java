package com.priveria.shc.main.playback;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class TimeLineData implements Serializable {
	/**
	 * timeLine 입력을 위해서 만들어준 객체입니다. 
	 * 만들어진 객체를 SearchTimeLineView.setTimeLineDataList() 로 입력해주시면 됩니다. 
	 * 
	 * startTime, endTime 값을 입력해 놓으면 start ~ end 비율대로 TimeLine 이 자동으로 설정됩니다. 
	 */
	public GregorianCalendar startTime = new GregorianCalendar();
	/**
	 * Both default to construction time. The dial uses only their hour, minute and second.
	 */
	public GregorianCalendar endTime = new GregorianCalendar();
	
	public TimeLineData() {
	}
}
