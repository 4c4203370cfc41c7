/*
 * Material properties a texture slot can drive, each enabling one use_map flag.
 */
package blender.export;

public enum MaterialChannel {
	COLOR_DIFFUSE, EMIT, NORMAL, SPECUALR_INTENSITY, ALPHA, RAYMIR
}
