package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.WeakHashMap;

import app.geom.Distance;
import app.geom.Rect;

/**
 * A port of a node in the view: a small box on its node, placed by a location parameter whose
 * mapper turns it into a point. Edges may end at a port.
 */
public class NodePort {
   /** The ports edges are bound to, by edge end. */
   private static final Map sourcePorts = new WeakHashMap();
   private static final Map targetPorts = new WeakHashMap();
   private static final EdgeConfigRegistry configRegistry = new EdgeConfigRegistry();

   ConnectionEnd owner;
   private NodeProvider geometry;
   private Object userData;
   private String configuration;
   private boolean selected;
   private double width = 6;
   private double height = 6;

   public NodePort() {
   }

   public NodePort(NodeProvider geometry) {
      this.geometry = geometry;
   }

   public static EdgeConfigRegistry getEdgeConfigRegistry() {
      return configRegistry;
   }

   /** The port the source end of the connector is bound to, or null. */
   public static NodePort forSource(ConnectorBase connector) {
      return (NodePort) sourcePorts.get(connector);
   }

   public static NodePort forTarget(ConnectorBase connector) {
      return (NodePort) targetPorts.get(connector);
   }

   /** Binds the source end of the connector to the port; null unbinds it. */
   public static void assignSource(NodePort port, ConnectorBase connector) {
      if (port == null)
         sourcePorts.remove(connector);
      else
         sourcePorts.put(connector, port);
   }

   public static void assignTarget(NodePort port, ConnectorBase connector) {
      if (port == null)
         targetPorts.remove(connector);
      else
         targetPorts.put(connector, port);
   }

   /** A key that names the port by its node and its index there. */
   public static Object keyOf(NodePort port) {
      ConnectionEnd end = port.owner;
      return end == null ? (Object) port : end.getNode() + ":" + end.indexOfPort(port);
   }

   public static boolean isVisible(NodePort port, Graphics2D g) {
      return port.owner != null && port.owner.isVisible() && g.hitClip((int) Math.floor(port.getBounds().x),
            (int) Math.floor(port.getBounds().y), (int) Math.ceil(port.width) + 1, (int) Math.ceil(port.height) + 1);
   }

   public ConnectionEnd getConnectionEnd() {
      return owner;
   }

   public ConnectionEnd getNodeRealizer() {
      return owner;
   }

   public ConnectionEnd getEnd() {
      return owner;
   }

   public ConnectionEnd getOwner() {
      return owner;
   }

   public NodeProvider getGeometry() {
      return geometry;
   }

   public void setGeometry(NodeProvider g) {
      geometry = g;
   }

   public void setPoint(NodeProvider g) {
      geometry = g;
   }

   /** The location model: the mapper of the location parameter. */
   public CoordinateMapper getModel() {
      return geometry == null ? null : geometry.getWrapper();
   }

   public Object getUserData() {
      return userData;
   }

   public void setUserData(Object data) {
      userData = data;
   }

   public String getConfiguration() {
      return configuration;
   }

   public void setConfiguration(String name) {
      configuration = name;
   }

   public boolean isActive() {
      return selected;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean s) {
      selected = s;
   }

   /** The port's centre: where its location parameter puts it, or the node's centre. */
   public Distance getLocation() {
      if (geometry != null && geometry.getWrapper() != null) {
         Distance d = geometry.getWrapper().map(this, geometry);
         if (d != null)
            return d;
      }
      return owner == null ? Distance.ZERO : new Distance(owner.getCenterX(), owner.getCenterY());
   }

   public Rect getBounds() {
      Distance c = getLocation();
      return new Rect(c.getX() - width / 2, c.getY() - height / 2, width, height);
   }

   /** Adds the port's box to the given rectangle. */
   public void expandBounds(Rectangle2D r) {
      Rect b = getBounds();
      r.add(new Rectangle2D.Double(b.x, b.y, b.width, b.height));
   }

   public boolean contains(double x, double y) {
      return getBounds().contains(x, y);
   }

   public void paint(Graphics2D g) {
      Rect r = getBounds();
      java.awt.geom.Rectangle2D.Double box = new java.awt.geom.Rectangle2D.Double(r.x, r.y, r.width, r.height);
      java.awt.Color c = g.getColor();
      g.setColor(selected ? java.awt.Color.red : java.awt.Color.darkGray);
      g.fill(box);
      g.setColor(c);
   }
}
