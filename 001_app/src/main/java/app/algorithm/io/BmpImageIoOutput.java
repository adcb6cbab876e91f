package app.algorithm.io;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Writes BMP through the first ImageIO writer registered for the "bmp" suffix.
 */
public class BmpImageIoOutput extends ImageIoOutput
{
	/**
	 * Constructs an image write for the BMP format.
	 */
	public BmpImageIoOutput()
	{
		super(ImageIO.getImageWritersBySuffix("bmp").next());
	}
}
