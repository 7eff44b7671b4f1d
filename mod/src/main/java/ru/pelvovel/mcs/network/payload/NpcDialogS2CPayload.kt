/*
 * Bundles an entity id, an NPC name, a line of dialog text and exactly four option strings into a
 * payload tagged "mcs"/"npc_dialog". CODEC writes the id first and then the six strings in
 * declaration order. Decode reads them into locals in that same sequence before building the
 * object. Reordering, adding or removing a field therefore means changing both sides together.
 */
package ru.pelvovel.mcs.network.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class NpcDialogS2CPayload(
    val entityId     : Int,
    val npcName      : String,
    val dialogText   : String,
    val option1      : String,
    val option2      : String,
    val option3      : String,
    val option4      : String
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<NpcDialogS2CPayload> = ID

    companion object {
        val ID: class_8710.class_9154<NpcDialogS2CPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "npc_dialog"))

        val CODEC: class_9139<class_9129, NpcDialogS2CPayload> =
            object : class_9139<class_9129, NpcDialogS2CPayload> {
                override fun encode(buf: class_9129, payload: NpcDialogS2CPayload) {
                    buf.method_10804(payload.entityId)
                    // Every string goes through the same write call and the buffer holds no field
                    // names, so only position tells the name apart from the text or an option.
                    buf.method_10814(payload.npcName)
                    buf.method_10814(payload.dialogText)
                    buf.method_10814(payload.option1)
                    buf.method_10814(payload.option2)
                    // All four options are always written, so an option the dialog does not use
                    // still takes space in the buffer.
                    buf.method_10814(payload.option3)
                    buf.method_10814(payload.option4)
                }

                override fun decode(buf: class_9129): NpcDialogS2CPayload {
                    val entityId = buf.method_10816()
                    val npcName = buf.method_19772()
                    val dialogText = buf.method_19772()
                    val option1 = buf.method_19772()
                    val option2 = buf.method_19772()
                    val option3 = buf.method_19772()
                    val option4 = buf.method_19772()
                    return NpcDialogS2CPayload(
                        entityId, npcName, dialogText,
                        option1, option2, option3, option4
                    )
                }
            }
    }
}
