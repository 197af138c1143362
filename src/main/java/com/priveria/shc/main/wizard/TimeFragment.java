/*
 * Drives the time-zone step of a camera-setup wizard: it fetches the camera's current time
 * settings over the messaging layer, shows them as a time-zone spinner and a summer-time checkbox,
 * and on Next either sends the edited settings back or moves straight on. Setup runs in
 * onActivityCreated (singletons, then tables and views), and each onShowView registers the
 * response listener and requests the settings unless a config block is already cached. A status-1
 * response fills the UI and snapshots the received values in mDefaultData, which isChangeCheck
 * later compares against. A status-0 response stops the timeout and calls nextStep. If the timeout
 * fires first, a dialog leads back to MainTab.
 */
package com.priveria.shc.main.wizard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.jallatec.smartcam.R;

import unnamed.ConfigBlock;
import unnamed.DataManager;
import unnamed.LifecycleListener;
import unnamed.LoginManager;
import unnamed.CallbackRegistry;
import unnamed.ToastHelper;
import unnamed.PacketBuilder;
import unnamed.ResponseDispatcher;
import unnamed.TimeoutListener;

public class TimeFragment extends BaseWizardFragment implements View.OnClickListener
{
	private final String TAG = TimeFragment.class.getSimpleName();
	
	private TextView mTimeSetupText = null;
	private Spinner Time_Setup_layout_02_Spinner;
	private CheckBox mTime_Setup_layout_03_CheckBox;
	private LinearLayout mTime_Setup_layout_03;
	private Button mBtnNext;
	
	/**
	 * Set by drawList to the zone label's leading token without its brackets, for example
	 * "GMT+09:00" or plain "GMT".
	 */
	private String currentGMT = "GMT";
	/**
	 * Index of the selected spinner entry; it indexes both the active display list and the active
	 * label table, so the two tables must stay in step.
	 */
	private int position = 0;
	/**
	 * Mirrors the summer-time state last read from the camera in refreshUI, or the checkbox state
	 * once a set request is answered with status 0.
	 */
	private boolean mInitmIsSummerTime = false;
	
	/**
	 * Active tables chosen once in init by is6xxxModel; every lookup after that goes through these
	 * three references, never through the constants directly.
	 */
	private int[] mCurruentSummerTime = null;
	private CharSequence[] mCurruentTimeZoneList = null;
	private CharSequence[] mCurruentTimeZoneName = null;
	
	/**
	 * Created lazily in initCallback and kept across shows, so a config block received once
	 * survives and later shows skip the network request.
	 */
	private DataManager mDataManager = null;
	private LoginManager mLoginManager =  null;
	private CallbackRegistry mReceiveChatManager = null;
	private PacketBuilder mXmppIPC = null;
	
	/**
	 * Snapshot of the zone index and summer-time flag as received; stays null until the first
	 * status-1 response, and while null Next never sends anything.
	 */
	private DefaultSettings mDefaultData = null;
	
	/**
	 * False until the first drawList after onShowView; only that first call may restore the
	 * checkbox from the camera's mode value.
	 */
	private boolean isViewRun = false;
	
	/**
	 * Holds the values the camera reported so edits can be detected by comparison.
	 */
	final class DefaultSettings
	{
		int timeZoneIndex;
		boolean summerTimeEnabled;
	}
	
	/**
	 * Spinner indices for which summer time cannot be toggled; drawList scans this list linearly,
	 * so order does not matter and a repeated index has no effect.
	 */
	private final int[] INVALID_SUMMER_TIME ={
			0,
			2,
			3,
			9,
			10,
			11,
			15,
			16,
			17,
			22,
			24,
			28,
			30,
			32,
			34,
			35,
			36,
			40,
			41,
			51,
			52,
			53,
			54,
			57,
			60,
			61,
			62,
			63,
			65,
			66,
			67,
			68,
			69,
			71,
			73,
			75,
			76,
			78,
			79,
			80,
			81,
			82,
			83,
			85,
			88,
			91,
			92,
			96,
			97,
	};
	
	/**
	 * 6xxx 모델에서 사용.
	 */
	private final int[] INVALID_SUMMER_TIME_6410 ={
		0,
		1,
		2,
		8,
		9,
		10,
		14,
		16,
		21,
		23,
		24,
		28,
		30,
		32,
		34,
		36,
		42,
		45,
		50,
		53,
		54,
		54,
		56,
		57,
		59,
		60,
		62,
		63,
		64,
		65,
		66,
		67,
		68,
		69,
		70,
		71,
		72,
		73,
		74,
		75,
		76,
		77,
		78,
		79,
		80,
		81,
		82,
		83,
		84,
		85,
		86,
		89,
		91,
		92,
		93,
		94,
		96,
		98,
		100,
	};
	
	/**
	 * Display strings for the spinner; drawList takes the first space-separated token of the
	 * selected entry, so each entry must start with a bracketed offset with no space inside it.
	 */
	private final CharSequence[] TIME_ZONE_LIST ={
			"(GMT-12:00) International Date Line West",
			"(GMT-11:00) Samoa",
			"(GMT-11:00) Coordinated Universal Time-11",
			"(GMT-10:00) Hawaii",
			"(GMT-09:00) Alaska",
			"(GMT-08:00) Pacific Time (US & Canada)",
			"(GMT-08:00) Baja California",
			"(GMT-07:00) Chihuahua, La Paz, Mazatlan",
			"(GMT-07:00) Mountain Time (US & Canada)",
			"(GMT-07:00) Arizona",
			"(GMT-06:00) Saskatchewan",
			"(GMT-06:00) Central America",
			"(GMT-06:00) Central Time (US & Canada)",
			"(GMT-06:00) Guadalajara, Mexico City, Monterrey",
			"(GMT-05:00) Eastern Time (US & Canada)",
			"(GMT-05:00) Bogota, Lima, Quito",
			"(GMT-05:00) Indiana (East)",
			"(GMT-04:30) Caracas",
			"(GMT-04:00) Atlantic Time (Canada)",
			"(GMT-04:00) Cuiaba",
			"(GMT-04:00) Santiago",
			"(GMT-04:00) Asuncion",
			"(GMT-04:00) Georgetown, La Paz, Manaus, San Juan",
			"(GMT-03:30) Newfoundland",
			"(GMT-03:00) Buenos Aires",
			"(GMT-03:00) Brasilia",
			"(GMT-03:00) Greenland",
			"(GMT-03:00) Montevideo",
			"(GMT-03:00) Cayenne, Fortaleza",
			"(GMT-02:00) Mid-Atlantic",
			"(GMT-02:00) Coordinated Universal Time-02",
			"(GMT-01:00) Azores",
			"(GMT-01:00) Cape Verde Is.",
			"(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London",
			"(GMT) Monrovia, Reykjavik",
			"(GMT) Casablanca",
			"(GMT) Coordinated Universal Time",
			"(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague",
			"(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb",
			"(GMT+01:00) Brussels, Copenhagen, Madrid, Paris",
			"(GMT+01:00) West Central Africa",
			"(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna",
			"(GMT+02:00) Minsk",
			"(GMT+02:00) Cairo",
			"(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
			"(GMT+02:00) Athens, Bucharest, Istanbul",
			"(GMT+02:00) Jerusalem",
			"(GMT+02:00) Amman",
			"(GMT+02:00) Beirut",
			"(GMT+02:00) Windhoek",
			"(GMT+02:00) Harare, Pretoria",
			"(GMT+03:00) Kuwait, Riyadh",
			"(GMT+03:00) Baghdad",
			"(GMT+03:00) Nairobi",
			"(GMT+03:00) Moscow, St. Petersburg, Volgograd",
			"(GMT+03:30) Tehran",			
			"(GMT+04:00) Abu Dhabi, Muscat",
			"(GMT+04:00) Yerevan",
			"(GMT+04:00) Baku",
			"(GMT+04:00) Caucasus Standard Time",
			"(GMT+04:00) Tbilisi",
			"(GMT+04:00) Port Louis",
			"(GMT+04:30) Kabul",
			"(GMT+05:00) Ekaterinburg",
			"(GMT+05:00) Islamabad, Karachi",
			"(GMT+05:00) Tashkent",
			"(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi",
			"(GMT+05:30) Sri Jayawardenepura",
			"(GMT+05:45) Kathmandu",
			"(GMT+06:00) Dhaka",
			"(GMT+06:00) Astana",
			"(GMT+06:00) Novosibirsk",
			"(GMT+06:30) Yangon (Rangoon)",
			"(GMT+07:00) Krasnoyarsk",
			"(GMT+07:00) Bangkok, Hanoi, Jakarta",
			"(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi",
			"(GMT+08:00) Irkutsk",
			"(GMT+08:00) Kuala Lumpur, Singapore",
			"(GMT+08:00) Taipei",
			"(GMT+08:00) Ulaanbaatar",
			"(GMT+08:00) Perth",
			"(GMT+09:00) Seoul",
			"(GMT+09:00) Osaka, Sapporo, Tokyo",
			"(GMT+09:00) Yakutsk",
			"(GMT+09:30) Darwin",
			"(GMT+09:30) Adelaide",
			"(GMT+10:00) Canberra, Melbourne, Sydney",
			"(GMT+10:00) Brisbane",
			"(GMT+10:00) Hobart",
			"(GMT+10:00) Vladivostok",
			"(GMT+10:00) Guam, Port Moresby",
			"(GMT+11:00) Magadan, Solomon Is., New Caledonia",
			"(GMT+12:00) Fiji",
			"(GMT+12:00) Petropavlovsk-Kamchatsky",
			"(GMT+12:00) Auckland, Wellington",
			"(GMT+12:00) Coordinated Universal Time+12",
			"(GMT+13:00) Nuku'alofa",
	};
	
	/**
	 * Labels sent to the camera; entry i goes with display entry i of TIME_ZONE_LIST, and
	 * requestSetTime picks it by the spinner position.
	 */
	private final CharSequence[] TIME_ZONE_NAME ={
			"STWT12",
			"STWT11STWST,M9.5.0/0,M4.1.0/0",
			"STWT11",
			"STWT10",
			"STWT9STWST,M3.2.0,M11.1.0",
			"STWT8STWST,M3.2.0,M11.1.0",
			"STWT8STWST,M4.1.0,M10.5.0",
			"STWT7STWST,M4.1.0,M10.5.0",
			"STWT7STWST,M3.2.0,M11.1.0",
			"STWT7",
			"STWT6",
			"STWT6",
			"STWT6STWST,M3.2.0,M11.1.0",
			"STWT6STWST,M4.1.0,M10.5.0",
			"STWT5STWST,M3.2.0,M11.1.0",
			"STWT5",
			"STWT5",
			"STWT4:30",
			"STWT4STWST,M3.2.0,M11.1.0",
			"STWT4STWST,M10.3.0/0,M2.3.0/0",
			"STWT4STWST,M10.2.0/0,M3.2.0/0",
			"STWT4STWST,M10.3.0/0,M3.2.0/0",
			"STWT4",
			"STWT3:30STWST,M3.2.0/0:1,M11.1.0/0:1",
			"STWT3",
			"STWT3STWST,M10.3.0/0,M2.3.0/0",
			"STWT3STWST,M3.5.6/22,M10.5.6/23",
			"STWT3STWST,M10.1.0,M3.2.0",
			"STWT3",
			"STWT2STWST,M3.5.0,M9.5.0",
			"STWT2",
			"STWT1STWST,M3.5.0,M10.5.0/3",
			"STWT1",
			"STWT0STWST,M3.5.0/1,M10.5.0",
			"STWT0",
			"STWT0",
			"STWT0",
			"STWT-1STWST,M3.5.0,M10.5.0/3",
			"STWT-1STWST,M3.5.0,M10.5.0/3",
			"STWT-1STWST,M3.5.0,M10.5.0/3",
			"STWT-1",
			"STWT-1STWST,M3.5.0,M10.5.0/3",
			"STWT-2STWST,M3.5.0,M10.5.0/3",
			"STWT-2STWST,M4.5.5/0,M9.5.4/23:59:59",
			"STWT-2STWST,M3.5.0/3,M10.5.0/4",
			"STWT-2STWST,M3.5.0/3,M10.5.0/4",
			"STWT-2STWST,M3.5.5,M9.2.0",
			"STWT-2STWST,M3.5.4/23:59:59,M10.5.5/1",
			"STWT-2STWST,M3.5.0/0,M10.5.0/0",
			"STWT-2STWST-3,M4.1.0,M9.1.0",
			"STWT-2",
			"STWT-3",
			"STWT-3",
			"STWT-3",
			"STWT-3STWST,M3.5.0,M10.5.0/3",
			"STWT-3:30STWST,M3.3.0/0,M9.3.2/0",
			"STWT-4",
			"STWT-4STWST,M3.5.0,M10.5.0/3",
			"STWT-4STWST,M3.5.0/4,M10.5.0/5",
			"STWT-4",
			"STWT-4",
			"STWT-4",
			"STWT-4:30",
			"STWT-5STWST,M3.5.0,M10.5.0/3",
			"STWT-5",
			"STWT-5",
			"STWT-5:30",
			"STWT-5:30",
			"STWT-5:45",
			"STWT-6STWST,M3.5.3/22:59,M10.5.0/23:59",
			"STWT-6",
			"STWT-6STWST,M3.5.0,M10.5.0/3",
			"STWT-6:30",
			"STWT-7STWST,M3.5.0,M10.5.0/3",
			"STWT-7",
			"STWT-8",
			"STWT-8STWST,M3.5.0,M10.5.0/3",
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-8",
			"STWT-9",
			"STWT-9",
			"STWT-9STWST,M3.5.0,M10.5.0/3",
			"STWT-9:30",
			"STWT-9:30STWST,M10.1.0,M4.1.0/3",
			"STWT-10STWST,M10.1.0,M4.1.0/3",
			"STWT-10",
			"STWT-10STWST,M10.1.0,M4.1.0/3",
			"STWT-10STWST,M3.5.0,M10.5.0/3",
			"STWT-10",
			"STWT-11",
			"STWT-12STWST,M11.5.0,M4.5.0/3",
			"STWT-12STWST,M3.5.0,M10.5.0/3",
			"STWT-12STWST,M9.5.0,M4.1.0/3",
			"STWT-12",
			"STWT-13",
			"",
	};
	
	/**
	 * 6xxx 모델에서 사용.
	 */
	private final CharSequence[] TIME_ZONE_NAME_6410 ={
		"STWT12",
		"STWT11",
		"STWT10",
		"STWT9STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT8STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT8STWST,M4.1.0/2,M10.5.0/2:0:0",
		"STWT7STWST,M4.1.0/2,M10.5.0/2:0:0",
		"STWT7STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT7",
		"STWT6",
		"STWT6",
		"STWT6STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT6STWST,M4.1.0/2,M10.5.0/2:0:0",
		"STWT5STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT5",
		"STWT5STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT4:30",
		"STWT4STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT4STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",
		"STWT4STWST,M10.2.6/23:59:59,M3.2.6/23:59:59",
		"STWT4STWST,M10.1.6/23:59:59,M4.2.6/23:59:59",
		"STWT4",
		"STWT3:30STWST,M3.2.0/2,M11.1.0/2:0:0",
		"STWT3",
		"STWT3",
		"STWT3STWST,M10.3.6/23:59:59,M2.3.6/23:59:59",
		"STWT3STWST,M3.5.6/22,M10.5.6/23:0:0",
		"STWT3STWST,M10.1.0/2,M3.2.0/2:0:0",
		"STWT3",
		"STWT2STWST,M3.5.0/2,M9.5.0/2:0:0",
		"STWT2",
		"STWT1STWST,M3.5.6/23:59:59,M10.5.0/1:0:0",
		"STWT1",
		"STWT0STWST,M3.5.0/1,M10.5.0/2:0:0",
		"STWT0",
		"STWT0STWST,M4.5.0/2,M9.5.0/3:0:0",
		"STWT0",
		"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",
		"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",
		"STWT-1STWST,M9.1.0/2,M4.1.0/2:0:0",
		"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",
		"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",
		"STWT-1",
		"STWT-1STWST,M3.5.0/2,M10.5.0/3:0:0",
		"STWT-2STWST,M3.5.0/2,M10.5.0/3:0:0",
		"STWT-2",
		"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
		"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
		"STWT-2STWST,M3.5.5/2,M9.2.0/2:0:0",
		"STWT-2STWST,M3.5.6/23:59:59,M10.5.6/23:59:59",
		"STWT-2",
		"STWT-2STWST,M4.1.4/23:59:59,M10.5.4/23:59:59",
		"STWT-2STWST,M3.5.0/3,M10.5.0/4:0:0",
		"STWT-3",
		"STWT-3",
		"STWT-3",
		"STWT-3",
		"STWT-3",
		"STWT-3:30STWST,M3.3.6/23:59:59,M9.3.1/23:59:59",
		"STWT-4",
		"STWT-4",
		"STWT-4STWST,M3.5.0/4,M10.5.0/5:0:0",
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
		"STWT-9:30STWST,M10.1.0/2,M4.1.0/3:0:0",
		"STWT-10STWST,M10.1.0/2,M4.1.0/3:0:0",
		"STWT-10",
		"STWT-10STWST,M10.1.0/2,M4.1.0/3:0:0",
		"STWT-10",
		"STWT-10",
		"STWT-11",
		"STWT-11",
		"STWT-12STWST,M10.4.0/2,M1.3.0/3:0:0",
		"STWT-12",
		"STWT-12STWST,M9.5.0/2,M4.1.0/3:0:0",
		"STWT-12",
		"STWT-13STWST,M9.4.6/23:59:59,M4.1.0/1:0:0",
		"STWT-13",
		"",
	};
	
	
	/**
	 * 6xxx 모델에서 사용.
	 */
	private final CharSequence[] TIME_ZONE_LIST_6410 ={
		"(GMT-12:00) International Date Line West",//0
		"(GMT-11:00) Coordinated Universal Time -11",//1
		"(GMT-10:00) Hawaii",//2
		"(GMT-09:00) Alaska",//3
		"(GMT-08:00) Pacific Time (USA & Canada)",//4
		"(GMT-08:00) Baja California",//5
		"(GMT-07:00) Chihuahua",//6
		"(GMT-07:00) Mountain Time(USA & Canada)",//7
		"(GMT-07:00) Arizona",//8
		"(GMT-06:00) Saskatchewan",//9
		"(GMT-06:00) Central America",//10
		"(GMT-06:00) Central Time (USA & Canada)",//11
		"(GMT-06:00) Guadalajara",//12
		"(GMT-05:00) Eastern Time (USA & Canada)",//13
		"(GMT-05:00) Bogota",//14
		"(GMT-05:00) Indiana (East)",//15
		"(GMT-04:30) Caracas",//16
		"(GMT-04:00) Atlantic Time(Canada)",//17
		"(GMT-04:00) Cuiaba",//18
		"(GMT-04:00) Santiago",//19
		"(GMT-04:00) Asuncion",//20
		"(GMT-04:00) Georgetown",//21
		"(GMT-03:30) Newfoundland",//22
		"(GMT-03:00) Buenos Aires",//23
		"(GMT-03:00) Salbador",//24
		"(GMT-03:00) Brasilia",//25
		"(GMT-03:00) Greenland",//26
		"(GMT-03:00) Montevideo",//27
		"(GMT-03:00) Cayenne",//28
		"(GMT-02:00) Mid-Atlantic",//29
		"(GMT-02:00) Coordinated Universal Time -02",//30
		"(GMT-01:00) Azores",//31
		"(GMT-01:00) Cape Verde Is.",//32
		"(GMT) Greenwich Mean Time",//33
		"(GMT) Monrovia",//34
		"(GMT) Casablanca",//35
		"(GMT) Coordinated Universal Time",//36
		"(GMT+01:00) Belgrade",//37
		"(GMT+01:00) Sarajevo",//38
		"(GMT+01:00) Windhoek",//39
		"(GMT+01:00) Madrid",//40
		"(GMT+01:00) Paris",//41
		"(GMT+01:00) West Central Africa",//42
		"(GMT+01:00) Amsterdam",//43
		"(GMT+02:00) East Europe",//44
		"(GMT+02:00) Cairo",//45
		"(GMT+02:00) Helsinki",//46
		"(GMT+02:00) Athens",//47
		"(GMT+02:00) Jerusalem",//48
		"(GMT+02:00) Beirut",//49
		"(GMT+02:00) Harare",//50
		"(GMT+02:00) Damascus",//51
		"(GMT+02:00) Istanbul",//52
		"(GMT+03:00) Kuwait",//53
		"(GMT+03:00) Baghdad",//54
		"(GMT+03:00) Nairobi",//55
		"(GMT+03:00) Amman",//56
		"(GMT+03:00) Kaliningrad",//57
		"(GMT+03:30) Tehran",//58
		"(GMT+04:00) Abu Dhabi",//59
		"(GMT+04:00) Yerevan",//60
		"(GMT+04:00) Baku",//61
		"(GMT+04:00) Tbilisi",//62
		"(GMT+04:00) Port Louis",//63
		"(GMT+04:00) Moscow ",//64
		"(GMT+04:30) Kabul",//65
		"(GMT+05:00) Islamabad",//66
		"(GMT+05:00) Tashkent",//67
		"(GMT+05:30) Chennai",//68
		"(GMT+05:30) Sri Jayawardenepura",//69
		"(GMT+05:45) Kathmandu",//70
		"(GMT+06:00) Dhaka",//71
		"(GMT+06:00) Astana",//72
		"(GMT+06:00) Ekaterinburg",//73
		"(GMT+06:30) Yangon (Rangoon)",//74
		"(GMT+07:00) Novosibirsk ",//75
		"(GMT+07:00) Bangkok",//76
		"(GMT+08:00) Beijing",//77
		"(GMT+08:00) Krasnoyarsk",//78
		"(GMT+08:00) Kuala Lumpur",//79
		"(GMT+08:00) Taipei",//80
		"(GMT+08:00) Ulaanbaatar",//81
		"(GMT+08:00) Perth",//82
		"(GMT+09:00) Seoul",//83
		"(GMT+09:00) Irkutsk",//84
		"(GMT+09:00) Osaka",//85
		"(GMT+09:30) Darwin",//86
		"(GMT+09:30) Adelaide",//87
		"(GMT+10:00) Canberra",//88
		"(GMT+10:00) Brisbane",//89
		"(GMT+10:00) Hobart",//90
		"(GMT+10:00) Guam",//91
		"(GMT+10:00) Yakutsk",//92
		"(GMT+11:00) Solomon Island",//93
		"(GMT+11:00) Vladivostok",//94
		"(GMT+12:00) Fiji",//95
		"(GMT+12:00) Magadan",//96
		"(GMT+12:00) Auckland",//97
		"(GMT+12:00) Coordinated Universal Time +12",//98
		"(GMT+13:00) Samoa",//99
		"(GMT+13:00) Nukualofa",//100
		
	};
	
	
	/**
	 * 시간 설정 수신 listener
	 */
	private ResponseDispatcher.ConfigListener dateTimeListener = new ResponseDispatcher.ConfigListener()
	{
		// Receives the camera's replies for this screen; any exception is caught and printed, so a
		// failed reply leaves the screen as it was.
		@Override
		public void onResponse( int status, ConfigBlock cb )
		{
			try
			{
				switch ( status )
				{
				// Reply to requestSetTime: the timeout is cancelled before moving on so it cannot
				// show its dialog after the wizard has advanced.
				case 0:
					stopTimeOut();
					mInitmIsSummerTime = mTime_Setup_layout_03_CheckBox.isChecked();
					nextStep();
					break;
					
				// Reply to requestTime: caching the block first matters because refreshUI and
				// later requestSetTime both read mDataManager.configBlock.
				case 1:
					mDataManager.configBlock = cb;
					refreshUI();
					break;
					
				default:
					
					break;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Timeout listener
	 */
	private TimeoutListener onTimeOutListener = new TimeoutListener()
	{
		// Fires when a started timeout is not stopped in time; both the get and the set requests
		// share this listener.
		@Override
		public void onTimeOut()
		{
			try
			{
				((BaseActivity)getActivity()).showDefaultDialog( getString( R.string.Camera_Not_Connected ), mIDefaultDialogClickListenter );
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only onStop acts: leaving the connection-failure dialog takes the user back to MainTab,
	 * abandoning the wizard.
	 */
	private LifecycleListener mIDefaultDialogClickListenter = new LifecycleListener()
	{
		@Override
		public void onStop()
		{
			((BaseActivity)getActivity()).moveTo( MainTab.class, null );
		}
		
		@Override
		public void onStart() 
		{
			
		}
		
		@Override
		public void onReset()
		{
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.add_camera_time_setup, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// initData must run before init and before any show, because onShowView and onClick use
		// the singletons it fetches.
		initData();
		init();
	}
	
	@Override
	public void onShowView()
	{
		// Resetting this lets the first drawList of this show apply the camera's summer-time value
		// to the checkbox.
		isViewRun = false;
		// Registers the listener before the request goes out so the reply cannot arrive with
		// nothing to receive it.
		initCallback();
		// Sends nothing when a config block is already cached from an earlier show.
		requestTime();
	}
	
	private void initData()
	{
		mLoginManager = LoginManager.getInstance();
		mReceiveChatManager = CallbackRegistry.getInstance();
		mXmppIPC = PacketBuilder.getInstance();
	}
		
	private void init()
	{
		try
		{
			// The model check picks one matching set of three tables; mixing sets would pair a
			// display entry with a label or a summer-time rule from the other set.
			if(is6xxxModel()){
				mCurruentSummerTime = INVALID_SUMMER_TIME_6410;
				mCurruentTimeZoneList = TIME_ZONE_LIST_6410;
				mCurruentTimeZoneName = TIME_ZONE_NAME_6410;
			}else{
				mCurruentSummerTime = INVALID_SUMMER_TIME;
				mCurruentTimeZoneList = TIME_ZONE_LIST;
				mCurruentTimeZoneName = TIME_ZONE_NAME;
			}
			
			mTimeSetupText = (TextView) getView().findViewById(R.id.Time_Setup_layout_03_Title_Text);
			Time_Setup_layout_02_Spinner = (Spinner) getView().findViewById(R.id.Time_Setup_layout_02_Spinner);
			mTime_Setup_layout_03_CheckBox = (CheckBox) getView().findViewById(R.id.Time_Setup_layout_03_CheckBox);
			
			mTime_Setup_layout_03 = (LinearLayout) getView().findViewById(R.id.Time_Setup_layout_03);
			
			mBtnNext = (Button)getView().findViewById(R.id.btnNext);
			
			mTime_Setup_layout_03.setOnClickListener(this);
			mBtnNext.setOnClickListener(this);
			
			// Tagging the row with its own id; onClick itself dispatches on getId.
			mTime_Setup_layout_03.setTag(R.id.Time_Setup_layout_03);			
				
			ArrayAdapter<CharSequence> adapter;
			// The adapter lists the chosen display table, so spinner positions equal indices into
			// the matching label and summer-time tables.
			adapter = new ArrayAdapter<CharSequence>(getActivity(),android.R.layout.simple_spinner_item,mCurruentTimeZoneList);
			adapter.setDropDownViewResource(R.layout.mutiline_spinner_dropdown_item);
			
			Time_Setup_layout_02_Spinner.setAdapter(adapter);
			Time_Setup_layout_02_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id)
				{
					// Stays 0 when no config block has arrived yet, which drawList treats as
					// summer time off.
					int levelMode = 0;
					
					if(mDataManager != null && mDataManager.configBlock != null)
					{
						levelMode = mDataManager.configBlock.readInt(ConfigBlock.modeRange);  //기존의 섬머타임 활성화여부 가져옴
					}
					
					if(mTime_Setup_layout_03_CheckBox != null)
					{
						// Unchecking on every selection means a newly chosen zone starts with
						// summer time off unless drawList restores it on the first call of a show.
						mTime_Setup_layout_03_CheckBox.setChecked(false);
					}
										
					// drawList also sets position, so the assignment after it stores the same
					// index again.
					drawList(itemPosition, String.valueOf(levelMode));
					position = itemPosition;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					
				}
			});
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
			
	protected void initCallback()
	{
		try
		{
			// Reusing an existing manager keeps its cached config block, which is what lets
			// requestTime skip a second request.
			if(mDataManager == null)
			{
				mDataManager = new DataManager();
			}
			
			//xmppReceiveCallBack 세팅
			ResponseDispatcher temp = new ResponseDispatcher();			
			temp.configListener = dateTimeListener;
			// Each show hands the registry a new dispatcher carrying only the config listener.
			mReceiveChatManager.setPushCallback( getActivity(), temp );	
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.Time_Setup_layout_03:
			// Tapping anywhere on the row flips the checkbox, so the row and box act as one
			// control.
			mTime_Setup_layout_03_CheckBox.setChecked(!mTime_Setup_layout_03_CheckBox.isChecked());
			break;
			
		case R.id.btnNext:
			//인터넷 연결 체크 
			boolean networkFlag = true;
			// Only the login flag is checked here; when it is false a toast is shown and the step
			// neither sends nor advances.
			if(!mLoginManager.isLoggedIn())
			{
				networkFlag = false;
				ToastHelper.makeText(getActivity(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT);
				ToastHelper.show();
			}

			if(networkFlag)
			{
				//변경된 값 있는지 체크				
				if(isChangeCheck())
				{
					// A change can only be detected after a status-1 reply, so the config block
					// this method edits is always present by then.
					requestSetTime();
				}
				else
				{
					//보낼게 없으니 Next					
					nextStep();
				}				
			}			
			
			break;

		default:
			break;
		}
	}

	/**
	 * 선택된 시간대에 따른 UI 처리
	 * @param index
	 * @param levelMode
	 */
	private void drawList(int index, String levelMode)
	{
		try
		{
			// Stored here as well so a call from refreshUI's selection path and one from the
			// listener both leave position in step.
			position = index;
			
			//위치
			String[] tempGMT = mCurruentTimeZoneList[position].toString().split(" ");
			// Example: "(GMT+05:45) Kathmandu" splits to "(GMT+05:45)", and the substring below
			// drops the first and last characters to give "GMT+05:45".
			currentGMT = tempGMT[0];
			currentGMT = currentGMT.substring(1, currentGMT.length() - 1);		
			
			boolean isAble = true;
			
			//Summer Time 여부
			for(int i=0; i<mCurruentSummerTime.length; i++)
			{
				// Example: position 0 is in both index lists, so the first zone always greys out
				// and disables the summer-time row.
				if(mCurruentSummerTime[i] == position)
				{
					isAble = false;
					break;
				}
			}
			
			// Disabling both the box and its row stops the row's click handler from toggling a
			// disabled box, because a disabled view does not deliver clicks.
			mTime_Setup_layout_03_CheckBox.setEnabled(isAble);
			mTime_Setup_layout_03.setEnabled(isAble);
			
			if(isAble)
			{
				mTimeSetupText.setTextColor(Color.WHITE);
				// Only the first call after onShowView applies the camera's mode; later user
				// selections keep the unchecked state set by the selection listener.
				if(!isViewRun)
				{
					// Only a mode string of exactly "1" after trimming checks the box; 0 or any
					// other value leaves it unchecked.
					mTime_Setup_layout_03_CheckBox.setChecked(levelMode.trim().equals("1")? true : false);
				}
			}
			else
			{
				mTimeSetupText.setTextColor(Color.GRAY);
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set even when the body threw, so a failed first call still stops later calls from
		// restoring the camera's value.
		isViewRun = true;
	}
	
	private boolean isChangeCheck()
	{
		boolean isChange = false;
		
		try
		{
			// With no snapshot yet this returns false, so Next calls nextStep without sending.
			if(mDefaultData != null)
			{
				boolean boolForCheck = false;
				
				boolForCheck = mDefaultData.summerTimeEnabled;
				int intForCheck = -1;
				intForCheck = mDefaultData.timeZoneIndex;
				if(boolForCheck != mTime_Setup_layout_03_CheckBox.isChecked())
				{
					isChange = true;
				}
				// Either difference alone is enough; for example a snapshot of index 83 with
				// summer off and a user choice of 84 with summer off returns true.
				if(intForCheck != position)
				{
					isChange = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return isChange;
	}
	
	/**
	 * Request the camera's date/time settings via xmpp protocol.
	 */
 	private void requestTime()
	{
		// A cached block means the settings were already fetched in an earlier show, so no request
		// or timeout is started.
		if(mDataManager !=null && mDataManager.configBlock != null)
		{
			return;
		}
		
		// Started before sending so a reply that never comes still ends in the connection dialog.
		startTimeOutCheck( onTimeOutListener );
		// The reply comes back through dateTimeListener as status 1; mJid is inherited from the
		// base fragment.
		mXmppIPC.requestGetPacket( 18, 0, mJid );
	}
	
	/**
	 * Send time zone and summer time settings to the camera via xmpp protocol.
	 */
	private void requestSetTime()
	{
		try
		{			
			// Shares the timeout with requestTime; the status-0 reply is what stops it.
			startTimeOutCheck( onTimeOutListener );		
			// The level, label and mode are written into the cached block received from the
			// camera, so all its other fields are sent back unchanged.
			mDataManager.configBlock.setLevel(position);
			// The label comes from the active name table at the same index as the display entry,
			// keeping display and label paired.
			mDataManager.configBlock.setLabel(mCurruentTimeZoneName[position].toString());	
			
			// The checkbox state is sent as mode 1 or 0, the same encoding refreshUI and drawList
			// read back.
			mDataManager.configBlock.setMode(mTime_Setup_layout_03_CheckBox.isChecked() == true? 1 : 0);
			mXmppIPC.sendPacket(mDataManager.configBlock, mJid );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshUI()
	{
		try
		{
			// A new snapshot replaces any earlier one, so change detection always compares against
			// the latest reply.
			mDefaultData = new DefaultSettings();
			
			// The level value is used directly as a spinner position, so it must fall inside the
			// active display list.
			int levelValue = mDataManager.configBlock.readInt(ConfigBlock.levelRange);
			int modeValue = mDataManager.configBlock.readInt(ConfigBlock.modeRange);
			
			// Changing the selection lets the spinner call onItemSelected, which unchecks the box
			// and runs drawList, possibly after the checkbox is set below.
			Time_Setup_layout_02_Spinner.setSelection(levelValue);
			
			mInitmIsSummerTime = modeValue == 1 ? true : false;
			mTime_Setup_layout_03_CheckBox.setChecked(mInitmIsSummerTime);
			
			// The snapshot records the camera's values, not whatever the UI shows after the
			// selection listener runs.
			mDefaultData.summerTimeEnabled = mInitmIsSummerTime;
			mDefaultData.timeZoneIndex = levelValue;
			
			// Stopped only after the UI and snapshot are filled; if an earlier step throws, the
			// timeout keeps running and can still show the dialog.
			stopTimeOut();	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
