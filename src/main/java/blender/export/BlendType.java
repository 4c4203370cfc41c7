/*
 * Blend modes whose names are written verbatim into mix-node and texture-slot scripts.
 */
package blender.export;

public enum BlendType {
	MIX,ADD,SUBTRACT,MULTIPLY
}
