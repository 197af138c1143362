/*
 * The four screen arrangements MonitorLayoutToolBar offers, one for each button.
 */
package com.fenvanix.jallatec;

public enum MonitorScreenLayout {
		Layout1,
		Layout2,
		Layout3,
		Layout4,
}
