// Stand-in for Minecraft's MouseHandler: where the pointer is, in window pixels.
package net.minecraft.client;

public final class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }
}
