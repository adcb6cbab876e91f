package app.anim;

/**
 * Weighted group of animations.
 * 
 */
final class WeightedGroup
	extends GroupBase
{
	boolean[] finished;
	double[] weights;
	
	/**
	 * Constructs a new WeightedGroup.
	 */
	public WeightedGroup() {
		super();
		finished = null;
		weights = null;
	}
	
	// interface Animation /////////////////////////////////////////////////////

	public void start()
	{
		locked = true;
		if( children.isEmpty() ) {
			return;
		}
		
		// set all animation to be unfinished and compute their weights
		finished = new boolean[ children.size() ];
		// Rebuilt on each start, which clears the finished flags from an earlier run.
		weights = new double[ children.size() ];
		
		// the duration of the weighted group is the duration
		// of the animation with the longest duration
		final double duration = getDuration(); 
		
		// start all animations
		for( int i = 0, len = children.size();
			 i < len;
			 ++i ) {			
			Animation a = (Animation) children.get( i );
			a.start();
			
			finished[ i ] = false;
			// Weight is the child's share of the longest duration, e.g. 400 and 1000 ms give 0.4
			// and 1.0. All weights are 0 when the group duration is 0.
			weights[ i ] = ( 0.0 < duration ) ? a.getDuration() / duration : 0.0; 
		}
	} // start
	
	public void setProgress( double progress ) {
		if( children.isEmpty() ) {
			return; // early exit for empty groups
		}
		
		// pass progress notification to all children
		for( int i = 0, len = children.size();
			i < len;
			++i ) {
			// E.g. weight 0.4 at progress 0.2 gets 0.5. At 0.6 the child is past its weight and
			// gets 1.0 once, guarded by finished.
			if( progress <= weights[ i ] ) {
				// map the progress in range (0..weight) onto range (0..1)
				final double p = ( 0.0 < weights[ i ] ) ?
					progress / weights[ i ] : 1.0;
				// clamp progress to [0..1]
				final double np = ( 1.0 < p ) ? 1.0 : ( ( 0.0 > p ) ? 0.0 : p );

				final Animation a = (Animation) children.get( i );
				a.setProgress( np );
				
				// set the finished flag for this animation
				if( 1.0 == np ) {
					finished[ i ] = true;
				}
			}
			// past this animation's weight: advance it to its end state
			// once, unless it is finished already
			else if( !finished[ i ] ) {
				final Animation a = (Animation) children.get( i );
				a.setProgress( 1.0 );
				finished[ i ] = true;
			}
		} // for
	} // setProgress
}
