/*
 * Pairs a built mesh with the vertical offset that LevelBuilder computes for it.
 */
package level;

import app.blender.BlenderMeshBuilder;

public final class Placement {
	
	public BlenderMeshBuilder block;
	public float offset;
	
	public Placement(BlenderMeshBuilder block, float offset) {
		this.block = block;
		this.offset = offset;
	}
	

}
