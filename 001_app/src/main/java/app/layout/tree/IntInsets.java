/*
 * Holds four immutable integer insets. The package-visible constructor ignores its EmptyMarker
 * argument and passes the four values to the private one.
 */
package app.layout.tree;

class IntInsets
{
    final int left;
    final int top;
    final int right;
    final int bottom;

    private IntInsets( int left, int top, int right, int bottom )
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }



    IntInsets(int left,  int top, int right, int bottom, EmptyMarker marker)
    {
        this( left, top, right, bottom );
    }
}
