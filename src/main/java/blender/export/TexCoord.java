/*
 * Texture coordinate sources; names are emitted as-is, and UV selects the UV socket.
 */
package blender.export;

public enum TexCoord {
	UV, ORCO
}
