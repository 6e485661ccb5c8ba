// Stand-in for NeoForge's RegisterEvent: posted to each mod bus when the registries take entries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public final class RegisterEvent extends Event {
}
