// Stand-in for Simulated's creative tab section entry: its order, banner title and colours, sprite and hover animation.
package dev.simulated_team.simulated.index;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public record SimulatedSection(int order, Title title, Identifier sprite, boolean animateOnHover) {
    public record Title(Component text, Color color, Color background) {
    }

    public record Color(int argb) {
    }
}
