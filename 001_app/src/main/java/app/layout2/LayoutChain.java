package app.layout2;

import java.util.ArrayList;
import java.util.List;

/**
A composite of CoreLayouterHolder objects combined with a
final CoreLayouter. Before layout, each holder is linked to
the next one and the last holder to the final CoreLayouter.
*/
public class LayoutChain implements CoreLayouter {
  private List layouts = new ArrayList();
  private CoreLayouter tail;

  /**
   * Creates a chain of the given holder and the final core layouter.
   */
  public LayoutChain(CoreLayouterHolder o, CoreLayouter tail) {
    prepend(o);
    this.tail = tail;
  }

  public void prepend(CoreLayouterHolder l) {
    layouts.add(0, l);
  }

  public List  getLayouts() {
    return layouts;
  }

  public void append(CoreLayouterHolder o) {
    layouts.add(o);
  }

  public boolean canLayout(LayoutGraph graph) {
    // Links are rebuilt on every call, so holders prepended or appended later join the chain. An
    // empty list fails here with an index error.
    for (int i = 0; i < layouts.size() - 1; ++i) {
      getLayout(i).setCoreLayouter(getLayout(i + 1));
    }
    getLayout(layouts.size() - 1).setCoreLayouter(tail);
    // The first holder decides; it normally delegates down the chain to the tail.
    return getLayout(0).canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    for (int i = 0; i < layouts.size() - 1; ++i) {
      getLayout(i).setCoreLayouter(getLayout(i + 1));
    }
    getLayout(layouts.size() - 1).setCoreLayouter(tail);
    getLayout(0).doLayout(graph);
  }

  private CoreLayouterHolder getLayout(int i) {
    return (CoreLayouterHolder)layouts.get(i);
  }
}
