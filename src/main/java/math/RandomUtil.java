package math;

import java.util.Random;

public final class RandomUtil {

    /**
     * Shared generator without a fixed seed, so sequences differ between runs.
     */
    public static final Random random = new Random();

    public static float randomRange( float min, float max ) {
        return ( max - min ) * random.nextFloat() + min;
    }

    /**
     * max is exclusive because nextFloat is below 1: randomInt(0, 3) gives 0, 1 or 2.
     */
    public static int randomInt( int min, int max ) {
        return (int)Math.floor( ( ( max - min ) * random.nextFloat() + min ) );
    }

    // Mean of three uniform samples, mapped to [center - spread, center + spread]
    public static float randomTriangular( float center, float spread ) {
        float dist1 = random.nextFloat();
        float dist2 = random.nextFloat();
        float dist3 = random.nextFloat();

        // The mean lies in [0, 1] and peaks at 0.5. For example, three draws of 0.9 give center +
        // 0.8 * spread.
        return center + ( ( ( ( dist1 + dist2 + dist3 ) / 3f ) * 2f - 1f ) * spread );
    }

    // Up to ten tries to draw a value within [min, max]; falls back to center
    public static float randomClamped( float center, float spread, float min, float max ) {
        // Starts below min so the loop always draws at least once, at most ten times.
        float value = min - 1.0F;

        for ( int i = 0; ( i < 10) && ( ( value < min ) || ( max < value ) ); value = randomTriangular( center, spread ) ) {
            i++;
        }

        if ( ( value < min ) || ( max < value ) ) {
            value = center;
        }

        return value;
    }
}
