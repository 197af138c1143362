/*
 * Builds two file paths under external storage, groups activity classes into two lists, and maps
 * camera models to version strings. The directory path is computed once when the class loads, and
 * the firmware file path is built from it. Each camera model enum constant pairs a model string
 * with a version string. getModelFirmwareVersion turns a model string into an enum constant
 * through CameraUtils.findCameraModel and then switches on that constant to return a fixed
 * version. That switch does not read the enum's own fields.
 */
package com.priveria.shc.constant;

import android.os.Environment;

import com.priveria.shc.common.RootActivity;
import com.priveria.shc.main.event.EventList;
import com.priveria.shc.main.help.HelpActivity;
import com.priveria.shc.main.intro.Intro;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.FindAccount;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.member.AcceptingTerms;
import com.priveria.shc.main.member.AccountIntro;
import com.priveria.shc.main.member.AccountSetup;
import com.priveria.shc.main.member.TermsOfServiceActivity;
import com.priveria.shc.main.playback.PhoneRecordDataListActivity;
import com.priveria.shc.main.playback.PlayBackCalendarActivity;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.setup.GeneralSetupVoice;
import com.priveria.shc.main.setup.NetworkSetup;
import com.priveria.shc.main.setup.ScheduleSetup;
import com.priveria.shc.main.setup.SdCardSetup;
import com.priveria.shc.main.setup.TimeSetup;
import com.priveria.shc.main.tab.AppInfo;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.CameraList;
import com.priveria.shc.main.tab.LoginSetup;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationActivity;
import com.priveria.shc.main.wizard.WifiDirectCameraRegistrationFailActivity;
import com.priveria.shc.main.wizard.WifiDirectNetworkListActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;

import unnamed.CameraUtils;

public final class SHCConstant {

	/**
	 * Evaluated once during class initialisation, so the path reflects the storage directory at
	 * first load; the directory name starts with a dot.
	 */
	public static final String storageDirectory = Environment.getExternalStorageDirectory() + "/.SHC";

        /**
         * Static fields initialise in textual order, so storageDirectory must stay declared above
         * this line or the prefix would be null.
         */
        public static final String firmwareDataFile = storageDirectory + "/firmwareData.json";
        
        /**
         * RootActivity, WifiOnActivity and ScheduleSetup appear in both lists, so membership in
         * one list does not rule out membership in the other.
         */
        public static final Class<?>[] preLoginActivities = { 
            Intro.class,
            RootActivity.class,
            Login.class ,
            FindAccount.class ,
            AccountSetup.class,
            AcceptingTerms.class ,
            AccountIntro.class,
            MediaLive.class, 
            WifiOnActivity.class, 
            WifiDirectCameraRegistrationActivity.class,
            WifiDirectNetworkListActivity.class,
            WifiDirectCameraRegistrationFailActivity.class,
            TermsOfServiceActivity.class,
            ScheduleSetup.class 
        };

        public static final Class<?>[] mainScreenActivities = { 
            AppInfo.class,
            CameraHome.class,
            CameraList.class,
            CameraSetup.class,
            EventList.class,
            GeneralSetupVoice.class,
            HelpActivity.class,
            LoginSetup.class,
            MainTab.class,
            NetworkSetup.class,
            PhoneRecordDataListActivity.class,
            PlayBackCalendarActivity.class,
            RootActivity.class,
            ScheduleSetup.class,
            SdCardSetup.class ,
            TimeSetup.class,
            WifiOnActivity.class
        };

	/**
	 * Each constant stores a model string and a second version string, which is "0" for most
	 * models.
	 */
	public enum EnumCameraModel {

		MODEL_SNH_1010N     ("SNH-1010N",   "0"),
                MODEL_SNH_1011N     ("SNH-1011N",       "2.10_140101"),
		MODEL_SNH_1011NV     ("SNH-1011NV",       "2.10_140101"),
		
                MODEL_SNH_E6110BN   ("SNH-E6110BN",     "0"),
                MODEL_SNH_C6111BN   ("SNH-C6111BN",     "0"),
                MODEL_SNH_C6112BN   ("SNH-C6112BN",     "0"),                          
                MODEL_SNH_P6410BN   ("SNH-P6410BN",     "0"),
                MODEL_SNH_E6411BN   ("SNH-E6411BN",     "0"),               
                MODEL_SNH_C6430BN_SD   ("SNH-C6430BN",     "0"),
                MODEL_SNH_E6440BN     ("SNH-E6440BN",     "0"),
                MODEL_SNH_C6440BN     ("SNH-C6440BN",     "0");
                
		
                private EnumCameraModel(String model, String googleDriveVersion) {
			this.model = model;
			this.googleDriveVersion = googleDriveVersion;
		}

		public String model;
		public String googleDriveVersion;
	}

	// 모델에 대한 버전 정보
	public static String getModelFirmwareVersion(String model) {
		// Stays empty only if the switch reaches default; all eleven current constants have their
		// own case.
		String version = "";
		EnumCameraModel modelType = CameraUtils.findCameraModel(model);

		// For example, MODEL_SNH_1011N yields "2.0" here, although its googleDriveVersion field is
		// "2.10_140101", because the two values are kept separately.
		switch (modelType) {
		case MODEL_SNH_1010N:
			version = "100.0";
			break;
		case MODEL_SNH_1011N:
			version = "2.0";
			break;
			
                case MODEL_SNH_1011NV:
			version = "2.0";
			break;
		// These eight models fall through to the same "0.0" result.
		case MODEL_SNH_C6112BN:
		case MODEL_SNH_C6111BN:
		case MODEL_SNH_E6110BN:
		case MODEL_SNH_P6410BN:
		case MODEL_SNH_E6411BN:
                case MODEL_SNH_C6430BN_SD:
		case MODEL_SNH_E6440BN:
                case MODEL_SNH_C6440BN:
			version = "0.0";
			break;
		default:
			break;
		}
		return version;
	}
}
