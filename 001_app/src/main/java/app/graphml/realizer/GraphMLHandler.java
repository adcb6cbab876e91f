/*
 * Customizes a GraphML reader base for this application's graph objects by registering
 * serializers, parse listeners, configure listeners, shared instances and value handlers on the
 * readers and writers it prepares. The constructor fills the superclass codec registry and a
 * private pair of lists, one of processors and one of connector descriptors. Package-level static
 * accessors expose those lists to helper classes, which are built with this handler as owner. Most
 * per-object hooks add extra listeners only when the graph object is an EditableValue, and some
 * also depend on a GraphContext being attached to it.
 */
package app.graphml.realizer;

import java.util.LinkedList;
import java.util.List;

import app.graph.GraphObject;
import graphml.io.GraphmlBaseReader;
import app.io.graphml.KeyNameProvider;
import io.graphml.input.DeserializeListener;
import io.graphml.input.GraphmlReader;
import io.graphml.input.ChildParseListener;
import io.graphml.input.RealizerFactory;
import app.graphml.writer.BindingListener;
import app.graphml.writer.ConfigureListener;
import app.graphml.writer.GraphMLWriter;
import app.graphml.writer.TypeResolver;
import app.io.graphml.writer.WriteService;
import app.overlay.ArcList;
import app.overlay.EditableValue;
import app.overlay.NodeScaledPortLocationModelSerializer;
import app.overlay.PortLabelModelSerializer;
import app.graph.group.GraphContext;
import app.layout.SimpleStyleParser;
import app.layout.SimpleStyleSerializer;

public class GraphMLHandler extends GraphmlBaseReader {
   /**
    * Processors are kept newest-first because addSerializer inserts at index 0. The list is
    * exposed to the package through getSerializers.
    */
   private List serializers = new LinkedList();
   /**
    * Connector descriptors are also kept newest-first and are exposed to the package through
    * getDescriptors.
    */
   private List descriptors = new LinkedList();

   public GraphMLHandler() {
      // The private lists are filled before the superclass registry. Because
      // registerDefaultSerializers is protected, a subclass override runs here before that
      // subclass's own field initializers.
      this.registerDefaultSerializers();
      this.registerReaderSerializers();
      this.registerWriterSerializers();
   }

   /**
    * Registers the DeserializeListener side of the codecs. The casts on dual-role classes such as
    * NodeScaledPortLocationModelSerializer choose which registerSerializer overload is called.
    */
   private void registerWriterSerializers() {
      super.registerSerializer((DeserializeListener)(new NodeScaledPortLocationModelSerializer()));
      super.registerSerializer(new NodeLabelSerializer());
      super.registerSerializer(new SmartNodeLabelModelParser());
      super.registerSerializer(new EdgeLabelParser());
      super.registerSerializer(new RotatedLabelModelParser());
      super.registerSerializer(new SliderEdgeLabelModelReader());
      super.registerSerializer(new PortLabelParser());
      super.registerSerializer(new ConfigReader());
      super.registerSerializer(new SimpleStyleParser());
      super.registerSerializer((DeserializeListener)(new PortLabelModelSerializer()));
      super.registerSerializer((DeserializeListener)(new ArcList()));
      // These last four take this handler as owner, unlike the no-argument ones above.
      super.registerSerializer(new ChildPlacementWriter(this));
      super.registerSerializer(new NodeBoxWriter(this));
      super.registerSerializer(new LayoutWriter(this));
      super.registerSerializer(new PlacementWriter(this));
   }

   private void registerReaderSerializers() {
      // Registers the BindingListener side of the codecs. The dual-role classes get separate new
      // instances here, rather than sharing the ones registered above.
      super.registerSerializer((BindingListener)(new NodeScaledPortLocationModelSerializer()));
      super.registerSerializer(new GraphReader());
      super.registerSerializer(new PortReader());
      super.registerSerializer(new EdgeReader());
      super.registerSerializer(new RotatedEdgeLabelWriter());
      super.registerSerializer(new RotatedSliderModelWriter());
      super.registerSerializer(new SmartEdgeLabelWriter());
      super.registerSerializer(new PreferredPlacementWriter());
      super.registerSerializer(new SimpleStyleSerializer());
      super.registerSerializer((BindingListener)(new PortLabelModelSerializer()));
      super.registerSerializer((BindingListener)(new ArcList()));
      super.registerSerializer(new EdgeLabelLayoutWriter(this));
      super.registerSerializer(new LabelLayoutWriter(this));
      super.registerSerializer(new EdgeLabelLayoutsWriter(this));
      super.registerSerializer(new HandlerDispatcher(this));
   }

   /**
    * Each add inserts at the head, so the final order is the reverse of these calls:
    * DefaultProcessor ends up first and StandardProcessor last, and DefaultConnectorListener heads
    * the descriptors.
    */
   protected void registerDefaultSerializers() {
      this.addSerializer(new StandardProcessor());
      this.addSerializer(new BasicProcessor());
      this.addSerializer(new SimpleProcessor());
      this.addSerializer(new PlainProcessor());
      this.addSerializer(new CommonProcessor());
      this.addSerializer(new GeneralProcessor());
      this.addSerializer(new GenericProcessor());
      this.addSerializer(new DefaultProcessor());
      this.addDescriptor(new StandardConnectorListener());
      this.addDescriptor(new BasicConnectorListener());
      this.addDescriptor(new SimpleConnectorListener());
      this.addDescriptor(new PlainConnectorListener());
      this.addDescriptor(new CommonConnectorListener());
      this.addDescriptor(new DefaultConnectorListener());
   }

   /**
    * The factory hooks below return a new listener bound to this handler on every call, so a
    * subclass can override any one of them to replace a single listener.
    */
   protected ChildParseListener createPortWriter() {
      return new ComponentMarkupHandler(this);
   }

   protected ChildParseListener createNodeWriter() {
      return new ElementDataAttacher(this);
   }

   protected ChildParseListener createLabelWriter() {
      return new LabelAttributeHandler(this);
   }

   protected ChildParseListener createRealizerWriter() {
      return new RealizerDataRegistrar(this);
   }

   protected ChildParseListener createGraphWriter() {
      return new ElementHandlerRegistrar(this);
   }

   protected ConfigureListener createGraphConfigurer() {
      return new GraphConfigurer(this);
   }

   protected ConfigureListener createEditableElementConfigurer() {
      return new EditableElementConfigurer(this);
   }

   protected ConfigureListener createEditableGraphConfigurer() {
      return new EditableGraphConfigurer(this);
   }

   protected ConfigureListener createElementVisitor() {
      return new GraphElementVisitor(this);
   }

   /**
    * The node, label, realizer and port listeners are added only for EditableValue objects, after
    * the superclass listeners. The graph listener is added for every object. An
    * IllegalArgumentException from this block propagates before the graph listener is added.
    */
   protected void registerWriters(GraphObject object, GraphmlReader reader) {
      try {
         super.registerWriters(object, reader);
         if(object instanceof EditableValue) {
            reader.addParseListener(this.createNodeWriter());
            reader.addParseListener(this.createLabelWriter());
            reader.addParseListener(this.createRealizerWriter());
            reader.addParseListener(this.createPortWriter());
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }

      ChildParseListener graphWriter = this.createGraphWriter();
      reader.addParseListener(graphWriter);
   }

   /**
    * Binds one helper per lookup type on the reader. ReferenceResolver and KeyNameMapper are given
    * null, while the configuration helpers are given this handler.
    */
   protected void registerReaderInstances(GraphObject object, GraphmlReader reader) {
      super.registerReaderInstances(object, reader);
      reader.registerInstance(ReferenceHandler.class, new ReferenceResolver(null));
      reader.registerInstance(NodeConfigurationCheck.class, new NodeConfigurationValidator(this));
      reader.registerInstance(ConfigurationHandler.class, new ConfigurationAttributeHandler(this));
      reader.registerInstance(EdgeConfigurationCheck.class, new EdgeConfigurationValidator(this));
      reader.registerInstance(RealizerParser.class, new EdgeConfigurationFallbackHandler(this));
      reader.registerInstance(ConfigurationFallback.class, new ConfigurationFallbackHandler(this));
      reader.registerInstance(KeyNameProvider.class, new KeyNameMapper(null));
   }

   /**
    * Editable objects get the element visitor and then the two editable configurers, after the
    * superclass listeners. The graph configurer is added last, for every object.
    */
   protected void registerConfigureListeners(GraphObject object, GraphMLWriter writer) {
      super.registerConfigureListeners(object, writer);
      if(object instanceof EditableValue) {
         writer.addConfigureListener(this.createElementVisitor());
         writer.addConfigureListener(this.createEditableGraphConfigurer());
         writer.addConfigureListener(this.createEditableElementConfigurer());
      }

      writer.addConfigureListener(this.createGraphConfigurer());
   }

   /**
    * Relays write events back to this handler and binds a DefaultWriteService for writer-side
    * lookups.
    */
   protected void configureWriter(GraphObject object, GraphMLWriter writer) {
      super.configureWriter(object, writer);
      writer.getWriteEvents().addListener(new WriteEventRelay(this));
      writer.registerInstance(WriteService.class, new DefaultWriteService());
   }

   /**
    * Relays parse events back to this handler, after the superclass configuration.
    */
   protected void configureReader(GraphObject object, GraphmlReader reader) {
      super.configureReader(object, reader);
      reader.getParseEvents().addListener(new ReadEventRelay(this));
   }

   /**
    * Chooses the realizer factory: editable objects with a GraphContext get the context-aware
    * factory, other editable objects get the default factory, and all other objects get the
    * superclass's choice.
    */
   protected RealizerFactory createRealizerFactory(GraphmlReader reader, GraphObject object) {
      if(object instanceof EditableValue) {
         if(GraphContext.of(object) != null) {
            return new GraphContextRealizerFactory();
         }

         return new DefaultRealizerFactory();
      }

      return super.createRealizerFactory(reader, object);
   }

   /**
    * After the superclass writers are registered, sets the output property for ignoring unknown
    * realizers to true.
    */
   protected void registerWriters(GraphObject object, GraphMLWriter writer) {
      super.registerWriters(object, writer);
      writer.putProperty("y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS", Boolean.TRUE);
   }

   /**
    * Returns null unless the object is editable and has a GraphContext, so callers must check for
    * null, as registerNodeReaders does.
    */
   protected TypeResolver createNodeRealizerInfo(GraphObject object, GraphMLWriter environment) {
      TypeResolver handler = null;
      if(object instanceof EditableValue) {
         GraphContext context = GraphContext.of(object);
         if(context != null) {
            handler = new GraphContextAdapter(context, object);
         }
      }

      return (TypeResolver)handler;
   }

   /**
    * The TypeResolver binding is added only when one was built, while the resource and key-name
    * helpers are bound for every object.
    */
   protected void registerNodeReaders(GraphObject object, GraphMLWriter writer) {
      super.registerNodeReaders(object, writer);
      TypeResolver rh = this.createNodeRealizerInfo(object, writer);
      if(rh != null) {
         writer.registerInstance(TypeResolver.class, rh);
      }

      writer.registerInstance(ResourceService.class, new ResourceRegistry(null));
      writer.registerInstance(KeyNameProvider.class, new KeyNameMapper(null));
   }

   /**
    * After the superclass input properties, turns on three reader flags: ignore unknown realizers,
    * ignore resource errors and ignore postprocessor errors.
    */
   protected void addInputProperties(GraphObject object, GraphmlReader reader) {
      super.addInputProperties(object, reader);
      reader.setAttribute("y.io.graphml.input.DeserializationProperties.IGNORE_UNKNOWN_REALIZERS", Boolean.TRUE);
      reader.setAttribute("y.io.graphml.input.DeserializationProperties.IGNORE_RESOURCE_ERRORS", Boolean.TRUE);
      reader.setAttribute("y.io.graphml.graph2d.PostprocessorInputHandler.IGNORE_POSTPROCESSOR_ERRORS", Boolean.TRUE);
   }

   /**
    * Adds eleven value handlers to the writer. addTypeWriters adds new instances of the same
    * eleven classes, in the same order, to the reader.
    */
   protected void addTypeReaders(GraphObject object, GraphMLWriter writer) {
      super.addTypeReaders(object, writer);
      writer.addHandler(new NumericTypeHandler());
      writer.addHandler(new ColorSerializer());
      writer.addHandler(new CharTypeHandler());
      writer.addHandler(new BooleanTypeHandler());
      writer.addHandler(new ByteTypeHandler());
      writer.addHandler(new Int16Handler());
      writer.addHandler(new Int32Serializer());
      writer.addHandler(new Int64Handler());
      writer.addHandler(new SingleHandler());
      writer.addHandler(new DoubleTypeHandler());
      writer.addHandler(new StringSerializer());
   }

   protected void addTypeWriters(GraphObject object, GraphmlReader reader) {
      super.addTypeWriters(object, reader);
      reader.addDeserializeListener(new NumericTypeHandler());
      reader.addDeserializeListener(new ColorSerializer());
      reader.addDeserializeListener(new CharTypeHandler());
      reader.addDeserializeListener(new BooleanTypeHandler());
      reader.addDeserializeListener(new ByteTypeHandler());
      reader.addDeserializeListener(new Int16Handler());
      reader.addDeserializeListener(new Int32Serializer());
      reader.addDeserializeListener(new Int64Handler());
      reader.addDeserializeListener(new SingleHandler());
      reader.addDeserializeListener(new DoubleTypeHandler());
      reader.addDeserializeListener(new StringSerializer());
   }

   /**
    * Throws IllegalArgumentException on null. Duplicates are accepted because the list does not
    * check membership.
    */
   public void addSerializer(GraphMLProcessor serializer) {
      if(serializer == null) {
         throw new IllegalArgumentException("serializer may not be null");
      } else {
         this.serializers.add(0, serializer);
      }
   }

   public void addDescriptor(GraphMLListener descriptor) {
      if(descriptor == null) {
         throw new IllegalArgumentException("serializer may not be null");
      } else {
         this.descriptors.add(0, descriptor);
      }
   }

   /**
    * LinkedList.remove drops only the first equal entry and ignores a processor that is not
    * present; removeDescriptor behaves the same way.
    */
   public void removeSerializer(GraphMLProcessor serializer) {
      this.serializers.remove(serializer);
   }

   public void removeDescriptor(GraphMLListener descriptor) {
      this.descriptors.remove(descriptor);
   }

   /**
    * These accessors return the live lists rather than copies, so callers read and can change the
    * handler's own state.
    */
   static List getSerializers(GraphMLHandler handler) {
      return handler.serializers;
   }

   static List getDescriptors(GraphMLHandler handler) {
      return handler.descriptors;
   }
}
