/*
 * Starts the game with "simulated" and imports its tab into a canvas. It checks the imported
 * titles and the Ropes section's sprite, animation and colours. It then selects the tab itself,
 * renames its first section to "Motion", and checks the inventory. The first banner there becomes
 * text, the Ropes banner keeps its sprite, and that sprite's animation starts only after a click
 * on its row.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Job 15, with Simulated loaded: its sections import with their look; its banners give way on a managed tab. */
class SimulatedTest {
    private static final String TAB = "simulated:simulated (Simulated)";

    @Test
    void sectionsImportAndItsBannersAndAnimationsFollowTheManagedTab() {
        TestGame.start("simulated");
        String id = Editor.canvasId(Editor.onNewCanvas());
        Editor.pickTab("Import", "simulated", TAB);
        TestGame.run("press Apply");
        assertEquals("Section 1,Physics,Ropes,Controls", Editor.titles(id));
        JsonObject ropes = Editor.sections(id).get(2).getAsJsonObject();
        assertEquals("simulated:creative_tab/ropes", ropes.get("texture").getAsString());
        // The Ropes look is imported as a sprite texture that animates on hover.
        assertTrue(ropes.get("spriteTexture").getAsBoolean() && ropes.get("animateOnHover").getAsBoolean());
        assertEquals(0xFFFFE9B0, ropes.get("textColor").getAsInt());
        assertEquals(0xFF6B4A2B, ropes.get("bannerColor").getAsInt());

        String own = TestGame.run("key escape", "key escape", "inventory", "tab simulated:simulated");
        // Before the tab has a layout of its own, the tab draws its own sprite banner at 337,189.
        assertTrue(own.contains("sprite simulated:creative_tab/physics @337,189"));
        Editor.onNewCanvas();
        // Select loads the tab itself into the editor, so "Motion" renames its first section.
        Editor.pickTab("Select", "simulated", TAB);
        TestGame.run(Editor.type("Section title", "Motion"));
        TestGame.run("press Apply");
        String managed = TestGame.run("key escape", "key escape", "inventory", "tab simulated:simulated");
        // The renamed first banner is drawn as text, and the Physics sprite is gone.
        assertTrue(managed.contains("text Motion @341,194") && !managed.contains("sprite simulated:creative_tab/physics"));
        assertTrue(managed.contains("sprite simulated:creative_tab/ropes @337,225"));
        Identifier ropesSprite = Identifier.parse("simulated:creative_tab/ropes");
        // The Ropes sprite is not playing before any interaction with its row.
        assertFalse(SimulatedCreativeTab.isPlaying(ropesSprite));
        TestGame.run("click 400 230");
        // The click at 400,230 falls on the Ropes banner row, and afterwards its sprite plays.
        assertTrue(SimulatedCreativeTab.isPlaying(ropesSprite));
    }
}
