package ru.pelvovel.mcs.client.render

import net.minecraft.class_10034
import net.minecraft.class_3883
import net.minecraft.class_572
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ObjHeadRendererTest {

    @Test
    fun `a model without a head part is fitted by the bounds of all its parts`() {
        val context = class_3883<class_10034, class_572<class_10034>> { null }
        val renderer = ObjHeadRenderer(context, "models/nohead/nohead.obj", 1f, 0f, 0f, 0f)
        val hair = renderer.partBoundsMap["hair"]!!
        // the whole model (8 units high) is scaled to the 8 pixel head, not by its small first part
        assertEquals(8f, hair.maxX - hair.minX, 1e-4f)
        assertEquals(8f, hair.maxY - hair.minY, 1e-4f)
    }
}
