// Stand-in for Minecraft's CreativeModeTab: title, icon, display items built by its generator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.mcexpanded.fancytabsections.mixin.CreativeModeTabAccessor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Implements the mod's accessor interface in its own code, so setDisplayItems and
 * setDisplayItemsSearchTab work here with no mixin applied, whereas Minecraft's class has them
 * only once the mixin is applied.
 */
public class CreativeModeTab implements CreativeModeTabAccessor {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final boolean hasSearchBar;
    private Collection<ItemStack> displayItems = List.of();
    private Set<ItemStack> displayItemsSearchTab = Set.of();

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.hasSearchBar = builder.hasSearchBar;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Identifier createTextureLocation(String name) {
        return Identifier.withDefaultNamespace("textures/gui/container/creative_inventory/tab_" + name + ".png");
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    public boolean hasSearchBar() {
        return hasSearchBar;
    }

    /**
     * Always 89 here, while NeoForge's tab returns the width given to withSearchBar, 89 when none
     * is given.
     */
    public int getSearchBarWidth() {
        return 89;
    }

    public Identifier getBackgroundTexture() {
        return createTextureLocation(hasSearchBar ? "item_search" : "items");
    }

    public void buildContents(ItemDisplayParameters parameters) {
        // Duplicates stay in this list, unlike Minecraft's builder, which throws on a stack added
        // twice; the set drops only the same instance again, as ItemStack here has no equals.
        List<ItemStack> parentEntries = new ArrayList<>();
        Set<ItemStack> searchEntries = new LinkedHashSet<>();
        displayItemsGenerator.accept(parameters, stack -> {
            parentEntries.add(stack);
            if (!stack.isEmpty()) { // blank stacks (a mod's banner rows) stay out of the search tab
                searchEntries.add(stack);
            }
        });
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this);
        ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(this, new ResourceKey<>(id), parameters, parentEntries, searchEntries));
        displayItems = parentEntries;
        displayItemsSearchTab = searchEntries;
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return displayItemsSearchTab;
    }

    @Override
    public void setDisplayItems(Collection<ItemStack> items) {
        displayItems = items;
    }

    @Override
    public void setDisplayItemsSearchTab(Set<ItemStack> items) {
        displayItemsSearchTab = items;
    }

    public record ItemDisplayParameters(Object enabledFeatures, boolean hasPermissions, Object holders) {
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) {
            accept(new ItemStack(item));
        }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static final class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private boolean hasSearchBar;

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public Builder withSearchBar() {
            this.hasSearchBar = true;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
