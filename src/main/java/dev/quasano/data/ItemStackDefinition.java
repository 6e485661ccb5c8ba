/*
 * An item id and a count, defaulting to one air item; copy builds a new instance with the same two
 * values.
 */
package dev.quasano.data;

public final class ItemStackDefinition {
    public String itemId = "minecraft:air";
    public int count = 1;

    public ItemStackDefinition() {}

    public ItemStackDefinition(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public ItemStackDefinition copy() {
        return new ItemStackDefinition(itemId, count);
    }
}
