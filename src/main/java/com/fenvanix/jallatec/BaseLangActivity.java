/*
 * Gives every subclass activity a base context set to the language and country LocaleManager
 * reports, falling back to the plain context if anything there throws.
 */
package com.fenvanix.jallatec;

import android.app.Activity;
import android.content.Context;

public abstract class BaseLangActivity extends Activity {

  private LocaleManager localeManager;

  @Override
  protected void attachBaseContext(Context newBase) {
    try {
      localeManager = new LocaleManager(newBase);
      super.attachBaseContext(
          LanguageContextWrapper.wrap(newBase, localeManager.getSelectedLanguageIso(), localeManager.getSelectedCountryIso()));
    } catch (Exception e) {
      super.attachBaseContext(newBase);
    }
  }
}
