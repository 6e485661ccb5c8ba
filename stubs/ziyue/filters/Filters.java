// Stand-in for the Filters mod's main class: at client setup it gives the building blocks tab its filters.
package ziyue.filters;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod("filters")
public final class Filters {
    private static boolean loaded;

    public Filters(IEventBus modBus) {
        loaded = true;
        modBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(Filters::registerVanillaFilters));
    }

    /** Whether the loader loaded the mod; the creative screen's marked Filters hooks (its mixin, in the game) run only then. */
    public static boolean isLoaded() {
        return loaded;
    }

    private static void registerVanillaFilters() {
        CreativeModeTab building = BuiltInRegistries.CREATIVE_MODE_TAB.get(Identifier.withDefaultNamespace("building_blocks"))
                .orElseThrow().value();
        FilterBuilder.registerFilter(building, Component.translatable("filter.filters.stone"), () -> new ItemStack(Items.STONE))
                .addItems(Items.STONE, Items.COBBLESTONE);
        FilterBuilder.registerFilter(building, Component.translatable("filter.filters.wood"), () -> new ItemStack(Items.OAK_LOG))
                .addItems(Items.OAK_LOG, Items.OAK_PLANKS);
        FilterBuilder.registerFilter(building, Component.translatable("filter.filters.glass_and_bricks"), () -> new ItemStack(Items.GLASS))
                .addItems(Items.GLASS, Items.BRICKS);
    }
}
