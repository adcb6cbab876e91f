/*
 * Mutable bundle of style objects under a fixed name. Only the name is set on construction; every
 * other field stays null until package code assigns it.
 */
package app.overlay;

final class LayoutState
{
    final String name;
    PathStyle pathStyle;
    TextStyle textStyle;
    BorderStyle borderStyle;
    DashStyle dashStyle;
    PaintStyle paintStyle;
    StyleRenderer renderer;
    ConnectorPathPainter arrowStyle;
    PathClassifier fontStyle;
    PathHitTester colorStyle;
    TreeNodeEntry labelStyle;
    HitTester shadowStyle;
    GradientStyle gradientStyle;
    ImageStyle imageStyle;
    NodeStyle nodeStyle;
    EdgeStyle edgeStyle;
    BoundsStyle bounds;

    LayoutState( final String name )
    {
        this.name = name;
    }
}
