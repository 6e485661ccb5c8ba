// Stand-in for SpongePowered Mixin: the launch hook, here a Java agent that reads the mods' mixin configs.
package org.spongepowered.asm.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.mixin.transformer.MixinTransformer;

/**
 * Finds every {@code META-INF/neoforge.mods.toml} on the class path, reads the mixin configs its
 * {@code [[mixins]]} entries name, and registers a transformer that applies those mixins to their
 * targets as the targets load. Mixin classes are read as bytes, never loaded.
 */
public final class MixinAgent {
    private static final Pattern TOML_CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern JSON_PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern JSON_REQUIRE = Pattern.compile("\"defaultRequire\"\\s*:\\s*(\\d+)");
    /**
     * Client mixins load as plain mixins here and no server list is read, while Mixin applies the
     * client and server lists by side.
     */
    private static final Pattern JSON_LIST = Pattern.compile("\"(?:mixins|client)\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern JSON_STRING = Pattern.compile("\"([^\"]+)\"");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        MixinTransformer transformer = new MixinTransformer();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            for (String config : mixinConfigs(read(toml))) {
                URL url = loader.getResource(config);
                if (url == null) {
                    System.err.println("[Mixin] mixin config " + config + " named by " + toml + " is missing");
                    continue;
                }
                loadConfig(transformer, loader, config, read(url));
            }
        }
        instrumentation.addTransformer(transformer);
    }

    private static List<String> mixinConfigs(String toml) {
        List<String> configs = new ArrayList<>();
        boolean inMixins = false;
        for (String line : toml.split("\\R")) {
            line = line.strip();
            if (line.startsWith("[")) {
                inMixins = line.equals("[[mixins]]");
            } else if (inMixins) {
                Matcher matcher = TOML_CONFIG.matcher(line);
                if (matcher.matches()) configs.add(matcher.group(1));
            }
        }
        return configs;
    }

    private static void loadConfig(MixinTransformer transformer, ClassLoader loader, String config, String json)
            throws IOException {
        Matcher pkg = JSON_PACKAGE.matcher(json);
        String prefix = pkg.find() ? pkg.group(1).replace('.', '/') + "/" : "";
        Matcher require = JSON_REQUIRE.matcher(json);
        // Taken from anywhere in the JSON with a default of 1, while Mixin reads defaultRequire
        // from the injectors block and defaults it to 0.
        int defaultRequire = require.find() ? Integer.parseInt(require.group(1)) : 1;
        Matcher lists = JSON_LIST.matcher(json);
        while (lists.find()) {
            Matcher names = JSON_STRING.matcher(lists.group(1));
            while (names.find()) {
                String resource = prefix + names.group(1).replace('.', '/') + ".class";
                try (InputStream in = loader.getResourceAsStream(resource)) {
                    if (in == null) {
                        System.err.println("[Mixin] mixin class " + resource + " of " + config + " is missing");
                    } else {
                        transformer.add(in.readAllBytes(), defaultRequire);
                    }
                }
            }
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
