// Stand-in for the host platform.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** A message bundle: a properties file beside the class that names it, read through that class's loader. */
public class DynamicBundle {
  private final Class<?> bundleClass;
  private final String pathToBundle;
  private ResourceBundle bundle;

  public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    this.bundleClass = bundleClass;
    this.pathToBundle = pathToBundle;
  }

  public String getMessage(String key, Object... params) {
    String pattern = getResourceBundle().getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  /** The message, looked up when the supplier is asked. */
  public java.util.function.Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }

  public boolean containsKey(String key) {
    return getResourceBundle().containsKey(key);
  }

  private synchronized ResourceBundle getResourceBundle() {
    if (bundle == null) bundle = ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, bundleClass.getClassLoader());
    return bundle;
  }
}
