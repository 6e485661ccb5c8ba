// Stand-in for the Minecraft client: the player, the shown screen, options, input state and resources.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /**
     * Fixed at 854 by 480 here; the game's window follows the real display and divides GUI sizes
     * by the GUI scale.
     */
    private final Window window = new Window(854, 480);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private ClientPacketListener connection;
    private boolean shiftDown;
    private boolean controlDown;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * A null screen just clears it here; the game's setScreen may open the title or death screen
     * instead.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public boolean hasControlDown() {
        return controlDown;
    }

    /** Sets the held modifier keys, as the window's key callbacks do. */
    public void setModifiers(boolean shiftDown, boolean controlDown) {
        this.shiftDown = shiftDown;
        this.controlDown = controlDown;
    }

    /** Joins a world: the player, its game mode and the connection with its search trees. */
    public void joinWorld(LocalPlayer player, ClientPacketListener connection) {
        this.player = player;
        this.gameMode = new MultiPlayerGameMode(player);
        this.connection = connection;
    }
}
