// Stand-in for Minecraft's CreativeModeInventoryScreen: a plain creative inventory: a list of tabs, five rows of
// nine item slots with scrolling, a search box, the player's slots, and Fancy Tab Sections' banners and toggles.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.FancyTabSections;
import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.creativetab.BannerRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

public class CreativeModeInventoryScreen extends Screen {
    private static final Identifier SEARCH_TAB = Identifier.withDefaultNamespace("search");
    private static final Identifier INVENTORY_TAB = Identifier.withDefaultNamespace("inventory");
    /** Tabs listed even when they show no items. */
    private static final Set<Identifier> ALWAYS_LISTED = Set.of(SEARCH_TAB, INVENTORY_TAB,
            Identifier.withDefaultNamespace("hotbar"));
    private static final Identifier SCROLLER = Identifier.withDefaultNamespace("container/creative_inventory/scroller");
    private static final Identifier SCROLLER_DISABLED =
            Identifier.withDefaultNamespace("container/creative_inventory/scroller_disabled");
    private static final int IMAGE_WIDTH = 195;
    private static final int IMAGE_HEIGHT = 136;
    /** The tab list at the screen's left: columns of rows, an icon and the title in each. */
    private static final int TAB_COLUMN_WIDTH = 130;
    private static final int TAB_ROW_HEIGHT = 18;
    private static final int TAB_ROWS = 26;
    private static CreativeModeTab selectedTab;
    private float scrollOffs;
    private EditBox searchBox;
    private final ItemPickerMenu menu = new ItemPickerMenu();
    private final Slot destroyItemSlot = new Slot(NonNullList.withSize(1, ItemStack.EMPTY), 0, 173, 112);
    private int leftPos;
    private int topPos;

    public CreativeModeInventoryScreen() {
        super(Component.empty());
    }

    public ItemPickerMenu getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    /** Selects a creative tab, as clicking it in the tab list does. */
    public void selectCreativeTab(CreativeModeTab tab) {
        selectTab(tab);
    }

    /** Builds the widgets and selects the tab; called again on the open screen it keeps the tab and search text. */
    @Override
    protected void init() {
        // This runs for any game mode here; the game's creative screen switches to the survival
        // inventory when the player lacks infinite items.
        clearWidgets();
        leftPos = (width - IMAGE_WIDTH) / 2;
        topPos = (height - IMAGE_HEIGHT) / 2;
        String query = searchBox == null ? "" : searchBox.getValue();
        searchBox = new EditBox(font, leftPos + 82, topPos + 6, 80, 9, Component.translatable("itemGroup.search"));
        searchBox.setMaxLength(50);
        searchBox.setVisible(false);
        searchBox.setValue(query);
        addRenderableWidget(searchBox);
        List<CreativeModeTab> tabs = listedTabs();
        selectTab(tabs.contains(selectedTab) ? selectedTab : tabs.get(0));
        // Filters (stand-in for that mod's own mixin on this screen): its controls and every tab's filter buttons.
        if (ziyue.filters.Filters.isLoaded()) {
            ziyue.filters.FilterList.createButtons(leftPos, topPos, () -> ziyue.filters.FilterBuilder.FILTERS.getOrDefault(selectedTab,
                    new ziyue.filters.FilterList()), this::filtersApi$updateItems).forEach(this::addRenderableWidget);
        }
    }

    private void selectTab(CreativeModeTab tab) {
        CreativeModeTab previous = selectedTab;
        selectedTab = tab;
        scrollOffs = 0.0F;
        BannerRenderer.CURRENT_ROW = 0;
        menu.items.clear();
        menu.slots.clear();
        AbstractContainerMenu inventoryMenu = minecraft.player.inventoryMenu;
        if (isInventoryTab(tab)) {
            for (int index = 0; index < inventoryMenu.slots.size(); index++) {
                int x;
                int y;
                if (index >= 5 && index < 9) {
                    x = 54 + (index - 5) / 2 * 54;
                    y = 6 + (index - 5) % 2 * 27;
                } else if (index < 5) {
                    x = -2000;
                    y = -2000;
                } else if (index == 45) {
                    x = 35;
                    y = 20;
                } else {
                    x = 9 + (index - 9) % 9 * 18;
                    y = index >= 36 ? 112 : 54 + (index - 9) / 9 * 18;
                }
                menu.slots.add(new SlotWrapper(inventoryMenu.slots.get(index), index, x, y));
            }
            menu.slots.add(destroyItemSlot);
        } else {
            menu.slots.addAll(menu.gridSlots);
            for (int column = 0; column < 9; column++) {
                menu.slots.add(new SlotWrapper(inventoryMenu.slots.get(36 + column), 36 + column, 9 + column * 18, 112));
            }
            // Every tab other than the inventory shows its display items here; the game fills the
            // saved hotbars tab from the stored hotbar rows instead.
            menu.items.addAll(tab.getDisplayItems());
        }
        boolean search = tab.hasSearchBar();
        searchBox.setVisible(search);
        searchBox.setCanLoseFocus(!search);
        searchBox.setFocused(search);
        if (!search || previous != tab) {
            searchBox.setValue("");
        }
        if (search) {
            refreshSearchResults();
        }
        scrollOffs = 0.0F;
        menu.scrollTo(0.0F);
        if (ziyue.filters.Filters.isLoaded()) {
            filtersApi$updateItems(); // Filters (its mixin): the new tab's items through its filters
        }
    }

    // Filters (stand-in for that mod's own mixin on this screen): shows a tab's filter controls; refilters the items.
    public void filtersApi$showButtons(ziyue.filters.FilterList filters, boolean visible) {
        filters.show(visible);
    }

    public void filtersApi$updateItems() {
        ziyue.filters.FilterList filters = ziyue.filters.FilterBuilder.FILTERS.get(selectedTab);
        if (filters != null) {
            refreshCurrentTabContents(filters.visibleItems(selectedTab.getDisplayItems()));
        }
    }

    /** Fills the grid with the selected tab's items matching the search box (all of them for an empty query). */
    private void refreshSearchResults() {
        if (!selectedTab.hasSearchBar()) {
            return;
        }
        menu.items.clear();
        String query = searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            menu.items.addAll(selectedTab.getDisplayItems());
        } else {
            List<ItemStack> found = null;
            ClientPacketListener connection = minecraft.getConnection();
            // The search tab here never uses the connection's search trees, and no query is read
            // as a tag search; the game searches its trees for that tab too and treats a query
            // starting with '#' as a tag search.
            if (!isSearchTab(selectedTab) && connection != null) {
                found = connection.searchTrees().search(CreativeModeTabSearchRegistry.getNameSearchKey(selectedTab), query);
            }
            if (found == null) {
                found = selectedTab.getDisplayItems().stream().filter(stack -> !stack.isEmpty()
                        && (stack.getItem().getName(stack).getString().toLowerCase(Locale.ROOT).contains(query)
                                || BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().contains(query)))
                        .toList();
            }
            menu.items.addAll(found);
        }
        scrollOffs = 0.0F;
        menu.scrollTo(0.0F);
    }

    /** Shows new contents of the selected tab, keeping the scrolled row. */
    private void refreshCurrentTabContents(Collection<ItemStack> items) {
        int row = menu.rowIndexForScroll(scrollOffs);
        menu.items.clear();
        if (isSearchTab(selectedTab)) {
            refreshSearchResults();
        } else if (!isInventoryTab(selectedTab)) {
            menu.items.addAll(items);
        }
        scrollOffs = menu.scrollForRowIndex(row);
        menu.scrollTo(scrollOffs);
    }

    /** A click on a slot: grid slots hand out copies and delete what is put in, player slots work as in survival. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput clickType) {
        Player player = minecraft.player;
        ItemStack carried = menu.getCarried();
        if (slot == null) {
            if (slotId == -999 && !carried.isEmpty()) {
                ItemStack dropped = button == 1 ? carried.copyWithCount(1) : carried;
                if (button == 1) {
                    carried.shrink(1);
                }
                menu.setCarried(button == 1 && !carried.isEmpty() ? carried : ItemStack.EMPTY);
                player.drop(dropped, true);
                minecraft.gameMode.handleCreativeModeItemDrop(dropped);
            }
        } else if (slot == destroyItemSlot) {
            if (clickType == ContainerInput.QUICK_MOVE) {
                for (int index = 0; index < player.inventoryMenu.slots.size(); index++) {
                    minecraft.gameMode.handleCreativeModeItemAdd(ItemStack.EMPTY, index);
                }
            } else {
                menu.setCarried(ItemStack.EMPTY);
            }
        } else if (slot instanceof SlotWrapper wrapper) {
            Slot target = wrapper.target;
            if (clickType == ContainerInput.CLONE) {
                if (carried.isEmpty() && target.hasItem()) {
                    menu.setCarried(target.getItem().copyWithCount(target.getItem().getMaxStackSize()));
                }
            } else if (clickType == ContainerInput.QUICK_MOVE && !isInventoryTab(selectedTab)) {
                target.set(ItemStack.EMPTY);
            } else {
                player.inventoryMenu.setCarried(carried);
                // Every click reaches the player's menu as a plain pickup here; the game passes
                // the real click type, so shift and number-key clicks move stacks in the inventory
                // tab.
                player.inventoryMenu.clicked(target.index, button, ContainerInput.PICKUP, player);
                menu.setCarried(player.inventoryMenu.getCarried());
                player.inventoryMenu.setCarried(ItemStack.EMPTY);
            }
            minecraft.gameMode.handleCreativeModeItemAdd(target.getItem(), target.index);
        } else {
            ItemStack shown = slot.getItem();
            // Here an empty hand takes a full stack on a left click and one item on a right click,
            // and a left click with a stack in hand only deletes it; the game's grid adds one to a
            // matching carried stack, takes the shown count unless shift is held, and also handles
            // number-key swaps and throws.
            if (carried.isEmpty()) {
                if (!shown.isEmpty()) {
                    menu.setCarried(shown.copyWithCount(button == 1 ? 1 : shown.getMaxStackSize()));
                }
            } else if (button == 1 && clickType != ContainerInput.CLONE) {
                carried.shrink(1);
                menu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            } else if (clickType != ContainerInput.CLONE) {
                menu.setCarried(ItemStack.EMPTY);
            }
        }
    }

    /** The tab list and the window. */
    protected void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        List<CreativeModeTab> tabs = listedTabs();
        for (int index = 0; index < tabs.size(); index++) {
            CreativeModeTab tab = tabs.get(index);
            int x = tabX(index);
            int y = tabY(index);
            if (tab == selectedTab) {
                graphics.text(font, ">", x, y + 5, 0xFFFFFFFF, true);
            }
            graphics.item(tab.getIconItem(), x + 8, y + 1);
            graphics.text(font, tab.getDisplayName(), x + 26, y + 5, 0xFFFFFFFF, true);
        }
        // A flat grey fill; the game draws the selected tab's background texture and tab icons
        // here.
        graphics.fill(leftPos, topPos, leftPos + IMAGE_WIDTH, topPos + IMAGE_HEIGHT, 0xFFC6C6C6);
        if (!isInventoryTab(selectedTab)) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, menu.canScroll() ? SCROLLER : SCROLLER_DISABLED,
                    leftPos + 175, topPos + 18 + (int) (95 * scrollOffs), 12, 15);
        }
        // Filters (its mixin): other tabs' filters hide; the selected tab's filters and controls show if it has filters.
        if (ziyue.filters.Filters.isLoaded()) {
            boolean filtersShown = ziyue.filters.FilterBuilder.isTabHasFilters(selectedTab);
            ziyue.filters.FilterBuilder.FILTERS.forEach((tab, filters) -> filtersApi$showButtons(filters, false));
            if (ziyue.filters.FilterBuilder.FILTERS.containsKey(selectedTab)) {
                filtersApi$showButtons(ziyue.filters.FilterBuilder.FILTERS.get(selectedTab), filtersShown);
            }
        }
    }

    /** The window, the tab's title, the search box, the slots' items, section banners and the carried stack. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, selectedTab.getDisplayName(), leftPos + 8, topPos + 6, 0xFF404040, false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (slot.x >= 0) {
                graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
                graphics.itemDecorations(font, slot.getItem(), leftPos + slot.x, topPos + slot.y);
            }
        }
        List<Section<?>> sections = sections(selectedTab);
        if (sections != null) {
            BannerRenderer.render(this, graphics, sections, mouseX, mouseY);
        }
        // Simulated, and Gadgets and Gizmos (stand-ins for those mods' own mixins): their banners while their tab is open.
        if (selectedTab == dev.simulated_team.simulated.service.SimTabService.INSTANCE.getCreativeTab()) {
            dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab.firstRow = menu.rowIndexForScroll(scrollOffs);
            dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab.renderBanners(this, graphics, mouseX, mouseY);
        }
        if (com.rieno.gadgetsandgizmos.registry.CTCreativeTabs.MAIN.getId().equals(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(selectedTab))) {
            com.rieno.gadgetsandgizmos.client.creative_tab.CTCreativeTabRenderer.firstRow = menu.rowIndexForScroll(scrollOffs);
            com.rieno.gadgetsandgizmos.client.creative_tab.CTCreativeTabRenderer.renderBanners(graphics, leftPos, topPos);
        }
        // No tooltip is drawn for the hovered slot here, unlike the game's screen.
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.nextStratum();
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        }
    }

    /** The game removes its slot listener here; the stand-in has none, but mods hook the inventory's closing here. */
    @Override
    public void removed() {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        List<CreativeModeTab> tabs = listedTabs();
        for (int index = 0; index < tabs.size(); index++) {
            if (mouseX >= tabX(index) && mouseX < tabX(index) + TAB_COLUMN_WIDTH
                    && mouseY >= tabY(index) && mouseY < tabY(index) + TAB_ROW_HEIGHT) {
                selectTab(tabs.get(index));
                return true;
            }
        }
        List<Section<?>> sections = sections(selectedTab);
        if (button == 0 && sections != null) {
            for (Section<?> section : sections) {
                if (section.collapsible() && BannerRenderer.isInToggle(this, section, mouseX, mouseY)) {
                    if (minecraft.hasShiftDown()) {
                        boolean expand = FTSInternal.isCollapsed(section);
                        for (Section<?> other : sections) {
                            if (other.collapsible() && expand) {
                                FTSInternal.expand(other, other == section);
                            } else if (other.collapsible()) {
                                FTSInternal.collapse(other, other == section);
                            }
                        }
                    } else {
                        FTSInternal.toggle(section);
                    }
                    FTSInternal.applyItems(selectedTab);
                    refreshCurrentTabContents(selectedTab.getDisplayItems());
                    return true;
                }
            }
        }
        Slot slot = slotAt(mouseX, mouseY);
        if (slot != null) {
            ContainerInput input = button == 2 ? ContainerInput.CLONE
                    : minecraft.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
            slotClicked(slot, slot.index, button, input);
            return true;
        }
        if (mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + IMAGE_WIDTH || mouseY >= topPos + IMAGE_HEIGHT) {
            slotClicked(null, -999, button, ContainerInput.THROW);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Always false here; the game drags the scroller thumb and spreads a carried stack over
        // slots.
        return false;
    }

    /** Scrolling over the window moves the grid by a row. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Only over the window here; the game's screen scrolls the grid wherever the pointer is,
        // once no widget takes the scroll.
        if (isInventoryTab(selectedTab) || !menu.canScroll() || mouseX < leftPos || mouseY < topPos
                || mouseX >= leftPos + IMAGE_WIDTH || mouseY >= topPos + IMAGE_HEIGHT) {
            return false;
        }
        scrollOffs = Math.clamp(scrollOffs - (float) (Math.signum(deltaY) / menu.rowCount()), 0.0F, 1.0F);
        menu.scrollTo(scrollOffs);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only the search box and Escape take keys here; the game's container screen also closes
        // on the inventory key, swaps with the number keys and drops with the drop key.
        if (selectedTab.hasSearchBar()) {
            String before = searchBox.getValue();
            if (searchBox.keyPressed(event)) {
                if (!before.equals(searchBox.getValue())) {
                    refreshSearchResults();
                }
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!selectedTab.hasSearchBar()) {
            return false;
        }
        String before = searchBox.getValue();
        if (!searchBox.charTyped(event)) {
            return false;
        }
        if (!before.equals(searchBox.getValue())) {
            refreshSearchResults();
        }
        return true;
    }

    @Override
    public boolean preeditUpdated(PreeditEvent event) {
        return selectedTab.hasSearchBar() && searchBox.preeditUpdated(event);
    }

    /** The tabs the inventory lists: those showing items, and always the search, inventory and hotbar tabs. */
    private static List<CreativeModeTab> listedTabs() {
        return CreativeModeTabRegistry.getSortedCreativeModeTabs().stream()
                .filter(tab -> !tab.getDisplayItems().isEmpty()
                        || ALWAYS_LISTED.contains(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab)))
                .toList();
    }

    /**
     * Tabs are listed here in columns of 26 rows at the screen's left; the game draws tab buttons
     * along the window's top and bottom edges, and NeoForge pages them.
     */
    private static int tabX(int index) {
        return 2 + index / TAB_ROWS * TAB_COLUMN_WIDTH;
    }

    private static int tabY(int index) {
        return 4 + index % TAB_ROWS * TAB_ROW_HEIGHT;
    }

    private static boolean isSearchTab(CreativeModeTab tab) {
        return SEARCH_TAB.equals(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
    }

    private static boolean isInventoryTab(CreativeModeTab tab) {
        return INVENTORY_TAB.equals(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
    }

    /** Fancy Tab Sections' sections of the tab, or null when it has none. */
    private static List<Section<?>> sections(CreativeModeTab tab) {
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        return id == null ? null : FancyTabSections.REGISTERED_TABS.get(id);
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                return slot;
            }
        }
        return null;
    }

    /** The creative menu: the tab's items, and the 45 grid slots showing the scrolled window of them. */
    public static final class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();
        private final NonNullList<ItemStack> container = NonNullList.withSize(45, ItemStack.EMPTY);
        private final List<Slot> gridSlots = new ArrayList<>();

        ItemPickerMenu() {
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 9; column++) {
                    gridSlots.add(addSlot(new Slot(container, row * 9 + column, 9 + column * 18, 18 + row * 18)));
                }
            }
        }

        /** Shows the five rows starting at the row the scroll position (0 to 1) stands for. */
        public void scrollTo(float position) {
            int firstRow = rowIndexForScroll(position);
            for (int slot = 0; slot < container.size(); slot++) {
                int index = firstRow * 9 + slot;
                container.set(slot, index < items.size() ? items.get(index) : ItemStack.EMPTY);
            }
            BannerRenderer.CURRENT_ROW = firstRow;
        }

        /** How many rows there are beyond the five shown. */
        private int rowCount() {
            return (items.size() + 8) / 9 - 5;
        }

        private int rowIndexForScroll(float position) {
            return Math.max((int) (position * rowCount() + 0.5F), 0);
        }

        private float scrollForRowIndex(int row) {
            return rowCount() <= 0 ? 0.0F : Math.clamp((float) row / rowCount(), 0.0F, 1.0F);
        }

        private boolean canScroll() {
            return items.size() > 45;
        }
    }

    /** A player inventory slot shown in the creative inventory: reads and writes go to the wrapped slot. */
    static final class SlotWrapper extends Slot {
        private final Slot target;

        SlotWrapper(Slot target, int index, int x, int y) {
            super(null, index, x, y);
            this.target = target;
            this.index = target.index;
        }

        @Override
        public ItemStack getItem() {
            return target.getItem();
        }

        @Override
        public boolean hasItem() {
            return target.hasItem();
        }

        @Override
        public void set(ItemStack stack) {
            target.set(stack);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return target.mayPlace(stack);
        }
    }
}
