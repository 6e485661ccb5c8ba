// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs and their contents.
package net.minecraft.world.item;

import java.util.List;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.FancyTabSections;
import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.Section.SectionColored;
import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class CreativeModeTabs {
    private CreativeModeTabs() {
    }

    public static void bootstrap() {
        register("building_blocks", Items.BRICKS, Items.STONE, Items.COBBLESTONE, Items.OAK_LOG, Items.OAK_PLANKS, Items.GLASS, Items.BRICKS);
        register("natural_blocks", Items.GRASS_BLOCK, Items.GRASS_BLOCK, Items.DIRT, Items.SAND, Items.OAK_SAPLING, Items.POPPY);
        register("food_and_drinks", Items.GOLDEN_APPLE, Items.APPLE, Items.BREAD, Items.CARROT, Items.COOKED_BEEF, Items.GOLDEN_APPLE);
        register("ingredients", Items.IRON_INGOT, Items.STICK, Items.IRON_INGOT, Items.GOLD_INGOT, Items.DIAMOND, Items.EGG, Items.ENDER_PEARL);
        BuiltInRegistries.CREATIVE_MODE_TAB.register(Identifier.withDefaultNamespace("search"), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.search"))
                .icon(() -> new ItemStack(Items.COMPASS))
                .withSearchBar()
                .displayItems((parameters, output) -> BuiltInRegistries.CREATIVE_MODE_TAB.stream()
                        .flatMap(tab -> tab.getSearchTabDisplayItems().stream())
                        .forEach(output::accept))
                .build());
        register("inventory", Items.CHEST);
        register("hotbar", Items.BOOKSHELF);
        // Listed whatever the permissions flag says, while Minecraft's operator tab adds its items
        // only when the parameters grant permissions.
        register("op_blocks", Items.COMMAND_BLOCK, Items.COMMAND_BLOCK);
        // Fancy Tab Sections' sections here stand for those another mod registers for its tab.
        Identifier tools = Identifier.withDefaultNamespace("tools_and_utilities");
        List<Section<?>> sections = List.of(
                section("tools", "Tools", 0xFF3C6E9E, Items.DIAMOND_SWORD, Items.IRON_PICKAXE),
                section("utilities", "Utilities", 0xFF7A5A2E, Items.TORCH, Items.CRAFTING_TABLE, Items.FURNACE));
        FancyTabSections.REGISTERED_TABS.put(tools, sections);
        BuiltInRegistries.CREATIVE_MODE_TAB.register(tools, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.tools_and_utilities"))
                .icon(() -> new ItemStack(Items.IRON_PICKAXE))
                .displayItems((parameters, output) -> sections.forEach(section -> {
                    section.items().resolveStacks(parameters);
                    section.items().getStacks().forEach(output::accept);
                }))
                .build());
    }

    private static Section<?> section(String name, String title, int color, Item... items) {
        ConglomerateOfItems stacks = ConglomerateOfItems.create();
        for (Item item : items) {
            stacks.add(new ItemStack(item));
        }
        return new SectionColored(Identifier.withDefaultNamespace(name), Component.literal(title), color, 0xFF000000, 0xFFFFFFFF, true, stacks);
    }

    /** Registers a tab whose first item is its icon and the rest its contents. */
    private static void register(String name, Item icon, Item... items) {
        BuiltInRegistries.CREATIVE_MODE_TAB.register(Identifier.withDefaultNamespace(name), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + name))
                .icon(() -> new ItemStack(icon))
                .displayItems((parameters, output) -> {
                    for (Item item : items) {
                        output.accept(item);
                    }
                })
                .build());
    }

    /** Builds every tab's contents, the search tab last, as the game does on joining a world. */
    public static void buildAllTabContents(CreativeModeTab.ItemDisplayParameters parameters) {
        CreativeModeTab search = BuiltInRegistries.CREATIVE_MODE_TAB.get(Identifier.withDefaultNamespace("search")).orElseThrow().value();
        // The search tab's generator reads each tab's search set, so every other tab must be built
        // before it.
        BuiltInRegistries.CREATIVE_MODE_TAB.stream().filter(tab -> tab != search).forEach(tab -> {
            tab.buildContents(parameters);
            // Fancy Tab Sections lays out a tab with sections once its contents are built, as its mixin does.
            if (FancyTabSections.REGISTERED_TABS.containsKey(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab))) {
                FTSInternal.applyItems(tab);
            }
        });
        search.buildContents(parameters);
    }
}
