/*
 * Procedurally paints a set of matching texture layers, plus a separate bar mask, with Java2D.
 * createTextures walks a grid of rectangular cells whose sizes and gaps are picked in percent of
 * the texture width and sometimes repicked at the start of a row. Each cell is filled on every
 * layer at once: white on the alpha layer, grey levels on the Rgh and bright layers, and on the
 * colour layer a day tint, a splice fill or a striped cell with marks and highlights that also
 * lights the light layer. The five layers are flipped vertically together before they are
 * returned. randomColor is the shared HSB helper, and drawStripes builds an independent image of
 * bars.
 */
package app.blender;

import math.RandomUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class TextureGenerator {
	
	/**
	 * Returns five images of textureWidth by textureHeight in a fixed order (colour, light, alpha,
	 * Rgh, bright), and callers index the array by that position.
	 */
	public static BufferedImage[] createTextures(int textureWidth, int textureHeight, float minDotSize, boolean isDay, boolean largeStripes,
		float largeStripeStepXMin, float largeStripeStepXMax, float largeStripeStepYMin, float largeStripeStepYMax, float stripeThicknessXMin, float stripeThicknessXMax,
		float stripeThicknessYMin, float stripeThicknessYMax,
		float stripeLengthMin, float stripeLengthMax, float stripeIntervalXMin, float stripeIntervalXMax, float stripeIntervalYMin, float stripeIntervalYMax,
		float smallStripeCachance, float brightnessMin, float brightnessMax, float smallStripeAlpha, float largeStripeAlpha,
		int shapeStepXMax, float shapeStepYMax, float shapeStepXMin, int shapStepYMin,  float blobvar) {
		
        // ARGB layers start fully transparent, so the gaps between cells and any cell left undrawn
        // stay transparent in the colour and light layers; the RGB layers start black.
        BufferedImage colorB = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bufferForColorGraph = (Graphics2D) colorB.getGraphics();

        BufferedImage lightB = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bufferForLightGraph = (Graphics2D) lightB.getGraphics();
        // The light layer's paint is set once and never changed, so every cell it receives is
        // solid white.
        bufferForLightGraph.setPaint(Color.WHITE);
        
        BufferedImage alphaB = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D bufferForAlphaGraph = (Graphics2D) alphaB.getGraphics();
        // Every cell is filled here, so the alpha layer ends as a white grid on black.
        bufferForAlphaGraph.setPaint(Color.WHITE);
        
        
        BufferedImage RghB = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D bufferForRghGraph = (Graphics2D) RghB.getGraphics();
        
        BufferedImage brightB = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D bufferForBrightGraph = (Graphics2D) brightB.getGraphics();

        // Sizes below are picked in percent of the texture width and divided by this to get
        // pixels: at width 1000 it is 0.1, so a 3% draw becomes 30 px.
        float percentPerPixel = 100f/textureWidth;
        float[] colors = new float[]{1.1f};
        // Math.max(1, ...) keeps every step and size at least one pixel, so the cursors always
        // advance and the loops end even on very small textures.
        int w_step = Math.max(1, Math.round(RandomUtil.randomRange(1f, 3f)/percentPerPixel));
        int h_step = Math.max(1, Math.round(RandomUtil.randomRange(1f, 3f)/percentPerPixel));
        int shapeWidth = Math.max(1, Math.round(RandomUtil.randomRange(1f, 6f)/percentPerPixel));
        int shapeHeight = Math.max(1, Math.round(RandomUtil.randomRange(1f, 3f)/percentPerPixel));
        // At the start of each row, each of the four cell sizes is repicked with this probability,
        // so a row keeps one size from start to end.
        float resizeChance = 0.1f;
        // Mean and spread of the grey level drawn for the Rgh layer; the bright pair below does
        // the same for the bright layer and sits darker.
        float lightHSVMean = RandomUtil.randomRange(0.5f, 1f);
        float lightHSVTol = RandomUtil.randomRange(0.05f, 0.3f);
        float brightHSVMean = RandomUtil.randomRange(0, 0.3f);
        float brightHSVTol = RandomUtil.randomRange(0.01f, 0.2f);
        // stripeLength and stripeHue carry over from cell to cell and from row to row.
        int stripeLength = 0;
        float stripeHue = 0.6f;

        // The bound is inclusive and cells are not trimmed, so the last row and column may start
        // at the edge and run past it; Graphics2D clips whatever falls outside.
        for (int cursorY = 0; cursorY <= textureHeight; cursorY+=shapeHeight+h_step) {
            int cursorX = 0;
            // Per-row chance that a cell starting a new run gets a coloured stripe run instead of
            // the default hue 0.6.
            float smallStripeChance = RandomUtil.randomTriangular(0, 0.1f);
            if (resizeChance >= RandomUtil.random.nextFloat()) {
                shapeWidth = Math.max(1, Math.round(RandomUtil.randomRange(1f, 6f)/percentPerPixel));
            }
            if (resizeChance >= RandomUtil.random.nextFloat()) {
                shapeHeight = Math.max(1, Math.round(RandomUtil.randomRange(1f, 3f)/percentPerPixel));
            }
            if (resizeChance >= RandomUtil.random.nextFloat()) {
                w_step = Math.max(1, Math.round(RandomUtil.randomRange(1f, 3f)/percentPerPixel));
            }
            if (resizeChance >= RandomUtil.random.nextFloat()) {
                h_step = Math.max(1, Math.round(RandomUtil.randomRange(1f, 3f)/percentPerPixel));
            }

            // One row in five is drawn as solid splice cells on the colour layer. This does not
            // apply when isDay is set.
            boolean spliceRow = 0.2f > RandomUtil.random.nextFloat();

            for (; cursorX <= textureWidth; cursorX += shapeWidth+w_step) {

                // Per-cell chance of a splice, independent of spliceRow; either one makes the cell
                // a splice.
                boolean mkSplice = RandomUtil.randomTriangular(0.2f, 0.5f) > RandomUtil.random.nextFloat();
                bufferForAlphaGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);	
                
                // With hue and saturation at zero, HSBtoRGB gives a grey whose level is the
                // clamped brightness value.
                bufferForRghGraph.setPaint(new Color(Color.HSBtoRGB(0, 0, RandomUtil.randomClamped(lightHSVMean, lightHSVTol, 0, 1))));
                bufferForRghGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);	
                
                bufferForBrightGraph.setPaint(new Color(Color.HSBtoRGB(0, 0, RandomUtil.randomClamped(brightHSVMean, brightHSVTol, 0, 1))));
                bufferForBrightGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);	
                if (isDay) {
                    // Day cells get one tint near hue 0.6 with saturation up to 0.2, skip the
                    // marks and leave the light layer untouched.
                    bufferForColorGraph.setPaint(randomColor(0.6f, 0.05f, 0, 1, 0, 0.2f));
                    bufferForColorGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);

                } else if (mkSplice || spliceRow) {
                    // This is the int constructor, so the fill is RGB (1,1,1) at full alpha.
                    bufferForColorGraph.setPaint(new Color(1, 1, 1, 255));
                    bufferForColorGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);	
                    
                } else {
                    // stripeLength counts down the cells left in the current stripe run. It is
                    // not reset per row, so a run carries over row ends and pauses across splice
                    // cells.
                    if (stripeLength <= 0) {
                        // With probability smallStripeChance a new run gets a length and a hue
                        // from colors. Otherwise the cell takes hue 0.6 and stripeLength stays at
                        // or below zero, so the next stripe cell rolls again.
                        if (smallStripeChance >= RandomUtil.random.nextFloat()) {
                            stripeLength = Math.round(RandomUtil.randomTriangular(10, 9));
                            stripeHue = colors[RandomUtil.randomInt(0, colors.length)];
                        } else {
                            stripeHue = 0.6f;
                        }
                    }
                    // Saturation is drawn from 0.1 to 0.9, and brightness draws above 1 are
                    // clamped by randomColor.
                    Color color = randomColor(stripeHue, 0.05f, 0.1f, 0.9f, 0.8f, 1.5f);
                    // A darker shade is drawn but not used; its draws keep the random sequence.
                    Color shadeColor = randomColor(stripeHue, 0.05f, 0.1f, 0.9f, 0.8f*RandomUtil.randomRange(0.5f, 0.95f), 1.5f);
                    
                    bufferForColorGraph.setPaint(color);
                    bufferForColorGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);
                    stripeLength--;
                    if (!isDay) {
                        // Composite and clip are changed for the marks and restored afterwards, so
                        // the next cell's base fill is opaque and not confined to this cell.
                        Composite comp = bufferForColorGraph.getComposite();
                        bufferForColorGraph.setClip(cursorX, cursorY, shapeWidth, shapeHeight);
                        // The mark count scales with the cell width in percent: a 30 px cell at
                        // width 1000 is 3%, so randomInt returning 5 gives 15 marks, and the cast
                        // drops any fraction.
                        int count = (int) (RandomUtil.randomInt(2, 10)*shapeWidth*percentPerPixel);
                        for (int i = 0 ; i < count ; i ++) {
                            // Each mark gets its own opacity, kept between 0.05 and 1.
                            bufferForColorGraph.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, Math.max(0.05f, RandomUtil.randomTriangular(0.2f, 0.8f)))));
                            // Marks are black when nextFloat exceeds 0.3. Otherwise they take a
                            // colour near the stripe hue, and saturation draws below zero are
                            // clamped to grey by randomColor.
                            if (RandomUtil.random.nextFloat() > 0.3f) {
                            	bufferForColorGraph.setPaint(Color.BLACK);
                            } else {
                            	bufferForColorGraph.setPaint(randomColor(stripeHue, 0.02f, -0.5f, 0.5f, 1f, 0));
                            }
                            // markX may land up to a third of a cell before it or a third past its
                            // end; the clip keeps only the part inside the cell.
                            int markX = Math.round(RandomUtil.randomRange(cursorX-(shapeWidth/3f), cursorX+(shapeWidth*1.33f)));
                            int markY = Math.round(RandomUtil.randomTriangular(cursorY+(2f*shapeHeight/3f), shapeHeight/2f));
                            // Width and height are picked in percent of the texture width, clamped
                            // to 0.1..8 and 0.1..4, then converted to pixels.
                            int markWidth = Math.round(RandomUtil.randomClamped(0.1f, 8f, 0.1f, 8f)/percentPerPixel);
                            int markHeight = Math.round(RandomUtil.randomClamped(0.1f, 4f, 0.1f, 4f)/percentPerPixel);
                            // Each mark is centred on (markX, markY). markY is drawn around two
                            // thirds of the way down the cell.
                            bufferForColorGraph.fillRect(markX - markWidth/2, markY - markHeight/2, markWidth, markHeight);
                        }
                        // Up to a few highlight ovals are drawn, each shaded from opaque white at
                        // the cell top to transparent at its bottom.
                        count = RandomUtil.randomInt(0, 3);
                        for (int i = 0 ; i < count ; i ++) {
                            bufferForColorGraph.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, Math.max(0.05f, RandomUtil.randomTriangular(0.5f, 1f)))));
                            bufferForColorGraph.setPaint(new GradientPaint(cursorX, cursorY, new Color(1f,1f,1f,1f), cursorX, cursorY+shapeHeight, new Color(0,0,0,0)));
                            // The oval starts 1% of the width above the cell, so the clip cuts off
                            // its top.
                            bufferForColorGraph.fillOval(
                            		Math.round(RandomUtil.randomRange(cursorX-(shapeWidth/3f), cursorX+(shapeWidth*1.33f))), (cursorY-Math.round(1f/percentPerPixel)), (Math.round(RandomUtil.randomRange(3f, 10f)/percentPerPixel)), (Math.round(shapeHeight * RandomUtil.randomRange(0.5f, 2f))));
                        }
                        // The clip is set back to the full image rather than to a saved earlier
                        // clip.
                        bufferForColorGraph.setClip(0, 0, textureWidth, textureHeight);
                        bufferForColorGraph.setComposite(comp);
                    }

                    // Only stripe cells reach the light layer.
                    bufferForLightGraph.fillRect(cursorX, cursorY, shapeWidth, shapeHeight);	
                }
                
            }
        }

        // flip all layers vertically
        AffineTransform tx = AffineTransform.getScaleInstance(1, -1);
        // Scaling by -1 and then translating by -height maps y to height - y: with height 512, y =
        // 0 goes to 512 and y = 512 to 0.
        tx.translate(0, -colorB.getHeight());
        // filter with a null destination returns a new image, so each layer variable is
        // reassigned. The same op serves all five layers because they share one size.
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BICUBIC);
        colorB = op.filter(colorB, null);

        lightB = op.filter(lightB, null);
        alphaB = op.filter(alphaB, null);
        RghB = op.filter(RghB, null);
        brightB = op.filter(brightB, null);
        
		return new BufferedImage[] { colorB, lightB, alphaB, RghB, brightB};
	}
	/**
	 * Hue is not clamped, and HSBtoRGB uses only its fractional part, so hues slightly past 1 or
	 * below 0 wrap around. Saturation and brightness are clamped to 0..1, so a range such as V_MAX
	 * 1.5 piles its draws up at 1.
	 */
	public static Color randomColor(float H_AVG, float H_TOL, float S_MIN, float S_MAX, float V_MIN, float V_MAX) {
        float h = RandomUtil.randomTriangular(H_AVG, H_TOL);
        float s = Math.min(1f, Math.max(0, RandomUtil.randomRange(S_MIN, S_MAX)));
        float v = Math.min(1f, Math.max(0, RandomUtil.randomTriangular(V_MIN, V_MAX)));

        return new Color(Color.HSBtoRGB(h, s, v));
	}
	/**
	 * Paints white bars on a black RGB image. Each of the dithering passes draws one stack of
	 * wide, thin bars and one stack of tall, thin bars, both with the same count, thickness and
	 * gap. If dithering is zero or less, the image stays black.
	 */
	public static BufferedImage drawStripes(int textureWidth, int textureHeight, boolean vertical, boolean horizontal,
		int dithering, float ditherIntensity) {
		
		
        BufferedImage colorB = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D bufferForColorGraph = (Graphics2D) colorB.getGraphics();
        bufferForColorGraph.setPaint(Color.WHITE);

		for (int i = 0 ; i < dithering ; i ++) {
			// Each pass uses rectangles when nextFloat is above 0.2 and ovals otherwise, the same
			// shape for both stacks.
			boolean rect = true;
			if (0.2f >= RandomUtil.random.nextFloat()) {
				rect = false;
			}

			int bar_count = RandomUtil.randomInt(10, 100);

			// Thickness is 0.2% to 2% of the height, truncated: at height 100 it can be 0, and
			// such bars have no height and draw nothing.
			int y_span = (int) (textureHeight * RandomUtil.randomRange(0.002f, 0.02f));
			int x_span = (int) (textureWidth * RandomUtil.randomRange(0.3f, 1f));

			// Bars advance by gap plus thickness, and the gap is half to twice the thickness.
			int y_gap = (int) (y_span * RandomUtil.randomRange(0.5f, 2f));

			// Horizontal centre of the first stack: wide, thin bars stepping downward from cursor.
			// cursor may start above the image, so leading bars fall outside.
			int x_centre = (int) RandomUtil.randomRange(0, textureWidth*4f/5f);
			int cursor = RandomUtil.randomInt(-textureHeight/2, textureHeight/2);   
			for (int n = 0 ; n < bar_count ; n++) {
				if (rect) {
					bufferForColorGraph.fillRect(x_centre - x_span / 2, cursor - y_span / 2, x_span, y_span);	
				} else {
					bufferForColorGraph.fillOval(x_centre - x_span / 2, cursor - y_span / 2, x_span, y_span);	
				}
				cursor+=y_gap+y_span;
			}
			
			// The second stack is the transpose: tall, thin bars stepping rightward, centred
			// vertically on y_centre.
			cursor = RandomUtil.randomInt(-textureWidth/2, textureWidth/2);    
			// The second stack uses y_span, scaled from the height, as its bar width, and x_span,
			// scaled from the width, as its bar length.
			int y_centre = (int) RandomUtil.randomRange(0, textureHeight*4f/5f);
			for (int n = 0 ; n < bar_count ; n++) {
				if (rect) {
					bufferForColorGraph.fillRect(cursor - y_span / 2, y_centre - x_span / 2, y_span, x_span);
				} else {
					bufferForColorGraph.fillOval(cursor - y_span / 2, y_centre - x_span / 2, y_span, x_span);
				}
				cursor+=y_gap+y_span;
			}
		}
		
		
		return colorB;

	}

}
