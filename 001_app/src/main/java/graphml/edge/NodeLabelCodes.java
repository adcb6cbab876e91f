package graphml.edge;

import app.overlay.NodeElement;

/**
 * The names the GML format gives the positions of node labels.
 */
final class NodeLabelCodes {
   private static final byte[] CODES = { NodeElement.POSITION_CENTER, NodeElement.POSITION_TOP,
         NodeElement.POSITION_BOTTOM, NodeElement.POSITION_LEFT, NodeElement.POSITION_RIGHT,
         NodeElement.POSITION_TOPLEFT, NodeElement.POSITION_TOPRIGHT, NodeElement.POSITION_BOTTOMLEFT,
         NodeElement.POSITION_BOTTOMRIGHT, NodeElement.POSITION_NORTH, NodeElement.POSITION_SOUTH,
         NodeElement.POSITION_EAST, NodeElement.POSITION_WEST, NodeElement.POSITION_NORTHWEST,
         NodeElement.POSITION_NORTHEAST, NodeElement.POSITION_SOUTHEAST, NodeElement.POSITION_SOUTHWEST };
   private static final String[] NAMES = { "c", "t", "b", "l", "r", "tl", "tr", "bl", "br", "n", "s", "e",
         "w", "nw", "ne", "se", "sw" };

   private NodeLabelCodes() {
   }

   static String positionName(byte code) {
      for (int i = 0; i < CODES.length; i++)
         if (CODES[i] == code)
            return NAMES[i];
      return "c";
   }

   static byte positionCode(String name) {
      for (int i = 0; i < NAMES.length; i++)
         if (NAMES[i].equals(name))
            return CODES[i];
      return NodeElement.POSITION_CENTER;
   }
}
