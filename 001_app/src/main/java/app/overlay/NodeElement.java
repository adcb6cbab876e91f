/*
 * Node label that positions itself around a host connection end through an exchangeable label
 * model: fixed bitmask positions, a free point, or a dynamic model. The label keeps three linked
 * pieces of state: the model object, a model-specific value, and the byte codes modelType and
 * positionCode. setMode builds a model from a code, updateModelType maps a model object back to
 * its code, and storeValue keeps positionCode in step with the value. Most setters end in
 * refresh(), which also notifies the host for some change kinds. Bounds are produced by the model
 * relative to the host, and state is streamed behind a leading version byte.
 */
package app.overlay;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.Node;
import io.graphml.FormatVersionException;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.PointValue;
import app.layout2.DynamicModel;
import app.layout2.BitmaskModel;
import app.layout2.FreeModel;

/**
 * Acts as a GraphSource for layouts: getLabelModel and setLabelModel exchange the label box in
 * world coordinates, and the model turns a box into a value.
 */
public class NodeElement extends ModelElement implements GraphSource {
   /**
    * Position codes run from 100 to 120, so they never overlap the model codes 0 to 6 or 127;
    * getPositionCode returns one of them and getPositionNames gives each a display name.
    */
   public static final byte POSITION_CENTER = 100;
   public static final byte POSITION_BOTTOM = 101;
   public static final byte POSITION_TOP = 102;
   public static final byte POSITION_TOPLEFT = 117;
   public static final byte POSITION_TOPRIGHT = 118;
   public static final byte POSITION_BOTTOMLEFT = 119;
   public static final byte POSITION_BOTTOMRIGHT = 120;
   public static final byte POSITION_LEFT = 115;
   public static final byte POSITION_RIGHT = 116;
   public static final byte POSITION_CENTER_X = 103;
   public static final byte POSITION_NORTHWEST = 104;
   public static final byte POSITION_NORTHEAST = 105;
   public static final byte POSITION_SOUTHEAST = 106;
   public static final byte POSITION_SOUTHWEST = 107;
   public static final byte POSITION_NORTH = 108;
   public static final byte POSITION_SOUTH = 109;
   public static final byte POSITION_EAST = 110;
   public static final byte POSITION_WEST = 111;
   public static final byte POSITION_DYNAMIC = 112;
   public static final byte POSITION_ANYWHERE = 114;
   public static final byte POSITION_UNDEFINED = 113;

   /**
    * Codes 0 to 6 are also row indexes into ALLOWED_POSITIONS; MODEL_MASK (127) means no model or
    * an unrecognised one and is not a valid index there.
    */
   public static final byte MODEL_CORNERS = 0;
   public static final byte MODEL_INTERNAL = 1;
   public static final byte MODEL_SANDWICH = 2;
   public static final byte MODEL_SIDES = 3;
   public static final byte MODEL_FREE = 4;
   public static final byte MODEL_BITS = 5;
   public static final byte MODEL_DYNAMIC = 6;
   public static final byte MODEL_MASK = 127;

   /**
    * These equal the model codes for Internal, Sandwich and Sides.
    */
   public static final byte ALIGN_INTERNAL = 1;
   public static final byte ALIGN_SIDES = 3;
   public static final byte ALIGN_SANDWICH = 2;

   private static final byte LAST_MODEL = 6;

   // The positions that are allowed for each label model, indexed by model type
   private static final byte[][] ALLOWED_POSITIONS
      = new byte[][] {
         { POSITION_NORTHWEST, POSITION_NORTHEAST,
            POSITION_SOUTHEAST, POSITION_SOUTHWEST}, // Corners Model
         { POSITION_CENTER, POSITION_TOP, POSITION_BOTTOM,
            POSITION_LEFT, POSITION_RIGHT,
            POSITION_TOPLEFT, POSITION_TOPRIGHT,
            POSITION_BOTTOMLEFT, POSITION_BOTTOMRIGHT }, // Internal Model
         { POSITION_NORTH, POSITION_SOUTH }, // Sandwich Model
         { POSITION_NORTH, POSITION_SOUTH, POSITION_WEST, POSITION_EAST }, // Sides Model
         { POSITION_ANYWHERE }, // Free Model
         { POSITION_NORTH, POSITION_SOUTH, POSITION_EAST, POSITION_WEST,
            POSITION_NORTHWEST, POSITION_NORTHEAST,
            POSITION_SOUTHWEST, POSITION_SOUTHEAST }, // Bits Model
         { POSITION_DYNAMIC } };  // Dynamic Model

   /**
    * Null until setHost; recalcBounds and getBounds read its coordinates without a null check, so
    * they need a host.
    */
   ConnectionEnd host;
   private LabelModel model;
   /**
    * An Integer holding a single bit for bitmask models, or a PointValue for the free model.
    */
   private Object value;  // the current value (from the model)
   /**
    * Used as the distance of bitmask models; it is also kept while other models are active, so a
    * later switch back to a bitmask model picks it up.
    */
   private double size;
   private Object userData;
   public void setAnchor(byte aSet) {
      super.setAnchor(aSet);
   }
   
   public void setModelName(String n) {
      getRegistry().apply(this, n);
   }

   public static LabelRegistry getRegistry() {
      return registry;
   }

   /**
    * Registers this label with the host node's graph, but only when that graph is an
    * EditableValue; without a host or node nothing happens.
    */
   void syncWithHost() {
      if (host != null && host.getNode() != null) {
         Object data = host.getNode().getGraph();
         if (data instanceof EditableValue) {
            ((EditableValue) data).attachElement(this);
         }
      }
   }

   public NodeElement() {
      this("");
   }
   /**
    * Starts from a bitmask model with mask 0x1FF00 (the Internal mask) and distance 4, then lets
    * setMode replace it; because both models are bitmask models, the initial value survives
    * whenever the chosen mask contains it.
    */
   public NodeElement(String aName, byte aMode) {
      value = new Integer(MODEL_INTERNAL);
      size = 4;
      model = new BitmaskModel(0x1FF00, size);
      value = model.createInitialValue();
      setMode(aMode);
      setText(aName);
   }
   public NodeElement(String aName) {
      this(aName, MODEL_INTERNAL);
   }
   /**
    * The copy starts as a default label, then copyFrom transfers state, so it carries the source's
    * size, model and value.
    */
   public java.lang.Object clone() {
      NodeElement l = new NodeElement();
      l.copyFrom(this);
      return l;
   }
   public void copyFrom(ModelElement src) {
      super.copyFrom(src);
      if (src instanceof NodeElement) {
         NodeElement e = (NodeElement) src;
         setSize(e.getSize());
         // When this label has no recognised model or a model type other than the source's, the
         // source's model object is taken over together with its value; otherwise only the value
         // is copied, which keeps this label's own model instance.
         if (getModelType() == MODEL_MASK || getOutline() == null
            || getModelType() != e.getModelType()) {
            setModelAndValue(e.getOutline(), e.getValue());
            return;
         }
         setValue(e.getValue());
      }
   }
   /**
    * For the free model the value follows the label: a new PointValue at the new coordinates
    * replaces the old one.
    */
   public void setLocation(double aX, double aY) {
      super.setLocation(aX, aY);
      if (model instanceof FreeModel) {
         value = new PointValue(aX, aY);
      }
   }


   /**
    * The host is only notified for change kinds 1, 2 and 3; the base refresh runs in every case.
    */
   public void refresh() {
      if (changeKind == 2
         || changeKind == 1
         || changeKind == 3) {
         notifyHost();
      }
      super.refresh();
   }
   /**
    * The base notification runs first, then the host attaches this label.
    */
   public void notifyHost() {
      super.notifyHost();
      if (host != null)
         host.attach(this);
   }
   
   RenderResources getModelLookup() {
      return modelLookup;
   }

   /**
    * An unchanged text returns early, so no "text" change event is sent; a null argument throws
    * NullPointerException at the equals call.
    */
   public void setText(String aText) {
      String oldVal = getText();
      if (aText.equals(oldVal))
         return;
      super.setText(aText);
      EditableValue ve = getLabelView();
      if (ve != null) {
         ve.notifyChange(
            this,
            "text",
            oldVal,
            getText());
      }
   }


   /**
    * Only bitmask models get the new distance; refresh runs for every model type.
    */
   public void setSize(double newSize) {
      size = newSize;
      if (model instanceof BitmaskModel)
         ((BitmaskModel) model).setDistance(size);
      refresh();
   }

   public double getSize() {
      return size;
   }

   public LabelModel getOutline() {
      return model;
   }

   /**
    * Leaves value and positionCode untouched, so the old value stays even if it does not fit the
    * new model; setModelAndValue replaces both together.
    */
   public void setModel(LabelModel m) {
      updateModelType(m);
      refresh();
   }

   public void setModelAndValue(LabelModel m, Object aValue) {
      updateModelType(m);
      storeValue(aValue);
      refresh();
   }

   /**
    * Maps a model object back to its MODEL_ code. Bitmask models are told apart only by their
    * exact bit set, so a BitmaskModel with any other mask becomes MODEL_MASK.
    */
   private void updateModelType(LabelModel m) {
      // Only the model reference and modelType change here; positionCode is recomputed by
      // storeValue, not by this method.
      this.model = m;
      if (m == null) {
         modelType = MODEL_MASK;
         return;
      }
      // Compares the exact class, so subclasses do not match; each Class object is looked up once
      // and then cached in a static field.
      if (m.getClass() ==
         (bitmaskModelClass == null
          ? (bitmaskModelClass = classForName("z.l.gc"))
          : bitmaskModelClass)) {
         switch (((BitmaskModel) m).getFlags()) {
            // 130816 is 0x1FF00, the sum of bits 256 through 65536, which setPosition assigns to
            // the nine Internal positions.
            case 130816 :
               modelType = MODEL_INTERNAL;
               return;
            // 33 = 1 + 32, the North and South bits.
            case 33 :
               modelType = MODEL_SANDWICH;
               return;
            // 57 = 1 + 8 + 16 + 32: North, East, West and South.
            case 57 :
               modelType = MODEL_SIDES;
               return;
            // 198 = 2 + 4 + 64 + 128: the four corner bits.
            case 198 :
               modelType = MODEL_CORNERS;
               return;
            // 255 covers bits 1 to 128, the eight positions of the Bits model.
            case 255 :
               modelType = MODEL_BITS;
               return;
            default :
               modelType = MODEL_MASK;
               return;
         }
      }
      if (m.getClass() ==
         (freeModelClass == null
          ? (freeModelClass = classForName("z.l.zR"))
          : freeModelClass)) {
         modelType = MODEL_FREE;
         return;
      }
      if (m.getClass() ==
         (dynamicModelClass == null
          ? (dynamicModelClass = classForName("z.l.U"))
          : dynamicModelClass)) {
         modelType = MODEL_DYNAMIC;
         return;
      }
      modelType = MODEL_MASK;
   }
   public Object getValue() {
      return value;
   }
   public void setValue(Object newValue) {
      storeValue(newValue);
      refresh();
   }
   /**
    * getPositionCode casts the value to Integer when the model is a bitmask model, so storing a
    * null or non-Integer value under such a model throws.
    */
   private void storeValue(Object newValue) {
      this.value = newValue;
      this.positionCode = getPositionCode();
   }
   
   /**
    * Computes the model value for the given label bounds using the
    * current label model and host.
    * @return the value, or <code>null</code> if there is no model or no host
    */
   public Object computeValue(DoubleRect targetBox) {
      // Only computes the value; nothing is stored and no refresh happens.
      if (model == null)
         return null;
      ConnectionEnd host = getHost();
      if (host == null)
         return null;
      return model.toLabelValue(targetBox, host);
   }
   
   /**
    * Sets the model type and creates the corresponding label model.
    * If the current value is valid in the new bitmask model it is kept,
    * otherwise it is reset to the new model's default.
    * Passing {@link #MODEL_MASK} removes the model.
    */
   public void setMode(byte aModelType) {
      // Codes outside 0 to 6 are ignored, except MODEL_MASK, which drops the model but keeps the
      // old value.
      if (aModelType < MODEL_CORNERS || aModelType > MODEL_DYNAMIC) {
         if (MODEL_MASK == aModelType) {
            modelType = MODEL_MASK;
            model = null;
         }
         return;
      }
      ConnectionEnd host = this.host;
      modelType = aModelType;
      LabelModel oldModel = this.model;
      switch (modelType) {
         case MODEL_INTERNAL :
            model = new BitmaskModel(130816, size);
            break;
         case MODEL_CORNERS :
            model = new BitmaskModel(198, size);
            break;
         case MODEL_SANDWICH :
            model = new BitmaskModel(33, size);
            break;
         case MODEL_SIDES :
            model = new BitmaskModel(57, size);
            break;
         case MODEL_FREE :
            model = new FreeModel();
            break;
         case MODEL_BITS :
            model = new BitmaskModel(255, size);
            break;
         case MODEL_DYNAMIC :
            model = new DynamicModel(getLabelView(), getHostItem());
            break;
      }
      // The value is kept when old and new models are both bitmask models and the new mask
      // contains it; for example, North (bit 1) moving from Sides (57) to Sandwich (33) stays
      // North. In that case only a changed distance triggers a refresh.
      if (oldModel instanceof BitmaskModel
         && model instanceof BitmaskModel
         && ((BitmaskModel) model).isFlagSet(value)) {
         if (size != ((BitmaskModel) oldModel).getDistance()) {
            refresh();
         }
         return;
      }
      // Otherwise the new model's default value is taken; for the free model it is then recomputed
      // from the host when one exists.
      value = model.createInitialValue();
      if (model instanceof FreeModel) {
         // we update the value such that the current location of the
         // node remains unchanged
         if (host != null) {
            double zoom = viewport.getZoom();
            double sx = viewport.getScaleX();
            double sy = viewport.getScaleY();
            // The box origin is the viewport offset plus zoom times scale, moved back by
            // baseHeight times scale and shifted by the host position; it spans baseWidth by
            // baseHeight.
            double tx = viewport.getX() + zoom * sx;
            double ty = viewport.getY() + zoom * sy;
            double h = baseHeight;
            DoubleRect nodeOutline =
               new DoubleRect(
                  tx - h * sx + this.host.getX(),
                  ty - h * sy + this.host.getY(),
                  baseWidth,
                  h,
                  sx,
                  sy);
            value = model.toLabelValue(nodeOutline, host);
         }
      }
      // Both later paths end here, so positionCode matches the new value before refresh.
      positionCode = getPositionCode();
      refresh();
   }
   public boolean isFree() {
      return modelType == MODEL_FREE;
   }

   /**
    * Non-bitmask models ignore the call silently. Unknown codes map to 0, which is rejected unless
    * the mask contains it. For example, POSITION_EAST maps to 8, which Sandwich (33) lacks, so an
    * error is printed and the value stays.
    */
   public void setPosition(byte newPos) {
      if (!(model instanceof BitmaskModel))
         return;
      BitmaskModel m = (BitmaskModel) model;
      int pos = 0;
      switch (newPos) {
         case POSITION_CENTER :
            pos = 256;
            break;
         case POSITION_BOTTOM :
            pos = 512;
            break;
         case POSITION_TOP :
            pos = 1024;
            break;
         case POSITION_NORTHWEST :
            pos = 2;
            break;
         case POSITION_NORTHEAST :
            pos = 4;
            break;
         case POSITION_SOUTHEAST :
            pos = 128;
            break;
         case POSITION_SOUTHWEST :
            pos = 64;
            break;
         case POSITION_NORTH :
            pos = 1;
            break;
         case POSITION_SOUTH :
            pos = 32;
            break;
         case POSITION_EAST :
            pos = 8;
            break;
         case POSITION_WEST :
            pos = 16;
            break;
         case POSITION_LEFT :
            pos = 2048;
            break;
         case POSITION_RIGHT :
            pos = 4096;
            break;
         case POSITION_TOPLEFT :
            pos = 8192;
            break;
         case POSITION_TOPRIGHT :
            pos = 16384;
            break;
         case POSITION_BOTTOMLEFT :
            pos = 32768;
            break;
         case POSITION_BOTTOMRIGHT :
            pos = 65536;
            break;
      }
      Integer vpos = new Integer(pos);
      if (m.isFlagSet(vpos)) {
         storeValue(vpos);
         refresh();
         return;
      }
      System.err.println(
         "NLabel::setPos: ERROR: pos "
            + newPos
            + " not valid for model "
            + modelType);
   }

   /**
    * Reverses setPosition's bit mapping. A bitmask value outside the table, or a missing model,
    * yields POSITION_UNDEFINED.
    */
   public byte getPositionCode() {
      if (model instanceof BitmaskModel) {
         switch (((Integer) value).intValue()) {
            case 1 :
               return POSITION_NORTH;
            case 2 :
               return POSITION_NORTHWEST;
            case 4 :
               return POSITION_NORTHEAST;
            case 8 :
               return POSITION_EAST;
            case 16 :
               return POSITION_WEST;
            case 32 :
               return POSITION_SOUTH;
            case 64 :
               return POSITION_SOUTHWEST;
            case 128 :
               return POSITION_SOUTHEAST;
            case 256 :
               return POSITION_CENTER;
            case 512 :
               return POSITION_BOTTOM;
            case 1024 :
               return POSITION_TOP;
            case 2048 :
               return POSITION_LEFT;
            case 4096 :
               return POSITION_RIGHT;
            case 8192 :
               return POSITION_TOPLEFT;
            case 16384 :
               return POSITION_TOPRIGHT;
            case 32768 :
               return POSITION_BOTTOMLEFT;
            case 65536 :
               return POSITION_BOTTOMRIGHT;
         }
      }
      if (model instanceof FreeModel) {
         return POSITION_ANYWHERE;
      }
      if (model instanceof DynamicModel) {
         return POSITION_DYNAMIC;
      }
      return POSITION_UNDEFINED;
   }

   /**
    * Changes the location of the label for free positioning to
    * a new place.
    */
   public void setOffset(double newX, double newY) {
      // The check uses modelType, not the model's class, so a free model installed through
      // setModel with a different code is refused here.
      if (modelType != MODEL_FREE) {
         System.err.println(
            "WARNING: cannot set label offset directly. Label is not freely positionable.");
         return;
      }
      ((PointValue) value).setLocation(newX, newY);
      refresh();
   }

   /**
    * LinkedHashMap keeps insertion order, so Internal comes first; keys are Byte model codes.
    */
   public static Map getModelNames() {
      Map l = new LinkedHashMap(11);
      l.put(new Byte(MODEL_INTERNAL), "Internal");
      l.put(new Byte(MODEL_CORNERS), "Corners");
      l.put(new Byte(MODEL_SANDWICH), "Sandwich");
      l.put(new Byte(MODEL_SIDES), "Sides");
      l.put(new Byte(MODEL_FREE), "Free");
      l.put(new Byte(MODEL_BITS), "8-Pos");
      l.put(new Byte(MODEL_DYNAMIC), "Edge Opposite");
      return l;
   }

   public static Map getPositionNames() {
      Map l = new LinkedHashMap(21);
      l.put(new Byte(POSITION_CENTER), "Center");
      l.put(new Byte(POSITION_BOTTOM), "Bottom");
      l.put(new Byte(POSITION_TOP), "Top");
      l.put(new Byte(POSITION_TOPLEFT), "Topleft");
      l.put(new Byte(POSITION_TOPRIGHT), "Topright");
      l.put(new Byte(POSITION_BOTTOMLEFT), "Bottomleft");
      l.put(new Byte(POSITION_BOTTOMRIGHT), "Bottomright");
      l.put(new Byte(POSITION_LEFT), "Left");
      l.put(new Byte(POSITION_RIGHT), "Right");
      // 103 is the value of POSITION_CENTER_X.
      l.put(new Byte((byte) 103), "Center X");
      l.put(new Byte(POSITION_NORTHWEST), "NorthWest");
      l.put(new Byte(POSITION_NORTHEAST), "NorthEast");
      l.put(new Byte(POSITION_SOUTHEAST), "SouthEast");
      l.put(new Byte(POSITION_SOUTHWEST), "SouthWest");
      l.put(new Byte(POSITION_NORTH), "North");
      l.put(new Byte(POSITION_SOUTH), "South");
      l.put(new Byte(POSITION_EAST), "East");
      l.put(new Byte(POSITION_WEST), "West");
      l.put(new Byte(POSITION_UNDEFINED), "Undefined");
      l.put(new Byte(POSITION_DYNAMIC), "Dynamic");
      l.put(new Byte(POSITION_ANYWHERE), "Anywhere");
      return l;
   }

   /**
    * Returns the table's own inner array, so changes made by a caller affect later calls; codes
    * outside 0 to 6 throw ArrayIndexOutOfBoundsException.
    */
   public static byte[] getAllowedPositions(byte modelType) {
      return ALLOWED_POSITIONS[modelType];
   }

   /**
    * A null model yields a one-element list holding POSITION_UNDEFINED.
    */
   public static java.util.Vector getPositionList(Byte model) {
      Vector relList = new Vector(10);
      if (model != null) {
         byte[] rels = getAllowedPositions(model.byteValue());
         for (int i = 0; i < rels.length; i++) {
            relList.add(new Byte(rels[i]));
         }
         return relList;
      }
      relList.add(new Byte(POSITION_UNDEFINED));
      return relList;
   }

   /**
    * The dynamic model always recomputes; other models defer to the base class.
    */
   public boolean needsRecalc() {
      if (modelType == MODEL_DYNAMIC)
         return true;
      return super.needsRecalc();
   }

   /**
    * The model returns a box in world space for the label's width, height and value; moving it by
    * minus the host position stores it relative to the host. A model and a host are required.
    */
   public void recalcBounds() {
      ConnectionEnd h = host;
      DoubleRect rv =
         getOutline().createLabelBounds(
            new Bounds(getLabelWidth(), getLabelHeight()),
            h,
            getValue());
      rv.moveBy(-h.getX(), -h.getY());
      super.setBounds(rv);
   }

   public Node getHostItem() {
      if (host != null) {
         return host.getNode();
      }
      return null;
   }
   
   public ConnectionEnd getHost() {
      return host;
   }
   
   public EditableValue getLabelView() {
      Node host = getHostItem();
      if (host != null)
         return (EditableValue) host.getGraph();
      return null;
   }

   public void setHost(ConnectionEnd h) {
      this.host = h;
      refresh();
   }

   /**
    * Returns the bounds in world space of the node label.
    * <p>This implementation just translates the value in model 
    * space.
    */
   public DoubleRect getBounds() {
      // Reverses recalcBounds' shift by translating the stored box back by the host position.
      return getViewTransform().transform(host.getX(), host.getY());
   }
   
   /**
    * Passes the label's frame to the bounds sink of the host, if there
    * is one.
    */
   public void applyBoundsToHost() {
      // Does nothing without a host or without a bounds sink on it.
      if (host == null || host.getBoundsSink() == null)
         return;
      Rect bounds = getFrame();
      host.getBoundsSink().setBounds(
         bounds.getX(),
         bounds.getY(),
         bounds.getWidth(),
         bounds.getHeight());
   }
   
   public boolean intersects(double x, double y, double w, double h) {
      // Stale state and bounds are brought up to date first, so the test uses current geometry;
      // the overlap tolerance is 0.
      if (isStale()) {
         updateStale();
      }
      if (needsRecalc())
         recalcBounds();
      return DoubleRect.overlaps(getBounds(), new Rect(x, y, w, h), 0.0);
   }

   public void unionWith(Rectangle2D rv) {
      if (isStale()) {
         updateStale();
      }
      if (needsRecalc())
         recalcBounds();

      // A negative width marks an empty rectangle, which is replaced by the frame; otherwise it
      // grows to cover both. For example, (0,0,10,10) joined with frame (5,5,10,10) becomes
      // (0,0)-(15,15).
      if (rv.getWidth() < 0) {
         Rect local = getFrame();
         rv.setFrame(local.x, local.y, local.width, local.height);
         return;
      }
      Rect local = getFrame();
      rv.setFrameFromDiagonal(			
         Math.min(local.x, rv.getX()),
         Math.min(local.y, rv.getY()),
         Math.max(local.x + local.width, rv.getX() + rv.getWidth()),
         Math.max(local.y + local.height, rv.getY() + rv.getHeight()));
   }

   public void writeState(ObjectOutputStream ostream) throws IOException {
      // Version 2: the base state, then the size; readState must read fields in this same order.
      ostream.writeByte(2);
      super.writeState(ostream);
      ostream.writeDouble(getSize());
   }

   public void readState(ObjectInputStream istream)
      throws IOException, ClassNotFoundException {
      // Versions 1 and 2 both carry the size, version 1 also has an anchor byte, version 0 has
      // only the base state, and any other version byte throws FormatVersionException. setSize
      // refreshes while reading.
      switch (istream.readByte()) {
         case 2 :
            super.readState(istream);
            setSize(istream.readDouble());
            break;
         case 1 :
            super.readState(istream);
            setSize(istream.readDouble());
            setAnchor(istream.readByte());
            break;
         case 0 :
            super.readState(istream);
            break;
         default :
            throw new FormatVersionException();
      }
      
   }

   /** The label box in world coordinates, as the layouts see it. */
   public DoubleRect getLabelModel() {
      return getBounds();
   }

   /** Puts the label into the given world box: the model computes the value for it. */
   public void setLabelModel(DoubleRect box) {
      // Without a model or host the value is kept, but refresh still runs.
      if (model != null && host != null) {
         storeValue(model.toLabelValue(box, host));
      }
      refresh();
   }

   public Rect getLabelBounds() {
      return getFrame();
   }

   public Object getUserData() {
      return userData;
   }

   public void setUserData(Object data) {
      userData = data;
   }

   /* -- static ---------------------------------------------------------------- */

   /** The render resources shared by all node labels */
   private static final RenderResources modelLookup;
   /** The registry which provides label configurations by name */
   private static final LabelRegistry registry;
   /**
    * Filled lazily by classForName, partly from the static initializer, and then reused by
    * identity comparisons.
    */
   static Class modelClassA;
   static Class modelClassB;
   static Class handlerClassA;
   static Class handlerClassB;
   static Class bitmaskModelClass;
   static Class freeModelClass;
   static Class dynamicModelClass;

   static {
      // A single map links four classes to handler objects. It serves as both maps of the shared
      // RenderResources and as the registry's default configuration. If any of the classes is
      // missing, class initialization fails with NoClassDefFoundError.
      Map l = new HashMap();
      l.put(
         modelClassA == null
            ? modelClassA = classForName("z.F.iY")
            : modelClassA,
         DefaultPositioner.INSTANCE);
      l.put(
         modelClassB == null
            ? modelClassB = classForName("z.F.lP")
            : modelClassB,
         DefaultPositioner.INSTANCE);
      l.put(
         handlerClassA == null
            ? handlerClassA = classForName("z.F.zM")
            : handlerClassA,
         new ResizeHandler());
      l.put(
         handlerClassB == null
            ? handlerClassB = classForName("z.F.zh")
            : handlerClassB,
         new IndexedHandler((byte) 0));

      modelLookup = new RenderResources(l, l, null);
      registry = new LabelRegistry(l);
      // Assigning a new map leaves the first map, already held by modelLookup and registry,
      // unchanged; this second map is registered under "CroppingLabel" with other handlers for two
      // of the classes.
      l = new HashMap();
      l.put(
         handlerClassA == null
            ? handlerClassA = classForName("z.F.zM")
            : handlerClassA,
         new CropHandler());
      l.put(
         modelClassA == null
            ? modelClassA = classForName("z.F.iY")
            : modelClassA,
         new MoveHandler());
      registry.register("CroppingLabel", l);
   }

   /**
    * Turns a checked ClassNotFoundException into NoClassDefFoundError, so it can be used inside
    * expressions and the static initializer.
    */
   static Class classForName(String aClassName) {
      try {
         return Class.forName(aClassName);
      } catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
}
