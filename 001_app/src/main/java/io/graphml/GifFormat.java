/*
 * Produces GIF image output. The image buffer is ARGB so pixels can carry alpha, the formatted
 * graph gets a fully transparent white background, and the bytes are written by the ImageIO writer
 * found for gif.
 */
package io.graphml;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriter;

import app.overlay.Coordinate;
import app.overlay.EditableValue;

/**
 * This class provides GIF image output.
 * The background is set to a fully transparent white.
 */
public class GifFormat extends ImageFormatBase {

    public GifFormat() {
    }

    public String getName() {
        return "GIF Format";
    }

    public String getExtension() {
        return "gif";
    }

    /**
     * When a gif writer exists, the image is written and the method returns, unless
     * stopAfterIteration is set. Without a writer, or with the flag set, an IOException carrying
     * the unsupported-format message is thrown.
     */
    protected void writeImage(BufferedImage image, OutputStream os) throws IOException {
        ImageWriter writer = ImageIoSupport.getWriter("gif");
        try {
            if (writer != null) {
                ImageIoSupport.write(writer, image, os, null);
                if (!GraphFormat.stopAfterIteration) {
                    return;
                }
            }
            throw new IOException(ImageIoSupport.unsupportedFormatMessage("gif"));
        } catch (IOException e) {
            throw e;
        }
    }

    protected BufferedImage createBufferedImage(int bounds_width, int bounds_height) {
        return new BufferedImage(bounds_width, bounds_height, BufferedImage.TYPE_INT_ARGB);
    }

    public Coordinate createFormattedGraph(EditableValue graph) {
        Coordinate coordinate = super.createFormattedGraph(graph);
        coordinate.setBackground(new Color(255, 255, 255, 0));
        return coordinate;
    }
}
