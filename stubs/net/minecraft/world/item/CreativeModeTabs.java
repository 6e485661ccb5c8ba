// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs and their contents.
package net.minecraft.world.item;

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
        register("op_blocks", Items.COMMAND_BLOCK, Items.COMMAND_BLOCK);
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
        BuiltInRegistries.CREATIVE_MODE_TAB.stream().filter(tab -> tab != search).forEach(tab -> tab.buildContents(parameters));
        search.buildContents(parameters);
    }
}
