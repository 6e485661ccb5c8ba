/*
 * Mutable root state holding tab definitions keyed by id in insertion order, a separate tab order
 * list and the last opened tab id.
 */
package dev.quasano.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AtelierState {
    public Map<String, TabDefinition> tabs = new LinkedHashMap<>();
    public String lastOpenedTabId = "";
    public List<String> tabOrder = new ArrayList<>();
}
