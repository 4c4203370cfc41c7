package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoiseUtilTest {

  @Test
  public void noiseIsRepeatableSmoothAndWithinItsRange() {
    float min = 1, max = -1;
    for (int i = 0; i < 20000; i++) {
      // Coordinates as TerrainGenerator makes them: large offsets times a small step.
      float x = (i % 200) * 0.37f - 9000f + i * 0.001f;
      float y = (i / 200) * 0.29f + 4321f;
      float value = NoiseUtil.noise(x, y);
      assertTrue(value >= -1f && value <= 1f);
      assertEquals(value, NoiseUtil.noise(x, y), 0f);
      // Gradient noise has a bounded slope, so a tiny step changes the value only a little.
      assertEquals(value, NoiseUtil.noise(x + 0.001f, y), 0.01f);
      min = Math.min(min, value);
      max = Math.max(max, value);
    }
    assertTrue("noise must vary, got " + min + ".." + max, max - min > 0.8f);
    // Lattice points are zeros of gradient noise.
    assertEquals(0f, NoiseUtil.noise(12f, -7f), 0f);
  }
}
