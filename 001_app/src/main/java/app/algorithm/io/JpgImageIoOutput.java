package app.algorithm.io;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Writes JPEG through the first ImageIO writer registered for the "jpg" suffix.
 */
public class JpgImageIoOutput extends ImageIoOutput
{
	/**
	 * Constructs an image write for the JPG format.
	 */
	public JpgImageIoOutput()
	{
		super(ImageIO.getImageWritersBySuffix("jpg").next());
	}
}
