package zalvitia;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as a GIF, handing the encoding to the JDK's own GIF writer.
 */
public class GIFEncoder {

    private BufferedImage image;

    /**
     * Copies the image onto a BufferedImage of the same size.
     */
    public GIFEncoder(Image image) {
        // getWidth(null) and getHeight(null) return -1 for an image that has not finished loading,
        // and the BufferedImage constructor rejects that size. TYPE_INT_RGB has no alpha channel.
        this.image = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                       BufferedImage.TYPE_INT_RGB);
        Graphics g = this.image.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
    }

    public void write(OutputStream output) throws IOException {
        ImageIO.write(image, "gif", output);
    }

}
