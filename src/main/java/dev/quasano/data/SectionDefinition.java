/*
 * Mutable section record holding a title, banner and text colours, texture and animation settings,
 * source references, an item id list and survival stacks. Each new instance gets a random UUID as
 * its id, and create changes only the title. copy gives the new section its own lists, and it
 * copies each survival stack, so edits to one section's lists leave the other unchanged. The copy
 * keeps the same id, so both instances still identify as one section.
 */
package dev.quasano.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SectionDefinition {
    public String id = UUID.randomUUID().toString();
    public String title = "New section";
    public int bannerColor = 0xFF2B2D42;
    /**
     * Boxed Integer, so unlike the other colour fields it can be null.
     */
    public Integer bannerBorderColor;
    public boolean bannerBorderEnabled;
    public int textColor = 0xFFFFFFFF;
    public int textBackgroundColor;
    public boolean textShadow = true;
    public boolean collapsible = true;
    public boolean collapsed;
    public boolean sticky;
    public String texture = "";
    public boolean spriteTexture;
    public boolean animatedTexture;
    public boolean animateOnHover;
    public boolean animationModeConfigured;
    public int animationFrames = 1;
    /**
     * Frame time defaults to 100 ms, used together with animationFrames starting at 1.
     */
    public float animationFrameTimeMs = 100.0f;
    public boolean animationFrameTimeConfigured;
    public String simulatedAnimationId = "";
    public String sourceTabId = "";
    public String sourceSectionId = "";
    public String importInstanceId = "";
    public List<String> items = new ArrayList<>();
    public List<ItemStackDefinition> survivalStacks = new ArrayList<>();
    public boolean survivalStacksInitialized;

    public static SectionDefinition create(String title) {
        SectionDefinition section = new SectionDefinition();
        section.title = title;
        return section;
    }

    public SectionDefinition copy() {
        SectionDefinition copy = new SectionDefinition();
        // The id is carried over rather than regenerated, so a copy refers to the same section as
        // its source.
        copy.id = id;
        copy.title = title;
        copy.bannerColor = bannerColor;
        copy.bannerBorderColor = bannerBorderColor;
        copy.bannerBorderEnabled = bannerBorderEnabled;
        copy.textColor = textColor;
        copy.textBackgroundColor = textBackgroundColor;
        copy.textShadow = textShadow;
        copy.collapsible = collapsible;
        copy.collapsed = collapsed;
        copy.sticky = sticky;
        copy.texture = texture;
        copy.spriteTexture = spriteTexture;
        copy.animatedTexture = animatedTexture;
        copy.animateOnHover = animateOnHover;
        copy.animationModeConfigured = animationModeConfigured;
        copy.animationFrames = animationFrames;
        copy.animationFrameTimeMs = animationFrameTimeMs;
        copy.animationFrameTimeConfigured = animationFrameTimeConfigured;
        copy.simulatedAnimationId = simulatedAnimationId;
        copy.sourceTabId = sourceTabId;
        copy.sourceSectionId = sourceSectionId;
        copy.importInstanceId = importInstanceId;
        // A new list is needed because the strings themselves are immutable and can be shared, but
        // the list must not be.
        copy.items = new ArrayList<>(items);
        // Each stack is copied, so changing a count in the copy leaves the source section's stacks
        // unchanged.
        copy.survivalStacks = new ArrayList<>(survivalStacks.stream().map(ItemStackDefinition::copy).toList());
        copy.survivalStacksInitialized = survivalStacksInitialized;
        return copy;
    }
}
