/*
 * Holds a fixed-length int array whose reads clamp any index past the end to the last element,
 * while writes go straight to the array unchecked.
 */
package app.layout.tree;

class BoundedIntArray
{
    private int[] values;
    private int   size;

    public BoundedIntArray( int size )
    {
        this.values = new int[size];
        this.size = size;
    }

    public void setValue( int index, int value )
    {
        this.values[index] = value;
    }

    public int getValue( int index )
    {
        // Example: with size 3, getValue(7) returns values[2]. A negative index is not clamped and
        // throws, and so does any read when size is 0.
        if ( index > this.getSize() - 1 )
        {
            return this.values[this.getSize() - 1];
        }
        return this.values[index];
    }

    public int getSize()
    {
        return this.size;
    }
}
