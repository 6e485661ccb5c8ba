// Stand-in for NeoForge's mod loader: reads each META-INF/neoforge.mods.toml, constructs the @Mod classes found
// beside it with their own mod bus, registers @EventBusSubscriber classes on the game bus and posts the
// loading events in the game's order (registration, key mappings, client setup).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();

    private ModLoader() {
    }

    /**
     * Loads every mod a mods.toml declares, and the optional stand-in mods named in {@code enabledMods},
     * then posts registration, key mapping and client setup events. Returns the registered key mappings.
     */
    public static List<KeyMapping> loadMods(Collection<String> enabledMods) {
        Set<String> modIds = new LinkedHashSet<>(enabledMods);
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream input = toml.openStream()) {
                    Matcher mod = Pattern.compile("(?s)\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(input.readAllBytes(), StandardCharsets.UTF_8));
                    while (mod.find()) {
                        modIds.add(mod.group(1));
                    }
                }
                String location = toml.toString().replaceFirst("^jar:", "").replaceFirst("!?/META-INF/neoforge\\.mods\\.toml$", "");
                roots.add(Paths.get(new URL(location).toURI()));
            }
            List<ClassNode> classes = new ArrayList<>();
            for (Path root : roots) {
                classes.addAll(readClasses(root));
            }
            for (ClassNode type : classes) {
                AnnotationNode mod = annotation(type, MOD);
                if (mod != null && modIds.contains((String) mod.values.get(1))) {
                    IEventBus modBus = BusBuilder.builder().build();
                    MOD_BUSES.add(modBus);
                    // Only a constructor taking just the mod bus is found, while NeoForge also
                    // accepts constructors taking the mod container or dist, or none.
                    Class.forName(type.name.replace('/', '.')).getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
            for (ClassNode type : classes) {
                AnnotationNode subscriber = annotation(type, SUBSCRIBER);
                if (subscriber != null && modIds.contains((String) subscriber.values.get(subscriber.values.indexOf("modid") + 1))) {
                    NeoForge.EVENT_BUS.register(Class.forName(type.name.replace('/', '.')));
                }
            }
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException exception) {
            throw new IllegalStateException("Could not load the mods", exception);
        }
        List<KeyMapping> keyMappings = new ArrayList<>();
        // One RegisterEvent stands for all registries here, while NeoForge posts one per registry
        // and listeners check which one it is.
        postEvent(new RegisterEvent());
        postEvent(new RegisterKeyMappingsEvent(keyMappings));
        // Posted on this thread straight after the others, while NeoForge dispatches client setup
        // to mods in parallel, which is why its enqueueWork exists.
        postEvent(new FMLClientSetupEvent());
        return keyMappings;
    }

    /** Posts an event to every mod bus. */
    public static void postEvent(Event event) {
        for (IEventBus bus : MOD_BUSES) {
            bus.post(event);
        }
    }

    private static List<ClassNode> readClasses(Path root) throws IOException {
        List<ClassNode> classes = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    classes.add(read(Files.readAllBytes(file)));
                }
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                jar.stream().filter(entry -> entry.getName().endsWith(".class")).forEach(entry -> {
                    try (InputStream input = jar.getInputStream(entry)) {
                        classes.add(read(input.readAllBytes()));
                    } catch (IOException exception) {
                        throw new UncheckedIOException(exception);
                    }
                });
            }
        }
        return classes;
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node;
    }

    private static AnnotationNode annotation(ClassNode type, String descriptor) {
        return type.visibleAnnotations == null ? null : type.visibleAnnotations.stream()
                .filter(annotation -> annotation.desc.equals(descriptor)).findFirst().orElse(null);
    }
}
