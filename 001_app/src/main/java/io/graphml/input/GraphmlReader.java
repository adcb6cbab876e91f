package io.graphml.input;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import app.graph.Graph;
import graphml.io.TypedValueMap;

/**
 * Main entry class for managing all reading and parsing requests on
 * GraphML files. A GraphML document or stream is read into an instance of
 * {@link Graph} with {@link #readDocument(Document, Graph, RealizerFactory)}
 * or {@link #readStream(InputStream, Graph, RealizerFactory)}.
 * 
 */
public class GraphmlReader {
	/**
	 * Parse listeners are kept in insertion order. Deserialize listeners are kept newest first,
	 * because addDeserializeListener inserts at index 0.
	 */
	private List parseListeners = new LinkedList();
	private List deserializeListeners = new LinkedList();
	/**
	 * Each flag makes its init hook run once, just before the first listener of its kind is added,
	 * not at construction.
	 */
	private boolean parseListenersInitialized;
	private boolean deserializeListenersInitialized;
	
	private final Map attributes = new HashMap();
	private final TypedValueMap registry = new TypedValueMap();
	private final ParseEventMulticaster listenerRegistry = new ParseEventMulticaster();
	static Class cachedClass;
		
	// ############################### PUBLIC #######################################
  /**
   *  Adds the provided listener to the parse listener queue.
   * 
   * @param l The listener to be notified when child elements are processed.
   * 
   * @see #removeParseListener(ChildParseListener)
   * 
   */
  public void addParseListener(ChildParseListener l) {
  	// The flag is set before the hook runs, so a hook that calls addParseListener does not
  	// re-enter it. Listeners it adds come before l.
  	if( ! parseListenersInitialized ){
  		parseListenersInitialized = true;
  		initParseListeners();
  	}
    parseListeners.add(l);
  }
  
  /**
   * Removes the listener from the registry.
   * 
   * @param   l  The listener to be disconnected. If <code>l</code> is null,
   *             no exception is thrown and no action is performed.
   * @see     #addParseListener(ChildParseListener)
   * 
   */
  public void removeParseListener(ChildParseListener l) {
  	// Removing an absent or null listener leaves the list unchanged.
  	if( parseListeners != null )
    this.parseListeners.remove(l);
  }
  
  /**
   * Notifies all registered parse listeners in the order they were added.
   * 
   * @param ee Reference object to be used as argument for the method invocation.
   * 
   * @throws DeserializationException	If a listener fails.
   */
  protected void notifyParseListeners( ElementEvent ee ) throws DeserializationException {
  	// iterate over a copy so listeners may change the list
  	if( parseListeners != null ){
			// Changes made during notification apply only from the next notification.
			Iterator itor = new ArrayList(parseListeners).iterator();
  		
	    // Every listener receives the same event and results collection. An exception from one
	    // listener stops all later ones.
	    while(itor.hasNext()){
	    	((ChildParseListener)itor.next()).handleParse(ee);
	    }
  	}
  }

  public void addDeserializeListener(DeserializeListener l) {
  	// This is the same once-only hook pattern. Listeners added by the hook end up behind l, since
  	// l is then inserted at index 0.
  	if( ! deserializeListenersInitialized ){
  		deserializeListenersInitialized = true;
  		initDeserializeListeners();
  	}
  	
    //the most recently added listener is notified first
    deserializeListeners.add(0,l);
  }

  public void removeDeserializeListener(DeserializeListener l) {
  	if( deserializeListeners != null )
  		deserializeListeners.remove(l);
  }
  
  /**
   * Notifies deserialize listeners until one of them has set a result.
   * 
   * @throws DeserializationException If a listener fails.
   */
  protected void notifyDeserializeListeners(DeserializationRequest me) throws DeserializationException {
  	if( deserializeListeners != null ){
  		// This works on a snapshot like the parse listeners. The first listener to set a result
  		// wins, and later ones are not called.
  		Iterator itor = new ArrayList(deserializeListeners).iterator();
  	
	    // If the request already carries a result, no listener is called.
	    while( ! me.isResultSet() && itor.hasNext()){
	    	((DeserializeListener)itor.next()).handleDeserialize(me);
	      
	      if(me.isResultSet()) return;
	    }
  	}
  }

	/**
	 * Hook invoked before the first deserialize listener is added.
	 */
	protected void initDeserializeListeners() {
	}

	/**
	 * Hook invoked before the first parse listener is added.
	 */
	protected void initParseListeners() {
	}

  /**
   * Tries to convert the specified parsed xml tree branch into the target
   * object type.
   * 
   * @param context The instance keeping the actual deserialization state.
   * @param node The current XML tree position, which should be converted into
   *             an object of <code>expectedType</code>.
   * @param expectedType The Type of element the pulled XML subtree is supposed
   *                     to be converted to. 
   * @return     <code>node</code> as an instance of <code>expectedType</code>,
   *             or <code>null</code> if <code>node</code> is null.
   * @throws     DeserializationException if parsed tree can't be parsed into
   *                           an object of <code>expectedType</code>.
   */
  public Object deserialize(DeserializationContext context, Node node, Class expectedType) throws DeserializationException {
    // A null node yields null without notifying listeners. A non-null node that no listener
    // handles throws instead of returning null.
    if(node != null){
      DeserializationRequest request = new DeserializationRequest(this, context, node, expectedType);
      
        notifyDeserializeListeners(request);

      if(request.isResultSet()) 
          return request.getResult();
        else
          throw new DeserializeFailedException("Deserialization of "+ node + " not supported!");
    }
    return null;
  }
  
  /**
   * Listeners run in insertion order and append to one shared list, so result order follows
   * listener order. With no listeners the list is empty.
   */
  public Collection deserializeChildren(DeserializationContext context, Element element) throws DeserializationException {
  	//parse listeners add their results to this collection
  	List results = new LinkedList();
  	ElementEvent ee = new ElementEvent(this, context, element, results);
		notifyParseListeners(ee);
  	
  	return results;
  }
  
  /**
   * Parses the graph document represented by <code>document</code> into <code>graph</code> using the specified realizer factory.
   * 
   * @param document The GraphML document containing the graph data.
   * @param graph    The graph instance to be used for reading the GraphML data into.
   * @param factory  A helper instance that produces realizer instances from the graph data.
   * 
   * @throws DeserializationException      on invalid input
   */
  public void readDocument(Document document, Graph graph, RealizerFactory factory) throws DeserializationException {
    // Normalizing removes empty text nodes and merges adjacent ones before dispatch, so handlers
    // see each text run as one node.
    document.normalize();
    
    //create begin-parsing context
    DeserializationContext context = createContext(graph);
  
    //create main root entity dispatcher
    Dispatcher rootDispatcher = new Dispatcher(this, factory);
    rootDispatcher.dispatch(context, document, graph);
  }

  /**
   * Reads overall graph data from <code>input</code>.
   * 
   * @param input 	The InputStream supplying the actual GraphML data.
   * @param graph    	The target Graph object to put parsed information in. Usually initially empty.
   * @param factory  	The helper object to grab realizer data from.
   * @throws DeserializationException on invalid input or I/O error.
   */
  public void readStream(InputStream input, Graph graph, RealizerFactory factory) throws DeserializationException{
    // Parser and I/O failures are wrapped in DeserializationException. DeserializationException and
    // FactoryConfigurationError are rethrown unchanged.
    try {
      readDocument(DocumentParser.parse(input), graph, factory);
    } catch (ParserConfigurationException e)  {
      throw new DeserializationException("Cannot instantiate parser !", e);
    } catch (FactoryConfigurationError e) {
    	throw e;
    } catch (SAXException e) {
      throw new DeserializationException("SAX error: "+e.getMessage(), e);
    } catch (DeserializationException e) {
      throw e;
    } catch (IOException ex){
      throw new DeserializationException("IOException :" + ex.getMessage(), ex);
    }
  }
  
	/**
	 * Factory method for deserialization context.
	 * 
	 * @return ScopedContext which also hosts <code>graph</code> as top level
	 *         instance to parse objects into.
	 */
	protected DeserializationContext createContext(Graph graph) {
		// The root context holds the target graph as the top-level instance. Subclasses may
		// override this to supply another context type.
		ScopedContext root = new ScopedContext(this);
		root.setGraph(graph);
		return root;
	}
  
	// ####################### PROVIDER #####################
	
  /**
   * Store user defined data with the reader. This can be used to exchange
   * information with handlers or store helper data. 
   * 
   * @param key The key data used to access the specified <code>value</code>.
   * @param value User defined value to be stored.
   */
  public void setAttribute(Object key, Object value){
  	// HashMap semantics apply: a repeated key replaces the old value, and null keys and values are
  	// accepted.
  	attributes.put(key, value);
  }
	
  /**
   * Removes user defined data from the reader.
   * 
   * @param      key the user data key
   */
  public void removeAttribute(Object key) {
  	attributes.remove(key);
  }
	
  /**
   * Fetch user defined data from the reader.
   * 
   * @param key The key for user define data.
   * @return The previously stored user data.
   * @see #setAttribute(Object, Object)
   */
	public Object getAttribute(Object key) {
		// This returns null both for a missing key and for a key stored with a null value.
		return attributes.get(key);
	}
	
	/**
	 * Registers an instance with this reader under the specified type.
	 *@param  type  The type key to register.
	 *@param  instance  The instance associated with <code>type</code>.
	 */
	public void registerInstance(Class type, Object instance) {
		registry.putValue(type, instance);
	}
	
	/**
	 * Removes a registered instance from this reader.
	 * @param  type  The type the registered instance was associated with.
	 */
	public void unregisterType(Class type) {
		registry.removeValue(type);
	}
		
  /**
   * Returns the instance registered for the specified type.
   * @param type The type key.
   * @return The registered instance.
   */
	protected Object getRegistered(Class type) {
		return registry.getValue(type);
	}
	
	/**
	 * Exposure of interface for subscription of event listeners.
	 *@return  The event sink of this reader.
	 */
	public EventSink getEventSink(){
		return listenerRegistry;
	}
  //################### Static util ################

  /**
   * Value query method with boolean conversion.
   * @param context The deserialization context to pull attribute data from.
   * @param key The attribute key to pull lookup value
   * @return The <i>Boolean</i> value associated with <code>key</code>, false otherwise. 
   */
  public static boolean getBoolean( DeserializationContext context, Object key ){
    Object value = context.getBinding(key);
    // Like BooleanMap.isTrue, unbound keys and non-Boolean bindings read as false.
    return value != null && value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
  }

  /**
   * Tries to extract the "pure" textual value, removing any
   * subelement structure.
   * 
   * @param node The parsed node to extract values from.
   * @return All text and CDATA content of the node concatenated.
   */
  public static String getText(Node node) {
    StringBuffer sb = new StringBuffer();
    appendText(sb, node);
    return sb.toString();
  }
  
  private static void appendText(StringBuffer sb, Node node) {
    // This mutates the passed DOM tree. Other node types are recursed into, and comments and
    // processing instructions have no children. Example: <a>x<b>y</b><![CDATA[z]]></a> gives
    // "xyz".
    node.normalize();

    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
      	sb.append(child.getNodeValue());
      }else{
      	appendText(sb, child);
      }
    }
  }
//##################### PRIVATES #####################
  
  	/**
   * Loads a class, turning a checked failure into an unchecked error.
   * @param name complete Class name
   * @return The associated Class instance
   * @throws java.lang.NoClassDefFoundError if the specified class is not available in this context
   */
	static Class loadClass(String name) {
  		try {
  			return Class.forName(name);
  		}
      catch (ClassNotFoundException e){
        // The checked exception becomes an Error, so callers need no throws clause.
        throw new NoClassDefFoundError(e.getMessage());
  		}
  }
	
	/**
	 * This gives package code the concrete multicaster, while public callers see it only as an
	 * EventSink.
	 */
	static ParseEventMulticaster getListenerRegistry(GraphmlReader reader) {
		return reader.listenerRegistry;
	}
}
