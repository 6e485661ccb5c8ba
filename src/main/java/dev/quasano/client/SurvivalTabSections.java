/*
 * Replaces the creative-inventory item grid for tabs that AtelierBridge reports as managed
 * survival tabs. It draws a scrollable 9 by 3 grid whose cells come from the survivalStacks lists
 * of the stored SectionDefinitions, and it turns clicks, wheel scrolls, keys, trash-slot clicks
 * and drops into edits of those lists, each persisted through commit. The scroll row and the
 * cursor stack are kept per screen in two identity maps, and removed must be called when a screen
 * closes so its entries go away and any held stack is dropped. The stack on the cursor lives in
 * CARRIED_STACKS rather than in the menus: carried and setCarried move anything found on the menu
 * cursors into the map and keep those cursors empty. Grid cell indices are row times 9 plus
 * column, counted from the first row of the tab, and a section's stacks fill cells starting one
 * row below its banner row.
 */
package dev.quasano.client;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.data.AtelierStorage;
import dev.quasano.data.ItemStackDefinition;
import dev.quasano.data.SectionDefinition;
import dev.quasano.data.TabDefinition;
import dev.quasano.mixin.CreativeModeInventorySlotWrapperAccessor;
import dev.quasano.port26.RegistryLookup;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.FancyTabSections;
import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.creativetab.BannerRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Has only static members keyed by screen instance, and the private constructor prevents
 * instances.
 */
public final class SurvivalTabSections {
    /**
     * Pixel offsets of the grid's top-left corner from the GUI origin. With SLOT at 18 the grid
     * spans relative x 8 to 170 and y 52 to 106.
     */
    private static final int GRID_X = 8;
    private static final int GRID_Y = 52;
    private static final int GRID_COLUMNS = 9;
    private static final int GRID_ROWS = 3;
    private static final int SLOT = 18;
    /**
     * First visible grid row for each open screen. An IdentityHashMap keeps each screen instance
     * separate whatever its equals does, and removed clears the entry.
     */
    private static final Map<CreativeModeInventoryScreen, Integer> SCROLL_ROWS = new IdentityHashMap<>();
    /**
     * The cursor stack for each screen, held here instead of in the menu. carried() pulls menu
     * cursor stacks into this map, and setCarried() keeps the menu cursors empty.
     */
    private static final Map<CreativeModeInventoryScreen, ItemStack> CARRIED_STACKS = new IdentityHashMap<>();

    private SurvivalTabSections() {
    }

    /**
     * Most public handlers call this first and return false or do nothing for other tabs, so those
     * tabs keep the screen's normal behaviour.
     */
    public static boolean manages(CreativeModeTab tab) {
        return AtelierBridge.isManagedSurvivalTab(tab);
    }

    public static void render(CreativeModeInventoryScreen screen, CreativeModeTab tab, GuiGraphicsExtractor graphics,
            int mouseX, int mouseY) {
        if (!manages(tab)) {
            return;
        }
        // The copy is used only for its size, which bounds the scroll row.
        List<ItemStack> displayItems = List.copyOf(tab.getDisplayItems());
        // The clamped row is also published to BannerRenderer.CURRENT_ROW, which scroll() updates
        // in the same way.
        int scrollRow = scrollRow(screen, displayItems.size());
        BannerRenderer.CURRENT_ROW = scrollRow;
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();

        // Draws a one-pixel line directly under the last row, from relative y 106 to 107, across
        // the full grid width.
        graphics.fill(left + GRID_X, top + GRID_Y + GRID_ROWS * SLOT, left + GRID_X + GRID_COLUMNS * SLOT,
                top + GRID_Y + GRID_ROWS * SLOT + 1, 0xFFC6C6C6);
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int column = 0; column < GRID_COLUMNS; column++) {
                // Absolute cell index, including scrolled-off rows. For example, scroll row 2,
                // visible row 1 and column 4 give (2 + 1) * 9 + 4 = 31.
                int index = (scrollRow + row) * GRID_COLUMNS + column;
                int x = left + GRID_X + column * SLOT;
                int y = top + GRID_Y + row * SLOT;
                // Three fills, each one pixel further inset than the last, draw the cell frame and
                // its dark interior.
                graphics.fill(x, y, x + SLOT, y + SLOT, 0xFFC6C6C6);
                graphics.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, 0xFF8B8B8B);
                graphics.fill(x + 2, y + 2, x + SLOT - 2, y + SLOT - 2, 0xFF373737);
                // Cell contents come from the stored definitions through stackAt, not from
                // displayItems. Banner rows, collapsed sections and indices past a section's
                // stored stacks return null and get only the background.
                StackReference reference = stackAt(tab, index);
                if (reference != null) {
                    // Rebuilt from the stored id and count. The count is capped to the item's max
                    // stack size, and an unknown id renders as an empty stack.
                    ItemStack stack = stack(reference.stack());
                    graphics.item(stack, x + 1, y + 1);
                    graphics.itemDecorations(Minecraft.getInstance().font, stack, x + 1, y + 1);
                }
            }
        }

        // A tab without a registry key gets no section banners.
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        List<Section<?>> sections = tabId == null ? List.of()
                : FancyTabSections.REGISTERED_TABS.getOrDefault(tabId, List.of());
        Font font = Minecraft.getInstance().font;
        // Computed once before the loop so that every toggle is drawn knowing whether any toggle
        // is hovered.
        boolean hoveringAnyToggle = sections.stream().anyMatch(section -> isInToggle(screen, section, mouseX, mouseY));
        for (Section<?> section : sections) {
            // Only banners whose row lies in the three visible rows are drawn. For example, banner
            // row 5 at scroll row 3 draws in visible row 2, while at scroll row 6 it gives -1 and
            // is skipped.
            int relativeRow = FTSInternal.getRowForSection(section) - scrollRow;
            if (relativeRow < 0 || relativeRow >= GRID_ROWS) {
                continue;
            }
            int y = top + GRID_Y + relativeRow * SLOT;
            section.render(graphics, font, left + GRID_X, y);
            // The toggle area is the grid width minus 4, which is 158 pixels and matches the
            // banner hit width in isInBanner.
            section.renderToggle(screen, graphics, section, left + GRID_X, y, GRID_COLUMNS * SLOT - 4,
                    SLOT, mouseX, mouseY, hoveringAnyToggle);
        }
    }

    /**
     * Draws the cursor stack for managed tabs with the 16-pixel item icon centred on the mouse.
     */
    public static void renderCarried(CreativeModeInventoryScreen screen, CreativeModeTab tab,
            GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!manages(tab)) {
            return;
        }
        // Calling carried also moves any stack found on a menu cursor into the map, so this runs
        // every frame.
        ItemStack carried = carried(screen);
        if (!carried.isEmpty()) {
            // Starts a new stratum before the carried item is drawn, after the grid.
            graphics.nextStratum();
            Font font = Minecraft.getInstance().font;
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
    }

    /**
     * Only consumes the wheel when the mouse is over the grid of a managed tab.
     */
    public static boolean scroll(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX, double mouseY,
            double deltaY) {
        if (!manages(tab) || !isInGrid(screen, mouseX, mouseY)) {
            return false;
        }
        List<ItemStack> displayItems = List.copyOf(tab.getDisplayItems());
        // The highest scroll row is ceil(items / 9) - 3, and never below 0. For example, 40 items
        // give 5 - 3 = 2, while 20 items give 3 - 3 = 0.
        int maxRows = Math.max(0, (displayItems.size() + GRID_COLUMNS - 1) / GRID_COLUMNS - GRID_ROWS);
        // signum turns any wheel delta into a single row, and a positive delta moves toward row 0.
        // For example, row 1 with a delta of 2.5 becomes 0. The result is clamped to the range 0
        // to maxRows.
        int next = Math.max(0, Math.min(maxRows, scrollRow(screen, displayItems.size()) - (int) Math.signum(deltaY)));
        SCROLL_ROWS.put(screen, next);
        BannerRenderer.CURRENT_ROW = next;
        return true;
    }

    /**
     * Uses half-open bounds, so relative x runs from 8 up to 170 and relative y from 52 up to 106,
     * both exclusive at the far edge.
     */
    public static boolean isInGrid(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        int left = screen.getGuiLeft() + GRID_X;
        int top = screen.getGuiTop() + GRID_Y;
        return mouseX >= left && mouseX < left + GRID_COLUMNS * SLOT && mouseY >= top
                && mouseY < top + GRID_ROWS * SLOT;
    }

    /**
     * Returns the first registered section, in list order, whose banner or toggle lies under the
     * mouse. click() passes a non-null result on so that banner clicks are handled elsewhere.
     */
    public static Section<?> sectionAt(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX,
            double mouseY) {
        if (!isInGrid(screen, mouseX, mouseY)) {
            return null;
        }
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return null;
        }
        for (Section<?> section : FancyTabSections.REGISTERED_TABS.getOrDefault(tabId, List.of())) {
            if (isInBanner(screen, section, mouseX, mouseY) || isInToggle(screen, section, mouseX, mouseY)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Uses the unclamped stored scroll row. The banner hit box is one grid row tall and 158 pixels
     * wide, which leaves the right end of the row for the toggle.
     */
    public static boolean isInBanner(CreativeModeInventoryScreen screen, Section<?> section, double mouseX,
            double mouseY) {
        int relativeRow = FTSInternal.getRowForSection(section) - currentScrollRow(screen);
        if (relativeRow < 0 || relativeRow >= GRID_ROWS) {
            return false;
        }
        int left = screen.getGuiLeft() + GRID_X;
        int top = screen.getGuiTop() + GRID_Y + relativeRow * SLOT;
        return mouseX >= left && mouseX < left + GRID_COLUMNS * SLOT - 4 && mouseY >= top
                && mouseY < top + SLOT;
    }

    /**
     * Only collapsible sections have a toggle. Its right edge is left + 162 - 4 + 3 = left + 161,
     * so the box spans 18 pixels from left + 143. It reaches one pixel above the banner row and
     * ends at the bottom of that row.
     */
    public static boolean isInToggle(CreativeModeInventoryScreen screen, Section<?> section, double mouseX,
            double mouseY) {
        if (!section.collapsible()) {
            return false;
        }
        int relativeRow = FTSInternal.getRowForSection(section) - currentScrollRow(screen);
        if (relativeRow < 0 || relativeRow >= GRID_ROWS) {
            return false;
        }
        int left = screen.getGuiLeft() + GRID_X;
        int top = screen.getGuiTop() + GRID_Y + relativeRow * SLOT;
        int right = left + GRID_COLUMNS * SLOT - 4 + 3;
        return mouseX >= right - SLOT && mouseX < right && mouseY >= top - 1 && mouseY < top + SLOT;
    }

    /**
     * Outside the grid, slotIndex returns -1, so stackAt yields null and this returns EMPTY.
     */
    public static ItemStack itemAt(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX,
            double mouseY) {
        StackReference reference = stackAt(tab, slotIndex(screen, mouseX, mouseY));
        return reference == null ? ItemStack.EMPTY : stack(reference.stack());
    }

    /**
     * Returning true consumes the click. Returning false passes it on for unmanaged tabs, clicks
     * outside the grid, and clicks on a banner or toggle.
     */
    public static boolean click(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX, double mouseY,
            int button) {
        if (!manages(tab) || !isInGrid(screen, mouseX, mouseY) || sectionAt(screen, tab, mouseX, mouseY) != null) {
            return false;
        }
        int index = slotIndex(screen, mouseX, mouseY);
        StackReference reference = stackAt(tab, index);
        // If no definition is stored, the click is still consumed but nothing changes.
        TabDefinition definition = definition(tab);
        if (definition == null) {
            return true;
        }
        // Read before branching, so any stack left on a menu cursor is moved into the map first.
        ItemStack carried = carried(screen);
        // Shift with the right button sends the clicked stack to the player's hotbar slots.
        if (Minecraft.getInstance().hasShiftDown() && button == 1) {
            if (reference != null && moveToPlayerInventory(screen, reference)) {
                commit(definition);
            }
            return true;
        }
        // Shift with the left button moves the whole clicked stack into the first expanded
        // section.
        if (Minecraft.getInstance().hasShiftDown() && button == 0) {
            if (reference != null && moveToTopExpandedSection(tab, definition, reference)) {
                commit(definition);
            }
            return true;
        }
        // The middle button copies the stored stack onto the cursor at its stored count and leaves
        // storage unchanged.
        if (button == 2) {
            if (reference != null) {
                setCarried(screen, stack(reference.stack()).copyWithCount(reference.stack().count));
            }
            return true;
        }
        if (button != 0 && button != 1) {
            return true;
        }
        // An empty cell drops the carried stack into whichever section's cell range contains the
        // index, as found by sectionFor.
        if (reference == null) {
            if (!carried.isEmpty()) {
                SectionDefinition section = sectionFor(tab, index);
                if (section != null && placeIntoSection(section, carried, button)) {
                    commit(definition);
                }
            }
            return true;
        }
        if (carried.isEmpty()) {
            // The left button takes the whole stack, and the right button takes half, rounded up.
            // For example, a count of 5 gives 3 carried and 2 left, while a count of 1 takes the
            // last item and removes the entry.
            int amount = button == 0 ? reference.stack().count : (reference.stack().count + 1) / 2;
            setCarried(screen, stack(reference.stack()).copyWithCount(amount));
            reference.stack().count -= amount;
            if (reference.stack().count <= 0) {
                // Removing by index shifts the later stacks in that section down by one.
                reference.section().survivalStacks.remove(reference.index());
            }
            commit(definition);
            return true;
        }
        // When the item ids match, the left button adds the whole carried stack and the right
        // button adds one, limited by the room below the carried item's max size. For example,
        // with max 64, 60 stored and 10 carried, a left click moves 4 and leaves 6 on the cursor.
        if (sameItem(reference.stack(), carried)) {
            int max = carried.getMaxStackSize();
            int amount = Math.min(button == 0 ? carried.getCount() : 1, max - reference.stack().count);
            if (amount > 0) {
                reference.stack().count += amount;
                carried.shrink(amount);
                commit(definition);
            }
            return true;
        }
        // For different items, the left button swaps and the right button does nothing. Only the
        // item id and count of the carried stack are written into the definition.
        if (button == 0) {
            ItemStack previous = stack(reference.stack());
            reference.stack().itemId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
            reference.stack().count = carried.getCount();
            setCarried(screen, previous);
            commit(definition);
        }
        return true;
    }

    /**
     * Handles clicks on the rest of the screen for managed tabs. It returns false for grid clicks,
     * which click() handles, and for cases it leaves to the screen.
     */
    public static boolean clickPlayerInventory(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX,
            double mouseY, int button) {
        if (!manages(tab) || isInGrid(screen, mouseX, mouseY)) {
            return false;
        }
        // The one-pixel ring around the grid swallows clicks.
        if (isInGridBorder(screen, mouseX, mouseY)) {
            return true;
        }
        Slot slot = slotAt(screen, mouseX, mouseY);
        // A shift-click on the trash slot discards the cursor stack and asks the bridge to clear
        // the tab's survival items. The hotbar is emptied only when the bridge reports that
        // something was cleared.
        if (isTrashSlot(slot) && Minecraft.getInstance().hasShiftDown() && (button == 0 || button == 1)) {
            setCarried(screen, ItemStack.EMPTY);
            if (AtelierBridge.clearSurvivalItems(tab)) {
                clearHotbar();
            }
            return true;
        }
        // A shift-click on a player slot that holds an item moves it into the first expanded
        // section. With no such section, the click is consumed without effect.
        if (Minecraft.getInstance().hasShiftDown() && (button == 0 || button == 1)
                && isPlayerSlot(slot) && slot.hasItem()) {
            TabDefinition definition = definition(tab);
            SectionDefinition targetSection = definition == null ? null : firstExpandedSection(tab, definition);
            if (targetSection == null) {
                return true;
            }
            // A copy is passed so the bridge never receives the slot's own stack instance.
            ItemStack source = slot.getItem().copy();
            Identifier targetId = sectionId(targetSection);
            // Only when the bridge accepts the item is the wrapped slot emptied and the empty
            // content reported through the game mode.
            if (AtelierBridge.addCarriedItemToSection(tab, targetId, source)) {
                Slot target = ((CreativeModeInventorySlotWrapperAccessor) slot).quasano$getTarget();
                target.set(ItemStack.EMPTY);
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft.gameMode != null) {
                    minecraft.gameMode.handleCreativeModeItemAdd(ItemStack.EMPTY, target.index);
                }
                if (minecraft.player != null) {
                    minecraft.player.inventoryMenu.broadcastChanges();
                }
            }
            return true;
        }
        // Any other shift-click inside the player storage area is swallowed.
        if (Minecraft.getInstance().hasShiftDown() && isInPlayerStorageArea(screen, mouseX, mouseY)) {
            return true;
        }
        ItemStack carried = carried(screen);
        // With nothing carried, the click is left to the screen.
        if (carried.isEmpty()) {
            return false;
        }
        // For storage slots whose wrapped index is 9 to 44, the carried stack is put on the player
        // inventoryMenu cursor and the normal PICKUP click runs on that menu. The resulting cursor
        // is then copied back into the map, and setCarried empties the menu cursors again.
        if (isPlayerStorageSlot(slot) && (button == 0 || button == 1)) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player == null) {
                return true;
            }
            Slot target = ((CreativeModeInventorySlotWrapperAccessor) slot).quasano$getTarget();
            minecraft.player.inventoryMenu.setCarried(carried);
            minecraft.player.inventoryMenu.clicked(target.index, button, ContainerInput.PICKUP, minecraft.player);
            ItemStack result = minecraft.player.inventoryMenu.getCarried().copy();
            setCarried(screen, result);
            minecraft.player.inventoryMenu.broadcastChanges();
            return true;
        }
        // Clicks elsewhere in the storage area while carrying are swallowed, so the carried stack
        // is kept.
        if (isInPlayerStorageArea(screen, mouseX, mouseY)) {
            return true;
        }
        // Outside the panel, the left button drops the whole carried stack and the right button
        // drops one item.
        if (isOutsideInventory(screen, mouseX, mouseY)) {
            int count = button == 0 ? carried.getCount() : 1;
            drop(carried.copyWithCount(count));
            if (button == 0) {
                setCarried(screen, ItemStack.EMPTY);
            } else {
                carried.shrink(1);
            }
            return true;
        }
        return false;
    }

    /**
     * Key events carry no position, so the mouse position is rebuilt from the mouse handler. Keys
     * only act while the mouse is over the grid of a managed tab.
     */
    public static boolean keyPressed(CreativeModeInventoryScreen screen, CreativeModeTab tab, KeyEvent event) {
        if (!manages(tab) || !isInGrid(screen, mouseX(screen), mouseY(screen))) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        double mouseX = mouseX(screen);
        double mouseY = mouseY(screen);
        if (minecraft.options.keyDrop.matches(event)) {
            dropHoveredItem(screen, tab, mouseX, mouseY);
            return true;
        }
        // The pick key puts a full max-size stack of the hovered item on the cursor without
        // changing storage.
        if (minecraft.options.keyPickItem.matches(event)) {
            ItemStack item = itemAt(screen, tab, mouseX, mouseY);
            if (!item.isEmpty()) {
                setCarried(screen, item.copyWithCount(item.getMaxStackSize()));
            }
            return true;
        }
        // Swap-offhand and hotbar number keys are reported as handled over the grid and do
        // nothing.
        if (minecraft.options.keySwapOffhand.matches(event)) {
            return true;
        }
        for (int i = 0; i < 9; i++) {
            if (minecraft.options.keyHotbarSlots[i].matches(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * QUICK_MOVE on the trash slot discards the cursor stack, clears the tab's survival items, and
     * returns whether anything was cleared. PICKUP only discards the cursor stack, and other click
     * types are consumed unchanged.
     */
    public static boolean handleTrashClick(CreativeModeInventoryScreen screen, CreativeModeTab tab, Slot slot,
            ContainerInput clickType) {
        if (!manages(tab) || !isTrashSlot(slot)) {
            return false;
        }
        if (clickType == ContainerInput.QUICK_MOVE) {
            setCarried(screen, ItemStack.EMPTY);
            boolean cleared = AtelierBridge.clearSurvivalItems(tab);
            if (cleared) {
                clearHotbar();
            }
            return cleared;
        }
        if (clickType == ContainerInput.PICKUP) {
            setCarried(screen, ItemStack.EMPTY);
        }
        return true;
    }

    /**
     * Drags that start over the grid of a managed tab are reported as blocked.
     */
    public static boolean blocksNativeDrag(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX,
            double mouseY) {
        return manages(tab) && isInGrid(screen, mouseX, mouseY);
    }

    /**
     * The carried stack takes priority: Control drops all of it, otherwise one item. Only with
     * nothing carried is the hovered stored stack dropped, and then the change is committed.
     */
    private static void dropHoveredItem(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX,
            double mouseY) {
        ItemStack carried = carried(screen);
        if (!carried.isEmpty()) {
            drop(carried.copyWithCount(Minecraft.getInstance().hasControlDown() ? carried.getCount() : 1));
            if (Minecraft.getInstance().hasControlDown()) {
                setCarried(screen, ItemStack.EMPTY);
            } else {
                carried.shrink(1);
            }
            return;
        }
        StackReference reference = stackAt(tab, slotIndex(screen, mouseX, mouseY));
        if (reference == null) {
            return;
        }
        // For example, a stored count of 10 without Control drops 1 and leaves 9. With Control the
        // whole stack drops and the entry is removed.
        int amount = Minecraft.getInstance().hasControlDown() ? reference.stack().count : 1;
        drop(stack(reference.stack()).copyWithCount(amount));
        reference.stack().count -= amount;
        if (reference.stack().count <= 0) {
            reference.section().survivalStacks.remove(reference.index());
        }
        TabDefinition definition = definition(tab);
        if (definition != null) {
            commit(definition);
        }
    }

    /**
     * Does nothing without a player or game mode, or for an empty stack. Otherwise the stack is
     * dropped through the player and then reported through handleCreativeModeItemDrop.
     */
    private static void drop(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.gameMode == null || stack.isEmpty()) {
            return;
        }
        minecraft.player.drop(stack, true);
        minecraft.gameMode.handleCreativeModeItemDrop(stack);
    }

    /**
     * Merges the source stack into other stored stacks with the same id across all sections, in
     * definition order, and returns false only when nothing moved. For example, a source of 20
     * facing targets with room 10 and then 30 gives 10 to each, and the source is removed.
     */
    private static boolean quickMove(TabDefinition definition, StackReference source) {
        ItemStackDefinition stack = source.stack();
        int remaining = stack.count;
        for (SectionDefinition section : definition.sections) {
            for (ItemStackDefinition target : section.survivalStacks) {
                // Identity comparison skips the source entry itself.
                if (target == stack || !target.itemId.equals(stack.itemId)) {
                    continue;
                }
                ItemStack targetStack = stack(target);
                int room = targetStack.getMaxStackSize() - target.count;
                if (room <= 0) {
                    continue;
                }
                int moved = Math.min(remaining, room);
                target.count += moved;
                remaining -= moved;
                if (remaining == 0) {
                    source.section().survivalStacks.remove(source.index());
                    return true;
                }
            }
        }
        if (remaining == stack.count) {
            return false;
        }
        // After a partial move, the source keeps what could not be placed.
        stack.count = remaining;
        return true;
    }

    /**
     * Returns false when no section is expanded or when the source already sits in that section.
     * Otherwise it always moves the whole stack and returns true.
     */
    private static boolean moveToTopExpandedSection(CreativeModeTab tab, TabDefinition definition,
            StackReference source) {
        SectionDefinition target = firstExpandedSection(tab, definition);
        if (target == null || target == source.section()) {
            return false;
        }
        ItemStackDefinition moved = source.stack().copy();
        // The source is removed before merging, and its StackReference index is not used
        // afterwards.
        source.section().survivalStacks.remove(source.index());
        for (ItemStackDefinition stack : target.survivalStacks) {
            if (!stack.itemId.equals(moved.itemId)) {
                continue;
            }
            ItemStack targetStack = stack(stack);
            int room = targetStack.getMaxStackSize() - stack.count;
            if (room <= 0) {
                continue;
            }
            int amount = Math.min(room, moved.count);
            stack.count += amount;
            moved.count -= amount;
            if (moved.count == 0) {
                return true;
            }
        }
        // Whatever could not be merged is appended as a new entry at the end of the target
        // section.
        if (moved.count > 0) {
            target.survivalStacks.add(moved);
        }
        return true;
    }

    /**
     * The amount to move comes from stack(), so it is capped at one max-size stack. Only inventory
     * menu slots 36 to 44 are tried: first existing matching stacks, then empty slots.
     */
    private static boolean moveToPlayerInventory(CreativeModeInventoryScreen screen, StackReference source) {
        ItemStack moving = stack(source.stack());
        if (moving.isEmpty()) {
            return false;
        }
        ItemStack remaining = moving.copy();
        int moved = moveIntoPlayerSlots(remaining, false, 36, 45);
        moved += moveIntoPlayerSlots(remaining, true, 36, 45);
        if (moved <= 0) {
            return false;
        }
        // Storage loses exactly the number of items placed in the player slots, and the entry is
        // removed if nothing is left.
        source.stack().count -= moved;
        if (source.stack().count <= 0) {
            source.section().survivalStacks.remove(source.index());
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.inventoryMenu.broadcastChanges();
        }
        return true;
    }

    /**
     * Fills slots startIndex to endIndex - 1 from remaining, shrinking it as it goes, and returns
     * the number of items placed. The flag selects either an empty-slot pass or a merge pass.
     */
    private static int moveIntoPlayerSlots(ItemStack remaining, boolean emptySlotsOnly, int startIndex, int endIndex) {
        if (remaining.isEmpty()) {
            return 0;
        }
        int moved = 0;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return 0;
        }
        for (int index = startIndex; index < endIndex && !remaining.isEmpty(); index++) {
            Slot target = minecraft.player.inventoryMenu.slots.get(index);
            ItemStack existing = target.getItem();
            // The empty pass skips occupied slots, and the merge pass skips empty ones.
            if (emptySlotsOnly != existing.isEmpty()) {
                continue;
            }
            // Merging compares only the Item, not other stack data.
            if (!emptySlotsOnly && existing.getItem() != remaining.getItem()) {
                continue;
            }
            if (!target.mayPlace(remaining)) {
                continue;
            }
            // In an empty slot the room is a full stack. Otherwise it is the free space: for
            // example, max 64 with 50 present leaves 14.
            int room = emptySlotsOnly ? remaining.getMaxStackSize() : remaining.getMaxStackSize() - existing.getCount();
            if (room <= 0) {
                continue;
            }
            int amount = Math.min(room, remaining.getCount());
            // A new stack is built and set, rather than growing the slot's existing instance.
            ItemStack updated = emptySlotsOnly ? remaining.copyWithCount(amount) : existing.copy();
            if (!emptySlotsOnly) {
                updated.grow(amount);
            }
            target.set(updated);
            target.setChanged();
            if (minecraft.gameMode != null) {
                // Each changed slot is reported to the game mode with its new content and slot
                // index.
                minecraft.gameMode.handleCreativeModeItemAdd(updated, target.index);
            }
            remaining.shrink(amount);
            moved += amount;
        }
        return moved;
    }

    /**
     * Empties inventory menu slots 36 to 44, reports each slot that changed, then broadcasts once.
     */
    private static void clearHotbar() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        for (int index = 36; index < 45; index++) {
            Slot slot = minecraft.player.inventoryMenu.slots.get(index);
            if (!slot.getItem().isEmpty()) {
                slot.set(ItemStack.EMPTY);
                slot.setChanged();
                if (minecraft.gameMode != null) {
                    minecraft.gameMode.handleCreativeModeItemAdd(ItemStack.EMPTY, slot.index);
                }
            }
        }
        minecraft.player.inventoryMenu.broadcastChanges();
    }

    /**
     * The left button places the whole carried stack and the right button places one. Only the
     * first matching entry with room is topped up, and any leftover stays on the cursor. For
     * example, with max 64, 50 stored and 40 carried, 14 move and 26 remain.
     */
    private static boolean placeIntoSection(SectionDefinition section, ItemStack carried, int button) {
        int amount = button == 0 ? carried.getCount() : 1;
        if (amount <= 0) {
            return false;
        }
        String itemId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
        for (ItemStackDefinition target : section.survivalStacks) {
            if (itemId.equals(target.itemId) && target.count < carried.getMaxStackSize()) {
                int moved = Math.min(amount, carried.getMaxStackSize() - target.count);
                target.count += moved;
                carried.shrink(moved);
                return moved > 0;
            }
        }
        // With no matching entry that has room, a new entry takes the full amount, which is not
        // capped at the max stack size.
        section.survivalStacks.add(new ItemStackDefinition(itemId, amount));
        carried.shrink(amount);
        return true;
    }

    /**
     * Compares by registry id string, so two stacks that differ only in other data count as the
     * same item.
     */
    private static boolean sameItem(ItemStackDefinition definition, ItemStack stack) {
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId != null && itemId.toString().equals(definition.itemId);
    }

    /**
     * Maps an absolute cell index to a stored stack by scanning sections that are not collapsed.
     * For example, banner row 2 puts the first item at cell 27, and 5 listed items cover cells 27
     * to 31. Cells beyond the stored survivalStacks size return null even when the section lists
     * more items.
     */
    private static StackReference stackAt(CreativeModeTab tab, int displayIndex) {
        if (displayIndex < 0) {
            return null;
        }
        TabDefinition definition = definition(tab);
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (definition == null || tabId == null) {
            return null;
        }
        List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.getOrDefault(tabId, List.of());
        for (Section<?> section : sections) {
            if (FTSInternal.isCollapsed(section)) {
                continue;
            }
            // A section's items start on the row after its banner row.
            int start = (FTSInternal.getRowForSection(section) + 1) * GRID_COLUMNS;
            int count = section.items().getStacks().size();
            if (displayIndex >= start && displayIndex < start + count) {
                SectionDefinition source = sectionDefinition(definition, section);
                int itemIndex = displayIndex - start;
                return source == null || itemIndex >= source.survivalStacks.size() ? null
                        : new StackReference(source, itemIndex);
            }
        }
        return null;
    }

    /**
     * Unlike stackAt, a section's range runs up to the next section's banner row, so empty cells
     * after its items still belong to it, and the last section runs to the display item count. For
     * example, banner rows 0 and 4 give the first section cells 9 to 35.
     */
    private static SectionDefinition sectionFor(CreativeModeTab tab, int displayIndex) {
        TabDefinition definition = definition(tab);
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (definition == null || tabId == null || displayIndex < 0) {
            return null;
        }
        List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.getOrDefault(tabId, List.of());
        for (int index = 0; index < sections.size(); index++) {
            Section<?> section = sections.get(index);
            if (FTSInternal.isCollapsed(section)) {
                continue;
            }
            int start = (FTSInternal.getRowForSection(section) + 1) * GRID_COLUMNS;
            int end = index + 1 < sections.size()
                    ? FTSInternal.getRowForSection(sections.get(index + 1)) * GRID_COLUMNS
                    : tab.getDisplayItems().size();
            if (displayIndex >= start && displayIndex < end) {
                return sectionDefinition(definition, section);
            }
        }
        return null;
    }

    /**
     * Matches a definition to a registered section by rebuilding the id that sectionId also
     * produces: the quasano namespace with a path of section/ followed by the definition id, with
     * hyphens turned into underscores. Returns null when no definition matches.
     */
    private static SectionDefinition sectionDefinition(TabDefinition definition, Section<?> section) {
        for (SectionDefinition candidate : definition.sections) {
            Identifier id = Identifier.fromNamespaceAndPath("quasano",
                    "section/" + candidate.id.replace('-', '_'));
            if (id.equals(section.id())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Walks the definitions in stored order. A section that is registered counts as expanded when
     * it is not collapsed, and an unregistered one falls back to its stored collapsed flag.
     */
    private static SectionDefinition firstExpandedSection(CreativeModeTab tab, TabDefinition definition) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        List<Section<?>> sections = tabId == null ? List.of()
                : FancyTabSections.REGISTERED_TABS.getOrDefault(tabId, List.of());
        for (SectionDefinition candidate : definition.sections) {
            Section<?> rendered = null;
            Identifier candidateId = sectionId(candidate);
            for (Section<?> section : sections) {
                if (candidateId.equals(section.id())) {
                    rendered = section;
                    break;
                }
            }
            if (rendered == null ? !candidate.collapsed : !FTSInternal.isCollapsed(rendered)) {
                return candidate;
            }
        }
        return null;
    }

    private static Identifier sectionId(SectionDefinition section) {
        return Identifier.fromNamespaceAndPath("quasano", "section/" + section.id.replace('-', '_'));
    }

    /**
     * Looks the definition up by the tab's id string and calls ensureSurvivalStacks on every
     * lookup before returning it. A tab without a key yields null.
     */
    private static TabDefinition definition(CreativeModeTab tab) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return null;
        }
        TabDefinition definition = AtelierStorage.tab(tabId.toString()).orElse(null);
        if (definition != null) {
            AtelierBridge.ensureSurvivalStacks(definition);
        }
        return definition;
    }

    /**
     * Count is clamped to the range 1 to the max stack size: for example, a count of 0 becomes 1,
     * and 100 becomes 64 for an item whose max is 64. An unparsable or unregistered id gives
     * EMPTY.
     */
    private static ItemStack stack(ItemStackDefinition definition) {
        try {
            Identifier id = Identifier.parse(definition.itemId);
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                return ItemStack.EMPTY;
            }
            ItemStack stack = RegistryLookup.item(id).getDefaultInstance();
            stack.setCount(Math.min(Math.max(1, definition.count), stack.getMaxStackSize()));
            return stack;
        } catch (RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Sets autoSyncSources to false, runs ensureSurvivalStacks, applies the definition without a
     * screen refresh, and saves storage, in that order.
     */
    private static void commit(TabDefinition definition) {
        definition.autoSyncSources = false;
        AtelierBridge.ensureSurvivalStacks(definition);
        AtelierBridge.applyWithoutScreenRefresh(definition);
        AtelierStorage.save();
    }

    /**
     * Must be called when the screen closes. It drops both map entries, and a stack still held on
     * the cursor is dropped into the world.
     */
    public static void removed(CreativeModeInventoryScreen screen) {
        SCROLL_ROWS.remove(screen);
        ItemStack carried = CARRIED_STACKS.remove(screen);
        if (carried != null) {
            drop(carried);
        }
    }

    /**
     * The map entry wins when it is not empty. Otherwise the player inventoryMenu cursor is taken
     * first and then the screen menu cursor. Both menu cursors are emptied whenever they held
     * something, so if both held stacks only the player's copy is kept.
     */
    public static ItemStack carried(CreativeModeInventoryScreen screen) {
        ItemStack carried = CARRIED_STACKS.getOrDefault(screen, ItemStack.EMPTY);
        ItemStack nativeCarried = screen.getMenu().getCarried();
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack playerCarried = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.inventoryMenu.getCarried();
        if (carried.isEmpty() && !playerCarried.isEmpty()) {
            carried = playerCarried.copy();
            CARRIED_STACKS.put(screen, carried);
        } else if (carried.isEmpty() && !nativeCarried.isEmpty()) {
            carried = nativeCarried.copy();
            CARRIED_STACKS.put(screen, carried);
        }
        if (!nativeCarried.isEmpty()) {
            screen.getMenu().setCarried(ItemStack.EMPTY);
        }
        if (!playerCarried.isEmpty() && minecraft.player != null) {
            minecraft.player.inventoryMenu.setCarried(ItemStack.EMPTY);
        }
        return carried;
    }

    /**
     * Stores a copy, or EMPTY, and empties both menu cursors so that the map is the only holder of
     * the cursor stack.
     */
    public static void setCarried(CreativeModeInventoryScreen screen, ItemStack stack) {
        CARRIED_STACKS.put(screen, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        screen.getMenu().setCarried(ItemStack.EMPTY);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.inventoryMenu.setCarried(ItemStack.EMPTY);
        }
    }

    /**
     * Returns the first menu slot whose 16 by 16 box contains the point, in slot order, or null if
     * none does.
     */
    private static Slot slotAt(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        double relativeX = mouseX - screen.getGuiLeft();
        double relativeY = mouseY - screen.getGuiTop();
        for (Slot slot : screen.getMenu().slots) {
            if (relativeX >= slot.x && relativeX < slot.x + 16 && relativeY >= slot.y
                    && relativeY < slot.y + 16) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A slot counts as a player slot when it implements the accessor interface that exposes its
     * wrapped target slot.
     */
    private static boolean isPlayerSlot(Slot slot) {
        return slot instanceof CreativeModeInventorySlotWrapperAccessor;
    }

    /**
     * Checks the wrapped target's index against the range 9 to 44 of its own menu.
     */
    private static boolean isPlayerStorageSlot(Slot slot) {
        if (!isPlayerSlot(slot)) {
            return false;
        }
        Slot target = ((CreativeModeInventorySlotWrapperAccessor) slot).quasano$getTarget();
        return target.index >= 9 && target.index < 45;
    }

    /**
     * A fixed box relative to the GUI, from x 7 to 171 and y 52 to 130. It overlaps the grid, but
     * clickPlayerInventory returns early for grid clicks.
     */
    private static boolean isInPlayerStorageArea(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        double x = mouseX - screen.getGuiLeft();
        double y = mouseY - screen.getGuiTop();
        return x >= 7 && x < 171 && y >= 52 && y < 130;
    }

    /**
     * One pixel wider on every side than isInGrid. Because isInGrid is checked first, only the
     * ring around the grid gets here.
     */
    private static boolean isInGridBorder(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        int left = screen.getGuiLeft() + GRID_X;
        int top = screen.getGuiTop() + GRID_Y;
        return mouseX >= left - 1 && mouseX < left + GRID_COLUMNS * SLOT + 1 && mouseY >= top - 1
                && mouseY < top + GRID_ROWS * SLOT + 1;
    }

    /**
     * Identified by position alone.
     */
    private static boolean isTrashSlot(Slot slot) {
        return slot != null && slot.x == 173 && slot.y == 112;
    }

    /**
     * True outside the 195 by 136 panel measured from the GUI origin.
     */
    private static boolean isOutsideInventory(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        return mouseX < left || mouseY < top || mouseX >= left + 195 || mouseY >= top + 136;
    }

    /**
     * For example, relative x 45 gives column (45 - 8) / 18 = 2, and relative y 80 gives row (80 -
     * 52) / 18 = 1. At scroll row 1 the index is (1 + 1) * 9 + 2 = 20. Returns -1 outside the
     * grid.
     */
    private static int slotIndex(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
        if (!isInGrid(screen, mouseX, mouseY)) {
            return -1;
        }
        int column = (int) ((mouseX - screen.getGuiLeft() - GRID_X) / SLOT);
        int row = (int) ((mouseY - screen.getGuiTop() - GRID_Y) / SLOT);
        return (currentScrollRow(screen) + row) * GRID_COLUMNS + column;
    }

    /**
     * Scales the raw window pixel position to GUI units. For example, x 960 in a 1920-pixel window
     * with a screen width of 480 becomes 240.
     */
    private static double mouseX(CreativeModeInventoryScreen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.mouseHandler.xpos() * screen.width / minecraft.getWindow().getScreenWidth();
    }

    private static double mouseY(CreativeModeInventoryScreen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.mouseHandler.ypos() * screen.height / minecraft.getWindow().getScreenHeight();
    }

    /**
     * Clamps the stored row when the item count has shrunk and writes the clamped value back. For
     * example, a stored row of 5 with 30 items gives a max of 4 - 3 = 1.
     */
    private static int scrollRow(CreativeModeInventoryScreen screen, int itemCount) {
        int maxRows = Math.max(0, (itemCount + GRID_COLUMNS - 1) / GRID_COLUMNS - GRID_ROWS);
        int value = SCROLL_ROWS.getOrDefault(screen, 0);
        if (value > maxRows) {
            value = maxRows;
            SCROLL_ROWS.put(screen, value);
        }
        return value;
    }

    /**
     * Returns the raw stored row without clamping, and is used by the hit tests and slotIndex.
     */
    private static int currentScrollRow(CreativeModeInventoryScreen screen) {
        return SCROLL_ROWS.getOrDefault(screen, 0);
    }

    /**
     * Points to a stored stack by section and list position. stack() reads the list each time, so
     * a reference holds only until that list is changed.
     */
    private record StackReference(SectionDefinition section, int index) {
        private ItemStackDefinition stack() {
            return section.survivalStacks.get(index);
        }
    }
}
