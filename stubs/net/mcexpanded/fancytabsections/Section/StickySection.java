// Stand-in for Fancy Tab Sections' StickySection: a section whose banner stays at the top while scrolled past.
package net.mcexpanded.fancytabsections.Section;

public interface StickySection {
    boolean isSticky();
}
