/*
 * Produces a height field in one of two ways: from twelve octaves of noise, flattened around a
 * base height and blended to that height near the map centre, or from a supplied image. exportMesh
 * samples heightAt on a regular grid and pickles the vertices and quad faces to a file.
 * buildScript then emits Python that loads that file and builds terrain and water meshes, so
 * exportMesh must run first to set pickleFilePath. renderMaps samples the same heights into slope,
 * land and water masks and adds a map built from escape grids. Whether image is null decides the
 * branch taken in every height, water and normalisation method.
 */
package terrain;

import math.EscapePoint;
import math.NoiseUtil;
import math.RandomUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import blender.export.Material;

import main.Launcher;

import net.razorvine.pickle.Pickler;

public final class TerrainGenerator {
    /**
     * step scales the noise sample coordinates and is fixed at .001 by the noise constructor;
     * offsetX and offsetY shift where the field is sampled without moving the mesh.
     */
    private float step, offsetX, offsetY, baseHeight, upperFlatness, lowerFlatness;
    private int size, octaves;
    /**
     * Distance from the map centre over which heights blend from baseHeight to the noise value;
     * only the noise branch of heightAt reads it.
     */
    private float radius = 100f;
    /**
     * Set by exportMesh and embedded by buildScript; null until exportMesh has run.
     */
    private String pickleFilePath;
    /**
     * A null image selects the noise branch in heightAt, waterLevel, normalize and waterThreshold;
     * a non-null one selects image sampling.
     */
    private BufferedImage image;

    public TerrainGenerator(final int size, final float offsetX, final float offsetY, final float x, final float baseHeight, final int octaves, final float upperFlatness, final float lowerFlatness, final float radius) {
        this.size = size;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.step = .001f;
        this.baseHeight = baseHeight;
        // the octave count is fixed; the passed value is not used
        this.octaves = 12;
        this.upperFlatness = upperFlatness;
        this.lowerFlatness = lowerFlatness;
        this.radius = radius;
    }

    /**
     * Image-mode constructor: here lowerFlatness only sets the water level, as a fraction of
     * baseHeight.
     */
    public TerrainGenerator(final int size, final BufferedImage image, final float baseHeight, final float lowerFlatness) {
        this.size = size;
        this.image = image;
        this.baseHeight = baseHeight;
        this.lowerFlatness = lowerFlatness;
    }

    /**
     * Noise mode puts the water just under baseHeight, so the flattened plateau at exactly
     * baseHeight stays dry. Image mode uses lowerFlatness as a fraction, e.g. 0.3 with baseHeight
     * 50 gives 15.
     */
    private final float waterLevel() {
        if (image == null) {
            return baseHeight * .99f;
        } else {
            return lowerFlatness * baseHeight;
        }
    }

    public final float heightAt(final float x, final float y, final boolean considerWater) {
        float height = 0, frequency = 1;
        if (image == null) {

            for (int i = 0; i < octaves; i++) {
                // Each octave doubles the frequency and halves the weight. The weights 1, 1/2 ...
                // 1/2048 sum to just under 2, so if every noise term were 0 the total would be
                // close to baseHeight.
                height += ((NoiseUtil.noise((offsetX + x) * step * frequency, (offsetY + y) * step * frequency) + 1f) / 2f) * baseHeight / frequency;
                frequency *= 2;
            }

            float h = height;

            // Heights inside a band around baseHeight become exactly baseHeight, and those outside
            // are shifted towards it by half the band width, which keeps the curve continuous.
            // With baseHeight 10 and lowerFlatness 0.6 the shift is 2, so 8 maps to 10 and 6 maps
            // to 8.
            if (height <= (baseHeight - baseHeight * (1f - lowerFlatness) * .5f)) {
                h += baseHeight * (1f - lowerFlatness) * .5f;
            } else if (height >= (baseHeight + baseHeight * (1f - upperFlatness) * .5f)) {
                h -= baseHeight * (1f - upperFlatness) * .5f;
            } else {
                h = baseHeight;
            }
            // size / 2 is integer division, so for odd sizes the centre sits half a unit low.
            float centreDistance = (float) Math.sqrt((x - size / 2) * (x - size / 2) + (y - size / 2) * (y - size / 2));

            // blend towards the base height near the centre
            centreDistance = Math.min(1f, centreDistance / radius);
            // The blend uses squared distance. With radius 100, a point 50 away gives 0.5, so the
            // result is 0.75 baseHeight plus 0.25 of the flattened noise; at or beyond radius it
            // is the noise alone.
            height = (1 - centreDistance * centreDistance) * baseHeight + centreDistance * centreDistance * h;

        } else {
            // The sample is scaled by baseHeight, which normalize divides out again.
            height = Launcher.sampleHeight(image, size, x, y, 0) * baseHeight;
        }

        return height;
    }

    public final boolean isUnderwater(final float x, final float y) {
        // Both sides are divided by the same factor, so for a positive baseHeight this is the same
        // as comparing the height with waterLevel.
        return normalize(heightAt(x, y, false)) <= waterThreshold();
    }

    public final void exportMesh(final String targetDirectory, final int step) {
        // The name is appended without a separator, so targetDirectory must end with one. Storing
        // the path here lets buildScript point the generated script at this file.
        pickleFilePath = targetDirectory + "SCG_terrain";
        Pickler pickler = new Pickler();
        try (BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(pickleFilePath))) {
            // The order of verts matches the indices buildFaces computes, because both walk the
            // same grid.
            Map dict = new HashMap();
            dict.put("verts", buildVertices(step));
            dict.put("faces", buildFaces(step));
            pickler.dump(dict, ostream);
        } catch (Throwable t) {
            // try-with-resources has already closed the stream when the failure is rethrown
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Takes the largest absolute height difference between opposite neighbours, step away along
     * the x axis, the y axis and both diagonals. The diagonal pairs lie farther apart but are not
     * scaled for that distance.
     */
    private final float maxSlope(final float x, final float y, final float step) {
        float result = Math.max(Math.abs(heightAt(x - step, y, false) - heightAt(x + step, y, false)), Math.abs(heightAt(x, y - step, false) - heightAt(x, y + step, false)));
        result = Math.max(result, Math.abs(heightAt(x - step, y - step, false) - heightAt(x + step, y + step, false)));
        result = Math.max(result, Math.abs(heightAt(x + step, y - step, false) - heightAt(x - step, y + step, false)));
        return result;
    }

    private List buildVertices(final int step) {
        List vertices = new ArrayList();
        // x is the outer loop, so vertex (x, y) lands at index (x / step) * sidesize + y / step.
        // With size 10 and step 5 this gives three per side and nine vertices; if size is not a
        // multiple of step, the last row stops short of size.
        for (int x = 0; x <= size; x += step) {
            for (int y = 0; y <= size; y += step) {
                vertices.add(new Float[]{(float) x, (float) y, heightAt((float) x, (float) y, false)});
            }

        }
        return vertices;
    }

    private List buildFaces(final int step) {
        List faces = new ArrayList();
        // sidesize counts the same values the vertex loops visit, so every face index stays in
        // range.
        int sidesize = 0;
        for (int x = 0; x <= size; x += step) {
            sidesize++;
        }

        for (int u = 0; u < sidesize - 1; u++) {
            for (int v = 0; v < sidesize - 1; v++) {
                // Corners are listed in a cycle around each quad: with sidesize 3 the first face
                // is (0, 3, 4, 1).
                faces.add(new Integer[]{u * sidesize + v, (u + 1) * sidesize + v, (u + 1) * sidesize + v + 1, u * sidesize + v + 1});
            }
        }

        return faces;
    }

    private final float normalize(final float height) {
        if (image == null) {
            // Noise mode divides by twice baseHeight because the octave weights sum to almost 2;
            // image mode removes the single baseHeight factor applied in heightAt.
            return height / (baseHeight * 2);
        } else {
            return height / baseHeight;
        }
    }

    private final float waterThreshold() {
        if (image == null) {
            return waterLevel() / (baseHeight * 2);
        } else {
            return waterLevel() / baseHeight;
        }
    }

    public final BufferedImage[] renderMaps(final int width, final int step) {
        // fac maps pixel coordinates to terrain coordinates: size 1000 drawn at width 500 gives
        // fac 2.
        final float fac = (float) size / width;
        BufferedImage img = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D graph = (Graphics2D) img.getGraphics();
        BufferedImage imgLand = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphLand = (Graphics2D) imgLand.getGraphics();
        BufferedImage imgWater = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphWater = (Graphics2D) imgWater.getGraphics();
        BufferedImage imgMap = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphMap = (Graphics2D) imgMap.getGraphics();

        graph.setPaint(Color.BLACK);
        graph.fillRect(0, 0, width, width);
        graphLand.setPaint(Color.BLACK);
        graphLand.fillRect(0, 0, width, width);
        graphWater.setPaint(Color.BLACK);
        graphWater.fillRect(0, 0, width, width);

        // Samples run up to width inclusive and each cell is drawn centred on its sample, so half
        // a cell spills past every edge.
        for (int x = 0; x <= width; x += step) {
            int xx = x - step / 2;
            for (int y = 0; y <= width; y += step) {
                int yy = y - step / 2;
                float normalHeight = normalize(heightAt(x * fac, y * fac, false));
                float wt = waterThreshold();

                if (normalHeight > wt) {
                    // Land opacity rises from 0 at the water line to full at halfway between it
                    // and a normalised height of 1.
                    graphLand.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1, Math.max(0, (normalHeight - wt) / (1 - wt) * 2))));
                    graphLand.setPaint(Color.WHITE);
                    graphLand.fillRect(xx, yy, step, step);
                }

                if (normalHeight < wt) {
                    // Water opacity saturates quickly: a point 1/15 of the threshold below it is
                    // already fully white.
                    graphWater.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1, Math.max(0, (wt - normalHeight) / wt * 15))));
                    graphWater.setPaint(Color.WHITE);
                    graphWater.fillRect(xx, yy, step, step);
                }

                // maxSlope compares points step * fac apart, so a cell is marked when the height
                // changes by more than that horizontal distance, a gradient above 1.
                if (step * fac < maxSlope(x * fac, y * fac, step * fac * .5f)) {
                    graph.setPaint(Color.WHITE);
                    graph.fillRect(xx, yy, step, step);
                }
            }
        }

        List<float[]> escapePoints = Material.collectEscapePoints(100f, 110, 1000);
        graphMap.setPaint(Color.WHITE);
        float[][] colorMap = new float[width][width];
        for (int g = 0; g < 4; g++) {
            boolean firstPass = g == 0;

            // Each of the four passes picks a random dist and a random escape point as the centre
            // of a new escape grid.
            int dist = RandomUtil.randomInt(30, 150);
            float[] center = escapePoints.get(RandomUtil.randomInt(0, escapePoints.size()));
            EscapePoint[][] escapeMap = Material.escapeGrid(width, .001f, center[0], center[1], dist);
            for (int x = 0; x < escapeMap.length; x++) {
                for (int y = 0; y < escapeMap.length; y++) {
                    EscapePoint point = escapeMap[x][y];
                    float c = point.strength * 100f;
                    // Only the first pass uses strength. The other three use the escape iteration
                    // relative to dist, capped at 1.
                    if (!firstPass) {
                        c = Math.min(1, (float) point.iterations / dist);
                    }
                    float sum = colorMap[x][y] + c;

                    // Sums above 1 fold back into a difference, e.g. 0.7 plus 0.5 becomes 0.2. For
                    // non-negative contributions this keeps values within the 0 to 1 opacity range
                    // that AlphaComposite.getInstance accepts.
                    if (sum > 1) {
                        sum = Math.max(0, colorMap[x][y] - c);
                    }
                    colorMap[x][y] = sum;
                }
            }
        }

        for (int y = 0; y < colorMap.length; y++) {
            for (int x = 0; x < colorMap.length; x++) {
                // colorMap is indexed [x][y], so each pixel gets its own opacity over white paint
                // even though the loops run y first.
                graphMap.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, colorMap[x][y]));
                graphMap.fillRect(x, y, 1, 1);
            }
        }

        // flip all maps vertically
        AffineTransform transform = AffineTransform.getScaleInstance(1, -1);
        // The translate applies before the scale, so a pixel at row y ends up at height - y. One
        // op serves all four images because they share one size.
        transform.translate(0, -img.getHeight());
        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
        img = op.filter(img, null);
        imgLand = op.filter(imgLand, null);
        imgWater = op.filter(imgWater, null);
        imgMap = op.filter(imgMap, null);

        // The order is slope mask, land mask, water mask, escape map.
        return new BufferedImage[]{img, imgLand, imgWater, imgMap};
    }

    /**
     * Emits Python that defines SCG_build_terrain and calls it at once. The helpers it calls, such
     * as set_mode and getOrCreateMesh, and the pickle module are not defined in this text, so it
     * must be appended to a script that provides them.
     */
    public final String buildScript(final String mainMaterial, final String waterMaterial) {

        StringBuilder s = new StringBuilder();
        s.append("\n"
                + "def SCG_build_terrain():\n");
        s.append("	set_mode('OBJECT')\n");
        // The raw string keeps backslashes in the path, which comes from exportMesh.
        s.append("	pickleData = pickle.load(open(r'" + pickleFilePath + "','rb'))\n");
        s.append("	terrainVerts = pickleData['verts']\n");
        s.append("	terrainFaces = pickleData['faces']\n");
        s.append("	terrainMesh = getOrCreateMesh(name='SCG_terrain')\n");
        s.append("	terrainObject = getOrCreateObject('SCG_terrain', terrainMesh)\n");
        s.append("	terrainMesh = clearMeshOfObject('SCG_terrain')\n");
        s.append("	terrainMesh.from_pydata(terrainVerts, [], terrainFaces)\n");
        s.append("	terrainMesh.update()\n");
        s.append("	add_material_to_mesh(getOrCreateMaterial('" + mainMaterial + "'), terrainMesh)\n");
        s.append("	waterMesh = getOrCreateMesh(name='SCG_water')\n");
        s.append("	waterObject = getOrCreateObject('SCG_water', waterMesh)\n");
        s.append("	waterMesh = clearMeshOfObject('SCG_water')\n");
        float w = waterLevel();
        // The water is a single quad spanning 0..size at waterLevel, matching the extent of the
        // terrain grid.
        s.append("	waterMesh.from_pydata([(0,0," + w + "),(" + size + ",0," + w + "),(" + size + "," + size + "," + w + "),(0," + size + "," + w + ")], [], [(0,1,2,3)])\n");
        s.append("	waterMesh.update()\n");
        s.append("	add_material_to_mesh(getOrCreateMaterial('" + waterMaterial + "'), waterMesh)\n");
        s.append("SCG_build_terrain()\n");

        return s.toString();
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any checked exception passes through. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
