/*
 * Keeps named rendering configurations, each built from caller overrides together with one shared
 * defaults map, and assigns them to model elements. register and unregister change the map that
 * getConfigurationNames exposes as a read-only live view. apply installs a configuration on a
 * label and refreshes it, and getConfigurationValue returns one part of a configuration, chosen by
 * class.
 */
package app.overlay;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LabelRegistry {
    private final Map defaults;
    Map configurations = new HashMap();
    /**
     * Declared after configurations so that map already exists when the view is built. The view
     * reflects later register and unregister calls.
     */
    Set configurationNames = Collections.unmodifiableSet(this.configurations.keySet());

    LabelRegistry(Map defaults) {
        this.defaults = defaults;
    }

    /**
     * Returns a new HashMap on each call, so changing it leaves the registry's defaults untouched;
     * the values themselves are shared.
     */
    public Map copyDefaults() {
        Map copy = new HashMap();
        copy.putAll(this.defaults);
        return copy;
    }

    public void register(String name, Map overrides) {
        if (name == null) {
            throw new NullPointerException("description");
        }
        RenderResources resources = new RenderResources(overrides, this.defaults, name);
        // Registering an existing name replaces its configuration.
        this.configurations.put(name, resources);
    }

    public void apply(ModelElement label, String name) {
        if (name == null) {
            // A null name gives the label a fresh default configuration instead of a registered
            // one.
            label.configuration = label.createDefaultConfiguration();
        } else {
            RenderResources config = (RenderResources) this.configurations.get(name);
            if (config == null) {
                throw new IllegalArgumentException("Unregistered configuration: " + name);
            }
            if (label.configuration != config) {
                label.configuration = config;
            }
        }
        // Both refresh steps run whenever no exception was thrown, even if the configuration was
        // already assigned.
        label.updateConfiguration();
        label.invalidate();
    }

    public Set getConfigurationNames() {
        return this.configurationNames;
    }

    public void unregister(String name) {
        this.configurations.remove(name);
    }

    /**
     * Returns null for an unregistered name or a type with no match. Types are compared by
     * identity, so a subclass of a listed class matches nothing. Each class is loaded once and
     * cached in a static field of ModelElement.
     */
    public Object getConfigurationValue(String name, Class type) {
        Class cls;
        RenderResources config = (RenderResources) this.configurations.get(name);
        if (config == null) {
            return null;
        }
        // the class objects are loaded lazily and cached on ModelElement
        if (ModelElement.labelPlacementClass == null) {
            cls = ModelElement.labelPlacementClass = ModelElement.loadClass("z.F.zM");
        } else {
            cls = ModelElement.labelPlacementClass;
        }
        if (type == cls) {
            return config.linkHandler;
        }
        if (ModelElement.itemRendererClass == null) {
            cls = ModelElement.itemRendererClass = ModelElement.loadClass("z.F.iY");
        } else {
            cls = ModelElement.itemRendererClass;
        }
        if (type == cls) {
            return config.nodeLinkProvider;
        }
        if (ModelElement.objectSerializerClass == null) {
            cls = ModelElement.objectSerializerClass = ModelElement.loadClass("z.F.zh");
        } else {
            cls = ModelElement.objectSerializerClass;
        }
        if (type == cls) {
            return config.hotSpotPainter;
        }
        if (ModelElement.boundsCallbackClass == null) {
            cls = ModelElement.boundsCallbackClass = ModelElement.loadClass("z.F.lP");
        } else {
            cls = ModelElement.boundsCallbackClass;
        }
        if (type == cls) {
            return config.labelProvider;
        }
        if (ModelElement.nodeVisitorClass == null) {
            cls = ModelElement.nodeVisitorClass = ModelElement.loadClass("z.F.RW");
        } else {
            cls = ModelElement.nodeVisitorClass;
        }
        if (type == cls) {
            return config.styleSource;
        }
        return null;
    }
}
