package com.priveria.shc.main.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomSpinner;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CameraUtils;
import unnamed.CommandDispatcher;
import unnamed.ConfigBlock;
import unnamed.DataManager;
import unnamed.DeviceNameRecord;
import unnamed.EventNotifier;
import unnamed.IntRange;
import unnamed.IpcCallback;
import unnamed.LogManager;
import unnamed.ResponseDispatcher;
import unnamed.ToastHelper;
import unnamed.TimeoutListener;

public class TimeSetup extends BaseActivity implements View.OnClickListener {
	private final String TAG = TimeSetup.class.getSimpleName();
	private TextView mTime_Setup_layout_01_Body_Text;
	private CustomSpinner mTimeZoneSpinner;
	private CheckBox mTime_Setup_layout_03_CheckBox;

	private LinearLayout mTime_Setup_layout_03;
	private TextView mTime_Setup_layout_03_Title_Text;
	private final Handler mHandler = new Handler();
	private int curYear; // put time
	private int curMonth;
	private int curDay;
	private int curHour;
	private int curMinute;
	private int curSecond;
	private int curNoon;
	private Timer mTimer;
	private TimerTask mSecond;// time thread setting
	private String currentGMT = "GMT";
	private String mPrivateKey = null;
	private String mJid = null;
	private int position = 0;
	private int mInitSelectedPoint = 0;
	private boolean mInitmIsSummerTime = false;
	private int mSelectedPoint = -1;
	private Activity mActivity = null;
	private Button mBtn_cancel = null;
	/**
	 * These three fields point at one table family. They are assigned only in init.
	 */
	private int[] mCurruentSummerTime = null;
	private CharSequence[] mCurruentTimeZoneList = null;
	private CharSequence[] mCurruentTimeZoneName = null;

	private CommandDispatcher mIpcRequestManager = null;
	private DataManager mDataManager = null;

	private String mModelName = "";
	private boolean isActivityRun = false;
	private boolean isSetSpinner = false;

	/**
	 * Spinner positions in TIME_ZONE_LIST where the daylight saving checkbox is disabled. These
	 * are positions, not offsets, so they shift when labels are added or removed.
	 */
	private final int[] INVALID_SUMMER_TIME =
		{ 0, 2, 3,
			9, 10, 11,
			15, 16, 17,
			22, 24, 28, 30, 32, 34, 35, 36,
			40,
			50, 51, 52, 53,
			56, 59, 60, 61, 62, 64, 65, 66, 67, 68, 70, 72, 74, 75, 77, 78,
			79, 80, 81, 82,
			84,
			87, 90, 91, 95, 96 };

	/**
	 * Spinner positions in TIME_ZONE_LIST_6410 where the daylight saving checkbox is disabled.
	 */
	private final int[] INVALID_SUMMER_TIME_6410 =
		{ 0, 1, 2,
			8, 9, 10,
			14, 16,
			21, 23, 24, 28, 30, 32, 34, 36,
			42, 45,
			50, 53, 54, 54, 56, 57,
			59, 60, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
			75, 76, 77, 78, 79,
			80, 81, 82, 83, 84,
			85, 86,
			89, 91, 92, 93, 94, 96, 98, 100 };


	/**
	 * Labels shown in the spinner. The text before the first space, minus its parentheses, is also
	 * the Java time zone ID used for the on-screen clock.
	 */
	private final CharSequence[] TIME_ZONE_LIST = {
			// 통합표준시 기준 12시간 서쪽
			"(GMT-12:00) International Date Line West",

			"(GMT-11:00) Samoa",
			// "협정세계시(UTC)-11"
			"(GMT-11:00) Coordinated Universal Time-11",

			"(GMT-10:00) Hawaii",

			"(GMT-09:00) Alaska",

			// 태평양 표준시 (미국 및 캐나다)
			"(GMT-08:00) Pacific Time (US & Canada)",
			"(GMT-08:00) Baja California",

			// 치와와, 라파스,마사틀란
			"(GMT-07:00) Chihuahua, La Paz, Mazatlan",
			// 산악지역 (미국 및 캐나다)
			"(GMT-07:00) Mountain Time (US & Canada)",
			"(GMT-07:00) Arizona",

			"(GMT-06:00) Saskatchewan",
			"(GMT-06:00) Central America",
			// 중부 표준시 (미국 및 캐나다)
			"(GMT-06:00) Central Time (US & Canada)",
			"(GMT-06:00) Guadalajara, Mexico City, Monterrey",

			// 동부 표준시 (미국 및 캐나다)
			"(GMT-05:00) Eastern Time (US & Canada)",
			"(GMT-05:00) Bogota, Lima, Quito",
			"(GMT-05:00) Indiana (East)",

			"(GMT-04:30) Caracas",

			// 대서양 표준시 (캐나다)
			"(GMT-04:00) Atlantic Time (Canada)",
			"(GMT-04:00) Cuiaba",
			"(GMT-04:00) Santiago",
			"(GMT-04:00) Asuncion",
			// 조지타운, 라파스, 마나우스, 산흐안
			"(GMT-04:00) Georgetown, La Paz, Manaus, San Juan",

			// 뉴펀들랜드
			"(GMT-03:30) Newfoundland",

			"(GMT-03:00) Buenos Aires",
			"(GMT-03:00) Brasilia",
			// 그린란드
			"(GMT-03:00) Greenland",
			"(GMT-03:00) Montevideo",
			"(GMT-03:00) Cayenne, Fortaleza",

			"(GMT-02:00) Mid-Atlantic",
			// 協定世界時(UTC)-02
			"(GMT-02:00) Coordinated Universal Time-02",

			"(GMT-01:00) Azores",
			"(GMT-01:00) Cape Verde Is.",

			// 그리니치 평균시 : 더블린, 에딘버러, 리스본,
			// 런던
			"(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London",
			// 몬로비아, 레이카비크
			"(GMT) Monrovia, Reykjavik",
			"(GMT) Casablanca",
			// 協定世界時(UTC)
			"(GMT) Coordinated Universal Time",

			// 베오그라드, 블라디슬라바, 부다페스트, 류블랴나, 프라하
			"(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague",
			// 사라예보, 스코페야, 바르샤바, 자그레브
			"(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb",
			// 브뤼셀, 코펜하겐, 마드리드
			"(GMT+01:00) Brussels, Copenhagen, Madrid, Paris",
			"(GMT+01:00) West Central Africa",
			// 암스테르담, 베를린, 베른, 로마, 스톡홀름, 빈
			"(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna",

			// 민스크
			"(GMT+02:00) Minsk",
			"(GMT+02:00) Cairo",
			// 헬싱키, 키이우, 리가, 소피아, 탈린, 빌니우스
			"(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
			// 아테네, 부쿠레슈티, 이스탄불
			"(GMT+02:00) Athens, Bucharest, Istanbul",
			"(GMT+02:00) Jerusalem",
			"(GMT+02:00) Amman",
			"(GMT+02:00) Beirut",
			"(GMT+02:00) Windhoek",
			// 하라레, 프리토리아
			"(GMT+02:00) Harare, Pretoria",

			// 쿠웨이트, 리야드
			"(GMT+03:00) Kuwait, Riyadh",
			"(GMT+03:00) Baghdad",
			"(GMT+03:00) Nairobi",
			// 모스크바, 상트페테르부르크, 볼고그라드
			"(GMT+03:00) Moscow, St. Petersburg, Volgograd",

			"(GMT+03:30) Tehran",

			"(GMT+04:00) Abu Dhabi, Muscat",
			"(GMT+04:00) Yerevan",
			"(GMT+04:00) Baku",
			"(GMT+04:00) Caucasus Standard Time",
			// 트빌리시
			"(GMT+04:00) Tbilisi",
			"(GMT+04:00) Port Louis",

			// 카불
			"(GMT+04:30) Kabul",

			"(GMT+05:00) Ekaterinburg",
			// 이슬라마바드, 카라치
			"(GMT+05:00) Islamabad, Karachi",
			// 타슈켄트
			"(GMT+05:00) Tashkent",

			"(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi",
			"(GMT+05:30) Sri Jayawardenepura",

			"(GMT+05:45) Kathmandu",

			"(GMT+06:00) Dhaka",
			"(GMT+06:00) Astana",
			// 노보시비르스크
			"(GMT+06:00) Novosibirsk",

			"(GMT+06:30) Yangon (Rangoon)",

			"(GMT+07:00) Krasnoyarsk",
			// 방콕, 하노이, 자카르타
			"(GMT+07:00) Bangkok, Hanoi, Jakarta",

			// 北京, 重慶, 香港, 烏魯木齊
			"(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi",
			// 이르쿠츠크
			"(GMT+08:00) Irkutsk",
			// 吉隆坡, 新加坡
			"(GMT+08:00) Kuala Lumpur, Singapore",
			// 台北
			"(GMT+08:00) Taipei",
			"(GMT+08:00) Ulaanbaatar",
			"(GMT+08:00) Perth",

			// 서울
			"(GMT+09:00) Seoul",
			"(GMT+09:00) Osaka, Sapporo, Tokyo",
			"(GMT+09:00) Yakutsk",

			"(GMT+09:30) Darwin",
			"(GMT+09:30) Adelaide",

			// 캔버라, 멜버른, 시드니
			"(GMT+10:00) Canberra, Melbourne, Sydney",
			// 브리즈번
			"(GMT+10:00) Brisbane",
			"(GMT+10:00) Hobart",
			"(GMT+10:00) Vladivostok",
			// 괌, 포트모르즈비
			"(GMT+10:00) Guam, Port Moresby",

			// 마가단, 솔로몬 제도, 뉴칼레도니아
			"(GMT+11:00) Magadan, Solomon Is., New Caledonia",

			// 피지
			"(GMT+12:00) Fiji",
			// 페트로파블롭스크-캄차츠스키
			"(GMT+12:00) Petropavlovsk-Kamchatsky",
			// 오클랜드, 웰링턴
			"(GMT+12:00) Auckland, Wellington",
			// 協定世界時(UTC)
			"(GMT+12:00) Coordinated Universal Time+12",

			"(GMT+13:00) Nuku'alofa", };

	// TZ rules sent to the camera, in the order of TIME_ZONE_LIST
	private final CharSequence[] TIME_ZONE_NAME = {
			/* "(GMT-12:00) International Date Line West" */
			"STWT12",

			/* "(GMT-11:00) Samoa" */
			"STWT11" + "STWST,M9.5.0/0,M4.1.0/0",
			/* "(GMT-11:00) Coordinated Universal Time-11" */
			"STWT11",

			/* "(GMT-10:00) Hawaii" */
			"STWT10",

			/* "(GMT-09:00) Alaska" */
			"STWT9" + "STWST,M3.2.0,M11.1.0",

			/* "(GMT-08:00) Pacific Time (US & Canada)" */
			"STWT8" + "STWST,M3.2.0,M11.1.0",
			/* "(GMT-08:00) Baja California" */
			"STWT8" + "STWST,M4.1.0,M10.5.0",

			/* "(GMT-07:00) Chihuahua, La Paz, Mazatlan" */
			"STWT7" + "STWST,M4.1.0,M10.5.0",
			/* "(GMT-07:00) Mountain Time (US & Canada)" */
			"STWT7" + "STWST,M3.2.0,M11.1.0",
			/* "(GMT-07:00) Arizona" */
			"STWT7",

			/* "(GMT-06:00) Saskatchewan" */
			"STWT6",
			/* "(GMT-06:00) Central America" */
			"STWT6",
			/* "(GMT-06:00) Central Time (US & Canada)" */
			"STWT6" + "STWST,M3.2.0,M11.1.0",
			/* "(GMT-06:00) Guadalajara, Mexico City, Monterrey" */
			"STWT6" + "STWST,M4.1.0,M10.5.0",

			/* "(GMT-05:00) Eastern Time (US & Canada)" */
			"STWT5" + "STWST,M3.2.0,M11.1.0",
			/* "(GMT-05:00) Bogota, Lima, Quito" */
			"STWT5",
			/* "(GMT-05:00) Indiana (East)" */
			"STWT5",

			/* "(GMT-04:30) Caracas" */
			"STWT4:30",

			/* "(GMT-04:00) Atlantic Time (Canada)" */
			"STWT4" + "STWST,M3.2.0,M11.1.0",
			/* "(GMT-04:00) Cuiaba" */
			// 10월 셋째일요일 자정에 +1
			"STWT4" + "STWST,M10.3.0/0,M2.3.0/0",
			/* "(GMT-04:00) Santiago" */
			// 10월 둘째일요일 자정에 +1
			"STWT4" + "STWST,M10.2.0/0,M3.2.0/0",
			/* "(GMT-04:00) Asuncion" */
			// 10월 셋째일요일 자정에 +1
			"STWT4" + "STWST,M10.3.0/0,M3.2.0/0",
			/* "(GMT-04:00) Georgetown, La Paz, Manaus, San Juan" */
			"STWT4",

			/* "(GMT-03:30) Newfoundland" */
			"STWT3:30" + "STWST,M3.2.0/0:1,M11.1.0/0:1",

			/* "(GMT-03:00) Buenos Aires" */
			"STWT3",
			/* "(GMT-03:00) Brasilia" */
			// 10월 셋째일요일 자정에 +1
			"STWT3" + "STWST,M10.3.0/0,M2.3.0/0",
			/* "(GMT-03:00) Greenland" */
			"STWT3" + "STWST,M3.5.6/22,M10.5.6/23",
			/* "(GMT-03:00) Montevideo" */
			"STWT3" + "STWST,M10.1.0,M3.2.0",
			/* "(GMT-03:00) Cayenne, Fortaleza" */
			"STWT3",

			/* "(GMT-02:00) Mid-Atlantic" */
			"STWT2" + "STWST,M3.5.0,M9.5.0",
			/* "(GMT-02:00) Coordinated Universal Time-02" */
			"STWT2",

			/* "(GMT-01:00) Azores" */
			"STWT1" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT-01:00) Cape Verde Is." */
			"STWT1",

			/* "(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London" */
			"STWT0" + "STWST,M3.5.0/1,M10.5.0",
			/* "(GMT) Monrovia, Reykjavik" */
			"STWT0",
			/* "(GMT) Casablanca" */
			"STWT0",
			/* "(GMT) Coordinated Universal Time" */
			"STWT0",

			/* "(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague" */
			"STWT-1" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb" */
			"STWT-1" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris" */
			"STWT-1" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+01:00) West Central Africa" */
			"STWT-1",
			/* "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna" */
			"STWT-1" + "STWST,M3.5.0,M10.5.0/3",

			/* "(GMT+02:00) Minsk" */
			"STWT-2" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+02:00) Cairo" 4월 마지막 금요일 새벽 0시에 +1 , 9월 마지막 목요일 새벽 0시에 -1*/
			"STWT-2" + "STWST,M4.5.5/0,M9.5.4/23:59:59",
			/* "(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius" */
			"STWT-2" + "STWST,M3.5.0/3,M10.5.0/4",
			/* "(GMT+02:00) Athens, Bucharest, Istanbul" */
			"STWT-2" + "STWST,M3.5.0/3,M10.5.0/4",
			/* "(GMT+02:00) Jerusalem" */
			"STWT-2" + "STWST,M3.5.5,M9.2.0",
			/* "(GMT+02:00) Amman" */
			"STWT-2" + "STWST,M3.5.4/23:59:59,M10.5.5/1",
			/* "(GMT+02:00) Beirut" */
			"STWT-2" + "STWST,M3.5.0/0,M10.5.0/0",
			/* "(GMT+02:00) Windhoek" 4월 첫째일요일 새벽 2시에 -1, 9월 첫째일요일 새벽 2시에 +1*/
			"STWT-2" + "STWST-3,M4.1.0,M9.1.0",
			/* "(GMT+02:00) Harare, Pretoria" */
			"STWT-2",

			/* "(GMT+03:00) Kuwait, Riyadh" */
			"STWT-3",
			/* "(GMT+03:00) Baghdad" */
			"STWT-3",
			/* "(GMT+03:00) Nairobi" */
			"STWT-3",
			/* "(GMT+03:00) Moscow, St. Petersburg, Volgograd" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-3" + "STWST,M3.5.0,M10.5.0/3",

			/* "(GMT+03:30) Tehran" */
			"STWT-3:30" + "STWST,M3.3.0/0,M9.3.2/0",

			/* "(GMT+04:00) Abu Dhabi, Muscat" */
			"STWT-4",
			/* "(GMT+04:00) Yerevan" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-4" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+04:00) Baku" */
			"STWT-4" + "STWST,M3.5.0/4,M10.5.0/5",
			/* "(GMT+04:00) Caucasus Standard Time" 트빌리시 모자이모스크 */
			"STWT-4",
			/* "(GMT+04:00) Tbilisi" */
			"STWT-4",
			/* "(GMT+04:00) Port Louis" */
			"STWT-4",

			/* "(GMT+04:30) Kabul" */
			"STWT-4:30",

			/* "(GMT+05:00) Ekaterinburg" */
			"STWT-5" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+05:00) Islamabad, Karachi" */
			"STWT-5",
			/* "(GMT+05:00) Tashkent" */
			"STWT-5",

			/* "(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi" */
			"STWT-5:30",
			/* "(GMT+05:30) Sri Jayawardenepura" */
			"STWT-5:30",

			/* "(GMT+05:45) Kathmandu" */
			"STWT-5:45",

			/* "(GMT+06:00) Dhaka" */
			"STWT-6" + "STWST,M3.5.3/22:59,M10.5.0/23:59",
			/* "(GMT+06:00) Astana" */
			"STWT-6",
			/* "(GMT+06:00) Novosibirsk" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-6" + "STWST,M3.5.0,M10.5.0/3",

			/* "(GMT+06:30) Yangon (Rangoon)" */
			"STWT-6:30",

			/* "(GMT+07:00) Krasnoyarsk" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-7" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+07:00) Bangkok, Hanoi, Jakarta" */
			"STWT-7",

			/* "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi" */
			"STWT-8",
			/* "(GMT+08:00) Irkutsk" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-8" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+08:00) Kuala Lumpur, Singapore" */
			"STWT-8",
			/* "(GMT+08:00) Taipei" */
			"STWT-8",
			/* "(GMT+08:00) Ulaanbaatar" */
			"STWT-8",
			/* "(GMT+08:00) Perth" */
			"STWT-8",

			/* "(GMT+09:00) Seoul" */
			"STWT-9",
			/* "(GMT+09:00) Osaka, Sapporo, Tokyo" */
			"STWT-9",
			/* "(GMT+09:00) Yakutsk" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-9" + "STWST,M3.5.0,M10.5.0/3",

			/* "(GMT+09:30) Darwin" */
			"STWT-9:30",
			/* "(GMT+09:30) Adelaide" */
			"STWT-9:30" + "STWST,M10.1.0,M4.1.0/3",

			/* "(GMT+10:00) Canberra, Melbourne, Sydney" */
			"STWT-10" + "STWST,M10.1.0,M4.1.0/3",
			/* "(GMT+10:00) Brisbane" */
			"STWT-10",
			/* "(GMT+10:00) Hobart" */
			"STWT-10" + "STWST,M10.1.0,M4.1.0/3",
			/* "(GMT+10:00) Vladivostok" */
			// 10월 마지막 일요일 새벽 3시에 +1
			"STWT-10" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+10:00) Guam, Port Moresby" */
			"STWT-10",

			/* "(GMT+11:00) Magadan, Solomon Is., New Caledonia" */
			"STWT-11",

			/* "(GMT+12:00) Fiji" */
			"STWT-12" + "STWST,M11.5.0,M4.5.0/3",
			/* "(GMT+12:00) Petropavlovsk-Kamchatsky" */
			"STWT-12" + "STWST,M3.5.0,M10.5.0/3",
			/* "(GMT+12:00) Auckland, Wellington" */
			"STWT-12" + "STWST,M9.5.0,M4.1.0/3",
			/* "(GMT+12:00) Coordinated Universal Time+12" */
			"STWT-12",

			/* "(GMT+13:00) Nuku'alofa" */
			"STWT-13", ""
	};



	/**
	 * Each rule is a POSIX TZ string: the standard name, then the offset west of UTC (so GMT+09:00
	 * is written as -9), then optionally a daylight name and start,end rules. M3.2.0/2 means the
	 * second Sunday of March at 02:00, week 5 means the last one, and a rule without /time
	 * switches at 02:00. Each entry belongs to the label at the same index of TIME_ZONE_LIST_6410.
	 */
	private final CharSequence[] TIME_ZONE_NAME_6410 = {
			/* "(GMT-12:00) International Date Line West" */
			"STWT12",

			"STWT11",

			/* "(GMT-10:00) Hawaii" */
			"STWT10",

			/* "(GMT-09:00) Alaska" */
			"STWT9" + "STWST,M3.2.0/2,M11.1.0/2:0:0",

			/* "(GMT-08:00) Pacific Time (US & Canada)" */
			"STWT8" + "STWST,M3.2.0/2,M11.1.0/2:0:0",
			/* "(GMT-08:00) Baja California" */
			"STWT8" + "STWST,M4.1.0/2,M10.5.0/2:0:0",

			/* "(GMT-07:00) Chihuahua, La Paz, Mazatlan" */
			"STWT7" + "STWST,M4.1.0/2,M10.5.0/2:0:0",
			/* "(GMT-07:00) Mountain Time (US & Canada)" */
			"STWT7" + "STWST,M3.2.0/2,M11.1.0/2:0:0",
			/* "(GMT-07:00) Arizona" */
			"STWT7",

			/* "(GMT-06:00) Saskatchewan" */
			"STWT6",
			/* "(GMT-06:00) Central America" */
			"STWT6",
			/* "(GMT-06:00) Central Time (US & Canada)" */
			"STWT6" + "STWST,M3.2.0/2,M11.1.0/2:0:0",
			/* "(GMT-06:00) Guadalajara, Mexico City, Monterrey" */
			"STWT6" + "STWST,M4.1.0/2,M10.5.0/2:0:0",

			/* "(GMT-05:00) Eastern Time (US & Canada)" */
			"STWT5" + "STWST,M3.2.0/2,M11.1.0/2:0:0",
			/* "(GMT-05:00) Bogota, Lima, Quito" */
			"STWT5",

			"STWT5" + "STWST,M3.2.0/2,M11.1.0/2:0:0",
			/* "(GMT-04:30) Caracas" */
			"STWT4:30",

			"STWT4" + "STWST,M3.2.0/2,M11.1.0/2:0:0",

			"STWT4" + "STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",

			"STWT4" + "STWST,M10.2.6/23:59:59,M3.2.6/23:59:59",

			"STWT4" + "STWST,M10.1.6/23:59:59,M4.2.6/23:59:59",
			"STWT4",

			"STWT3:30" + "STWST,M3.2.0/2,M11.1.0/2:0:0",

			"STWT3",

			"STWT3",

			"STWT3" + "STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",

			"STWT3" + "STWST,M3.5.6/22,M10.5.6/23:0:0",

			"STWT3" + "STWST,M10.1.0/2,M3.2.0/2:0:0",

			"STWT3",

			"STWT2" + "STWST,M3.5.0/2,M9.5.0/2:0:0",

			"STWT2",

			"STWT1" + "STWST,M3.5.6/23:59:59,M10.5.0/1:0:0",

			"STWT1",

			"STWT0" + "STWST,M3.5.0/1,M10.5.0/2:0:0",
			"STWT0",

			"STWT0" + "STWST,M4.5.0/2,M9.5.0/3:0:0",
			"STWT0",

			"STWT-1" + "STWST,M3.5.0/2,M10.5.0/3:0:0",
			"STWT-1" + "STWST,M3.5.0/2,M10.5.0/3:0:0",
			"STWT-1" + "STWST,M9.1.0/2,M4.1.0/2:0:0",
			"STWT-1" + "STWST,M3.5.0/2,M10.5.0/3:0:0",
			"STWT-1" + "STWST,M3.5.0/2,M10.5.0/3:0:0",
			"STWT-1",
			"STWT-1" + "STWST,M3.5.0/2,M10.5.0/3:0:0",

			"STWT-2" + "STWST,M3.5.0/2,M10.5.0/3:0:0",
			"STWT-2",
			"STWT-2" + "STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-2" + "STWST,M3.5.0/3,M10.5.0/4:0:0",
			"STWT-2" + "STWST,M3.5.5/2,M9.2.0/2:0:0",
			"STWT-2" + "STWST,M3.5.6/23:59:59,M10.5.6/23:59:59",
			"STWT-2",
			"STWT-2" + "STWST,M4.1.4/23:59:59,M10.5.4/23:59:59",
			"STWT-2" + "STWST,M3.5.0/3,M10.5.0/4:0:0",

			"STWT-3",
			"STWT-3",
			"STWT-3",
			"STWT-3",
			"STWT-3",

			"STWT-3:30" + "STWST,M3.3.6/23:59:59,M9.3.1/23:59:59",

			"STWT-4",
			"STWT-4",
			"STWT-4" + "STWST,M3.5.0/4,M10.5.0/5:0:0",
			"STWT-4",
			"STWT-4",
			"STWT-4",

			"STWT-4:30",

			"STWT-5",
			"STWT-5",

			"STWT-5:30",
			"STWT-5:30",

			"STWT-5:45",

			"STWT-6",
			"STWT-6",
			"STWT-6",

			"STWT-6:30",

			"STWT-7",
			"STWT-7",

			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-8",

			"STWT-9",
			"STWT-9",
			"STWT-9",

			"STWT-9:30",
			"STWT-9:30" + "STWST,M10.1.0/2,M4.1.0/3:0:0",

			"STWT-10" + "STWST,M10.1.0/2,M4.1.0/3:0:0",
			"STWT-10",
			"STWT-10" + "STWST,M10.1.0/2,M4.1.0/3:0:0",
			"STWT-10",
			"STWT-10",

			"STWT-11",
			"STWT-11",

			"STWT-12" + "STWST,M10.4.0/2,M1.3.0/3:0:0",
			"STWT-12",
			"STWT-12" + "STWST,M9.5.0/2,M4.1.0/3:0:0",
			"STWT-12",

			"STWT-13" + "STWST,M9.4.6/23:59:59,M4.1.0/1:0:0",

			"STWT-13",

			""
	};

	/**
	 * Labels for the 6410 family. The order must match TIME_ZONE_NAME_6410 and
	 * INVALID_SUMMER_TIME_6410.
	 */
	private final CharSequence[] TIME_ZONE_LIST_6410 = {
			/* "통합표준시 기준 12시간 서쪽" */
			"(GMT-12:00) International Date Line West",

			/* "協定世界時(UTC)-11" */
			"(GMT-11:00) Coordinated Universal Time -11",

			/* "허와이" */
			"(GMT-10:00) Hawaii",

			/* "알래스카" */
			"(GMT-09:00) Alaska",

			/* "태평양 표준시 (미국 및 캐나다)" */
			"(GMT-08:00) Pacific Time (USA & Canada)",
			/* "바하(멕시코)" */
			"(GMT-08:00) Baja California",

			/* "치와와(멕시코)" */
			"(GMT-07:00) Chihuahua",
			/* "산악지역(미국 및 캐나다)" */
			"(GMT-07:00) Mountain Time(USA & Canada)",
			/* "애리조나" */
			"(GMT-07:00) Arizona",

			/* "서스캐쳐완" */
			"(GMT-06:00) Saskatchewan",
			/* "중부아메리카" */
			"(GMT-06:00) Central America",
			/* "중부 표준시(미국 및 캐나다)" */
			"(GMT-06:00) Central Time (USA & Canada)",
			/* "과달라하라(멕시코)" */
			"(GMT-06:00) Guadalajara",
			/* "동부 표준시(미국 및 캐나다)" */
			"(GMT-05:00) Eastern Time (USA & Canada)",
			/* "보고타(콜롬비아)" */
			"(GMT-05:00) Bogota",
			/* "인디애나(동부)" */
			"(GMT-05:00) Indiana (East)",
			/* "까라까스(베네수엘라)" */
			"(GMT-04:30) Caracas",

			/* "대서양 표준시(캐나다)" */
			"(GMT-04:00) Atlantic Time(Canada)",
			/* "꾸이어바(브라질)" */
			"(GMT-04:00) Cuiaba",
			/* "산티아고(칠레)" */
			"(GMT-04:00) Santiago",
			/* "아순시온(파라과이)" */
			"(GMT-04:00) Asuncion",
			/* "조지타운" */
			"(GMT-04:00) Georgetown",
			/* "뉴펀들랜드(캐나다)" */
			"(GMT-03:30) Newfoundland",

			/* "부에노스 아이레스(아르헨티나)" */
			"(GMT-03:00) Buenos Aires",
			/* "살바도르" */
			"(GMT-03:00) Salbador",
			/* "브라질리아(브라질)" */
			"(GMT-03:00) Brasilia",
			/* "그린란드" */
			"(GMT-03:00) Greenland",
			/* "몬테비디오(우루과이)" */
			"(GMT-03:00) Montevideo",
			/* "가이아나" */
			"(GMT-03:00) Cayenne",

			/* "중부 대서양" */
			"(GMT-02:00) Mid-Atlantic",
			/* "協定世界時(UTC)-02" */
			"(GMT-02:00) Coordinated Universal Time -02",
			/* "아조레스(포르투갈)" */
			"(GMT-01:00) Azores",
			/* "베르데(아프리카)" */
			"(GMT-01:00) Cape Verde Is.",

			/* "그리니치 평균시" */
			"(GMT) Greenwich Mean Time",
			/* "몬로비아" */
			"(GMT) Monrovia",
			/* "카사블랑카" */
			"(GMT) Casablanca",
			/* "協定世界時(UTC)" */
			"(GMT) Coordinated Universal Time",

			/* "베오그라드" */
			"(GMT+01:00) Belgrade",
			/* "사라에베" */
			"(GMT+01:00) Sarajevo",
			/* "빈트후크" */
			"(GMT+01:00) Windhoek",
			/* "마드리드(스페인)" */
			"(GMT+01:00) Madrid",
			/* "파리(프랑스)" */
			"(GMT+01:00) Paris",
			/* "서중앙 아프리카" */
			"(GMT+01:00) West Central Africa",
			/* "암스테르담(네덜란드)" */
			"(GMT+01:00) Amsterdam",

			/* "동유럽" */
			"(GMT+02:00) East Europe",
			/* "카이로(이집트)" */
			"(GMT+02:00) Cairo",
			/* "헬싱키(핀란드)" */
			"(GMT+02:00) Helsinki",
			/* "아테네(그리스)" */
			"(GMT+02:00) Athens",
			/* "예루살렘(이스라엘)" */
			"(GMT+02:00) Jerusalem",
			/* "베이루트" */
			"(GMT+02:00) Beirut",
			/* "하라레" */
			"(GMT+02:00) Harare",
			/* "덤머스" */
			"(GMT+02:00) Damascus",
			/* "이스탄불(터키)" */
			"(GMT+02:00) Istanbul",

			/* "쿠웨이트" */
			"(GMT+03:00) Kuwait",
			/* "바그다드(이라크)" */
			"(GMT+03:00) Baghdad",
			/* "나이로비" */
			"(GMT+03:00) Nairobi",
			/* "암만" */
			"(GMT+03:00) Amman",
			/* "칼리닌그라드" */
			"(GMT+03:00) Kaliningrad",

			/* "테헤란" */
			"(GMT+03:30) Tehran",

			/* "아부다비" */
			"(GMT+04:00) Abu Dhabi",
			/* "예레바" */
			"(GMT+04:00) Yerevan",
			/* "바쿠" */
			"(GMT+04:00) Baku",
			/* "트빌리시" */
			"(GMT+04:00) Tbilisi",
			/* "포트루이스" */
			"(GMT+04:00) Port Louis",
			/* "모스코바(러시아)" */
			"(GMT+04:00) Moscow ",
			/* "카블" */
			"(GMT+04:30) Kabul",

			/* "이슬라마벗(파키스탄)" */
			"(GMT+05:00) Islamabad",
			/* "타슈켄트" */
			"(GMT+05:00) Tashkent",
			/* "첸나이(인도)" */
			"(GMT+05:30) Chennai",
			/* "스리 자야워페나-코테" */
			"(GMT+05:30) Sri Jayawardenepura",
			/* "카투만두" */
			"(GMT+05:45) Kathmandu",
			/* "다카(방글라데시)" */
			"(GMT+06:00) Dhaka",
			/* "아스타나(카자흐스탄)" */
			"(GMT+06:00) Astana",
			/* "예카테린부르크" */
			"(GMT+06:00) Ekaterinburg",
			/* "양존(버마/미얀마)" */
			"(GMT+06:30) Yangon (Rangoon)",

			/* "노보시비르크(러시아)" */
			"(GMT+07:00) Novosibirsk ",
			/* "방콕(태국)" */
			"(GMT+07:00) Bangkok",
			/* "북경(중국)" */
			"(GMT+08:00) Beijing",
			/* "크라스노야크스크(러시아)" */
			"(GMT+08:00) Krasnoyarsk",
			/* "쿠알라룸퍼(말레이시아)" */
			"(GMT+08:00) Kuala Lumpur",
			/* "타이페이(타이완)" */
			"(GMT+08:00) Taipei",
			/* "우란바타르(몽고)" */
			"(GMT+08:00) Ulaanbaatar",
			/* "페스" */
			"(GMT+08:00) Perth",

			/* "서울(한국)" */
			"(GMT+09:00) Seoul",
			/* "이르쿠츠크" */
			"(GMT+09:00) Irkutsk",
			/* "오사카(일본)" */
			"(GMT+09:00) Osaka",
			/* "다윈" */
			"(GMT+09:30) Darwin",
			/* "애들래이드" */
			"(GMT+09:30) Adelaide",
			/* "캔버라(호주)" */
			"(GMT+10:00) Canberra",

			/* "브리즈번" */
			"(GMT+10:00) Brisbane",
			/* "호바트" */
			"(GMT+10:00) Hobart",
			/* "쿠암(미국)" */
			"(GMT+10:00) Guam",
			/* "야쿠츠크" */
			"(GMT+10:00) Yakutsk",
			/* "솔로몬아일랜드" */
			"(GMT+11:00) Solomon Island",
			/* "블라디보스톡(러시아)" */
			"(GMT+11:00) Vladivostok",
			/* "피지" */
			"(GMT+12:00) Fiji",
			/* "마가단" */
			"(GMT+12:00) Magadan",
			/* "오크랜드(뉴질랜드)" */
			"(GMT+12:00) Auckland",
			/* "協定世界時(UTC)+12" */
			"(GMT+12:00) Coordinated Universal Time +12",
			/* "사모아" */
			"(GMT+13:00) Samoa",
			/* "누쿠알로파" */
			"(GMT+13:00) Nukualofa"
	};

	private TimeoutListener mOnTimeOutListener = new TimeoutListener() {

		@Override
		public final void onTimeOut() {
			ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
			ToastHelper.show();
			moveTo(MainTab.class, null);
		}
	};

	IpcCallback mIpcRequestCallBack = new IpcCallback() {

		@Override
		public final void onResult(int requestCode) {
			switch (requestCode) {
			case 0:
				try {
					stopTimeOut();
					// The save succeeded, so the current choices become the new baseline.
					// isChanged reports false until the user edits again.
					mInitSelectedPoint = mSelectedPoint;
					mInitmIsSummerTime = mTime_Setup_layout_03_CheckBox.isChecked();

					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved),
							Toast.LENGTH_SHORT);
					ToastHelper.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					stopTimeOut();
					// Redraws the clock text at once instead of waiting for the next timer tick.
					refreshUi();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private ResponseDispatcher.DeviceNameListener onReceiveCmdUserListener = new ResponseDispatcher.DeviceNameListener() {

		@Override
		public final void onResponse(int requestCode, String cmd, DeviceNameRecord data) {
			try {
				switch (requestCode) {
				case 0:
					break;
				case 1:
					if (data != null) {
						// Compares the value taken from the record with the key this screen was
						// opened with. A mismatch stops the timeout and asks for a new password.
						// mPrivateKey is null when no extras arrived; the exception that follows
						// is caught below.
						String privateKey = data.readString(DeviceNameRecord.slot17);
						if (!mPrivateKey.equals(privateKey)) {
							stopTimeOut();
							showChangePasswordDialog();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 날짜,시간 */
	private ResponseDispatcher.ConfigListener dateTimeListener = new ResponseDispatcher.ConfigListener() {

		@Override
		public final void onResponse(int requestCode, ConfigBlock data) {
			switch (requestCode) {
			case 0:
				break;

			case 1:
				try {
					if (data != null) {
						// Kept in the data manager so that onItemSelected can read the daylight
						// saving mode and setRequest can edit and resend the same block.
						mDataManager.configBlock = data;
					} else {
						// Without a block nothing can be shown or saved, so the screen returns to
						// the main tab. The break skips the spinner setup.
						ToastHelper.makeText(getApplicationContext(),
								getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT);
						ToastHelper.show();
						moveTo(MainTab.class, null);
						break;
					}
					int pos = data.readInt(ConfigBlock.levelRange);
					int dst = data.readInt(ConfigBlock.modeRange);

					// Set just before setSelection. The onItemSelected call this causes then
					// counts as programmatic: it clears the flag instead of unchecking daylight
					// saving, and drawList keeps the value read from the camera.
					isSetSpinner = true;
					mTimeZoneSpinner.setSelection(pos);
					// The camera's stored position becomes the baseline that isChanged compares
					// against.
					mInitSelectedPoint = pos;
					// Daylight saving counts as on only when the mode value is exactly 1.
					mInitmIsSummerTime = dst == 1;
					mTime_Setup_layout_03_CheckBox.setChecked(mInitmIsSummerTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.time_setup);
		loadTittleBar(true, false);
		setTittleText(R.string.time_configuration_tittle);
		// Order matters. initData reads the model name that init uses to pick tables, and init
		// creates the views the timer refresh touches. initCallback must build the dispatcher
		// before getRequest uses it.
		initData();
		init();
		getCurrentTime();
		initCallback();
		getRequest();
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putString("JID", mJid);
		bundle.putString("privateKey", mPrivateKey);
		// CameraSetup receives the JID and key this screen was opened with.
		moveTo(CameraSetup.class, bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// EventNotifier.isUse is cleared while the spinner's window lacks focus and set again when
		// focus returns. The listener is set here and removed in onPause, so no focus callbacks
		// arrive while paused.
		mTimeZoneSpinner.setOnWindowFocusChanged(new CustomSpinner.WindowFocusListener() {

			@Override
			public final void onFocusLost() {
				LogManager.log();
				EventNotifier.getInstance().isUse = false;
			}

			@Override
			public final void onFocusGained() {
				LogManager.log();
				EventNotifier.getInstance().isUse = true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		mTimeZoneSpinner.setOnWindowFocusChanged(null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second refresh before the data manager is cleared.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mDataManager != null) {
			mDataManager.clear();
			mDataManager = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		boolean isTrue = false;
		// Every view that uses this listener must carry its resource id as an Integer tag, as set
		// in init. A view without one fails the unboxing here.
		int id = (Integer) v.getTag();

		if (id == R.id.Time_Setup_layout_03) {
			// The row is disabled for zones without daylight saving, so this toggle only runs for
			// zones that allow it.
			mTime_Setup_layout_03_CheckBox.setChecked(!mTime_Setup_layout_03_CheckBox.isChecked());
		} else if (id == R.id.Time_Setup_layout_04_Button) {
			// Saving needs both a network connection and at least one changed setting. Otherwise
			// only a toast appears.
			if (mLoginManager.isLoggedIn()) {
				isTrue = true;
			} else {
				ToastHelper.makeText(getApplicationContext(),
						getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
				ToastHelper.show();
			}
			if (isTrue) {
				if (!isChanged()) {
					ToastHelper.makeText(mActivity, getString(R.string.Not_changed_item), Toast.LENGTH_SHORT);
					ToastHelper.show();
				} else
					setRequest();
			}
		}

	}

	private void initData() {
		// Starts false so that the first drawList takes the daylight saving value from the camera.
		isActivityRun = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPrivateKey = extras.getString("privateKey");
			mJid = extras.getString("JID");
			// The model name decides which table family init uses.
			mModelName = mRosterManager.getModelName(mJid);
		}
	}

	private void init() {

		try {
			// The model picks a whole family of tables. The spinner position indexes the label
			// list, the TZ rule list and the no-DST position list at once, so all three tables of
			// a family must keep the same order and length.
			if (CameraUtils.isSnhBnModel(mModelName)) {
				mCurruentSummerTime = INVALID_SUMMER_TIME_6410;
				mCurruentTimeZoneList = TIME_ZONE_LIST_6410;
				mCurruentTimeZoneName = TIME_ZONE_NAME_6410;
			} else {
				mCurruentSummerTime = INVALID_SUMMER_TIME;
				mCurruentTimeZoneList = TIME_ZONE_LIST;
				mCurruentTimeZoneName = TIME_ZONE_NAME;
			}
			mTime_Setup_layout_03_Title_Text = (TextView) findViewById(R.id.Time_Setup_layout_03_Title_Text);
			mTime_Setup_layout_01_Body_Text = (TextView) this.findViewById(R.id.Time_Setup_layout_01_Body_Text);
			// Timezone
			mTimeZoneSpinner = (CustomSpinner) this.findViewById(R.id.Time_Setup_layout_02_Spinner);
			// Daylight saving time
			mTime_Setup_layout_03_CheckBox = (CheckBox) this.findViewById(R.id.Time_Setup_layout_03_CheckBox);
			// Apply
			Button mTime_Setup_layout_04_Button = (Button) this.findViewById(R.id.Time_Setup_layout_04_Button);

			// onClickListener
			mTime_Setup_layout_03 = (LinearLayout) findViewById(R.id.Time_Setup_layout_03);
			mTime_Setup_layout_03.setOnClickListener(this);
			mTime_Setup_layout_04_Button.setOnClickListener(this);

			mTime_Setup_layout_03.setTag(R.id.Time_Setup_layout_03);
			mTime_Setup_layout_04_Button.setTag(R.id.Time_Setup_layout_04_Button);
			LogManager.log();
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_spinner_item, mCurruentTimeZoneList);
			adapter.setDropDownViewResource(R.layout.mutiline_spinner_dropdown_item);

			// Marks the selection fired by setAdapter as programmatic, so it does not reset the
			// checkbox.
			isSetSpinner = true;
			mTimeZoneSpinner.setAdapter(adapter);
			mTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					LogManager.log();
					// mSelectedPoint starts at -1, so the first selection always runs. Later
					// events for the position already shown do nothing.
					if (mSelectedPoint == pos) {
						return;
					}
					int dst = 0;
					// Before the camera replies there is no block, and the mode defaults to 0,
					// meaning off.
					if (mDataManager.configBlock != null) {
						dst = mDataManager.configBlock.readInt(ConfigBlock.modeRange);
					}

					// Only a user pick made after the first clock refresh turns daylight saving
					// off. A programmatic selection (from setAdapter or from the camera's stored
					// zone) uses up isSetSpinner and leaves the checkbox alone.
					if (isActivityRun && !isSetSpinner)
						mTime_Setup_layout_03_CheckBox.setChecked(false);

					else {
						isSetSpinner = false;
					}
					drawList(pos, String.valueOf(dst));
					mSelectedPoint = pos;

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					LogManager.log();

				}
			});
			mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
			mBtn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Cancel closes without saving and without the extras the back paths pass on.
					finish();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initCallback() {
		// With a blank JID, mIpcRequestManager stays null and getRequest has nothing to send
		// through.
		if (CameraUtils.isBlank(mJid))
			return;

		if (mDataManager == null)
			mDataManager = new DataManager();

		// Built only once. Key checks are routed to onReceiveCmdUserListener and date/time replies
		// to dateTimeListener, while mIpcRequestCallBack receives per-request results.
		if (mIpcRequestManager == null) {
			ResponseDispatcher manager = new ResponseDispatcher();

			manager.deviceNameListener = onReceiveCmdUserListener;

			manager.configListener = dateTimeListener;

			mIpcRequestManager = new CommandDispatcher(mIpcRequestCallBack, manager, this, mJid);
		}
	}

	private void drawList(int pos, String isSummerTime) {

		try {
			boolean isvaild = true;

			position = pos;
			// Each label must start with "(GMT", an optional offset, ")" and a space. "(GMT+05:30)
			// Chennai" yields "GMT+05:30", and "(GMT) Casablanca" yields "GMT".
			// TimeZone.getTimeZone accepts these custom IDs and falls back to GMT for any text it
			// cannot parse.
			String[] s = mCurruentTimeZoneList[pos].toString().split(" ");

			currentGMT = s[0];
			// strip the surrounding parentheses

			currentGMT = currentGMT.substring(1, currentGMT.length() - 1);

			// Positions listed in the active no-DST table disable the daylight saving row. The
			// table holds spinner positions, not offsets, so it must be edited whenever its label
			// list changes order.
			for (int i = 0; i < mCurruentSummerTime.length; i++) {
				if (mCurruentSummerTime[i] == pos) {
					isvaild = false;
					break;
				}
			}

			LogManager.log();
			mTime_Setup_layout_03_CheckBox.setEnabled(isvaild);
			mTime_Setup_layout_03.setEnabled(isvaild);

			if (isvaild) {
				mTime_Setup_layout_03_Title_Text.setTextColor(Color.WHITE);
				// The checkbox is copied from the camera value only before the first clock
				// refresh. A disabled row keeps whatever checked state it already had.
				if (!isActivityRun)
					mTime_Setup_layout_03_CheckBox.setChecked(isSummerTime.trim().equals("1"));
			} else
				mTime_Setup_layout_03_Title_Text.setTextColor(Color.GRAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 현재시간을 화면에 보여줌
	 */
	private void refreshUi() {
		try {

			if (mTime_Setup_layout_01_Body_Text != null) {

				TimeZone tz = TimeZone.getTimeZone(currentGMT);
				GregorianCalendar today = new GregorianCalendar(tz, Locale.getDefault());
				// 3600000 = 1 hour
				if (mTime_Setup_layout_03_CheckBox.isChecked()) {
					// When the box is checked, exactly one hour is added to the zone's current
					// time whatever the date. For example, GMT-05:00 at 10:00 is shown as 11:00.
					Date temp = today.getTime();
					long date = temp.getTime();
					date += 3600000;
					temp.setTime(date);
					today.setTime(temp);
				}
				curYear = today.get(Calendar.YEAR);
				curMonth = today.get(Calendar.MONTH) + 1;// returns range 0 -11
															// get 1~12
				curDay = today.get(Calendar.DAY_OF_MONTH);
				curHour = today.get(Calendar.HOUR_OF_DAY);
				curNoon = today.get(Calendar.AM_PM);
				curMinute = today.get(Calendar.MINUTE);
				curSecond = today.get(Calendar.SECOND);
				// Day comes first, then month, then year, with a 24-hour clock. Each field is
				// zero-padded to two digits, and the year to four.
				String cur_date = String.format("%02d-%02d-%04d %02d:%02d:%02d", curDay, curMonth, curYear, curHour,
						curMinute, curSecond);

				// TIME
				mTime_Setup_layout_01_Body_Text.setText(cur_date);
			}
			// From here on, a user zone change resets daylight saving and drawList stops copying
			// the camera value.
			isActivityRun = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Update the Handler cycle
	 */
	protected void Update() {
		try {
			// update current time every second
			Runnable updater = new Runnable() {
				public void run() {
					refreshUi();
				}
			};
			// The timer runs on its own thread. The refresh is posted to mHandler, created on the
			// main thread with the activity, so the views are updated there.
			mHandler.post(updater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get current time Get again every second
	 */
	private void getCurrentTime() {
		try {
			mSecond = new TimerTask() {
				public void run() {
					Update();
				}
			};
			mTimer = new Timer();
			// Timer every second cyclically.
			mTimer.schedule(mSecond, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isChanged() {
		try {
			// A change is either daylight saving or zone position differing from the baseline. The
			// baseline is set from the camera's reply and again after each successful save. Any
			// exception reports no change.
			if (mTime_Setup_layout_03_CheckBox.isChecked() != mInitmIsSummerTime) {
				return true;
			} else if (mInitSelectedPoint != mSelectedPoint) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void getRequest() {
		// If no reply stops it first, the timeout listener shows a not-connected toast and returns
		// to the main tab.
		startTimeOutCheck(mOnTimeOutListener);

		ArrayList<IntRange> pairs = new ArrayList<IntRange>();
		IntRange r1 = new IntRange(1, 18);
		pairs.add(r1);

		// The reply arrives in dateTimeListener, which fills the spinner and the checkbox.
		mIpcRequestManager.startCommands(pairs, mDataManager);
	}

	private void setRequest() {
		startTimeOutCheck(mOnTimeOutListener);
		try {
			ConfigBlock data = mDataManager.configBlock;

			if (data != null) {
				// The level written is the spinner position itself, and the label is the TZ rule
				// at that same position.
				data.setLevel(position);
				data.setLabel(mCurruentTimeZoneName[position].toString());
				// Mode 1 means daylight saving is on, matching how dateTimeListener reads it.
				data.setMode(mTime_Setup_layout_03_CheckBox.isChecked() ? 1 : 0);
			} else {
				ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG);
				ToastHelper.show();
				moveTo(MainTab.class, null);
			}

			ArrayList<IntRange> pairs = new ArrayList<IntRange>();
			IntRange range1 = new IntRange(1, 25);
			IntRange range2 = new IntRange(0, 18);
			pairs.add(range1);
			pairs.add(range2);
			// Both ranges are sent in one call, in this order. The result comes back through
			// mIpcRequestCallBack case 0.
			mIpcRequestManager.startCommands(pairs, mDataManager);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTopTitleBack() {
		Bundle b = new Bundle();
		b.putString("JID", mJid);
		b.putString("privateKey", mPrivateKey);
		moveTo(CameraSetup.class, b);
	}
}
