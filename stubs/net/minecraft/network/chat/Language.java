// Stand-in for Minecraft's Language: English texts from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Language {
    /**
     * Only %s, %d and their numbered %n$ forms are replaced; %% is left as is, unlike the game's
     * translatable text, which turns it into one percent sign.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?[sd]");
    private static Map<String, String> texts;

    private Language() {
    }

    static synchronized String format(String key, Object[] args) {
        String pattern = texts().getOrDefault(key, key);
        Object[] values = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg)).toArray();
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
            matcher.appendReplacement(result, Matcher.quoteReplacement(index < values.length ? values[index].toString() : ""));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static Map<String, String> texts() {
        // Loaded once and kept; the game's Language is replaced when resources reload or the
        // chosen language changes.
        if (texts != null) {
            return texts;
        }
        texts = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            // Namespaces are the game's own and every mod id a mods.toml declares.
            Set<String> namespaces = new LinkedHashSet<>(Set.of("minecraft"));
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (var input = toml.openStream()) {
                    Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(input.readAllBytes(), StandardCharsets.UTF_8));
                    while (modId.find()) {
                        namespaces.add(modId.group(1));
                    }
                }
            }
            for (String namespace : namespaces) {
                for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read the lang files", exception);
        }
        return texts;
    }
}
