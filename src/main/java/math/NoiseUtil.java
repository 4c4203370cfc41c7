package math;

import java.util.Random;

/**
 * Smooth 2D gradient noise on a unit lattice. The lattice is shuffled from a fixed seed, so the
 * same point always gives the same value, and every value lies in [-1, 1].
 */
public final class NoiseUtil {
    // The four diagonals and the four axes; the diagonals reach 1 at a cell centre, the bound.
    private static final float[][] GRADIENTS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[] PERMUTATION = new int[512];

    static {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        Random shuffle = new Random(0);
        for (int i = 255; i > 0; i--) {
            int j = shuffle.nextInt(i + 1);
            int swap = table[i];
            table[i] = table[j];
            table[j] = swap;
        }
        // Doubled so that a lookup at index 255 + 1 needs no wrap.
        for (int i = 0; i < 512; i++) {
            PERMUTATION[i] = table[i & 255];
        }
    }

    public static float noise(float x, float y) {
        int cellX = (int) Math.floor(x);
        int cellY = (int) Math.floor(y);
        float fx = x - cellX;
        float fy = y - cellY;
        cellX &= 255;
        cellY &= 255;

        float n00 = corner(cellX, cellY, fx, fy);
        float n10 = corner(cellX + 1, cellY, fx - 1, fy);
        float n01 = corner(cellX, cellY + 1, fx, fy - 1);
        float n11 = corner(cellX + 1, cellY + 1, fx - 1, fy - 1);

        float u = fade(fx);
        float v = fade(fy);
        float bottom = n00 + u * (n10 - n00);
        float top = n01 + u * (n11 - n01);
        return bottom + v * (top - bottom);
    }

    // Dot product of the corner's gradient with the offset from that corner.
    private static float corner(int cellX, int cellY, float dx, float dy) {
        float[] gradient = GRADIENTS[PERMUTATION[PERMUTATION[cellX] + cellY] & 7];
        return gradient[0] * dx + gradient[1] * dy;
    }

    // 6t^5 - 15t^4 + 10t^3: flat at 0 and 1, so neighbouring cells join smoothly.
    private static float fade(float t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }
}
