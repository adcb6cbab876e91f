package app.overlay;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the services looked up from the given maps.
 *
 */
final class RenderResources {
  final NodeLinkProvider nodeLinkProvider;
  final String text;
  final LabelPlacement linkHandler;
  final LabelProvider labelProvider;
  final HotSpotLookup hotSpotPainter;
  final StyleSource styleSource;

  /**
   * Creates a new instance of RenderResources.
   */
  public RenderResources(final Map dpLookup, final Map supportLookup, final String designName) {
    //copy in 2-step process to force dpLookup to override supportLookup
    Map support = new HashMap();
    support.putAll(supportLookup);
    support.putAll(dpLookup);

    nodeLinkProvider = (NodeLinkProvider)support.get( NodeLinkProvider.class );
    linkHandler = (LabelPlacement)support.get( LabelPlacement.class );

    labelProvider = (LabelProvider)dpLookup.get( LabelProvider.class );
    hotSpotPainter = (HotSpotLookup)dpLookup.get( HotSpotLookup.class );
    styleSource = (StyleSource)dpLookup.get( StyleSource.class );
    text = designName;
  }
}
