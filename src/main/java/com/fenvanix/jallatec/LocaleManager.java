/*
 * Maps the country index stored in UserSettings to a Locale, ISO codes, a flag drawable and
 * connection request parameters. The locale is read once in the constructor, and setLocale applies
 * it both as the JVM default and to the context's resources. The other getters read the setting
 * again on each call, so a changed country reaches them at once but does not reach getLocale until
 * a new instance is made. An index outside 0–7 keeps each method's starting value: the
 * configuration locale, "ES", resource id 0, or an empty parameter string.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager {

    public static final int INDEX_SPAIN = 0;
    public static final int INDEX_FRANCE = 1;
    public static final int INDEX_PORTUGAL = 2;
    public static final int INDEX_CHILE = 3;
    public static final int INDEX_BRAZIL = 4;
    public static final int INDEX_ITALIA = 5;
    public static final int INDEX_ENGLAND = 6;
    public static final int INDEX_PERU  = 7;

    /**
     * The number of indices above, which run from 0 to 7.
     */
    public static final int MAX_COUNTRY_INDEX = 8;

	private UserSettings mSettings;
	private Locale mLocale;
    private Context mContext;

    public LocaleManager(Context context) {
        mContext = context;
        mSettings = new UserSettings(mContext);
        // Cached here; later calls to getLocale return this value instead of rereading the
        // setting.
        mLocale = getSelectedLocale();
    }

    public void setLocale() {
        Locale locale = getLocale();

        Locale.setDefault(locale);
        // A fresh Configuration is passed, holding only the locale.
        Configuration configuration = new Configuration();
        configuration.locale = locale;

        mContext.getResources().updateConfiguration(configuration, mContext.getResources().getDisplayMetrics());
    }

    public Locale getLocale() {
		return mLocale == null ? getSelectedLocale() : mLocale;
	}

    private Locale getSelectedLocale() {
		// Kept when the stored index matches no case.
		Locale locale = mContext.getResources().getConfiguration().locale;
		switch (mSettings.getCountry()) {
            case INDEX_SPAIN  : locale = new Locale("es");
                break;
            case INDEX_FRANCE : locale = new Locale("fr");
                break;
            case INDEX_PORTUGAL : locale = new Locale("pt");
                break;
            // Chile and Peru both map to Spanish with no region; only Brazil and England get a
            // region code.
            case INDEX_CHILE : locale = new Locale("es");
                break;
            case INDEX_BRAZIL : locale = new Locale("pt", "BR");
                break;
            case INDEX_ITALIA : locale = new Locale("it");
                break;
            case INDEX_ENGLAND : locale = new Locale("en", "GB");
                break;
            case INDEX_PERU : locale = new Locale("es");
                break;
		}
		return locale;
	}

    public String getSelectedCountryIso() {
		// Chile and Peru report "ES" here, while getExtraConnParameters sends CL and PE for them.
		String value = "ES";
		switch (mSettings.getCountry()) {
            case INDEX_SPAIN  :
                value = "ES";
                break;
            case INDEX_FRANCE :
                value = "FR";
                break;
            case INDEX_PORTUGAL :
                value = "PT";
                break;
            case INDEX_CHILE :
                value = "ES";
                break;
            case INDEX_BRAZIL :
                value = "BR";
                break;
            case INDEX_ITALIA :
                value = "IT";
                break;
            case INDEX_ENGLAND :
                value = "GB";
                break;
            case INDEX_PERU :
                value = "ES";
                break;
		}
		return value;
	}

    public String getSelectedLanguageIso() {
		// An index outside 0–7 returns "ES".
		String value = "ES";
		switch (mSettings.getCountry()) {
            case INDEX_SPAIN  :
                value = "es";
                break;
            case INDEX_FRANCE :
                value = "fr";
                break;
            case INDEX_PORTUGAL :
                value = "pt";
                break;
            case INDEX_CHILE :
                value = "es";
                break;
            case INDEX_BRAZIL :
                value = "pt";
                break;
            case INDEX_ITALIA :
                value = "it";
                break;
            case INDEX_ENGLAND :
                value = "en";
                break;
            case INDEX_PERU :
                value = "es";
                break;
		}
		return value;
	}

    public int getCountryImageID() {
		// Stays 0 when no flag matches, so callers must handle a zero resource id.
		int resourceId = 0;
		switch (mSettings.getCountry()) {
            case INDEX_SPAIN  :
                resourceId = R.drawable.flag_spain;
                break;
            case INDEX_FRANCE :
                resourceId = R.drawable.flag_france;
                break;
            case INDEX_PORTUGAL :
                resourceId = R.drawable.flag_portugal;
                break;
            case INDEX_CHILE :
                resourceId = R.drawable.flag_chile;
                break;
            case INDEX_BRAZIL :
                resourceId = R.drawable.flag_brazil;
                break;
            case INDEX_ITALIA :
                resourceId = R.drawable.flag_italy;
                break;
            case INDEX_ENGLAND :
                resourceId = R.drawable.flag_england;
                break;
            case INDEX_PERU :
                resourceId = R.drawable.flag_pe;
                break;
		}
		return resourceId;
	}

	
	 public String getConnectServerURL() {
        String service = "";
        // Only the default branch exists, so every index, known or not, yields the same service
        // address.
        switch (mSettings.getCountry()) {
    	default:
            service = "https://video.monitoring.example:12010/WebService/ws.do";
	    	break;
		}
        return service;
    }

	public String getExtraConnParameters() {
        // Each known index yields a query fragment that differs only in its Country value; an
        // unknown index returns the empty string.
        String param = "";
        switch (mSettings.getCountry()) {
            case INDEX_SPAIN :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=ES";
                break;
            case INDEX_FRANCE :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=FR";
                break;
            case INDEX_PORTUGAL :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=PT";
                break;
            case INDEX_CHILE :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=CL";
                break;
            case INDEX_BRAZIL :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=BR";
                break;
            case INDEX_ITALIA :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=IT";
                break;
            case INDEX_ENGLAND :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=GB";
                break;
            case INDEX_PERU :
                param = "&request=VIDLOG&ID=CMR__________________________________________&Country=PE";
                break;
		}
		return param;
	}

}
