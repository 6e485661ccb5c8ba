// Stand-in for the game client's start: boots the loader (run with the Mixin agent), creates the player,
// joins a world (every tab's contents are built), ticks, then reads one action a line from standard input
// and after each prints what the current screen shows. Options: --with <mod,mod> loads optional stand-in mods.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER,
            "tab", GLFW.GLFW_KEY_TAB, "backspace", GLFW.GLFW_KEY_BACKSPACE, "space", GLFW.GLFW_KEY_SPACE,
            "up", GLFW.GLFW_KEY_UP, "down", GLFW.GLFW_KEY_DOWN, "left", GLFW.GLFW_KEY_LEFT, "right", GLFW.GLFW_KEY_RIGHT);
    private static boolean shift;

    private Main() {
    }

    /**
     * Only --with is looked for, and arguments are read in pairs from the start, so it counts only
     * at an even position; the game's Main parses many launch options and runs its window loop
     * instead of reading standard input.
     */
    public static void main(String[] args) throws Exception {
        List<String> mods = new ArrayList<>();
        for (int index = 0; index + 1 < args.length; index += 2) {
            if (args[index].equals("--with")) {
                mods.addAll(Arrays.asList(args[index + 1].split(",")));
            }
        }
        boot(mods);
        System.out.println(show());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("quit"); line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.strip());
                try {
                    System.out.println(perform(line.strip()));
                } catch (RuntimeException exception) {
                    System.out.println("! " + exception);
                }
            }
        }
    }

    /** Loads the game and the mods, creates the player with a few stacks and joins a world. */
    public static void boot(List<String> mods) {
        Items.bootstrap();
        CreativeModeTabs.bootstrap();
        ModLoader.loadMods(mods);
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = new LocalPlayer();
        List<ItemStack> start = List.of(new ItemStack(Items.STONE, 64), new ItemStack(Items.ENDER_PEARL, 16),
                new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.APPLE, 5));
        // The game's player gets its items from the server; here each of the four start stacks
        // goes into hotbar slot 0 to 3 and a copy into storage slot 9 to 12.
        for (int slot = 0; slot < start.size(); slot++) {
            player.getInventory().getNonEquipmentItems().set(slot, start.get(slot));
            player.getInventory().getNonEquipmentItems().set(slot + 9, start.get(slot).copy());
        }
        ClientPacketListener connection = new ClientPacketListener();
        minecraft.joinWorld(player, connection);
        CreativeModeTabs.buildAllTabContents(new CreativeModeTab.ItemDisplayParameters(connection.enabledFeatures(),
                player.canUseGameMasterBlocks(), connection.registryAccess()));
        tick();
    }

    public static void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Performs one action, ticks once, and returns what the screen then shows. */
    public static String perform(String line) {
        Minecraft minecraft = Minecraft.getInstance();
        String[] words = line.split(" ");
        String rest = line.substring(Math.min(line.length(), words[0].length() + 1));
        Screen screen = minecraft.screen;
        int modifiers = shift ? GLFW.GLFW_MOD_SHIFT : 0;
        switch (words[0]) {
            case "key" -> {
                int key = key(rest);
                if (screen != null) {
                    screen.keyPressed(new KeyEvent(key, 0, modifiers));
                } else {
                    KeyMapping.click(key);
                }
            }
            case "type" -> rest.codePoints().forEach(character -> {
                if (minecraft.screen != null) {
                    minecraft.screen.charTyped(new CharacterEvent(character, modifiers));
                }
            });
            case "click" -> click(number(words, 1), number(words, 2), words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "press" -> {
                AbstractWidget widget = widget(rest);
                click(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, 0);
            }
            case "drag" -> {
                double x = number(words, 3);
                double y = number(words, 4);
                MouseButtonEvent press = mouse(number(words, 1), number(words, 2), 0);
                screen.mouseClicked(press, false);
                minecraft.mouseHandler.setPosition(x, y);
                screen.mouseDragged(mouse(x, y, 0), x - press.x(), y - press.y());
                screen.mouseReleased(mouse(x, y, 0));
            }
            case "scroll" -> {
                minecraft.mouseHandler.setPosition(number(words, 1), number(words, 2));
                screen.mouseScrolled(number(words, 1), number(words, 2), 0, number(words, 3));
            }
            case "shift" -> {
                shift = rest.equals("on");
                minecraft.setModifiers(shift, false);
            }
            case "inventory" -> minecraft.setScreen(new CreativeModeInventoryScreen());
            case "tab" -> {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(Identifier.parse(rest)).orElseThrow().value();
                ((CreativeModeInventoryScreen) screen).selectCreativeTab(tab);
            }
            case "tick" -> {
                // The game ticks by itself from its loop; here ticks come only from actions. 'tick
                // 3' runs two ticks in this loop and the third after the switch, and 'tick' alone
                // or 'tick 1' runs just that one.
                for (int count = 1; count < (rest.isEmpty() ? 1 : Integer.parseInt(rest)); count++) {
                    tick();
                }
            }
            default -> throw new IllegalArgumentException("Unknown action: " + line);
        }
        tick();
        return show();
    }

    /** What the current screen shows: its recorded text, items and textures, then its widgets. */
    public static String show() {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.screen;
        if (screen == null) {
            return "(no screen: in game)";
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(), 0.0F);
        StringBuilder shown = new StringBuilder("[" + screen.getClass().getSimpleName() + "]\n");
        graphics.drawn().forEach(drawn -> shown.append("  ").append(drawn).append('\n'));
        for (Renderable renderable : screen.renderables) {
            if (renderable instanceof AbstractWidget widget && widget.visible) {
                String kind = widget instanceof EditBox box ? "field " + widget.getMessage().getString() + " = \"" + box.getValue() + "\"" : "button \"" + widget.getMessage().getString() + "\"";
                shown.append("  ").append(kind).append(" @").append(widget.getX()).append(',').append(widget.getY())
                        .append(widget.active ? "" : " (inactive)").append('\n');
            }
        }
        return shown.toString().stripTrailing();
    }

    private static void click(double x, double y, int button) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.setPosition(x, y);
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(mouse(x, y, button), false);
        }
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(mouse(x, y, button));
        }
    }

    private static MouseButtonEvent mouse(double x, double y, int button) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, shift ? GLFW.GLFW_MOD_SHIFT : 0));
    }

    private static AbstractWidget widget(String label) {
        for (Renderable renderable : Minecraft.getInstance().screen.renderables) {
            if (renderable instanceof AbstractWidget widget && widget.visible && widget.active
                    && widget.getMessage().getString().equals(label)) {
                return widget;
            }
        }
        throw new IllegalArgumentException("No widget labelled " + label);
    }

    private static int key(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (KEYS.containsKey(lower)) {
            return KEYS.get(lower);
        }
        char character = Character.toUpperCase(lower.charAt(0));
        return lower.length() == 1 ? character : Integer.parseInt(name);
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }
}
