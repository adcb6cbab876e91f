/*
 * Holds an edge label's inherited bounds and user data together with the cost model that places it
 * and an EventPoint placement, which starts from mode 0 and cannot be set to null.
 */
package app.layout2;

public class EdgeLabel extends LabelHolder implements Vertex {

    private EdgeCostModel labelStrategy;
    private EventPoint placement = EventPoint.ofMode((byte) 0);

    public EdgeCostModel getLabelStrategy() {
        return this.labelStrategy;
    }

    public void setLabelStrategy(EdgeCostModel labelStrategy) {
        this.labelStrategy = labelStrategy;
    }

   public void setPlacementMode(byte placementMode) {
      this.placement = EventPoint.ofMode(placementMode);
   }

   public byte getPlacementMode() {
      // The mode byte is rebuilt by OR-ing the placement's kind with its flags.
      return (byte) (placement.getKind() | placement.getFlags());
   }

   public void setPlacement(EventPoint placement) {
      if(placement == null) {
        throw new IllegalArgumentException("null");
      } else {
        this.placement = placement;
      }
   }

   public EventPoint getPlacement() {
      return this.placement;
   }
}
