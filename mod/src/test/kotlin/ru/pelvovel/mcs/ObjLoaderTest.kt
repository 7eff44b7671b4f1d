/*
 * Loads OBJ files from the mcstest assets through ObjLoader and checks how faces become triangle
 * groups. There is one group per usemtl material, quads are fanned into two triangles, and
 * textures come from the mtl file. Negative indices count back from the end, and a missing file
 * gives an error that names its path.
 */
package ru.pelvovel.mcs

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import ru.pelvovel.mcs.client.render.ObjLoader

class ObjLoaderTest {

    @Test
    fun `groups by usemtl, fans a quad into two triangles and takes textures from the mtl`() {
        val mesh = ObjLoader.load("mcstest", "models/sample.obj")

        assertEquals(listOf("x_head", "x_mouthAA"), mesh.groups.map { it.materialName })
        assertEquals(listOf("head", "mouthAA"), mesh.groups.map { it.shortName })
        val head = mesh.groups[0]
        assertEquals(6, head.vertexCount)
        // 9 vertices: the head quad fanned into 6, plus one 3-vertex triangle in mouthAA.
        assertEquals(9, mesh.totalVertexCount)
        // second triangle of the fan: corners 1, 3, 4
        assertEquals(listOf(0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 0f), head.positions.copyOfRange(9, 18).toList())
        assertEquals("skin.png", head.textureFile)
        assertNull(mesh.groups[1].textureFile)
        // negative indices count back from the last vertex
        assertEquals(listOf(0f, 0f, 0f, 1f, 0f, 0f, 1f, 1f, 0f), mesh.groups[1].positions.toList())
    }

    @Test
    fun `a missing model fails with its path`() {
        val e = assertThrows<IllegalArgumentException> { ObjLoader.load("mcstest", "models/none.obj") }
        assertTrue(e.message!!.contains("assets/mcstest/models/none.obj"))
    }
}
