package app.algorithm.io;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Writes PNG through the first ImageIO writer registered for the "png" suffix.
 */
public class PngImageIoOutput extends ImageIoOutput
{
	/**
	 * Constructs an image write for the PNG format.
	 */
	public PngImageIoOutput()
	{
		super(ImageIO.getImageWritersBySuffix("png").next());
	}

	/**
	 * image/png supports transparency.
	 */
	protected boolean supportsTransparency()
	{
		return true;
	}
}
