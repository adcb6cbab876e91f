package app.algorithm;

import java.util.MissingResourceException;

import javax.swing.SwingUtilities;

import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.LayoutHost;
import app.table.editor.AppContext;
import app.table.editor.BundleChain;

/**
 * Base class for algorithms that have a name, settings and listeners and
 * are run on a graph, either synchronously or on a separate thread.
 */

public abstract class AbstractAlgorithm {

  public static final short STATE_IDLE = 0;

  public static final short STATE_RUNNING = 1;

  public static final short STATE_DONE = 2;

  private short state;
  private boolean interactive;

  private String name;

  private String description;

  private String helpText;

  private EditableValue graph;

  private AppContext settings;

  private boolean enabled;

  /**
   * Manages the listeners registered via
   * {@link #addListener(AlgorithmListener)}.
   */
  protected final ExecutionMonitor listenerSupport;

  /**
   * Shared by every algorithm; when set, the subclasses' loops and labeled blocks take their
   * single-step branches.
   */
  public static boolean testMode = false;

  /**
   * Constructs an algorithm with specified name and empty description and
   * help text.
   * 
   * @param name
   */
  public AbstractAlgorithm(String name) {
    this(name, "", "");
  }

  /**
   * Constructs an algorithm with specified <code>name</code>,
   * <code>description</code>, and <code>helpText</code>.
   * 
   * @param name
   * @param description
   * @param helpText
   */
  public AbstractAlgorithm(String name, String description,
      String helpText) {
    this.name = name;
    this.description = description;
    this.helpText = helpText;
    this.listenerSupport = new ExecutionMonitor(this);
    enabled = true;
  }

  /**
   * Returns the algorithm's name.
   * 
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the algorithm's name.
   * 
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns this algorithm's description text.
   * 
   * @return this algorithm's description text.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns this algorithm's help text.
   * 
   * @return this algorithm's help text.
   */
  public String getHelpText() {
    return helpText;
  }

  public void setGraph(EditableValue value) {
    graph = value;
  }

  /** The graph of the last run, or the one set with setGraph. */
  public EditableValue getGraph() {
    return graph;
  }

  public void addListener(AlgorithmListener listener) {
    listenerSupport.add(listener);
  }

  public void removeListener(AlgorithmListener listener) {
    listenerSupport.remove(listener);
  }

  public AlgorithmListener[] getListeners() {
    return listenerSupport.getListeners();
  }

  protected LayoutHost getGraphData() {
    return getGraph().getData();
  }

  /**
   * Returns the {@link EditableValue#getData() data} associated with the
   * {@link #getGraph() graph} if it is a <code>Coordinate</code>, else
   * <code>null</code>.
   * 
   * @return the graph data as <code>Coordinate</code>.
   */
  protected Coordinate getCanvas() {
    LayoutHost data = getGraph().getData();
    if (data instanceof Coordinate)
      return (Coordinate) data;
    return null;
  }

  /**
   * Updates the view of the graph's {@link EditableValue#getData() data}
   * if it is a <code>Coordinate</code> instance.
   */
  protected void repaintCanvas() {
    LayoutHost data = getGraph().getData();
    if (data instanceof Coordinate) {
      ((Coordinate) data).updateView();
    }
  }

  /**
   * Returns the algorithm's settings, creating them with
   * {@link #createSettings()} on first use. If the settings have no
   * resource bundle yet, resources are loaded with
   * {@link #loadResources(AppContext)}.
   * 
   * @return this algorithm's settings, or <code>null</code>.
   */
  public AppContext getSettings() {
    if (settings == null) {
      settings = createSettings();
    }
    if (settings != null) {
      if (settings.getBundle() == null) {
        loadResources(settings);
      }
    }
    return settings;
  }

  /**
   * Loads resources for this instance. Walks up the class hierarchy and
   * uses the bundle of the first class for which one is found.
   */
  protected void loadResources(AppContext target) {
    BundleChain chain = new BundleChain();
    Class clazz = this.getClass();
    // Bundles are looked up from the concrete class upward; the first one found is used and the
    // search stops. If no class in the chain has a bundle, nothing is set.
    while (true) {
      try {
        chain.loadBundle(clazz.getName());
        target.setBundleChain(chain);
      } catch (MissingResourceException e) {
        if ((clazz = clazz.getSuperclass()) != null) {
          continue;
        }
      }
      return;
    }
  }

  /**
   * Creates this algorithm's settings. The default implementation returns
   * <code>null</code>.
   * 
   * @return this algorithm's settings.
   */
  protected AppContext createSettings() {
    return null;
  }

  public void setSettings(AppContext value) {
    settings = value;
  }

  public void runSync(EditableValue graph) {
    dispatch(graph, false);
  }

  public void runAsync(EditableValue graph) {
    dispatch(graph, true);
  }

  private void dispatch(EditableValue graph, boolean useAsync) {
    setGraph(graph);
    // The state is reset on every dispatch, even when a previous run has not finished.
    state = STATE_IDLE;

    if (useAsync) {
      Thread t = newThread(new AlgorithmRunner(this,
          isEnabled(),
          SwingUtilities.isEventDispatchThread()));
      t.start();
      return;
    }
    // run synchronously with the graph locked
    EditableValue gph = getGraph();
    // The lock is held around the whole run and released in finally, even when runAlgorithm
    // throws.
    gph.lock();
    try {
      // Enabled algorithms keep the realizers first, so that one undo takes the whole run back.
      if (isEnabled())
        gph.beginUndo();
      runAlgorithm();
    } finally {
      gph.unlock();
    }
    gph.updateViews();
  }

  protected Thread newThread(Runnable runnable) {
    Thread t = new Thread(runnable, getName());
    t.setPriority(Thread.MIN_PRIORITY);
    return t;
  }

  public boolean isInteractive() {
    return interactive;
  }

  /** Whether the module works on what is selected in the view. */
  protected void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  public short getState() {
    return state;
  }

  protected void setState(short value) {
    state = value;
  }

  /**
   * This method is called immediately before {@link #run()}.
   */
  protected void beforeRun() {
  }

  /**
   * Executes this algorithm. All an algorithm needs to do is implement
   * <code>run()</code>.
   */
  protected abstract void run();

  /**
   * This method is called immediately after {@link #run()}.
   */
  protected void afterRun() {
  }

  /**
   * Executes this algorithm: calls {@link #beforeRun()}, {@link #run()}
   * and {@link #afterRun()} and notifies the listener support of each
   * phase.
   * <p>
   * Errors are passed to {@link #handleError(Throwable)}; runtime
   * exceptions and errors are rethrown if that method returns
   * <code>true</code>.
   */
  protected void runAlgorithm() {
    try {
      listenerSupport.enterSetup();
      beforeRun();
      listenerSupport.enterRun();
      run();
      listenerSupport.exitRun();
      // exitAll runs even when afterRun throws; a failure in run itself skips both exitRun and
      // exitAll.
      try {
        afterRun();
      } finally {
        listenerSupport.exitAll();
      }
    } catch (RuntimeException e) {
      if (handleError(e))
        throw e;
    } catch (Error e) {
      if (handleError(e))
        throw e;
    } catch (Throwable t) {
      handleError(t);
    }
  }

  /**
   * Records the error with the listener support and returns whether it
   * has not been handled there and should therefore be rethrown.
   * Subclasses may override and provide their own error handling.
   * 
   * @return whether the error should be rethrown.
   */
  protected boolean handleError(Throwable e) {
    listenerSupport.record(e);
    return !listenerSupport.isHandled();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean value) {
    this.enabled = value;
  }
}
