package app.graphml.writer;

import app.graph.Graph;
import graphml.io.EventScope;
import graphml.io.TypedValueMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Graph writer that delegates the actual XML output to listeners.
 *  The writing process can be customized by adding listeners
 *  to the writer by calling {@link #addWriterListener(ConfigureListener)}
 *  and {@link #addHandler(BindingListener)}.
 * @see app.graphml.writer.BindingRegistry
 */
public class GraphMLWriter {
    /**
     * Both lists prepend new entries, so the most recently added listener runs first.
     */
    private List handlers = new LinkedList();
    private List listeners = new LinkedList();
    private boolean initialized;

    private boolean started;
    private final Map properties = new HashMap();
    private final TypedValueMap registry = new TypedValueMap();
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    private ListenerRegistry handler = new CompositeListener();
    static Class compositeListenerClass;

    /**
     * Adds an instance of {@link app.graphml.writer.ConfigureListener}
     * to this writer.
     * The newly added listener will be prepended to the internal list
     * of listeners.
     *
     * @param listener specifies the listener to be add.
     */
    public void addWriterListener(ConfigureListener listener) {
        // initListeners runs once, just before the first writer listener is stored, so subclasses
        // can add defaults that end up after it.
        if (!started) {
            started = true;
            initListeners();
        }
        listeners.add(0, listener);
    }

    /**
     * Removes a specified listener from the internal list.
     *
     * @param listener specified the listener to remove.
     */
    public void removeWriterListener(ConfigureListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    protected void notifyListeners(ConfigureEvent event) throws WriteException {
        if (listeners != null) {
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
                ((ConfigureListener) i.next()).onConfigure(event);
            }
        }
    }

    /**
     * Adds an instance of {@link app.graphml.writer.BindingListener} to this writer.
     * The newly added listener will be prepended to the internal list
     * of listeners.
     *
     * @param handler specifies the listener to be add.
     */
    public void addHandler(BindingListener handler) {
        // initHandlers runs once before the first handler is stored, as for writer listeners.
        if (!initialized) {
            initialized = true;
            initHandlers();
        }
        handlers.add(0, handler);
    }

    /**
     * Removes a specified listener from the internal list.
     *
     * @param handler specified the listener to remove.
     */
    public void removeHandler(BindingListener handler) {
        if (handlers != null) {
            handlers.remove(handler);
        }
    }

    protected void dispatch(BindingEvent event) throws WriteException {
        if (handlers != null) {
            // Dispatch stops at the first handler that consumes the event, so earlier-added
            // handlers only run if later ones decline.
            for (Iterator i = new ArrayList(handlers).iterator(); i.hasNext() && !event.isConsumed();) {
                ((BindingListener) i.next()).onEvent(event);
            }
        }
    }

    /**
     * Called once before the first binding listener is added.
     */
    protected void initHandlers() {
    }

    /**
     * Called once before the first writer listener is added.
     */
    protected void initListeners() {
    }

    protected Map collectProperties(Context context) throws WriteException {
        List registrations = new LinkedList();
        notifyListeners(new ConfigureEvent(this, context, registrations));
        Map map = new HashMap();
        // Every scope is pre-seeded with an empty list so the lookup below never returns null for
        // a known scope.
        for (Iterator i = EventScope.all().iterator(); i.hasNext();) {
            final EventScope scope = (EventScope) i.next();
            map.put(scope, new LinkedList());
        }
        for (Iterator iterator = registrations.iterator(); iterator.hasNext();) {
            final Registration registration = (Registration) iterator.next();
            ((Collection) map.get(registration.getListener())).add(registration.getBinding());
        }
        return map;
    }

    protected void serialize(Context context, Object what, Class clazz) throws WriteException {
        final BindingEvent event = new BindingEvent(this, context, what, clazz);
        dispatch(event);
        // An event no handler consumes is an error, not a silent skip.
        if (!event.isConsumed()) {
            throw new XmlWriteFailure("Unable to serialize " + what);
        }
    }

    /**
     * Registers a property for later use.
     *
     * @param key   specifies the key to use for storing the property.
     * @param value  specifies the value of the property.
     */
    public void putProperty(Object key, Object value) {
        properties.put(key, value);
    }

    /**
     * Removes a property from this writer instance.
     *
     * @param key specifies the key of the property to remove.
     */
    public void removeProperty(Object key) {
        properties.remove(key);
    }

    /**
     * Retrieves the value of a specified property.
     * If no such key could be found then this method returns <code>null</code>.
     *
     * @param key specifies the name of the property of interest.
     */
    public Object getProperty(Object key) {
        return properties.get(key);
    }

    /**
     * Associates an instance with the specified class/interface.
     * The specifies instance is used in calls that originate from this writer
     * instance if it is necessary to auto-wire objects based on their type.
     *
     * @param clazz
     * @param instance
     */
    public void registerInstance(Class clazz, Object instance) {
        registry.putValue(clazz, instance);
    }

    /**
     * Removes the instance associated with the specified class/interface.
     */
    public void unregisterInstance(Class clazz) {
        registry.removeValue(clazz);
    }

    protected Object resolveInstance(Class clazz) {
        return registry.getValue(clazz);
    }

    protected Context createContext(Graph graph, XmlWriter writer) {
        final WriterContext context = new WriterContext(this, writer);
        context.setGraph(graph);
        return context;
    }

    /**
     * Writes the specified graph to the specified XmlWriter used as an output.
     */
    public void write(Graph graph, XmlWriter writer) throws WriteException {
        final Context ctx = createContext(graph, writer);
        // The writer context is wrapped in a child context so the key scope stored here does not
        // touch the root.
        final ChildContext context = new ChildContext(ctx);
        context.store(SerializationProperties.CURRENT_KEY_SCOPE, EventScope.CURRENT_KEY);
        // A new NamespaceWriter is added to the shared handler on every write call and never
        // removed, so repeated writes stack up namespace writers.
        context.getListenerRegistry().addListener(new NamespaceWriter());
        new BindingRegistry(collectProperties(context)).process(context);
    }

    public ListenerRegistry getHandler() {
        return handler;
    }

    public static boolean isEnabled(Context context, Object key) {
        final Object value = context.lookup(key);
        // Only a Boolean true enables the flag; missing or non-Boolean values count as disabled.
        if (value != null && value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return false;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so callers cannot catch it as a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static ListenerRegistry handlerOf(GraphMLWriter graphMLWriter) {
        return graphMLWriter.handler;
    }
    }
