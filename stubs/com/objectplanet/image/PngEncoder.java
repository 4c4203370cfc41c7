/*
 * Stand-in for the PNG encoder library, which no package registry serves. It keeps only what
 * CityGenerator calls and hands the encoding to javax.imageio.
 */
package com.objectplanet.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PngEncoder {
    private int colorType;

    /**
     * @param colorType PNG colour type: 6 writes RGB with alpha, 2 writes RGB
     * @param compression compression level; javax.imageio picks its own
     */
    public PngEncoder(int colorType, int compression) {
        this.colorType = colorType;
    }

    public void encode(BufferedImage image, OutputStream out) throws IOException {
        BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(),
                colorType == 6 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        converted.getGraphics().drawImage(image, 0, 0, null);
        ImageIO.write(converted, "png", out);
        out.flush();
    }
}
