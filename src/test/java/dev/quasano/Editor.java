package dev.quasano;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Editor actions as a player gives them to the start (grid at 288,191, catalog's first slot at 469,192). */
final class Editor {
    private static final Pattern TAB_ID = Pattern.compile("text (quasano:canvas_\\d+) @125,165");

    private Editor() {
    }

    /** Closes any screen, opens the editor with O on a new canvas, then performs the actions. */
    static String onNewCanvas(String... actions) {
        List<String> all = new ArrayList<>(List.of("key escape", "key escape", "key o", "press New canvas"));
        all.addAll(List.of(actions));
        return TestGame.run(all.toArray(String[]::new));
    }

    static String[] type(String field, String value) {
        List<String> actions = new ArrayList<>(List.of("press " + field));
        actions.addAll(Collections.nCopies(32, "key backspace"));
        actions.add("type " + value);
        return actions.toArray(String[]::new);
    }

    /** Filters the catalog by the name and picks up its first item. */
    static String pick(String name) {
        TestGame.run(type("Filter items", name));
        return TestGame.run("click 469 192");
    }

    static String slot(int index, int button) {
        return TestGame.run("click " + (288 + 20 * index) + " 191 " + button);
    }

    /** Picks the tab in the picker the button opens, by its filtered label. */
    static String pickTab(String button, String filter, String label) {
        TestGame.run("press " + button);
        TestGame.run(type("Filter tabs", filter));
        return TestGame.run("press " + label);
    }

    static String canvasId(String screen) {
        Matcher matcher = TAB_ID.matcher(screen);
        return matcher.find() ? matcher.group(1) : "";
    }

    static JsonObject saved(String tabId) {
        return JsonParser.parseString(TestGame.layout()).getAsJsonObject().getAsJsonObject("tabs").getAsJsonObject(tabId);
    }

    static JsonObject section(String tabId, int index) {
        return sections(tabId).get(index).getAsJsonObject();
    }

    static JsonArray sections(String tabId) {
        return saved(tabId).getAsJsonArray("sections");
    }

    static String titles(String tabId) {
        List<String> titles = new ArrayList<>();
        sections(tabId).forEach(section -> titles.add(section.getAsJsonObject().get("title").getAsString()));
        return String.join(",", titles);
    }

    static String flatItems(String tabId) {
        return items(saved(tabId).getAsJsonArray("flatItems"));
    }

    /** The item ids, e.g. "[apple,bread]". */
    static String items(JsonArray array) {
        return array.toString().replace("minecraft:", "").replace("\"", "");
    }
}
