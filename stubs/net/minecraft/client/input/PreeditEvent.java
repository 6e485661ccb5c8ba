// Stand-in for Minecraft's PreeditEvent: text an input method is still composing.
package net.minecraft.client.input;

public record PreeditEvent(String text, int cursor) {
}
