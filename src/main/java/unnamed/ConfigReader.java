/*
 * Reads settings from resources/config.properties on the classpath, loading the file lazily into
 * one shared instance on the first lookup.
 */
package unnamed;

import java.util.Properties;

public final class ConfigReader {

  private static ConfigReader  instance   = null;
  private static LogManager    log        = new LogManager("Config");

  private Properties properties;


  private static String getProperty(String key) {

    if (instance == null) {
      // instance is set before the load, so a failed load is never retried and every later lookup
      // returns null from the empty Properties.
      ConfigReader.instance = new ConfigReader();
      ConfigReader.instance.properties = new Properties();
      try {
        ConfigReader.instance.properties.load(ConfigReader.instance.getClass().getClassLoader().getResourceAsStream("resources/config.properties"));
      }
      catch (Exception exception) {
        log.info("Unable to load config properties !!");
        exception.printStackTrace();
      }
    }

    try {
      return ConfigReader.instance.properties.getProperty(key);
    }
    catch (Exception exception) {
      log.info("Unable to get value for key: " + key);
      exception.printStackTrace();
      return null;
    }
  }

  public static String getRemoteServicesUrl(String env) {
    // The key is built from the upper-cased env, e.g. "dev" reads remoteServicesUrl_DEV; a null
    // env throws NullPointerException.
    ConfigReader.log.info("Getting Remote Services URL for: " + "remoteServicesUrl_" + env.toUpperCase());
    return getProperty("remoteServicesUrl_" + env.toUpperCase());
  }

  public static String getCamServicesUrl() {
    return getProperty("camServicesUrl");
  }

}
