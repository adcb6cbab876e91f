package app.algorithm.io;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Writes GIF through the first ImageIO writer registered for the "gif" suffix.
 */
public class GifImageIoOutput extends ImageIoOutput
{
	/**
	 * Constructs an image write for the GIF format.
	 */
	public GifImageIoOutput()
	{
		// Throws NoSuchElementException if no GIF writer is registered.
		super(ImageIO.getImageWritersBySuffix("gif").next());
	}

	/**
	 * image/gif supports transparency.
	 */
	protected boolean supportsTransparency()
	{
		return true;
	}
}
