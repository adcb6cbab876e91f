/*
 * Offers a graph transformation (mirroring on either axis, rotation, scaling or translation) as
 * settings and passes it to configure as a TransformSettings object. createSettings seeds every
 * default from the current state of the shared transformer, and run copies every setting back into
 * it, including values of operations that are not chosen. For rotation with best fit, run replaces
 * the entered angle with one computed from the graph and the canvas size.
 */
package app.algorithm;

import java.awt.Dimension;

import app.layout2.transform.TransformSettings;
import app.table.editor.AppContext;
import app.table.editor.ConstraintBuilder;
import app.table.editor.OptionGroup;

/**
 * An algorithm for transforming/normalizing a graph.
 */
public class GraphTransformerAlgorithm extends ConfigurableAlgorithm {

  /**
   * Whether the last run applied best-fit rotation; used as the default of that flag when the
   * settings are built.
   */
  private boolean bestFitRotation = false;

  private static final String TRANSLATE_X_KEY = "TRANSLATE_X";

  private static final String TRANSLATE_Y_KEY = "TRANSLATE_Y";

  private static final String SCALE_FACTOR_KEY = "SCALE_FACTOR";

  private static final String ACT_ON_SELECTION_ONLY_KEY = "ACT_ON_SELECTION_ONLY";

  private static final String SCALE_NODE_SIZE_KEY = "SCALE_NODE_SIZE";

  private static final String APPLY_BEST_FIT_ROTATION_KEY = "APPLY_BEST_FIT_ROTATION";

  private static final String ROTATION_ANGLE_KEY = "ROTATION_ANGLE";

  private static final String OPERATION_KEY = "OPERATION";

  private static final String GRAPH_TRANSFORMER_ID = "GRAPH_TRANSFORMER";

  private static final String TRANSLATE_OPTION = "TRANSLATE";

  private static final String SCALE_OPTION = "SCALE";

  private static final String ROTATE_OPTION = "ROTATE";

  private static final String MIRROR_Y_OPTION = "MIRROR_ON_Y-AXIS";

  private static final String MIRROR_X_OPTION = "MIRROR_ON_X-AXIS";

  /**
   * Shared by createSettings and run, so values written by one run become the defaults of settings
   * created later.
   */
  private TransformSettings transformer = new TransformSettings();

  /**
   * The index returned by the transformer's getOperation selects the preselected option in this
   * order.
   */
  private static String[] OPERATION_OPTIONS = { MIRROR_X_OPTION,
      MIRROR_Y_OPTION, ROTATE_OPTION, SCALE_OPTION, TRANSLATE_OPTION };

  /**
   * Creates new instance of this class.
   */
  public GraphTransformerAlgorithm() {
    super(GRAPH_TRANSFORMER_ID);
  }

  /**
   * @see app.algorithm.ConfigurableAlgorithm#createSettings()
   */
  public AppContext createSettings() {
    AppContext settings = new AppContext(getName());

    settings.addChoice(OPERATION_KEY, OPERATION_OPTIONS,
        transformer.getOperation());

    ConstraintBuilder builder = new ConstraintBuilder(settings);

    settings.addFlag(ACT_ON_SELECTION_ONLY_KEY, false);

    // rotate
    OptionGroup rotateGroup = new OptionGroup();
    // Each option group is bound to one value of the operation choice and holds the settings that
    // belong to that operation.
    builder.bindAction(OPERATION_KEY, ROTATE_OPTION, rotateGroup);
    rotateGroup.setOption("OptionGroup.title", ROTATE_OPTION);
    // The angle setting accepts integers from -360 to 360; the transformer's current angle is
    // truncated to an int to seed it.
    rotateGroup.addChild(settings.addIntRange(ROTATION_ANGLE_KEY,
        (int) transformer.getRotationAngle(), -360, 360));
    rotateGroup.addChild(settings.addFlag(APPLY_BEST_FIT_ROTATION_KEY,
        bestFitRotation));

    // scale
    OptionGroup scaleGroup = new OptionGroup();
    builder.bindAction(OPERATION_KEY, SCALE_OPTION, scaleGroup);
    scaleGroup.setOption("OptionGroup.title", SCALE_OPTION);
    // The scale factor is limited to the range 0.1 to 10.0.
    scaleGroup.addChild(settings.addDoubleRange(SCALE_FACTOR_KEY, transformer
        .getScaleFactor(), 0.1, 10.0));
    scaleGroup.addChild(settings.addFlag(SCALE_NODE_SIZE_KEY, transformer
        .isScaleNodeSize()));

    // translate
    OptionGroup translateGroup = new OptionGroup();
    builder.bindAction(OPERATION_KEY, TRANSLATE_OPTION, translateGroup);
    translateGroup.setOption("OptionGroup.title", TRANSLATE_OPTION);
    translateGroup.addChild(settings.addDouble(TRANSLATE_X_KEY, transformer
        .getTranslateX()));
    translateGroup.addChild(settings.addDouble(TRANSLATE_Y_KEY, transformer
        .getTranslateY()));
    return GraphUtil.clearEdgeBends(settings);
  }

  /**
   * @see app.algorithm.ConfigurableAlgorithm#run()
   */
  public void run() {
    AppContext settings = getSettings();
    // All values are copied regardless of the operation chosen; the transformer receives the
    // choice index of the operation.
    transformer.setOperation(settings.getChoice(OPERATION_KEY));
    transformer.setRotationAngle(settings.getInt(ROTATION_ANGLE_KEY));
    transformer.setScaleFactor(settings.getDouble(SCALE_FACTOR_KEY));
    transformer.setScaleNodeSize(settings.getFlag(SCALE_NODE_SIZE_KEY));
    transformer.setTranslateX(settings.getDouble(TRANSLATE_X_KEY));
    transformer.setTranslateY(settings.getDouble(TRANSLATE_Y_KEY));
    transformer.setActOnSelectionOnly(settings
        .getFlag(ACT_ON_SELECTION_ONLY_KEY));
    // Best fit is applied only when its flag is set, the chosen operation is ROTATE, and the graph
    // data is a Coordinate, so that a canvas size exists.
    if (settings.getFlag(APPLY_BEST_FIT_ROTATION_KEY)
        && settings.getChoiceName(OPERATION_KEY).equals(ROTATE_OPTION)
        && getCanvas() != null) {
      bestFitRotation = true;
      Dimension d = getCanvas().getSize();
      // The entered angle is overwritten by the angle computed from the graph and the canvas width
      // and height.
      transformer.setRotationAngle(TransformSettings.computeBestFit(
          getGraph(), d.width, d.height));
      if (testMode)
        bestFitRotation = false;
    } else
      bestFitRotation = false;
    // Hands the filled transformer to configure.
    configure(transformer);
  }
}
