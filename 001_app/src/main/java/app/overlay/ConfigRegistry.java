/*
 * Keeps named ToolContext configurations and applies them to SizedComponent instances. Each
 * configuration bundles up to seventeen parts read from a map keyed by Class objects. register
 * builds a configuration with createConfig and stores it by name. applyConfig and setConfig
 * install a configuration on a component and then run refresh, which notifies the configuration's
 * ListenerSet before resetting layout and repainting. The Class keys are loaded on first use
 * through SizedComponent.loadClass and cached in SizedComponent's static fields, which getForType
 * and createConfig both read and fill.
 */
package app.overlay;

import app.graph.group.Settings;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigRegistry {
   /**
    * Never put into configs, so name lookups do not find it unless a configuration is registered
    * under the name DEFAULT.
    */
   private final ToolContext defaultConfig = new ToolContext("DEFAULT");

   /**
    * Raw map from configuration name to ToolContext; registering a name that is already present
    * replaces the earlier entry.
    */
   Map configs = new HashMap();
   /**
    * Read-only live view of the map's keys, so it reflects later register and remove calls without
    * being rebuilt, but it cannot be used to add or remove names.
    */
   Set configNames = Collections.unmodifiableSet(this.configs.keySet());

   ConfigRegistry() {
   }

   public Map createMap() {
      return new HashMap();
   }

   /**
    * Every call builds a new ToolContext, even for an existing name, so a later applyConfig with
    * that name sees a different object and refreshes. data must not be null, and keys it lacks
    * leave the matching parts null.
    */
   public void register(String cname, Map data) {
      ToolContext config = createConfig(cname, data);
      this.configs.put(cname, config);
   }

   // Returns the part of the named configuration that is registered for the given type.
   public Object getForType(String cname, Class clazz) {
      // An unknown name returns null here, whereas getConfig throws for the same case.
      ToolContext config = (ToolContext)this.configs.get(cname);
      if (config != null) {
         // Keys are compared by identity, so passing a subclass of a key class yields null. Each
         // key returns the same field that createConfig fills from it, and field and key names
         // often differ: for example, paletteClass gives layout and trackerClass gives theme. Keep
         // both methods in step when adding a part.
         if (clazz == (SizedComponent.viewportClass == null ? (SizedComponent.viewportClass = SizedComponent.loadClass("z.F.WK")) : SizedComponent.viewportClass)) {
            return config.viewport;
         } else if (clazz == (SizedComponent.painterClass == null ? (SizedComponent.painterClass = SizedComponent.loadClass("z.F.w4")) : SizedComponent.painterClass)) {
            return config.tool;
         } else if (clazz == (SizedComponent.zoomClass == null ? (SizedComponent.zoomClass = SizedComponent.loadClass("z.F.W5")) : SizedComponent.zoomClass)) {
            return config.zoom;
         } else if (clazz == (SizedComponent.hotSpotClass == null ? (SizedComponent.hotSpotClass = SizedComponent.loadClass("z.F.gt")) : SizedComponent.hotSpotClass)) {
            return config.hotSpot;
         } else if (clazz == (SizedComponent.paletteClass == null ? (SizedComponent.paletteClass = SizedComponent.loadClass("z.F.Q")) : SizedComponent.paletteClass)) {
            return config.layout;
         } else if (clazz == (SizedComponent.graphModelClass == null ? (SizedComponent.graphModelClass = SizedComponent.loadClass("z.F.RZ")) : SizedComponent.graphModelClass)) {
            return config.editContext;
         } else if (clazz == (SizedComponent.userDataClass == null ? (SizedComponent.userDataClass = SizedComponent.loadClass("z.F.gq")) : SizedComponent.userDataClass)) {
            return config.undoStack;
         } else if (clazz == (SizedComponent.selectionClass == null ? (SizedComponent.selectionClass = SizedComponent.loadClass("z.F.Y7")) : SizedComponent.selectionClass)) {
            return config.selection;
         } else if (clazz == (SizedComponent.boundsClass == null ? (SizedComponent.boundsClass = SizedComponent.loadClass("z.F.lk")) : SizedComponent.boundsClass)) {
            return config.modelCache;
         } else if (clazz == (SizedComponent.toolStateClass == null ? (SizedComponent.toolStateClass = SizedComponent.loadClass("z.F.k8")) : SizedComponent.toolStateClass)) {
            return config.styleMap;
         } else if (clazz == (SizedComponent.gridClass == null ? (SizedComponent.gridClass = SizedComponent.loadClass("z.F.zI")) : SizedComponent.gridClass)) {
            return config.renderer;
         } else if (clazz == (SizedComponent.settingsClass == null ? (SizedComponent.settingsClass = SizedComponent.loadClass("z.F.z.n")) : SizedComponent.settingsClass)) {
            return config.options;
         } else if (clazz == (SizedComponent.themeClass == null ? (SizedComponent.themeClass = SizedComponent.loadClass("z.F.lb")) : SizedComponent.themeClass)) {
            return config.tracker;
         } else if (clazz == (SizedComponent.listenerClass == null ? (SizedComponent.listenerClass = SizedComponent.loadClass("z.F.wV")) : SizedComponent.listenerClass)) {
            return config.listeners;
         } else if (clazz == (SizedComponent.stateClass == null ? (SizedComponent.stateClass = SizedComponent.loadClass("z.F.g4")) : SizedComponent.stateClass)) {
            return config.geometry;
         } else if (clazz == (SizedComponent.trackerClass == null ? (SizedComponent.trackerClass = SizedComponent.loadClass("z.F.TI")) : SizedComponent.trackerClass)) {
            return config.theme;
         } else {
            return clazz == (SizedComponent.resultClass == null ? (SizedComponent.resultClass = SizedComponent.loadClass("z.F.z2")) : SizedComponent.resultClass) ? config.bounds : null;
         }
      } else {
         return null;
      }
   }

   ToolContext getDefaultConfig() {
      return this.defaultConfig;
   }

   /**
    * Throws IllegalArgumentException for a name that was never registered or has since been
    * removed.
    */
   ToolContext getConfig(String cname) {
      ToolContext config = (ToolContext)this.configs.get(cname);
      if (config == null) {
         throw new IllegalArgumentException("Given configuration for GenericNodeRealizer does not exist: \"" + cname + "\"");
      } else {
         return config;
      }
   }

   public void applyConfig(SizedComponent component, String cname) {
      ToolContext config = this.getConfig(cname);
      // Applying the configuration the component already holds skips the refresh, so listeners and
      // repaint run only when the object actually changes.
      if (component.config != config) {
         component.config = config;
         refresh(component);
      }

   }

   public Set getConfigNames() {
      return this.configNames;
   }

   /**
    * Components that already hold the removed configuration keep it; only later lookups by this
    * name are affected.
    */
   public void remove(String cname) {
      this.configs.remove(cname);
   }

   /**
    * Requires component.config to be non-null. The ListenerSet, when present, sees the component
    * first, and only then is layout reset and the component repainted.
    */
   static void refresh(SizedComponent component) {
      ListenerSet listeners = component.config.listeners;
      if (listeners != null) {
         listeners.accept(component);
      }

      component.resetLayout();
      component.repaintComponent();
   }

   /**
    * Installs a configuration built straight from data without registering it, and refreshes
    * unconditionally, unlike applyConfig.
    */
   static void setConfig(SizedComponent component, String cname, Map data) {
      component.config = createConfig(cname, data);
      refresh(component);
   }

   // Builds a configuration from a map keyed by the part types.
   private static ToolContext createConfig(String cname, Map data) {
      ToolContext config = new ToolContext(cname);
      // Each part is cast to its own type, so a value of the wrong type under a key throws
      // ClassCastException here, at build time.
      config.viewport = (Viewport)data.get(SizedComponent.viewportClass == null ? (SizedComponent.viewportClass = SizedComponent.loadClass("z.F.WK")) : SizedComponent.viewportClass);
      config.tool = (NodeHandleProvider)data.get(SizedComponent.painterClass == null ? (SizedComponent.painterClass = SizedComponent.loadClass("z.F.w4")) : SizedComponent.painterClass);
      config.zoom = (ZoomState)data.get(SizedComponent.zoomClass == null ? (SizedComponent.zoomClass = SizedComponent.loadClass("z.F.W5")) : SizedComponent.zoomClass);
      config.hotSpot = (HotSpotPainter)data.get(SizedComponent.hotSpotClass == null ? (SizedComponent.hotSpotClass = SizedComponent.loadClass("z.F.gt")) : SizedComponent.hotSpotClass);
      config.layout = (Palette)data.get(SizedComponent.paletteClass == null ? (SizedComponent.paletteClass = SizedComponent.loadClass("z.F.Q")) : SizedComponent.paletteClass);
      config.editContext = (GraphModel)data.get(SizedComponent.graphModelClass == null ? (SizedComponent.graphModelClass = SizedComponent.loadClass("z.F.RZ")) : SizedComponent.graphModelClass);
      config.undoStack = (UserDataHandler)data.get(SizedComponent.userDataClass == null ? (SizedComponent.userDataClass = SizedComponent.loadClass("z.F.gq")) : SizedComponent.userDataClass);
      config.selection = (Selection)data.get(SizedComponent.selectionClass == null ? (SizedComponent.selectionClass = SizedComponent.loadClass("z.F.Y7")) : SizedComponent.selectionClass);
      config.modelCache = (Bounds)data.get(SizedComponent.boundsClass == null ? (SizedComponent.boundsClass = SizedComponent.loadClass("z.F.lk")) : SizedComponent.boundsClass);
      config.styleMap = (ToolState)data.get(SizedComponent.toolStateClass == null ? (SizedComponent.toolStateClass = SizedComponent.loadClass("z.F.k8")) : SizedComponent.toolStateClass);
      config.renderer = (Config)data.get(SizedComponent.gridClass == null ? (SizedComponent.gridClass = SizedComponent.loadClass("z.F.zI")) : SizedComponent.gridClass);
      config.options = (Settings)data.get(SizedComponent.settingsClass == null ? (SizedComponent.settingsClass = SizedComponent.loadClass("z.F.z.n")) : SizedComponent.settingsClass);
      config.tracker = (ThemeState)data.get(SizedComponent.themeClass == null ? (SizedComponent.themeClass = SizedComponent.loadClass("z.F.lb")) : SizedComponent.themeClass);
      config.listeners = (ListenerSet)data.get(SizedComponent.listenerClass == null ? (SizedComponent.listenerClass = SizedComponent.loadClass("z.F.wV")) : SizedComponent.listenerClass);
      config.geometry = (StateConsumer)data.get(SizedComponent.stateClass == null ? (SizedComponent.stateClass = SizedComponent.loadClass("z.F.g4")) : SizedComponent.stateClass);
      config.theme = (Tracker)data.get(SizedComponent.trackerClass == null ? (SizedComponent.trackerClass = SizedComponent.loadClass("z.F.TI")) : SizedComponent.trackerClass);
      config.bounds = (ResultFactory)data.get(SizedComponent.resultClass == null ? (SizedComponent.resultClass = SizedComponent.loadClass("z.F.z2")) : SizedComponent.resultClass);
      return config;
   }

   ConfigRegistry(UnusedStub stub) {
      this();
   }
}
