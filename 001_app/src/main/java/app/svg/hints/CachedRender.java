/*
 * One rasterized image with the source key and pixel size it was rendered at, for SvgImage's
 * render cache.
 */
package app.svg.hints;

import java.awt.Image;

class CachedRender {

    final Image image;

    final String key;

    final int width;

    final int height;

    public CachedRender (Image image, String key,
                         int width, int height)
    {
        this.image = image;
        this.key = key;
        this.width = width;
        this.height = height;
    }
}
