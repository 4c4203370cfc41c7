package main;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

import ui.OptionsFrame;

public class Launcher {
  /**
   * This compares two constant strings, so the value is fixed as false and every free-edition cap
   * in CityGenerator applies.
   */
  public static final boolean isFullEdition = "Free".equals("Full");

  /* Loads a height from an image, using bilinear interpolation */
  public static float sampleHeight(BufferedImage image, int citySize, float x, float y, float defaultValue) {
    if (image == null) return defaultValue;
    float scale = (float)citySize / image.getWidth();
    float scaleHeight = (float)citySize / image.getHeight();
    float nx = x / citySize;
    float ny = y / citySize;
    int px = (int)Math.floor(nx * image.getWidth());
    int py = (int)Math.floor(ny * image.getHeight());
    // Clamping to size minus 2 keeps px+1 inside the image. In the last pixel column or row rx or
    // ry would then exceed 1, so they are clamped to 0..1 and the edge pixel is not extrapolated.
    px = Math.max(0, Math.min(px, image.getWidth() - 2));
    py = Math.max(0, Math.min(py, image.getHeight() - 2));
    // With citySize 500 and a 100-pixel-wide map the scale is 5, so x=12 gives px=2 and rx=0.4.
    float rx = Math.max(0, Math.min(1, (x - px * scale) / scale));
    float ry = Math.max(0, Math.min(1, (y - py * scaleHeight) / scaleHeight));

    //Bilinear interpolation start
    int topLeft = image.getRGB(px, py) & 0xFF;
    int topRight = image.getRGB(px + 1, py) & 0xFF;
    int bottomLeft = image.getRGB(px, py + 1) & 0xFF;
    int bottomRight = image.getRGB(px + 1, py + 1) & 0xFF;
    //bilinearily interpolate the four corners, using our x and y world position
    float value = (topLeft + (topRight - topLeft) * rx);
    value += ((bottomLeft + (bottomRight - bottomLeft) * rx) - value) * ry;
    //Bilinear interpolation end

    return Math.max(0, Math.min(1, value / 255f));
  }

  public static void writeText(String file, String content) throws IOException {
    // The buffer is sized to the whole content, so the content must not be empty, because
    // BufferedWriter rejects a size of 0.
    BufferedWriter writer = new BufferedWriter(new FileWriter(file), content.length());
    writer.write(content);
    writer.close();
  }

  public static void main(String[] args) {
    try {
      Options options = new Options();
      options.addOption("showJavaVersion", false, "");
      options.addOption("showOptions",false,"");
      options.addOption("generateCity",false,"");
      options.addOption("outputDir",true,"");

      CommandLineParser parser = new PosixParser();
      CommandLine commandLine = parser.parse(options, args);
      // Options are checked in this order, so -showJavaVersion wins and only one action runs.
      if (commandLine.hasOption("showJavaVersion")) {
        System.out.println(System.getProperty("java.version"));
        return;
      }

      if (commandLine.hasOption("showOptions")) {
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
          System.out.println("Error setting native LAF: " + e);
        }

        new OptionsFrame();
        return;
      }

      if (commandLine.hasOption("generateCity")) {
        //generate the city
        ProgressTask cityGeneration = new CityGenerator(commandLine);
        //show the progress monitor
        ProgressMonitor progressMonitor = new ProgressMonitor(cityGeneration, 33);
        progressMonitor.start();
      }
    } catch (ParseException exp) {
      System.out.println("Command line error " + exp);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
