package app.overlay;

import java.util.HashMap;
import java.util.Map;

/**
 * A node whose painting, hit testing and sizing come from a named configuration of parts
 * registered in the configuration registry. It also keeps attributes and style properties by key.
 */
public class SizedComponent extends ConnectionEnd {
   static Class viewportClass;
   static Class painterClass;
   static Class zoomClass;
   static Class hotSpotClass;
   static Class paletteClass;
   static Class graphModelClass;
   static Class userDataClass;
   static Class selectionClass;
   static Class boundsClass;
   static Class toolStateClass;
   static Class gridClass;
   static Class settingsClass;
   static Class themeClass;
   static Class listenerClass;
   static Class stateClass;
   static Class trackerClass;
   static Class resultClass;

   private static ConfigRegistry configRegistry;

   ToolContext config;
   private final Map attributes = new HashMap();
   private final Map properties = new HashMap();

   public SizedComponent() {
   }

   public SizedComponent(ConnectionEnd src) {
      super(src);
      if (src instanceof SizedComponent)
         copyFrom((SizedComponent) src);
   }

   public ConnectionEnd createCopy(ConnectionEnd src) {
      return new SizedComponent(src);
   }

   /** Takes the configuration, attributes and style properties of the given node. */
   protected void copyFrom(SizedComponent src) {
      config = src.config;
      attributes.putAll(src.attributes);
      properties.putAll(src.properties);
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /** The registry of the named configurations, created on first use. */
   public static synchronized ConfigRegistry getConfigRegistry() {
      if (configRegistry == null)
         configRegistry = new ConfigRegistry();
      return configRegistry;
   }

   public static ConfigRegistry getRegistry() {
      return getConfigRegistry();
   }

   /** The name of this node's configuration, or null without one. */
   public String getConfiguration() {
      return config == null ? null : config.name;
   }

   /** The shared tool context of this node's configuration, or null without one. */
   public Object getContext() {
      return config;
   }

   public void setConfiguration(String name) {
      getConfigRegistry().applyConfig(this, name);
   }

   public Object getAttribute(Object key) {
      return attributes.get(key);
   }

   public void setAttribute(Object key, Object value) {
      attributes.put(key, value);
   }

   public void removeAttribute(Object key) {
      attributes.remove(key);
   }

   public Object getProperty(Object key) {
      return properties.get(key);
   }

   public void setProperty(Object key, Object value) {
      properties.put(key, value);
   }

   public void removeProperty(Object key) {
      properties.remove(key);
   }

   public Map getProperties() {
      return properties;
   }

   /** The attribute or property under the key, attributes first. */
   public Object lookup(String key) {
      Object v = attributes.get(key);
      return v != null ? v : properties.get(key);
   }

   /** Forgets the computed layout of the labels; the next paint places them again. */
   public void resetLayout() {
      for (int i = 0; i < getLabelCount(); i++)
         getLabel(i).invalidate();
   }

   /** Repaints the views of the graph this node is in. */
   public void repaintComponent() {
      EditableValue g = getTable();
      if (g != null)
         g.updateViews();
   }
}
