/*
 * Holds the tunable force settings as five SliderControls, each wrapping a Force model from a
 * create method together with a range, a scale and a starting value. applySettings registers all
 * five with a LayoutRegistry after the superclass's own settings. The getters and setters read and
 * write slider values and colors, and the style accessors reach into the edge-length and node-size
 * models. applyPreset turns one level into a repulsion value and node and edge styles.
 */
package app.layout.force;

import app.graph.GraphFlags;

public class ForceLayoutSettings extends LayoutFeature {
    /**
     * Built in the field initializer, so createNodeSizeModel runs before the constructor body
     * creates the other four sliders.
     */
    SliderControl nodeSizeSlider = new SliderControl(createNodeSizeModel(), SliderControl.LINEAR, 0.0d, 50.0d);
    SliderControl edgeLengthSlider;
    SliderControl springSlider;
    SliderControl repulsionSlider;
    SliderControl speedSlider;
    public static int trace;

    public ForceLayoutSettings() {
        int trace = ForceLayoutSettings.trace;
        this.nodeSizeSlider.setScale(SliderControl.LOG);
        this.nodeSizeSlider.setValue(1.0d);
        this.edgeLengthSlider = new SliderControl(createEdgeLengthModel(), SliderControl.LINEAR, 0.0d, 50.0d);
        this.edgeLengthSlider.setScale(SliderControl.LOG);
        this.edgeLengthSlider.setValue(1.0d);
        this.springSlider = new SliderControl(createNodeSettings(), SliderControl.LINEAR, 0.0d, 200.0d);
        this.springSlider.setScale(SliderControl.SQUARE);
        this.springSlider.setValue(0.3d);
        this.repulsionSlider = new SliderControl(createRepulsionModel(), SliderControl.LINEAR, 0.0d, 10000.0d);
        this.repulsionSlider.setScale(SliderControl.LOG);
        this.repulsionSlider.setValue(0.0d);
        this.speedSlider = new SliderControl(new RandomForce(), SliderControl.LINEAR, 0.0d, 1.0d);
        this.speedSlider.setScale(SliderControl.EXP);
        this.speedSlider.setValue(0.01d);
        if (trace != 0) {
            GraphFlags.toggled = !GraphFlags.toggled;
        }
    }

    Force createNodeSettings() {
        return new EdgeForceStep();
    }

    Force createNodeSizeModel() {
        return new PairwiseNodeForce();
    }

    Force createEdgeLengthModel() {
        return new LayoutCore();
    }

    Force createRepulsionModel() {
        return new ChargeModel();
    }

    @Override
    public void applySettings(LayoutRegistry registry) {
        super.applySettings(registry);
        registry.addForce(this.nodeSizeSlider);
        registry.addForce(this.edgeLengthSlider);
        registry.addForce(this.speedSlider);
        registry.addForce(this.springSlider);
        registry.addForce(this.repulsionSlider);
    }

    public double getEdgeLength() {
        return this.edgeLengthSlider.getValue();
    }

    public void setEdgeLength(double value) {
        this.edgeLengthSlider.setValue(value);
    }

    public CurveFunction getEdgeLengthColor() {
        return this.edgeLengthSlider.getColor();
    }

    public void setEdgeLengthColor(CurveFunction function) {
        this.edgeLengthSlider.setColor(function);
    }

    public double getNodeSize() {
        return this.nodeSizeSlider.getValue();
    }

    public void setNodeSize(double value) {
        this.nodeSizeSlider.setValue(value);
    }

    public CurveFunction getNodeSizeColor() {
        return this.nodeSizeSlider.getColor();
    }

    public void setNodeSizeColor(CurveFunction function) {
        this.nodeSizeSlider.setColor(function);
    }

    public double getSpeed() {
        return this.speedSlider.getValue();
    }

    public void setSpeed(double value) {
        this.speedSlider.setValue(value);
    }

    public CurveFunction getSpeedColor() {
        return this.speedSlider.getColor();
    }

    public void setSpeedColor(CurveFunction function) {
        this.speedSlider.setColor(function);
    }

    public double getSpring() {
        return this.springSlider.getValue();
    }

    public void setRepulsion(double value) {
        this.repulsionSlider.setValue(value);
    }

    public double getRepulsion() {
        return this.repulsionSlider.getValue();
    }

    public void setSpring(double value) {
        this.springSlider.setValue(value);
    }

    public CurveFunction getSpringColor() {
        return this.springSlider.getColor();
    }

    public void setSpringColor(CurveFunction function) {
        this.springSlider.setColor(function);
    }

    /**
     * The casts rely on createEdgeLengthModel and createNodeSizeModel returning LayoutCore and
     * PairwiseNodeForce; an override returning another type makes the style accessors throw
     * ClassCastException.
     */
    public void setEdgeStyle(int style) {
        ((LayoutCore) this.edgeLengthSlider.getModel()).setExponent(style);
    }

    public void setNodeStyle(int style) {
        ((PairwiseNodeForce) this.nodeSizeSlider.getModel()).setExponent(style);
    }

    public int getEdgeStyle() {
        return ((LayoutCore) this.edgeLengthSlider.getModel()).getExponent();
    }

    public int getNodeStyle() {
        return ((PairwiseNodeForce) this.nodeSizeSlider.getModel()).getExponent();
    }

    /**
     * With trace at 0, bands are checked in ascending order and the first match sets the values
     * and returns: level 0 gives styles 1 and 1, 0.3 gives node 1 and edge 2, 0.65 gives 3 and 3
     * with no repulsion, and 0.85 adds repulsion 0.3. A negative level falls in the below-0.2
     * band, while 1 or more, and NaN, which fails every comparison, reach the final settings.
     */
    public void applyPreset(double level) {
        int trace = ForceLayoutSettings.trace;
        if (level == 0.0d) {
            setRepulsion(0.0d);
            setNodeStyle(1);
            setEdgeStyle(1);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.2d) {
            setRepulsion(0.0d);
            setNodeStyle(2);
            setEdgeStyle(1);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.4d) {
            setRepulsion(0.0d);
            setNodeStyle(1);
            setEdgeStyle(2);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.5d) {
            setRepulsion(0.0d);
            setNodeStyle(2);
            setEdgeStyle(2);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.6d) {
            setRepulsion(0.0d);
            setNodeStyle(3);
            setEdgeStyle(2);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.7d) {
            setRepulsion(0.0d);
            setNodeStyle(3);
            setEdgeStyle(3);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.8d) {
            setRepulsion(0.1d);
            setNodeStyle(3);
            setEdgeStyle(3);
            if (trace == 0) {
                return;
            }
        }
        if (level < 0.9d) {
            setRepulsion(0.3d);
            setNodeStyle(3);
            setEdgeStyle(3);
            if (trace == 0) {
                return;
            }
        }
        if (level < 1.0d) {
            setRepulsion(0.6d);
            setNodeStyle(3);
            setEdgeStyle(3);
            if (trace == 0) {
                return;
            }
        }
        setRepulsion(2.0d);
        setNodeStyle(3);
        setEdgeStyle(3);
    }
}
