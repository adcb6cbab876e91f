package app.overlay;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps named RenderResources, each built from the shared defaults plus that name's overrides.
 * Labels are bound to one by name.
 */
public final class LabelRegistry {
    private final Map defaults;
    Map configurations = new HashMap();
    /**
     * This is a read-only view over the live key set. Names registered or unregistered later show
     * up here, but callers cannot add or remove names through it.
     */
    Set configurationNames = Collections.unmodifiableSet(this.configurations.keySet());

    LabelRegistry(Map defaults) {
        this.defaults = defaults;
    }

    /**
     * Each call returns a new HashMap, so edits to it leave this registry's defaults untouched.
     * The values themselves are still shared.
     */
    public Map copyDefaults() {
        Map copy = new HashMap();
        copy.putAll(this.defaults);
        return copy;
    }

    public void register(String name, Map overrides) {
        // A null name is rejected before any RenderResources is built. Registering an existing
        // name replaces the earlier entry.
        if (name == null) {
            throw new NullPointerException("description");
        }
        RenderResources resources = new RenderResources(overrides, this.defaults, name);
        this.configurations.put(name, resources);
    }

    public void apply(BaseLabel label, String name) {
        if (name == null) {
            // A null name resets the label to its own default configuration instead of a
            // registered one.
            label.configuration = label.createDefaultConfiguration();
        } else {
            RenderResources config = (RenderResources) this.configurations.get(name);
            // An unknown name throws before the label is touched.
            if (config == null) {
                throw new IllegalArgumentException("Unregistered configuration: " + name);
            }
            if (label.configuration != config) {
                label.configuration = config;
            }
        }
        // Update and invalidate run on every path, even when the label already held this
        // configuration.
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
     * Returns one part of the named configuration, chosen by exact class identity. An unknown name
     * or an unmatched type gives null, and subclasses never match.
     */
    public Object getConfigurationValue(String name, Class type) {
        Class cls;
        RenderResources config = (RenderResources) this.configurations.get(name);
        if (config == null) {
            return null;
        }
        // the class objects are loaded lazily and cached on BaseLabel
        if (BaseLabel.labelPlacementClass == null) {
            cls = BaseLabel.labelPlacementClass = BaseLabel.loadClass("z.F.zM");
        } else {
            cls = BaseLabel.labelPlacementClass;
        }
        if (type == cls) {
            return config.defaults;
        }
        if (BaseLabel.itemRendererClass == null) {
            cls = BaseLabel.itemRendererClass = BaseLabel.loadClass("z.F.iY");
        } else {
            cls = BaseLabel.itemRendererClass;
        }
        if (type == cls) {
            return config.nodeLinkProvider;
        }
        if (BaseLabel.objectSerializerClass == null) {
            cls = BaseLabel.objectSerializerClass = BaseLabel.loadClass("z.F.zh");
        } else {
            cls = BaseLabel.objectSerializerClass;
        }
        if (type == cls) {
            return config.hotSpotPainter;
        }
        if (BaseLabel.boundsCallbackClass == null) {
            cls = BaseLabel.boundsCallbackClass = BaseLabel.loadClass("z.F.lP");
        } else {
            cls = BaseLabel.boundsCallbackClass;
        }
        if (type == cls) {
            return config.labelProvider;
        }
        if (BaseLabel.nodeVisitorClass == null) {
            cls = BaseLabel.nodeVisitorClass = BaseLabel.loadClass("z.F.RW");
        } else {
            cls = BaseLabel.nodeVisitorClass;
        }
        if (type == cls) {
            return config.styleSource;
        }
        return null;
    }
}
