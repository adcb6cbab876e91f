/*
 * A filter whose getBool answers false for any object.
 */
package app.layout.orthogonal.partition;

import app.config.AbstractFilter;

class FalseFlagProvider extends AbstractFilter
{

    final private BucketQueue owner;

    FalseFlagProvider( BucketQueue queue )
    {
        owner = queue;
    }

    public boolean getBool( Object o )
    {
        return false;
    }
}
