/*
 * Collects box-shaped geometry, per-face materials and UVs, and instance placements in memory,
 * then turns them into a pickled data file and a Python script for Blender that rebuilds the mesh
 * from that file. addPrism appends eight vertices and five or six quad faces per call, plus
 * material and UV entries keyed by face index; addInstance records positions with a Z rotation.
 * exportPickle writes these into one map and records the file path, and buildScript reads that
 * path, so it should run after exportPickle: without a path the script builds from empty vertex,
 * face and instance lists. The script calls helpers such as getOrCreateMesh and set_mode that it
 * expects to exist in the Blender session.
 */
package app.blender;

import math.Particle;
import math.RandomUtil;
import math.Vector3;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.razorvine.pickle.Pickler;

/**
 * Class aimed at building python scripts.
 */
public final class BlenderMeshBuilder {
    /**
     * Vector3 corner points; faces refer to them by position in this list, and entries are only
     * appended here.
     */
    private List vertices;
    /**
     * Integer[4] quads of vertex indices; a face's position in this list is the key used in
     * materialFaces and facesUV.
     */
    private List faces;
    private Map materialFaces; // key : material, value : List of faces indices
    private Map facesUV; // key : faceIndex, value : Float[8] (u&v of 4 points)
    private List modeSteps;
    private StringBuilder output;
    private String meshName;
    /**
     * One Particle per dupli copy; positions become vertices of the _duplis mesh and rotations
     * become their normals.
     */
    private List instances;
    /**
     * Each entry yields a separate object that shares mainMesh, placed at the particle's position
     * and Z rotation.
     */
    private List linkedInstances;
    /**
     * Parallel to joinMeshNames: entry i gives where mesh i is placed before being joined into the
     * main object.
     */
    private List joinInstances;
    private List joinMeshNames;
    /**
     * Raw Python inserted into the function body; it is appended without the tab that appendLine
     * adds, so its lines must carry their own indentation.
     */
    private StringBuilder preambleCode;
    /**
     * Null until exportPickle runs; buildScript checks it to decide whether to emit the
     * pickle-loading lines.
     */
    private String picklePath;


    public BlenderMeshBuilder(String desiredName, boolean bl_func) {
        this.vertices = new ArrayList();
        this.faces = new ArrayList();
        this.materialFaces = new HashMap();
        this.facesUV = new HashMap();
        this.modeSteps = new ArrayList();
        this.output = new StringBuilder();
        this.instances = new ArrayList();
        this.linkedInstances = new ArrayList();
        this.joinInstances = new ArrayList();
        this.joinMeshNames = new ArrayList();
        this.preambleCode = new StringBuilder();
        // The prefix goes into every object, mesh and file name; for example "roof" gives
        // "SCG_roof", and the pickle file becomes "SCG_mesh_SCG_roof".
        this.meshName = "SCG_" + desiredName;
    }




    public final void addInstance(float x, float y, float z, float zRotation) {
        this.instances.add(new Particle(x, y, z, zRotation));
    }


    private void appendLine(CharSequence line) {
        // The leading tab places the line inside the generated def body; nested script lines, like
        // the loop body in buildScript, add a second tab of their own.
        this.output.append("\t" + line + "\n");
    }

    // Builds "<objectName>.layers = (...)" with 20 booleans, True for each listed layer
    private static String layersTuple(String objectName, int[] layers) {
        StringBuilder builder = new StringBuilder(objectName + ".layers = (");

        for (int layer = 0; layer < 20; ++layer) {
            boolean enabled = false;

            // Values outside 0 to 19 never match and are dropped; duplicate values just set the
            // same slot.
            for (int index = 0; index < layers.length; ++index) {
                if (layers[index] == layer) {
                    enabled = true;
                    break;
                }
            }

            if (enabled) {
                builder.append("True,");
            } else {
                builder.append("False,");
            }
        }

        // Replaces the trailing comma with the closing parenthesis; for layers {5} the tuple holds
        // five False, one True, then fourteen False.
        builder.setCharAt(builder.length() - 1, ')');
        return builder.toString();
    }

    public final void exportPickle(String directory) {

        try {
            // The directory is joined by plain concatenation, so it must end with a path
            // separator.
            this.picklePath = directory + "SCG_mesh_" + this.meshName;
            Pickler pickler = new Pickler();
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(this.picklePath));
            Map data = new HashMap();
            List verts = new ArrayList(this.vertices.size());
            // Vertices are unpacked into three-element lists, giving the list of coordinate
            // triples that the script hands to from_pydata.
            for (Vector3 vertex : (List<Vector3>) this.vertices) {
                List coords = new ArrayList(3);
                coords.add(vertex.x);
                coords.add(vertex.y);
                coords.add(vertex.z);
                verts.add(coords);
            }
            data.put("verts", verts);
            // Faces, the material map and the UV map are passed as they are, keyed by face index,
            // so the script's helpers must read the same layout.
            data.put("faces", this.faces);
            data.put("facesMaterial", this.materialFaces);
            data.put("facesUV", this.facesUV);
            List positions = new ArrayList(this.instances.size());
            List rotations = new ArrayList(this.instances.size());
            for (Particle instance : (List<Particle>) this.instances) {
                // Positions go in as three-element arrays and rotations as a separate list of
                // angles, matched to positions by index.
                positions.add(new Float[]{instance.position.x, instance.position.y, instance.position.z});
                rotations.add(instance.rotation);
            }
            data.put("instancesPos", positions);
            data.put("instancesRot", rotations);
            try (stream) {
                pickler.dump(data, stream);
            }
        } catch (Throwable thrown) {
            // Any failure, including I/O errors, is rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    public final String buildScript(boolean option) {
        // Output is reset on each call, so the script can be produced again after more geometry is
        // added.
        this.output = new StringBuilder();
        String functionName = "build_mesh_" + this.meshName;
        this.output.append("\n");
        this.output.append("def " + functionName + "():\n");
        this.appendLine("set_mode('OBJECT')");
        // Layer 5 holds the main object and layer 15 the dupli and linked objects, so both layers
        // are enabled in the scene first.
        this.appendLine("bpy.context.scene.layers[5] = True");
        this.appendLine("bpy.context.scene.layers[15] = True");
        this.appendLine("mainMesh = getOrCreateMesh(name='" + this.meshName + "')");
        this.appendLine("mainObject = getOrCreateObject('" + this.meshName + "', mainMesh)");
        this.appendLine("mainMesh = clearMeshOfObject('" + this.meshName + "')");
        this.appendLine("mainObject.parent = None");
        this.appendLine("mainObject.hide = mainObject.hide_render = False");
        this.appendLine(layersTuple("mainObject", new int[]{5}));
        this.appendLine("mainObject.rotation_euler = (0,0,0)");
        // The pickle is loaded only when exportPickle has set a path; every later pickleData read
        // is guarded by the same check.
        if (this.picklePath != null) {
            this.appendLine("startTime = time.time()");
            this.appendLine("pickleData = pickle.load(open(r'" + this.picklePath + "','rb'))");
        }

        // With no vertices, the whole mesh, UV and material block is skipped.
        if (0 < this.vertices.size()) {
            this.appendLine("mainMeshVerts = []");
            this.appendLine("mainMeshFaces = []");
            if (this.picklePath != null) {
                this.appendLine("mainMeshVerts = pickleData['verts']");
                this.appendLine("mainMeshFaces = pickleData['faces']");
            }

            // The preamble runs after the vertex and face lists are filled and before from_pydata,
            // so it can change them.
            this.output.append(this.preambleCode);
            this.appendLine("mainMesh.from_pydata(mainMeshVerts, [], mainMeshFaces)");
            this.appendLine("mainMesh.update()");
            this.appendLine("uvLayer = get_or_create_uv_layer('SCG_main', mainMesh)");
            if (this.picklePath != null) {
                this.appendLine("unwrap_mesh_from_data(mainMesh, uvLayer, None, pickleData['facesUV'])");
            }
            this.appendLine("matIndicesByMatName = {}");
            // Material slots are added in HashMap key order, so slot numbers are not fixed; the
            // name-to-index map lets set_faces_material_index resolve them by name. Each material
            // name also becomes part of a Python variable name, so it must form a valid
            // identifier.
            Iterator materials = this.materialFaces.keySet().iterator();

            while (materials.hasNext()) {
                String material = (String) materials.next();
                this.appendLine(material + "Index = add_material_to_mesh(getOrCreateMaterial('" + material + "'), mainMesh)");
                this.appendLine("matIndicesByMatName['" + material + "'] = " + material + "Index");
            }

            if (this.picklePath != null) {
                this.appendLine("set_faces_material_index(mainMesh, pickleData['facesMaterial'], matIndicesByMatName)");
            }
        }

        Iterator steps = this.modeSteps.iterator();

        while (steps.hasNext()) {
            TextureGenerator step = (TextureGenerator) steps.next();
            this.output.append(((StringBuilder) null).toString() + "\tobjectOps.mode_set(mode='OBJECT')\n");
        }

        // joinInstances must hold at least as many entries as joinMeshNames, since both are read
        // at the same index.
        for (int index = 0; index < this.joinMeshNames.size(); ++index) {
            this.appendLine("bpy.ops.object.select_all(action='DESELECT')");
            Particle joinInstance = (Particle) this.joinInstances.get(index);
            String joinMeshName = (String) this.joinMeshNames.get(index);
            this.appendLine("set_mode('OBJECT')");
            this.appendLine("mesh_to_join = getOrCreateMesh('" + joinMeshName + "')");
            // Each join reuses the temporary object name SCG_tmp_to_join and places it at the
            // particle's position and Z rotation before selecting it with the main object and
            // joining.
            this.appendLine("object_to_incorporate = getOrCreateObject('SCG_tmp_to_join', mesh_to_join)");
            this.appendLine("object_to_incorporate.location = (" + joinInstance.position.x + "," + joinInstance.position.y + "," + joinInstance.position.z + ")");
            this.appendLine("object_to_incorporate.rotation_euler = (0,0," + joinInstance.rotation + ")");
            this.appendLine("object_to_incorporate.select = True");
            this.appendLine("mainObject.select = True");
            this.appendLine("bpy.ops.object.join()");
        }

        // Duplication by vertices: mainObject is parented to a point-only mesh so that it appears
        // at each instance position.
        if (0 < this.instances.size()) {
            this.appendLine("dupliMesh = getOrCreateMesh(name='" + this.meshName + "_duplis')");
            this.appendLine("dupliObject = getOrCreateObject('" + this.meshName + "_duplis', dupliMesh)");
            this.appendLine("dupliMesh = clearMeshOfObject('" + this.meshName + "_duplis')");
            this.appendLine("dupliObject.hide = dupliObject.hide_render = False");
            this.appendLine("dupliObject.rotation_euler = (0,0,0)");
            this.appendLine(layersTuple("dupliObject", new int[]{15}));
            this.appendLine("mainObject.parent = dupliObject");
            this.appendLine("dupliObject.dupli_type = 'VERTS'");
            this.appendLine("dupliObject.use_dupli_vertices_rotation = True");
            this.appendLine("dupliMeshVerts = []");
            if (this.picklePath != null) {
                this.appendLine("dupliMeshVerts = pickleData['instancesPos']");
            }

            this.appendLine("dupliMesh.from_pydata(dupliMeshVerts, [], [])");
            this.appendLine("dupliMesh.update()");
            this.appendLine("dupliMeshRots = []");
            if (this.picklePath != null) {
                this.appendLine("dupliMeshRots = pickleData['instancesRot']");
            }

            // Each rotation becomes a unit normal in the XY plane, which
            // use_dupli_vertices_rotation uses to orient that copy; a rotation of π/2 gives the
            // normal (0,1,0).
            this.appendLine("for i,vertRot in enumerate(dupliMeshRots):");
            this.appendLine("\tdupliMesh.vertices[i].normal = (math.cos(vertRot),math.sin(vertRot),0)");
        }

        if (0 < this.linkedInstances.size()) {
            for (int index = 0; index < this.linkedInstances.size(); ++index) {
                Particle linkedInstance = (Particle) this.linkedInstances.get(index);
                String linkedName = this.meshName + "_linked_" + index;
                // Objects named <meshName>_linked_<index> share mainMesh, so they show the same
                // geometry; list entry i gets suffix i.
                this.appendLine("linkedObject = getOrCreateObject('" + linkedName + "', mainMesh)");
                this.appendLine("linkedObject.hide = linkedObject.hide_render = False");
                this.appendLine(layersTuple("linkedObject", new int[]{15}));
                this.appendLine("linkedObject.location = (" + linkedInstance.position.x + "," + linkedInstance.position.y + "," + linkedInstance.position.z + ")");
                this.appendLine("linkedObject.rotation_euler = (0,0," + linkedInstance.rotation + ")");
            }
        }


        // The call sits at top level with no tab, so the function runs as soon as the script is
        // executed.
        this.output.append(functionName + "()\n");
        return this.output.toString();
    }





    /**
     * Adds a box as eight vertices (bottom ring, then top ring), four side quads, a top quad and,
     * when useCaps is set, a bottom quad. It is centred on position in X and Y, rotated about Z by
     * rotation in radians, and its base sits at position.z plus offset.z with height size.z.
     */
    public final void addPrism(Vector3 position, Vector3 size, boolean useCaps, float rotation, Vector3 offset, String sideMaterial, String capMaterial) {
        if (offset == null) {
            offset = new Vector3(0.0F, 0.0F, 0.0F);
        }

        // Half diagonal of the base rectangle and the angles of its corners
        float halfDiagonal = (float) Math.sqrt(size.x * size.x / 4.0F + size.y * size.y / 4.0F);
        // Both angles give the direction of a corner from the centre. For a 2 by 2 base at
        // rotation 0, the half diagonal is √2 and both angles are π/4, so corners 0 to 3 land at
        // (-1,-1), (1,-1), (-1,1) and (1,1).
        float cornerAngleX = (float) Math.acos(size.x / 2.0F / halfDiagonal);
        float cornerAngleY = (float) Math.asin(size.y / 2.0F / halfDiagonal);
        // Offset rotated by the prism rotation
        float offsetX = (float) (offset.x * Math.cos(rotation) + offset.y * Math.cos(rotation + Math.PI / 2));
        // offset.x runs along the rotated X axis and offset.y along the rotated Y axis; offset.z
        // is added to the height without rotation.
        float offsetY = (float) (offset.x * Math.sin(rotation) + offset.y * Math.sin(rotation + Math.PI / 2));
        float x0 = (float) (position.x + Math.cos(cornerAngleX + rotation + Math.PI) * halfDiagonal + offsetX);
        float y0 = (float) (position.y + Math.sin(cornerAngleY + rotation + Math.PI) * halfDiagonal + offsetY);
        float x1 = (float) (position.x + Math.cos(2 * Math.PI - cornerAngleX + rotation) * halfDiagonal + offsetX);
        float y1 = (float) (position.y + Math.sin(2 * Math.PI - cornerAngleY + rotation) * halfDiagonal + offsetY);
        float x2 = (float) (position.x + Math.cos(Math.PI - cornerAngleX + rotation) * halfDiagonal + offsetX);
        float y2 = (float) (position.y + Math.sin(Math.PI - cornerAngleY + rotation) * halfDiagonal + offsetY);
        float x3 = (float) (position.x + Math.cos(cornerAngleX + rotation) * halfDiagonal + offsetX);
        float y3 = (float) (position.y + Math.sin(cornerAngleY + rotation) * halfDiagonal + offsetY);
        List newVertices = new ArrayList();
        newVertices.add(new Vector3(x0, y0, position.z + offset.z));
        newVertices.add(new Vector3(x1, y1, position.z + offset.z));
        newVertices.add(new Vector3(x2, y2, position.z + offset.z));
        newVertices.add(new Vector3(x3, y3, position.z + offset.z));
        newVertices.add(new Vector3(x0, y0, position.z + offset.z + size.z));
        newVertices.add(new Vector3(x1, y1, position.z + offset.z + size.z));
        newVertices.add(new Vector3(x2, y2, position.z + offset.z + size.z));
        newVertices.add(new Vector3(x3, y3, position.z + offset.z + size.z));
        // Both counts are taken before appending, so the new faces point at the eight vertices
        // added by this call and their keys follow any earlier faces.
        int firstVertex = this.vertices.size();
        int firstFace = this.faces.size();
        List newFaces = new ArrayList();
        // The sides run 0-1, 1-3, 3-2 and 2-0 around the base, each joined to the matching top
        // corners (index plus 4); face firstFace+4 is always the top.
        newFaces.add(new Integer[]{firstVertex + 0, firstVertex + 1, firstVertex + 5, firstVertex + 4});
        newFaces.add(new Integer[]{firstVertex + 1, firstVertex + 3, firstVertex + 7, firstVertex + 5});
        newFaces.add(new Integer[]{firstVertex + 3, firstVertex + 2, firstVertex + 6, firstVertex + 7});
        newFaces.add(new Integer[]{firstVertex + 2, firstVertex + 0, firstVertex + 4, firstVertex + 6});
        newFaces.add(new Integer[]{firstVertex + 4, firstVertex + 5, firstVertex + 7, firstVertex + 6});
        if (useCaps) {
            // The bottom cap is wound opposite to the top; in the 2 by 2 example the top runs
            // counter-clockwise seen from above, and this one runs clockwise.
            newFaces.add(new Integer[]{firstVertex + 2, firstVertex + 3, firstVertex + 1, firstVertex + 0});
        }

        this.vertices.addAll(newVertices);
        this.faces.addAll(newFaces);
        // Materials are recorded only when both names are non-empty; otherwise no face of this
        // prism gets a material entry.
        if (sideMaterial != null && sideMaterial.length() > 0 && capMaterial != null && capMaterial.length() > 0) {
            this.addMaterialFace(sideMaterial, firstFace);
            this.addMaterialFace(sideMaterial, firstFace + 1);
            this.addMaterialFace(sideMaterial, firstFace + 2);
            this.addMaterialFace(sideMaterial, firstFace + 3);
            this.addMaterialFace(capMaterial, firstFace + 4);
            if (useCaps) {
                this.addMaterialFace(capMaterial, firstFace + 5);
            }
        }

        // Each strip starts at a random UV origin. The sides are laid one after another along u,
        // so the texture continues across corners. The scale is 0.01 per unit, so a size.x of 200
        // gives a width of 2.0.
        float u = RandomUtil.random.nextFloat();
        float v = RandomUtil.random.nextFloat();
        // Each UV entry holds four (u, v) pairs in the face's vertex order.
        this.facesUV.put(firstFace, new Float[]{u, v, u + size.x * 0.01F, v, u + size.x * 0.01F, v + size.z * 0.01F, u, v + size.z * 0.01F});
        u += size.x * 0.01F;
        this.facesUV.put(firstFace + 1, new Float[]{u, v, u + size.y * 0.01F, v, u + size.y * 0.01F, v + size.z * 0.01F, u, v + size.z * 0.01F});
        u += size.y * 0.01F;
        this.facesUV.put(firstFace + 2, new Float[]{u, v, u + size.x * 0.01F, v, u + size.x * 0.01F, v + size.z * 0.01F, u, v + size.z * 0.01F});
        u += size.x * 0.01F;
        this.facesUV.put(firstFace + 3, new Float[]{u, v, u + size.y * 0.01F, v, u + size.y * 0.01F, v + size.z * 0.01F, u, v + size.z * 0.01F});
        // The top and bottom get their own random origins and are sized by x and y instead of
        // height.
        u = RandomUtil.random.nextFloat();
        v = RandomUtil.random.nextFloat();
        this.facesUV.put(firstFace + 4, new Float[]{u, v, u + size.x * 0.01F, v, u + size.x * 0.01F, v + size.y * 0.01F, u, v + size.y * 0.01F});
        if (useCaps) {
            u = RandomUtil.random.nextFloat();
            v = RandomUtil.random.nextFloat();
            this.facesUV.put(firstFace + 5, new Float[]{u, v, u + size.x * 0.01F, v, u + size.x * 0.01F, v + size.y * 0.01F, u, v + size.y * 0.01F});
        }
    }

    private void addMaterialFace(String material, int faceIndex) {
        List faceIndices;
        // Creates the index list the first time a material is used, then appends; a face added
        // twice under one material appears twice.
        if (!this.materialFaces.containsKey(material)) {
            faceIndices = new ArrayList();
            this.materialFaces.put(material, faceIndices);
        } else {
            faceIndices = (List) this.materialFaces.get(material);
        }

        faceIndices.add(faceIndex);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable pass without a throws clause, and the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }
}
