/*
 * Exposes organic layout parameters as settings: createSettings takes the defaults and ranges from
 * a fresh OrganicParameters, and run builds another fresh one from the current settings and hands
 * it to configure. Smart initial placement and the packed component style are fixed in run rather
 * than offered as settings.
 */
package app.algorithm;

import app.layout2.organic.OrganicParameters;
import route.planner.ComponentStage;
import app.table.editor.AppContext;

/**
 * This Algorithm is the wrapper class for the GRIP Layout.
 */
public class GripAlgorithm extends ConfigurableAlgorithm {

  private static final String GRIP_ID = "GRIP";

  private static final String ALLOW_MULTI_THREADING_KEY = "ALLOW_MULTI_THREADING";

  private static final String DETERMINISTIC_MODE_KEY = "DETERMINISTIC_MODE";

  private static final String SMART_INITIAL_PLACEMENT_KEY = "SMART_INITIAL_PLACEMENT";

  private static final String USE_NODE_SIZES_KEY = "USE_NODE_SIZES";

  private static final String INITIAL_TEMPERATURE_KEY = "INITIAL_TEMPERATURE";

  private static final String FINAL_ROUNDS_KEY = "FINAL_ROUNDS";

  private static final String INITIAL_ROUNDS_KEY = "INITIAL_ROUNDS";

  private static final String PREFERRED_EDGE_LENGTH_KEY = "PREFERRED_EDGE_LENGTH";

  public GripAlgorithm() {
    super(GRIP_ID);
  }

  /*
   * (non-Javadoc)
   * 
   * @see app.algorithm.ConfigurableAlgorithm#createSettings()
   */
  public AppContext createSettings() {
    AppContext settings = new AppContext(getName());

    OrganicParameters params = new OrganicParameters();

    // Edge length 5 to 300, initial rounds 5 to 50, final rounds 0 to 100 and initial temperature
    // 5 to 30 bound what the user can enter.
    settings.addIntRange(PREFERRED_EDGE_LENGTH_KEY, params
        .getPreferredEdgeLength(), 5, 300);

    settings.addIntRange(INITIAL_ROUNDS_KEY, params.getInitialRounds(),
        5, 50);

    settings.addIntRange(FINAL_ROUNDS_KEY, params.getFinalRounds(), 0,
        100);

    settings.addIntRange(INITIAL_TEMPERATURE_KEY, params
        .getInitialTemperature(), 5, 30);

    settings.addFlag(USE_NODE_SIZES_KEY, params.isUseNodeSizes());

    settings.addFlag(DETERMINISTIC_MODE_KEY, params.isDeterministic());

    // Multithreading defaults to on instead of taking its default from the parameters.
    settings.addFlag(ALLOW_MULTI_THREADING_KEY, true);
    
    return GraphUtil.clearEdgeBends(settings);
  }

  /*
   * (non-Javadoc)
   * 
   * @see app.algorithm.ConfigurableAlgorithm#run()
   */
  public void run() {
    AppContext settings = getSettings();
    // A new parameter object is built on each run, so only the settings carry values from one run
    // to the next.
    OrganicParameters params = new OrganicParameters();

    params.setPreferredEdgeLength(settings.getInt(PREFERRED_EDGE_LENGTH_KEY));
    params.setInitialRounds(settings.getInt(INITIAL_ROUNDS_KEY));
    params.setFinalRounds(settings.getInt(FINAL_ROUNDS_KEY));
    params.setInitialTemperature(settings.getInt(INITIAL_TEMPERATURE_KEY));
    // Smart initial placement is always on, whatever the settings say.
    params.setSmartInitialPlacement(true);
    params.setUseNodeSizes(settings.getFlag(USE_NODE_SIZES_KEY));
    params.setDeterministic(settings.getFlag(DETERMINISTIC_MODE_KEY));
    params.setMultiThreading(settings.getFlag(ALLOW_MULTI_THREADING_KEY));
    // Connected components are always arranged in the packed style.
    params.getComponentStage().setStyle(ComponentStage.STYLE_PACKED);
    
    configure(params);
  }
}
