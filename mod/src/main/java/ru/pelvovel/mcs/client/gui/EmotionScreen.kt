/*
 * Builds a centred menu of emotion buttons around a middle toggle. Each emotion button sends a
 * request for its EmotionType through ClientNetworkManager. The toggle flips the shared
 * ObjHeadRenderer.renderHead flag and relabels itself. All widgets are laid out in method_25426
 * from the current field_22789 and field_22790, so their positions follow whatever those values
 * are each time that method runs.
 */
package ru.pelvovel.mcs.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_4185
import net.minecraft.class_437
import ru.pelvovel.mcs.client.network.ClientNetworkManager
import ru.pelvovel.mcs.client.render.ObjHeadRenderer
import ru.pelvovel.mcs.emotion.EmotionType

@Environment(EnvType.CLIENT)
class EmotionScreen : class_437(class_2561.method_43471("mcs.screen.emotions.title")) {

    override fun method_25421(): Boolean = false

    override fun method_25426() {
        super.method_25426()
        val cx = field_22789 / 2
        val cy = field_22790 / 2

        val buttonWidth = 90
        val buttonHeight = 20
        val gap = 6

        // 4×4 grid of emotions
        val gridCols = 4
        val gridRows = 4

        val emotions = listOf(
            EmotionType.NEUTRAL to "mcs.emotion.neutral",
            EmotionType.HAPPY to "mcs.emotion.happy",
            EmotionType.SAD to "mcs.emotion.sad",
            EmotionType.ANGRY to "mcs.emotion.angry",
            EmotionType.SURPRISED to "mcs.emotion.surprised",
            EmotionType.SCARED to "mcs.emotion.scared",
            EmotionType.SMUG to "mcs.emotion.smug",
            EmotionType.LAUGHING to "mcs.emotion.laughing",
            EmotionType.CONFUSED to "mcs.emotion.confused",
            EmotionType.PAIN to "mcs.emotion.pain",
            EmotionType.DETERMINED to "mcs.emotion.determined",
            EmotionType.TALKING to "mcs.emotion.talking"
        )

        // With 4 columns of width 90 and a gap of 6, the grid is 4*90+3*6 = 378 wide. With 4 rows
        // of height 20, it is 4*20+3*6 = 98 tall. Subtracting half of each from the centre places
        // the whole grid centred on screen.
        val totalGridWidth = gridCols * buttonWidth + (gridCols - 1) * gap
        val totalGridHeight = gridRows * buttonHeight + (gridRows - 1) * gap
        val startX = cx - totalGridWidth / 2
        val startY = cy - totalGridHeight / 2

        // Head render toggle, placed in the empty centre of the grid
        val headToggleLabel = if (ObjHeadRenderer.renderHead) "mcs.screen.emotions.head_on" else "mcs.screen.emotions.head_off"
        // The toggle spans the two middle columns: 2*90+6 = 186 wide, starting one column plus one
        // gap (96) right of startX. Its top sits at startY+36, which is half a button height below
        // the top of row 1.
        val headBtnW = buttonWidth * 2 + gap
        val headBtnX = startX + buttonWidth + gap
        val headBtnY = startY + buttonHeight + gap + buttonHeight / 2
        method_37063(
            class_4185.method_46430(class_2561.method_43471(headToggleLabel)) { btn ->
                ObjHeadRenderer.renderHead = !ObjHeadRenderer.renderHead
                // The flag is flipped before the label is chosen, so the text always shows the new
                // state.
                val newLabel = if (ObjHeadRenderer.renderHead) "mcs.screen.emotions.head_on" else "mcs.screen.emotions.head_off"
                btn.method_25355(class_2561.method_43471(newLabel))
            }.method_46434(headBtnX, headBtnY, headBtnW, buttonHeight).method_46431()
        )

        var emotionIndex = 0
        for (row in 0 until gridRows) {
            for (col in 0 until gridCols) {
                // Leave central 4 slots empty for the head-toggle button
                if ((row == 1 || row == 2) && (col == 1 || col == 2)) continue
                // This break only leaves the inner column loop. If the list were shorter, each
                // later row would also stop at its first unskipped cell, so no extra buttons are
                // added.
                if (emotionIndex >= emotions.size) break
                val (type, labelKey) = emotions[emotionIndex]
                val x = startX + col * (buttonWidth + gap)
                val y = startY + row * (buttonHeight + gap)
                method_37063(
                    class_4185.method_46430(class_2561.method_43471(labelKey)) { _ ->
                        sendEmotionRequest(type)
                        // method_25419 is called only after the request has been handed to the
                        // network layer.
                        method_25419()
                    }.method_46434(x, y, buttonWidth, buttonHeight).method_46431()
                )
                emotionIndex++
            }
        }

    }

    private fun sendEmotionRequest(type: EmotionType) {
        ClientNetworkManager.sendEmotionRequest(type)
    }
}
