// Stand-in for Simulated's main class: registers its items, its creative tab and the tab's sections.
package dev.simulated_team.simulated;

import dev.simulated_team.simulated.index.SimResourceManagers;
import dev.simulated_team.simulated.index.SimulatedSection;
import dev.simulated_team.simulated.index.SimulatedSection.Color;
import dev.simulated_team.simulated.index.SimulatedSection.Title;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("simulated")
public final class Simulated {
    public Simulated(IEventBus modBus) {
        Identifier physics = section(0, "physics", 0xFFFFFFFF, 0xFF2E5E8C, "creative_tab/physics", false);
        Identifier ropes = section(1, "ropes", 0xFFFFE9B0, 0xFF6B4A2B, "creative_tab/ropes", true);
        Identifier controls = section(2, "controls", 0xFF1E1E1E, 0xFFB8D86B, null, false);
        SimulatedRegistrate.item("physics_assembler", physics);
        SimulatedRegistrate.item("rope", ropes);
        SimulatedRegistrate.item("steering_wheel", controls);
        SimulatedRegistrate.item("merging_glue", physics);
        SimulatedRegistrate.item("rope_winch", ropes);
        SimulatedRegistrate.item("throttle_lever", controls);
        SimulatedRegistrate.register(modBus);
    }

    private static Identifier section(int order, String name, int color, int background, String sprite, boolean animateOnHover) {
        Identifier id = Identifier.fromNamespaceAndPath("simulated", name);
        SimResourceManagers.SIMULATED_SECTION.register(id, new SimulatedSection(order,
                new Title(Component.translatable("simulated.section." + name), new Color(color), new Color(background)),
                sprite == null ? null : Identifier.fromNamespaceAndPath("simulated", sprite), animateOnHover));
        return id;
    }
}
