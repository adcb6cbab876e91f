package app.algorithm;

import app.anim.Animation;
import app.anim.Timeline;
import app.layout2.DrawableSource;
import app.overlay.Coordinate;
import app.overlay.EdgeConfig;
import app.overlay.EditableValue;
import app.overlay.LayoutSettings;

/**
 * Layout settings that delegate the timeline, the edge configuration and the
 * enablement to the enclosing scope.
 */
class DelegatingStrategy extends LayoutSettings
{
	private final GraphmlScope outer;

	/**
	 * Create new layout settings which delegate to the given scope.
	 */
	DelegatingStrategy(GraphmlScope outer)
	{
		this.outer = outer;
	}

	/**
	 * Return the timeline of the enclosing scope.
	 *
	 * @return the timeline of the enclosing scope.
	 */
	protected Timeline createTimeline()
	{
		// The timeline comes from the scope, not from these settings.
		return outer.createTimeline();
	}


	/**
	 * Returns the edge configuration of the enclosing scope if defined, the default edge
	 * configuration otherwise.
	 * @return the edge configuration of the enclosing scope if defined, the default edge
	 * configuration otherwise
     */
  protected EdgeConfig createEdgeConfig()
	{
		// A null configuration from the scope means "not defined" and falls back to the inherited
		// default.
		EdgeConfig strategy = outer.getEdgeConfig();
		if (strategy == null)
		{
			strategy = super.createEdgeConfig();
		}
		return strategy;
	}

	/**
	 * Return the default animation.
	 *
	 * @return the default animation.
	 */
	protected Animation createAnimation(Coordinate context, EditableValue graph,
		DrawableSource source)
	{
		// Unlike the timeline and edge configuration, the animation is not taken from the scope.
		return super.createAnimation(context, graph, source);
	}

	/**
	 * Return whether the layout is enabled.
	 * @return whether the layout is enabled
     */
	protected boolean isEnabledFor(Coordinate context)
	{
		// The context is ignored, so the scope's single flag enables or disables the layout
		// everywhere.
		return outer.isLayoutEnabled();
	}
}
