// Stand-in for Minecraft's CreativeModeInventoryScreen: a plain creative inventory (SKELETON, behaviour to follow).
package net.minecraft.client.gui.screens.inventory;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends Screen {
    private static CreativeModeTab selectedTab;
    private float scrollOffs;
    private EditBox searchBox;
    private final ItemPickerMenu menu = new ItemPickerMenu();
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

    @Override
    protected void init() {
    }

    /** Selects a tab, as a click on it does (the start's tab action). */
    public void selectCreativeTab(CreativeModeTab tab) {
        selectTab(tab);
    }

    private void selectTab(CreativeModeTab tab) {
    }

    private void refreshSearchResults() {
    }

    private void refreshCurrentTabContents(Collection<ItemStack> items) {
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput clickType) {
    }

    protected void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    @Override
    public boolean preeditUpdated(PreeditEvent event) {
        return false;
    }

    public static final class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> items = NonNullList.create();

        public void scrollTo(float position) {
        }
    }

    static final class SlotWrapper extends Slot {
        private final Slot target;

        SlotWrapper(Slot target, int index, int x, int y) {
            super(null, index, x, y);
            this.target = target;
        }
    }
}
