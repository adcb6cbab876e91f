/*
 * Represents one graph node during force layout: a center position, a size whose average
 * half-extent gives the radius, a force buffer, damping, mass, weight and a small state code.
 * Position and damping changes made here go through the move methods or setDamping, which update
 * running sums and sums of squares held by the GraphModel; moves also report old and new
 * coordinates through nodeMoved. The constructor reads the node's starting box from the model's
 * layout graph.
 */
package app.layout.force;

import app.graph.Node;
import app.layout2.NodeLayout;

public class LayoutNode implements LayoutNodeView {
    private Displacement position;
    private double width;
    private double height;
    private double damping;
    private Displacement force;
    private Node key;
    private double mass;
    private double radius;
    private LayoutNodeView parent;
    /**
     * Private and only ever set, to true, by a child's setParent, so once a node has been made a
     * parent it stays compound.
     */
    private boolean compound;
    private static final short STATE_NEW = 0;
    private static final short STATE_HIGHLIGHTED = 1;
    private static final short STATE_FROZEN = 2;
    private static final short STATE_SETTLED = 3;
    private static final short STATE_SELECTED = 4;
    private static final short STATE_HIDDEN = 5;
    /**
     * state mixes two schemes: setHighlighted and setFrozen set and clear bits 1 and 2, while
     * markSelected and markHidden assign 4 and 5 outright. From new, highlighting and then
     * freezing gives 1 | 2 = 3, so isSettled becomes true, isHighlighted false and isActive true.
     */
    private short state;
    private double weight;
    private final GraphModel graphModel;

    LayoutNode(GraphModel model, Node node) {
        this.graphModel = model;
        this.position = new DefaultMutableVector();
        this.damping = 0.9;
        this.force = new DefaultMutableVector();
        this.state = STATE_NEW;
        this.key = node;
        // Runs last, because it needs graphModel and key and writes into the position vector
        // created above.
        initPosition();
    }

    @Override
    public boolean hasParent() {
        return parent != null;
    }

    @Override
    public boolean isSettled() {
        return this.state == STATE_SETTLED;
    }

    public void setFrozen(boolean frozen) {
        if (frozen) {
            this.state |= 2;
            if (ForceLayoutSettings.trace == 0) {
                return;
            }
        }
        this.state &= ~2;
    }

    public void setParent(LayoutNodeView newParent) {
        this.parent = newParent;
        if (newParent instanceof LayoutNode) {
            ((LayoutNode) newParent).compound = true;
        }
    }

    @Override
    public boolean isCompound() {
        return this.compound;
    }

    @Override
    public boolean isActive() {
        return this.state == 1 || this.state == 3;
    }

    @Override
    public LayoutNodeView getParent() {
        return this.parent;
    }

    @Override
    public boolean isHighlighted() {
        return this.state == STATE_HIGHLIGHTED;
    }

    /**
     * Fixed nodes (mass 1) keep their place.
     */
    public boolean isFixed() {
        // Exact comparison, so only a mass of exactly 1.0 counts; the mass starts at 0.
        return this.mass == 1.0;
    }

    @Override
    public boolean isSelected() {
        return this.state == STATE_SELECTED;
    }

    @Override
    public boolean isHidden() {
        return this.state == STATE_HIDDEN;
    }

    public void markHidden() {
        this.state = STATE_HIDDEN;
    }

    public void markSelected() {
        this.state = STATE_SELECTED;
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            this.state |= 1;
            if (ForceLayoutSettings.trace == 0) {
                return;
            }
        }
        this.state &= ~1;
    }

    public void initPosition() {
        NodeLayout layout = GraphModel.layoutGraph(this.graphModel).getNodeLayout(this.key);
        setSize(layout.getWidth(), layout.getHeight());
        // The layout gives the top-left corner; adding half the size gives the center, e.g. x 10
        // and width 40 put the center at 30. z starts at 0.
        moveTo(layout.getX() + (layout.getWidth() / 2.0), layout.getY() + (layout.getHeight() / 2.0), 0.0d);
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
        updateRadius();
    }

    private void updateRadius() {
        // Average of the half-width and half-height: a 40 by 20 node gets radius 15. setRadius can
        // replace it until the next setSize or refreshRadius.
        this.radius = (this.width + this.height) / 4.0d;
    }

    public void refreshRadius() {
        updateRadius();
    }

    // Keeps the model's running sums and sums of squares in step with a coordinate change
    private void applyDeltaX(double oldValue, double newValue) {
        // E.g. a coordinate going from 2 to 5 adds 3 to the sum and 25 − 4 = 21 to the sum of
        // squares.
        GraphModel.momentum(this.graphModel).setCoordX(GraphModel.momentum(this.graphModel).getX() - oldValue + newValue);
        GraphModel.energy(this.graphModel).setCoordX(GraphModel.energy(this.graphModel).getX() + ((newValue * newValue) - (oldValue * oldValue)));
    }

    private void applyDeltaY(double oldValue, double newValue) {
        GraphModel.momentum(this.graphModel).setCoordY(GraphModel.momentum(this.graphModel).getY() - oldValue + newValue);
        GraphModel.energy(this.graphModel).setCoordY(GraphModel.energy(this.graphModel).getY() + ((newValue * newValue) - (oldValue * oldValue)));
    }

    private void applyDeltaZ(double oldValue, double newValue) {
        GraphModel.momentum(this.graphModel).setCoordZ(GraphModel.momentum(this.graphModel).getZ() - oldValue + newValue);
        GraphModel.energy(this.graphModel).setCoordZ(GraphModel.energy(this.graphModel).getZ() + ((newValue * newValue) - (oldValue * oldValue)));
    }

    public void moveTo(double x, double y, double z) {
        // Old values are read before any setter runs, and each applyDelta call reads the current
        // coordinate before it is overwritten; swapping these steps would pass the new value in as
        // the old one and leave the sums unchanged.
        double oldX = this.position.getX();
        double oldY = this.position.getY();
        double oldZ = this.position.getZ();
        applyDeltaX(this.position.getX(), x);
        this.position.setCoordX(x);
        applyDeltaY(this.position.getY(), y);
        this.position.setCoordY(y);
        applyDeltaZ(this.position.getZ(), z);
        this.position.setCoordZ(z);
        this.graphModel.nodeMoved(this, oldX, oldY, oldZ, x, y, z);
    }

    public void moveTo(ReadablePosition target) {
        moveTo(target.getX(), target.getY(), target.getZ());
    }

    public void moveX(double x) {
        double oldX = this.position.getX();
        applyDeltaX(this.position.getX(), x);
        this.position.setCoordX(x);
        this.graphModel.nodeMoved(this, oldX, this.position.getY(), this.position.getZ(), x, this.position.getY(), this.position.getZ());
    }

    public void moveY(double y) {
        double oldY = this.position.getY();
        applyDeltaY(this.position.getY(), y);
        this.position.setCoordY(y);
        this.graphModel.nodeMoved(this, this.position.getX(), oldY, this.position.getZ(), this.position.getX(), y, this.position.getZ());
    }

    public void moveZ(double z) {
        double oldZ = this.position.getZ();
        applyDeltaZ(this.position.getZ(), z);
        this.position.setCoordZ(z);
        this.graphModel.nodeMoved(this, this.position.getX(), this.position.getY(), oldZ, this.position.getX(), this.position.getY(), z);
    }

    @Override
    public ReadablePosition getPosition() {
        // Returns the internal vector itself, not a copy, so readers see later moves.
        return this.position;
    }

    @Override
    public double getX() {
        return this.position.getX();
    }

    @Override
    public double getY() {
        return this.position.getY();
    }

    @Override
    public double getZ() {
        return this.position.getZ();
    }

    @Override
    public double getHeight() {
        return this.height;
    }

    @Override
    public double getWidth() {
        return this.width;
    }

    @Override
    public double getDamping() {
        return this.damping;
    }

    public void setDamping(double damping) {
        // adjustTotals must see the old damping, so it runs before the field is assigned; it also
        // calls GraphModel.refresh.
        adjustTotals(this.damping, damping);
        this.damping = damping;
    }

    private void adjustTotals(double oldDamping, double newDamping) {
        GraphModel.addMomentum(this.graphModel, newDamping - oldDamping);
        GraphModel.addEnergy(this.graphModel, (newDamping * newDamping) - (oldDamping * oldDamping));
        GraphModel.refresh(this.graphModel);
    }

    public void clearForce() {
        this.force.reset();
    }

    @Override
    public ReadablePosition getForce() {
        return this.force;
    }

    public void setForce(ReadablePosition delta) {
        // Adds to the buffered force rather than replacing it; clearForce resets it.
        this.force.add(delta);
    }

    public void applyOffset(ReadablePosition offset) {
        // Relative move that goes through moveTo, so the model's sums and nodeMoved stay in step.
        moveTo(offset.getX() + this.position.getX(), offset.getY() + this.position.getY(), offset.getZ() + this.position.getZ());
    }

    public void setPositionFrom(ReadablePosition source) {
        moveTo(source.getX(), source.getY(), source.getZ());
    }

    @Override
    public Node getKey() {
        return this.key;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    @Override
    public double getMass() {
        return this.mass;
    }

    @Override
    public double getRadius() {
        return this.radius;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public double getWeight() {
        return this.weight;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public double getLeft() {
        return getX() - (this.width / 2.0d);
    }

    @Override
    public double getRight() {
        return getX() + (this.width / 2.0d);
    }

    @Override
    public double getTop() {
        return getY() - (this.height / 2.0d);
    }

    @Override
    public double getBottom() {
        return getY() + (this.height / 2.0d);
    }

    Displacement getForceBuffer() {
        // Same object as getForce, typed as Displacement for code in this package.
        return this.force;
    }
}
