package ru.pelvovel.mcs.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437

/**
 * Dialog choice screen shown when an NPC asks the player a question.
 *
 * @param npcName   Display name of the NPC
 * @param dialogText Question text from the NPC
 * @param option1   First answer option
 * @param option2   Second answer option
 * @param option3   Third answer option (may be blank to hide)
 * @param option4   Fourth answer option (may be blank to hide)
 */
@Environment(EnvType.CLIENT)
class NpcDialogScreen(
    private val npcName: String,
    private val dialogText: String,
    private val option1: String,
    private val option2: String,
    private val option3: String,
    private val option4: String
) : class_437(class_2561.method_43471("mcs.screen.dialog.title")) {

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        val buttonWidth = 200
        val buttonHeight = 20
        val gap = 4
        // Reserves four 24-pixel slots plus a 20-pixel margin at the bottom. For example, a height
        // of 240 gives 240 − 96 − 20 = 124.
        val startY = field_22790 - (buttonHeight + gap) * 4 - 20
        val startX = field_22789 / 2 - buttonWidth / 2

        // Blank options are skipped but keep their slot
        listOf(option1, option2, option3, option4)
            .forEachIndexed { index, option ->
                if (option.isNotBlank()) {
                    method_37063(
                        class_4185.method_46430(class_2561.method_43470("§e▸ §f$option")) { _ ->
                            method_25419()
                        }.method_46434(startX, startY + index * (buttonHeight + gap), buttonWidth, buttonHeight).method_46431()
                    )
                }
            }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        super.method_25394(context, mouseX, mouseY, delta)
        val textRenderer = field_22793

        val panelX = field_22789 / 2 - 120
        val panelY = 30
        val panelW = 240
        // panelY + panelH = height − 116, which equals startY, so the panel ends where the first
        // option row begins.
        val panelH = field_22790 - 96 - 50

        // Background
        context.method_25294(panelX - 4, panelY - 4, panelX + panelW + 4, panelY + panelH + 4, 0xAA000000.toInt())

        // NPC name header
        val nameText = "§6§l$npcName"
        context.method_27534(textRenderer, class_2561.method_43470(nameText), field_22789 / 2, panelY + 6, 0xFFFFFF)

        // Dialog text (wrapped)
        val wrapped = textRenderer.method_1728(class_2561.method_43470("§f$dialogText"), panelW - 8)
        // The text starts 24 pixels below the panel top, under the name header, and each wrapped
        // line takes 10 pixels.
        var y = panelY + 24
        wrapped.forEach { line ->
            context.method_35720(textRenderer, line, panelX + 4, y, 0xFFFFFF)
            y += 10
        }
    }
}
