// Stand-in for Minecraft's Items: a small vanilla item set.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item OAK_PLANKS = register("oak_planks", 64);
    public static final Item GLASS = register("glass", 64);
    public static final Item BRICKS = register("bricks", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item GRASS_BLOCK = register("grass_block", 64);
    public static final Item SAND = register("sand", 64);
    public static final Item OAK_SAPLING = register("oak_sapling", 64);
    public static final Item POPPY = register("poppy", 64);
    public static final Item APPLE = register("apple", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item CARROT = register("carrot", 64);
    public static final Item COOKED_BEEF = register("cooked_beef", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item STICK = register("stick", 64);
    public static final Item EGG = register("egg", 16);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item CHEST = register("chest", 64);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64);
    public static final Item FURNACE = register("furnace", 64);
    public static final Item TORCH = register("torch", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item BOOKSHELF = register("bookshelf", 64);
    public static final Item COMMAND_BLOCK = register("command_block", 64);

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item register(String name, int maxStackSize) {
        // Each entry is a plain Item holding only a stack size, while in Minecraft blocks such as
        // stone have a BlockItem tied to a block.
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item(maxStackSize));
    }
}
