package app.overlay;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A connector whose painting and hit testing come from a named configuration of parts registered
 * in the profile registry. It also keeps user data and style properties by name.
 */
public class ProfileOwner extends ConnectorBase {
   static Class bendHandlerClass;
   static Class pathClassifierClass;
   static Class orienterClass;
   static Class renderer2Class;
   static Class pathPainterClass;
   static Class handleFactoryClass;
   static Class painter2Class;
   static Class acceptorClass;
   static Class grouperClass;
   static Class hitTesterClass;
   static Class pathHitTesterClass;
   static Class pathShaperClass;
   static Class pathVisitorClass;
   static Class snapperClass;
   static Class tracerClass;
   static Class valueSerializerClass;

   private String configuration;
   private Object userData;
   private final Map styleProperties = new HashMap();

   public ProfileOwner() {
   }

   public ProfileOwner(ConnectorBase src) {
      super(src);
      if (src instanceof ProfileOwner) {
         ProfileOwner p = (ProfileOwner) src;
         configuration = p.configuration;
         userData = p.userData;
         styleProperties.putAll(p.styleProperties);
      }
   }

   public ConnectorBase createCopy(ConnectorBase src) {
      return new ProfileOwner(src);
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /** The name of the configuration of parts this connector uses. */
   public String getCustomConfiguration() {
      return configuration;
   }

   public String getProfile() {
      return configuration;
   }

   public String getFile() {
      return configuration;
   }

   /** Takes the configuration of the given name. */
   public void load(String name) {
      configuration = name;
      markDirty();
   }

   public Object getUserData() {
      return userData;
   }

   public void setUserData(Object data) {
      userData = data;
   }

   /** The style properties as name-value entries. */
   public Set getStyleProperties() {
      return styleProperties.entrySet();
   }

   public Object getStyleProperty(String name) {
      return styleProperties.get(name);
   }

   public void setStyleProperty(String name, Object value) {
      styleProperties.put(name, value);
   }

   public void removeStyleProperty(String name) {
      styleProperties.remove(name);
   }
}
