/*
 * Keeps named layout profiles, each a LayoutState filled from a map keyed by component Class
 * objects, and returns single components of a profile by class. Component classes are loaded by
 * name on first use and cached in static fields on ProfileOwner, and each method here fills those
 * caches before comparing against them. bind attaches a registered profile to a ProfileOwner and
 * makes the owner reload. getProfileNames exposes a read-only view of the profile map's keys, so
 * later registrations and removals show through it.
 */
package app.overlay;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProfileRegistry {

    /**
     * The "DEFAULT" profile holds the two components that register requires; it is not stored in
     * profiles, so lookup, bind and the name set never see it.
     */
    private final LayoutState defaultConfig;
    /**
     * Raw name-to-LayoutState map, so values are cast on read; a put under an existing name
     * replaces that profile.
     */
    Map profiles;
    /**
     * An unmodifiable view built once over the map's keys; it tracks later puts and removals and
     * rejects changes made through it.
     */
    Set profileNames;

    private ProfileRegistry() {
        this.defaultConfig = new LayoutState("DEFAULT");
        this.defaultConfig.labelStyle = new DefaultBendHandler();
        this.defaultConfig.fontStyle = new EdgePathChooser();
        this.profiles = new HashMap();
        this.profileNames = Collections.unmodifiableSet(this.profiles.keySet());
    }

    /**
     * Returns a fresh mutable map holding only the two required components, keyed by their cached
     * classes, so callers can add more entries and pass it to register.
     */
    public Map buildDefaults() {
        HashMap defaults = new HashMap();

        // Component classes are resolved by name once and cached on ProfileOwner.
        defaults.put(ProfileOwner.bendHandlerClass == null ? (ProfileOwner.bendHandlerClass = ProfileOwner.classForName("z.F.Y")) : ProfileOwner.bendHandlerClass, new DefaultBendHandler());
        defaults.put(ProfileOwner.pathClassifierClass == null ? (ProfileOwner.pathClassifierClass = ProfileOwner.classForName("z.F.Fx")) : ProfileOwner.pathClassifierClass, new EdgePathChooser());
        return defaults;
    }

    /**
     * Builds a new LayoutState by reading each of its sixteen fields from the entry keyed by the
     * matching class; a missing key leaves that field null, and a value of the wrong type fails at
     * its cast. The profile is stored only after both required components pass the checks, so a
     * rejected call leaves profiles unchanged.
     */
    public void register(String name, Map components) {
        LayoutState layout = new LayoutState(name);

        try {
            // Field names and cache names do not line up one to one: for example, the
            // pathPainterClass entry fills renderer and the bendHandlerClass entry fills
            // labelStyle, so a new component needs both sides changed in step.
            layout.orienter = (wx)components.get(ProfileOwner.orienterClass == null ? (ProfileOwner.orienterClass = ProfileOwner.classForName("z.F.wx")) : ProfileOwner.orienterClass);
            layout.auxRenderer = (wX)components.get(ProfileOwner.renderer2Class == null ? (ProfileOwner.renderer2Class = ProfileOwner.classForName("z.F.wX")) : ProfileOwner.renderer2Class);
            layout.renderer = (M)components.get(ProfileOwner.pathPainterClass == null ? (ProfileOwner.pathPainterClass = ProfileOwner.classForName("z.F.M")) : ProfileOwner.pathPainterClass);
            layout.pathStyle = (zp)components.get(ProfileOwner.handleFactoryClass == null ? (ProfileOwner.handleFactoryClass = ProfileOwner.classForName("z.F.zp")) : ProfileOwner.handleFactoryClass);
            layout.arrowStyle = (Z)components.get(ProfileOwner.painter2Class == null ? (ProfileOwner.painter2Class = ProfileOwner.classForName("z.F.Z")) : ProfileOwner.painter2Class);
            layout.fontStyle = (Fx)components.get(ProfileOwner.pathClassifierClass == null ? (ProfileOwner.pathClassifierClass = ProfileOwner.classForName("z.F.Fx")) : ProfileOwner.pathClassifierClass);
            layout.colorStyle = (d)components.get(ProfileOwner.pathHitTesterClass == null ? (ProfileOwner.pathHitTesterClass = ProfileOwner.classForName("z.F.d")) : ProfileOwner.pathHitTesterClass);
            layout.shadowStyle = (i1)components.get(ProfileOwner.hitTesterClass == null ? (ProfileOwner.hitTesterClass = ProfileOwner.classForName("z.F.i1")) : ProfileOwner.hitTesterClass);
            layout.gradientStyle = (lL)components.get(ProfileOwner.valueSerializerClass == null ? (ProfileOwner.valueSerializerClass = ProfileOwner.classForName("z.F.lL")) : ProfileOwner.valueSerializerClass);
            layout.imageStyle = (Y6)components.get(ProfileOwner.snapperClass == null ? (ProfileOwner.snapperClass = ProfileOwner.classForName("z.F.Y6")) : ProfileOwner.snapperClass);
            layout.labelStyle = (Y)components.get(ProfileOwner.bendHandlerClass == null ? (ProfileOwner.bendHandlerClass = ProfileOwner.classForName("z.F.Y")) : ProfileOwner.bendHandlerClass);
            layout.paintStyle = (lp)components.get(ProfileOwner.pathShaperClass == null ? (ProfileOwner.pathShaperClass = ProfileOwner.classForName("z.F.lp")) : ProfileOwner.pathShaperClass);
            layout.borderStyle = (l1)components.get(ProfileOwner.pathVisitorClass == null ? (ProfileOwner.pathVisitorClass = ProfileOwner.classForName("z.F.l1")) : ProfileOwner.pathVisitorClass);
            layout.nodeStyle = (Td)components.get(ProfileOwner.acceptorClass == null ? (ProfileOwner.acceptorClass = ProfileOwner.classForName("z.F.Td")) : ProfileOwner.acceptorClass);
            layout.edgeStyle = (w1)components.get(ProfileOwner.grouperClass == null ? (ProfileOwner.grouperClass = ProfileOwner.classForName("z.F.w1")) : ProfileOwner.grouperClass);
            layout.bounds = (Wr)components.get(ProfileOwner.tracerClass == null ? (ProfileOwner.tracerClass = ProfileOwner.classForName("z.F.Wr")) : ProfileOwner.tracerClass);
            // The path classifier entry is checked before the bend handler entry, so when both are
            // missing only this message is thrown.
            if (layout.fontStyle == null) {
                throw new IllegalArgumentException("Need PathCalculator instance!");
            }

            if (layout.labelStyle == null) {
                throw new IllegalArgumentException("Need BendHandler instance!");
            }

            // Stored under the caller's name; registering the same name twice keeps only the newer
            // LayoutState.
            this.profiles.put(name, layout);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Returns null for an unknown name or for a type that matches none of the sixteen cached
     * classes. Otherwise it returns the field that register filled from that class's key, which
     * may itself be null. Matching is by class identity, so a subclass or interface of a component
     * class never matches.
     */
    public Object lookup(String name, Class type) {
        LayoutState layout = (LayoutState)this.profiles.get(name);

        try {
            if (layout == null) {
                return null;
            } else if (type == (ProfileOwner.orienterClass == null ? (ProfileOwner.orienterClass = ProfileOwner.classForName("z.F.wx")) : ProfileOwner.orienterClass)) {
                return layout.orienter;
            } else if (type == (ProfileOwner.renderer2Class == null ? (ProfileOwner.renderer2Class = ProfileOwner.classForName("z.F.wX")) : ProfileOwner.renderer2Class)) {
                return layout.auxRenderer;
            } else if (type == (ProfileOwner.pathPainterClass == null ? (ProfileOwner.pathPainterClass = ProfileOwner.classForName("z.F.M")) : ProfileOwner.pathPainterClass)) {
                return layout.renderer;
            } else if (type == (ProfileOwner.handleFactoryClass == null ? (ProfileOwner.handleFactoryClass = ProfileOwner.classForName("z.F.zp")) : ProfileOwner.handleFactoryClass)) {
                return layout.pathStyle;
            } else if (type == (ProfileOwner.painter2Class == null ? (ProfileOwner.painter2Class = ProfileOwner.classForName("z.F.Z")) : ProfileOwner.painter2Class)) {
                return layout.arrowStyle;
            } else if (type == (ProfileOwner.pathClassifierClass == null ? (ProfileOwner.pathClassifierClass = ProfileOwner.classForName("z.F.Fx")) : ProfileOwner.pathClassifierClass)) {
                return layout.fontStyle;
            } else if (type == (ProfileOwner.pathHitTesterClass == null ? (ProfileOwner.pathHitTesterClass = ProfileOwner.classForName("z.F.d")) : ProfileOwner.pathHitTesterClass)) {
                return layout.colorStyle;
            } else if (type == (ProfileOwner.hitTesterClass == null ? (ProfileOwner.hitTesterClass = ProfileOwner.classForName("z.F.i1")) : ProfileOwner.hitTesterClass)) {
                return layout.shadowStyle;
            } else if (type == (ProfileOwner.valueSerializerClass == null ? (ProfileOwner.valueSerializerClass = ProfileOwner.classForName("z.F.lL")) : ProfileOwner.valueSerializerClass)) {
                return layout.gradientStyle;
            } else if (type == (ProfileOwner.snapperClass == null ? (ProfileOwner.snapperClass = ProfileOwner.classForName("z.F.Y6")) : ProfileOwner.snapperClass)) {
                return layout.imageStyle;
            } else if (type == (ProfileOwner.bendHandlerClass == null ? (ProfileOwner.bendHandlerClass = ProfileOwner.classForName("z.F.Y")) : ProfileOwner.bendHandlerClass)) {
                return layout.labelStyle;
            } else if (type == (ProfileOwner.pathShaperClass == null ? (ProfileOwner.pathShaperClass = ProfileOwner.classForName("z.F.lp")) : ProfileOwner.pathShaperClass)) {
                return layout.paintStyle;
            } else if (type == (ProfileOwner.pathVisitorClass == null ? (ProfileOwner.pathVisitorClass = ProfileOwner.classForName("z.F.l1")) : ProfileOwner.pathVisitorClass)) {
                return layout.borderStyle;
            } else if (type == (ProfileOwner.acceptorClass == null ? (ProfileOwner.acceptorClass = ProfileOwner.classForName("z.F.Td")) : ProfileOwner.acceptorClass)) {
                return layout.nodeStyle;
            } else if (type == (ProfileOwner.grouperClass == null ? (ProfileOwner.grouperClass = ProfileOwner.classForName("z.F.w1")) : ProfileOwner.grouperClass)) {
                return layout.edgeStyle;
            } else {
                // An unmatched type ends in null here rather than an exception.
                return type == (ProfileOwner.tracerClass == null ? (ProfileOwner.tracerClass = ProfileOwner.classForName("z.F.Wr")) : ProfileOwner.tracerClass) ? layout.bounds : null;
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Gives the package the "DEFAULT" profile, which name-based calls cannot reach unless it is
     * also registered.
     */
    LayoutState getDefaultConfig() {
        return this.defaultConfig;
    }

    /**
     * Throws IllegalArgumentException for an unknown name. If the owner already holds this exact
     * LayoutState, nothing happens. Otherwise the owner's layout is replaced, the profile's
     * nodeStyle acceptor, if any, is handed the owner, and only then does the owner reload, so the
     * acceptor runs against the new layout first.
     */
    public void bind(ProfileOwner owner, String name) {
        LayoutState layout = (LayoutState)this.profiles.get(name);

        try {
            if (layout == null) {
                throw new IllegalArgumentException();
            } else {
                if (ProfileOwner.getLayout(owner) != layout) {
                    ProfileOwner.setLayout(owner, layout);
                    if (ProfileOwner.getLayout(owner).nodeStyle != null) {
                        ProfileOwner.getLayout(owner).nodeStyle.accept(owner);
                    }

                    owner.reloadLayout();
                    if (ConnectionEnd.enabled) {
                        throw new IllegalArgumentException();
                    }
                }

            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Returns the same read-only view on every call, reflecting the current set of registered
     * names.
     */
    public Set getProfileNames() {
        return this.profileNames;
    }

    /**
     * Removing an unknown name does nothing, and owners already bound to the removed profile keep
     * their LayoutState.
     */
    public void unregister(String name) {
        this.profiles.remove(name);
    }

    /**
     * Package entry to the private constructor; the holder argument is ignored.
     */
    ProfileRegistry(EmptyHolder holder) {
        this();
    }
}
