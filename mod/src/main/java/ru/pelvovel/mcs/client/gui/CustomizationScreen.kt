/*
 * Lets the player edit their character parts as a local draft and send it only when they confirm.
 * Opening the screen loads the player's stored customization and the character id list, then
 * rebuildUI lays out two panels, adds tab and grid buttons, and records labels and cell overlays
 * in renderLabels and gridCells. Every click handler changes draft or selectedCategory and calls
 * rebuildUI again, so the widgets and both lists are rebuilt from scratch on each change. The
 * render override draws the panels, the widgets, a summary of the draft on the left, and then the
 * recorded labels and cell overlays.
 */
package ru.pelvovel.mcs.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_437
import ru.pelvovel.mcs.client.customization.ClientCustomizationManager
import ru.pelvovel.mcs.customization.CharacterPartRegistry
import ru.pelvovel.mcs.customization.PlayerCustomization

/**
 * Screen for customizing player character parts.
 * Uses icon-based grid selectors in a 2-panel layout.
 */
@Environment(EnvType.CLIENT)
class CustomizationScreen : class_437(class_2561.method_43471("mcs.screen.customization.title")) {

    // Mutable draft of the customization being edited
    private var draft = PlayerCustomization.DEFAULT.copy()

    // Which category is currently shown on the right panel
    private var selectedCategory: Category = Category.HEAD

    // List of all available character IDs
    private val characterIds = mutableListOf<String>()

    /**
     * The tab order on screen follows the declaration order, because rebuildUI walks
     * Category.entries to place the tabs left to right.
     */
    private enum class Category(
        val displayName: String,
        val icon: class_1799
    ) {
        HEAD("Голова", class_1799(class_1802.field_8575)),
        HAIR("Волосы", class_1799(class_1802.field_8276)),
        HAT("Шапка", class_1799(class_1802.field_8267)),
        SKIN("Кожа", class_1799(class_1802.field_8892)),
        CLOTHES("Одежда", class_1799(class_1802.field_8577))
    }

    // Position layout
    private var leftPanelX = 0; private var leftPanelY = 0; private var leftPanelW = 0; private var leftPanelH = 0
    /**
     * Panel bounds are set only by rebuildUI and read by the render override, so drawing before
     * the first build would use zero sizes.
     */
    private var rightPanelX = 0; private var rightPanelY = 0; private var rightPanelW = 0; private var rightPanelH = 0

    /** Store the position and state of custom-rendered grid elements */
    private data class GridCell(
        val x: Int, val y: Int, val w: Int, val h: Int,
        val label: String, val isSelected: Boolean,
        val icon: class_1799? = null
    )
    
    /**
     * The icon, highlight and label overlays for grid buttons are kept here, because the buttons
     * themselves are created with empty text and the render override paints these cells on top of
     * them.
     */
    private val gridCells = mutableListOf<GridCell>()
    /**
     * Each entry holds section heading text and its x and y position, collected during the build
     * and drawn in the render override.
     */
    private val renderLabels = mutableListOf<Triple<String, Int, Int>>()

    /**
     * With 4 columns, 40 px cells and a 4 px gap, one column is 44 px wide, so a full row takes 4
     * * 44 = 176 px including one trailing gap.
     */
    private val GRID_COLS = 4
    private val CELL_SIZE = 40
    private val CELL_GAP = 4

    override fun method_25426() {
        super.method_25426()
        // Load existing customization for the current player
        val mc = class_310.method_1551()
        // If there is no local player, the draft keeps the DEFAULT copy it was given when the
        // screen was created.
        mc.field_1724?.method_5667()?.let { uuid ->
            draft = ClientCustomizationManager.getCustomization(uuid).copy()
        }
        
        // The list is cleared before it is filled, so opening the screen again does not add the
        // same ids twice.
        characterIds.clear()
        characterIds.addAll(CharacterPartRegistry.getAllCharacterIds())
        
        rebuildUI()
    }

    private fun rebuildUI() {
        // This call comes first because rebuildUI runs again after every click and would otherwise
        // add a second set of buttons on top of the old ones; gridCells and renderLabels are
        // cleared for the same reason.
        this.method_37067()
        gridCells.clear()
        renderLabels.clear()

        val margin = 10
        val titleH = 28
        val panelGap = 8
        val pad = 8

        leftPanelX = margin
        leftPanelY = titleH
        // The left panel gets two fifths of the width left after the margins and the gap. With a
        // 320 px screen that is (320 - 20 - 8) * 2 / 5 = 116 px, so rightPanelX = 10 + 116 + 8 =
        // 134 and rightPanelW = 320 - 134 - 10 = 176.
        leftPanelW = (field_22789 - margin * 2 - panelGap) * 2 / 5
        leftPanelH = field_22790 - titleH - margin

        rightPanelX = leftPanelX + leftPanelW + panelGap
        rightPanelY = titleH
        rightPanelW = field_22789 - rightPanelX - margin
        rightPanelH = leftPanelH

        val innerX = rightPanelX + pad
        val innerW = rightPanelW - pad * 2

        val btnY = rightPanelY + pad
        val tabCount = Category.entries.size
        val tabGap = 2
        // The five tabs share the inner width minus four 2 px gaps. With innerW = 160 this gives
        // btnW = (160 - 8) / 5 = 30, and any remainder is left unused at the right.
        val btnW = (innerW - (tabCount - 1) * tabGap) / tabCount
        var bx = innerX
        
        for (category in Category.entries) {
            val isSelected = category == selectedCategory
            val label = if (isSelected) "§a§l${category.displayName}" else "§7${category.displayName}"
            
            // Draw tab button
            method_37063(
                class_4185.method_46430(class_2561.method_43470(label)) {
                    // Changing the tab only changes selectedCategory; the draft stays as it is, so
                    // edits made on other tabs are kept.
                    selectedCategory = category
                    rebuildUI()
                }.method_46434(bx, btnY, btnW, 20).method_46431()
            )
            
            // Icon cell drawn over the tab button to show the category icon
            val iconSlotCell = GridCell(bx + 2, btnY + 2, 16, 16, "", isSelected, category.icon)
            // This cell has an empty label and a 16 px size, so the render override draws only the
            // category icon and, for the selected tab, the green highlight.
            gridCells.add(iconSlotCell)
            
            bx += btnW + tabGap
        }

        // Content starts 28 px below the tab row, which leaves the 20 px button height plus an 8
        // px gap.
        val cy = btnY + 28
        var currentY = cy

        when (selectedCategory) {
            Category.HEAD -> {
                renderLabels.add(Triple("§6§lПресет персонажа", innerX, currentY))
                currentY += 14
                var idx = 0
                var row = 0
                // Ids that the registry can't resolve are skipped without using a slot, so the
                // grid stays packed. Index 5, for example, lands in column 1 of row 1, at innerX +
                // 44 and currentY + 44.
                for (charId in characterIds) {
                    val charDef = CharacterPartRegistry.getCharacter(charId) ?: continue
                    val gx = innerX + idx * (CELL_SIZE + CELL_GAP)
                    val gy = currentY + row * (CELL_SIZE + CELL_GAP)
                    
                    // A preset counts as selected only when the draft is not a custom mix, so at
                    // most one of the two HEAD grids highlights a given character.
                    val isSelected = !draft.isCustomMix() && draft.headSource == charId
                    addGridButton(gx, gy, CELL_SIZE, charDef.displayName, isSelected, class_1802.field_8575.method_7854()) {
                        // Picking a preset sets head and hair to the same character. The hat is
                        // set to it only if that character defines a "hat" part; otherwise the hat
                        // is cleared to an empty source.
                        draft = draft.copy(
                            headSource = charId,
                            hairSource = charId,
                            hatSource = if (charDef.parts.containsKey("hat")) charId else ""
                        )
                        rebuildUI()
                    }
                    idx++
                    if (idx >= GRID_COLS) { idx = 0; row++ }
                }
                // The second section starts below the last used row plus 8 px. Three ids take one
                // row, so currentY moves down by 44 + 8 = 52.
                currentY += (row + 1) * (CELL_SIZE + CELL_GAP)
                currentY += 8

                renderLabels.add(Triple("§6§lИсточник головы (Custom)", innerX, currentY))
                currentY += 14
                idx = 0
                row = 0
                for (charId in characterIds) {
                    val charDef = CharacterPartRegistry.getCharacter(charId) ?: continue
                    val gx = innerX + idx * (CELL_SIZE + CELL_GAP)
                    val gy = currentY + row * (CELL_SIZE + CELL_GAP)
                    
                    // The custom grid changes only headSource and highlights only when the draft
                    // is a custom mix.
                    val isSelected = draft.isCustomMix() && draft.headSource == charId
                    addGridButton(gx, gy, CELL_SIZE, "§e" + charDef.displayName, isSelected, class_1802.field_8398.method_7854()) {
                        draft = draft.copy(headSource = charId)
                        rebuildUI()
                    }
                    idx++
                    if (idx >= GRID_COLS) { idx = 0; row++ }
                }
            }

            Category.HAIR -> {
                renderLabels.add(Triple("§6§lПерсонаж волос", innerX, currentY))
                currentY += 14
                // The returned y is placed below the last row. The variant section is then built
                // from the hair character the draft holds at this moment, which is why a hair
                // click rebuilds the whole screen.
                currentY = addCharacterGrid(innerX, currentY, innerW, characterIds) { charId ->
                    draft = draft.copy(hairSource = charId)
                    rebuildUI()
                }
                
                currentY += 8
                renderLabels.add(Triple("§6§lВариант текстуры", innerX, currentY))
                currentY += 14
                val hairCharDef = CharacterPartRegistry.getCharacter(draft.hairSource)
                val hairPartDef = hairCharDef?.parts?.get("hair")
                // The variant section is left out entirely when the hair character has no "hair"
                // part or that part has no textures.
                if (hairPartDef != null && hairPartDef.textures.isNotEmpty()) {
                    currentY = addVariantGrid(innerX, currentY, innerW, hairPartDef.textures.keys.toList(), draft.hairVariant, { class_1802.field_8861.method_7854() }) { variantKey ->
                        draft = draft.copy(hairVariant = variantKey)
                        rebuildUI()
                    }
                }
            }

            Category.HAT -> {
                renderLabels.add(Triple("§6§lИсточник шапки", innerX, currentY))
                currentY += 14
                
                // An empty hatSource means no hat, and the fixed "none" cell in slot 0 is
                // highlighted for it.
                val isNone = draft.hatSource.isEmpty()
                addGridButton(innerX, currentY, CELL_SIZE, "Нет", isNone, class_1802.field_8077.method_7854()) {
                    draft = draft.copy(hatSource = "")
                    rebuildUI()
                }
                
                // Column counting starts at 1 because slot 0 of the first row holds the "none"
                // button; after a wrap, later rows start again at column 0.
                var idx = 1
                var row = 0
                for (charId in characterIds) {
                    val charDef = CharacterPartRegistry.getCharacter(charId) ?: continue
                    // Only characters that define a "hat" part get a cell, so the hat grid can be
                    // shorter than the character list.
                    if (charDef.parts.containsKey("hat")) {
                        val gx = innerX + idx * (CELL_SIZE + CELL_GAP)
                        val gy = currentY + row * (CELL_SIZE + CELL_GAP)
                        
                        val isSelected = draft.hatSource == charId
                        addGridButton(gx, gy, CELL_SIZE, charDef.displayName, isSelected, class_1802.field_8267.method_7854()) {
                            draft = draft.copy(hatSource = charId)
                            rebuildUI()
                        }
                        idx++
                        if (idx >= GRID_COLS) { idx = 0; row++ }
                    }
                }
            }

            Category.SKIN -> {
                renderLabels.add(Triple("§6§lВариант кожи", innerX, currentY))
                currentY += 14
                // Skin variants come from the head part of the current head character, so the
                // options change when the head source changes.
                val skinCharDef = CharacterPartRegistry.getCharacter(draft.headSource)
                val skinPartDef = skinCharDef?.parts?.get("head")
                if (skinPartDef != null && skinPartDef.textures.isNotEmpty()) {
                    currentY = addVariantGrid(innerX, currentY, innerW, skinPartDef.textures.keys.toList(), draft.skinVariant, { class_1802.field_8892.method_7854() }) { variantKey ->
                        draft = draft.copy(skinVariant = variantKey)
                        rebuildUI()
                    }
                } else {
                    renderLabels.add(Triple("§7Нет вариантов", innerX, currentY))
                }
            }

            Category.CLOTHES -> {
                renderLabels.add(Triple("§6§lВариант одежды", innerX, currentY))
                currentY += 14
                // Clothes variants are also taken from the head character, looked up under the
                // "clothes" part.
                val clothesCharDef = CharacterPartRegistry.getCharacter(draft.headSource)
                val clothesPartDef = clothesCharDef?.parts?.get("clothes")
                if (clothesPartDef != null && clothesPartDef.textures.isNotEmpty()) {
                    currentY = addVariantGrid(innerX, currentY, innerW, clothesPartDef.textures.keys.toList(), draft.clothesVariant, { class_1802.field_8577.method_7854() }) { variantKey ->
                        draft = draft.copy(clothesVariant = variantKey)
                        rebuildUI()
                    }
                } else {
                    renderLabels.add(Triple("§7Нет вариантов", innerX, currentY))
                }
            }
        }

        // The action row sits 20 px buttons high and pad px above the bottom of the right panel,
        // whatever the height of the content above it.
        val actionY = rightPanelY + rightPanelH - pad - 20
        // Three buttons share the inner width with two 4 px gaps. With innerW = 160 each is (160 -
        // 8) / 3 = 50 px, placed at innerX, innerX + 54 and innerX + 108.
        val actionBtnW = (innerW - 8) / 3

        method_37063(class_4185.method_46430(class_2561.method_43470("§a§lПрименить")) {
            // This is the only point where the draft leaves the screen; closing with the other
            // button throws away the edits.
            ClientCustomizationManager.sendCustomizationUpdate(draft)
            method_25419()
        }.method_46434(innerX, actionY, actionBtnW, 20).method_46431())

        method_37063(class_4185.method_46430(class_2561.method_43470("§cСбросить")) {
            // Reset only replaces the draft locally; nothing is sent until Apply is pressed.
            draft = PlayerCustomization.DEFAULT.copy()
            rebuildUI()
        }.method_46434(innerX + actionBtnW + 4, actionY, actionBtnW, 20).method_46431())

        method_37063(class_4185.method_46430(class_2561.method_43470("Закрыть")) {
            method_25419()
        }.method_46434(innerX + (actionBtnW + 4) * 2, actionY, actionBtnW, 20).method_46431())
    }

    /**
     * Places one grid button per resolvable id and returns the y below the grid. Selection is read
     * from selectedCategory, so it only marks head or hair sources. The height is worked out from
     * charIds.size: 5 ids give (5 + 3) / 4 = 2 rows, which returns startY + 88.
     */
    private fun addCharacterGrid(startX: Int, startY: Int, areaW: Int, charIds: List<String>, onClick: (String) -> Unit): Int {
        var idx = 0
        var row = 0
        for (charId in charIds) {
            val charDef = CharacterPartRegistry.getCharacter(charId) ?: continue
            val gx = startX + idx * (CELL_SIZE + CELL_GAP)
            val gy = startY + row * (CELL_SIZE + CELL_GAP)
            
            val isSelected = when (selectedCategory) {
                Category.HEAD -> draft.headSource == charId
                Category.HAIR -> draft.hairSource == charId
                else -> false
            }
            addGridButton(gx, gy, CELL_SIZE, charDef.displayName, isSelected, class_1802.field_8575.method_7854()) { onClick(charId) }
            idx++
            if (idx >= GRID_COLS) { idx = 0; row++ }
        }
        val totalRows = (charIds.size + GRID_COLS - 1) / GRID_COLS
        return startY + totalRows * (CELL_SIZE + CELL_GAP)
    }

    /**
     * Lays out one cell per variant key in the order given, highlights the one equal to
     * currentVariant, and calls getVariantIcon once for each cell. It returns the y just below the
     * last row.
     */
    private fun addVariantGrid(startX: Int, startY: Int, areaW: Int, variants: List<String>, currentVariant: String, getVariantIcon: () -> class_1799, onClick: (String) -> Unit): Int {
        var idx = 0
        var row = 0
        for (variantKey in variants) {
            val gx = startX + idx * (CELL_SIZE + CELL_GAP)
            val gy = startY + row * (CELL_SIZE + CELL_GAP)
            
            val isSelected = currentVariant == variantKey
            // Keys longer than 6 characters are cut to fit a 40 px cell, so "variant1" is shown as
            // "varian.."; onClick still receives the full key.
            val displayLabel = if (variantKey.length > 6) variantKey.take(6) + ".." else variantKey
            addGridButton(gx, gy, CELL_SIZE, displayLabel, isSelected, getVariantIcon()) { onClick(variantKey) }
            idx++
            if (idx >= GRID_COLS) { idx = 0; row++ }
        }
        val totalRows = (variants.size + GRID_COLS - 1) / GRID_COLS
        return startY + totalRows * (CELL_SIZE + CELL_GAP)
    }

    /**
     * Each grid entry is made of two parts added together: an invisible square button that handles
     * the click, and a GridCell that the render override paints at the same bounds.
     */
    private fun addGridButton(x: Int, y: Int, size: Int, label: String, isSelected: Boolean, icon: class_1799, onClick: () -> Unit) {
        gridCells.add(GridCell(x, y, size, size, label, isSelected, icon))
        method_37063(
            class_4185.method_46430(class_2561.method_43470("")) { onClick() }
                .method_46434(x, y, size, size).method_46431()
        )
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The panel backgrounds are filled before the super call, so the buttons are drawn on top
        // of them.
        context.method_25294(leftPanelX, leftPanelY, leftPanelX + leftPanelW, leftPanelY + leftPanelH, 0xCC111111.toInt())
        drawBorder(context, leftPanelX, leftPanelY, leftPanelW, leftPanelH, 0xFF444444.toInt())

        context.method_25294(rightPanelX, rightPanelY, rightPanelX + rightPanelW, rightPanelY + rightPanelH, 0xCC111111.toInt())
        drawBorder(context, rightPanelX, rightPanelY, rightPanelW, rightPanelH, 0xFF444444.toInt())

        super.method_25394(context, mouseX, mouseY, delta)

        // The title is centred on half the screen width, 8 px from the top.
        context.method_27534(field_22793, class_2561.method_43470("§6§lMCSM Character Customization"), field_22789 / 2, 8, 0xFFFFFF)

        val lx = leftPanelX + 12
        var ly = leftPanelY + 12

        // The left panel shows the current draft again on every frame, so it reflects changes
        // right away.
        context.method_27535(field_22793, class_2561.method_43470("§e§lТекущий выбор"), lx, ly, 0xFFFFFF)
        ly += 20

        // When a source id isn't found in the registry, the raw id is shown in place of a display
        // name.
        val headCharDef = CharacterPartRegistry.getCharacter(draft.headSource)
        drawInfoLine(context, lx, ly, "§6▸ §7Голова", headCharDef?.displayName ?: draft.headSource, class_1802.field_8575.method_7854())
        ly += 18

        val hairCharDef = CharacterPartRegistry.getCharacter(draft.hairSource)
        drawInfoLine(context, lx, ly, "§6▸ §7Волосы", hairCharDef?.displayName ?: draft.hairSource, class_1802.field_8276.method_7854())
        ly += 18

        // An empty hat source is shown as a grey "none" text and is not looked up.
        val hatText = if (draft.hatSource.isNotEmpty()) CharacterPartRegistry.getCharacter(draft.hatSource)?.displayName ?: draft.hatSource else "§8Нет"
        drawInfoLine(context, lx, ly, "§6▸ §7Шапка", hatText, class_1802.field_8267.method_7854())
        ly += 18

        drawInfoLine(context, lx, ly, "§6▸ §7Кожа", draft.skinVariant, class_1802.field_8892.method_7854())
        ly += 18
        drawInfoLine(context, lx, ly, "§6▸ §7Одежда", draft.clothesVariant, class_1802.field_8577.method_7854())

        // Labels and cells are drawn after the super call so they appear over the buttons, whose
        // own text is empty.
        for ((text, lx, ly) in renderLabels) {
            context.method_27535(field_22793, class_2561.method_43470(text), lx, ly, 0xFFFFFF)
        }

        for (cell in gridCells) {
            if (cell.isSelected) {
                // The selected cell gets a 1 px green border just outside its bounds and a
                // translucent green fill inside.
                drawBorder(context, cell.x - 1, cell.y - 1, cell.w + 2, cell.h + 2, 0xFF55FF55.toInt())
                context.method_25294(cell.x, cell.y, cell.x + cell.w, cell.y + cell.h, 0x4455FF55)
            }
            
            if (cell.icon != null && cell.w >= 16) {
                // The 16 px icon is centred horizontally and lifted 3 px to leave room for the
                // label. In a 40 px cell it is drawn at x + 12, y + 9; in a 16 px tab cell at x, y
                // - 3.
                val ix = cell.x + (cell.w - 16) / 2
                val iy = cell.y + (cell.h - 16) / 2 - 3
                context.method_51427(cell.icon, ix, iy)
            }
            
            // Cells narrower than 20 px, such as the tab icons, never show a label.
            if (cell.label.isNotEmpty() && cell.w >= 20) {
                val txtWidth = field_22793.method_1727(cell.label)
                val tx = cell.x + (cell.w - txtWidth) / 2
                // The label is centred using the measured text width and placed 11 px above the
                // cell's bottom edge, which is y + 29 for a 40 px cell.
                val ty = cell.y + cell.h - 11
                context.method_27535(field_22793, class_2561.method_43470("§f" + cell.label), tx, ty, 0xFFFFFF)
            }
        }
    }

    private fun drawInfoLine(context: class_332, x: Int, y: Int, label: String, value: String, icon: class_1799) {
        // The icon is drawn 4 px above the text baseline and the text starts 20 px to its right.
        context.method_51427(icon, x, y - 4)
        context.method_27535(field_22793, class_2561.method_43470("$label: §f$value"), x + 20, y, 0xFFFFFF)
    }

    /**
     * Draws a 1 px outline as four filled strips (top, bottom, left, right) that stay inside the
     * given bounds.
     */
    private fun drawBorder(context: class_332, bx: Int, by: Int, bw: Int, bh: Int, color: Int) {
        context.method_25294(bx, by, bx + bw, by + 1, color)
        context.method_25294(bx, by + bh - 1, bx + bw, by + bh, color)
        context.method_25294(bx, by, bx + 1, by + bh, color)
        context.method_25294(bx + bw - 1, by, bx + bw, by + bh, color)
    }

    override fun method_25421(): Boolean = false
}
