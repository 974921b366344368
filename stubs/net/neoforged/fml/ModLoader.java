// Stand-in for FML's mod loading: finds mods by META-INF/neoforge.mods.toml, constructs their @Mod classes,
// registers their @EventBusSubscriber classes, loads their configs and fires the start-up events. Once per JVM.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<ModContainer> MODS = new ArrayList<>();

    private ModLoader() {
    }

    public static List<ModContainer> getMods() {
        return Collections.unmodifiableList(MODS);
    }

    public static synchronized void load(Path gameDirectory, Dist dist) {
        if (!MODS.isEmpty()) {
            return;
        }
        try {
            for (URL modsToml : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                ModContainer container = new ModContainer(readModId(modsToml),
                        BusBuilder.builder().markerType(IModBusEvent.class).build());
                MODS.add(container);
                for (Class<?> type : scanClasses(modsToml)) {
                    constructOrSubscribe(type, container, dist);
                }
                LOGGER.info("Loaded mod {}", container.getModId());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }

        for (ModContainer container : MODS) {
            for (ModConfig config : container.getConfigs()) {
                config.spec().load(gameDirectory.resolve("config").resolve(config.fileName()));
            }
            for (Registry<?> registry : BuiltInRegistries.all()) {
                container.getEventBus().post(new RegisterEvent((MappedRegistry<?>) registry));
            }
            // FMLCommonSetupEvent, FMLDedicatedServerSetupEvent and the load-complete events are
            // never fired here, although FML fires them during start-up.
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) {
                container.getEventBus().post(new RegisterMenuScreensEvent());
                container.getEventBus().post(new FMLClientSetupEvent());
            }
        }
    }

    private static String readModId(URL modsToml) throws IOException {
        try (InputStream stream = modsToml.openStream()) {
            Config config = new TomlParser().parse(new InputStreamReader(stream, StandardCharsets.UTF_8));
            List<Config> mods = config.get("mods");
            // Only the first [[mods]] entry is read, so each mods.toml yields one container, while
            // FML loads every mod the file lists.
            return mods.get(0).get("modId");
        }
    }

    /** Every class beside the mods.toml, in its directory or jar. */
    private static List<Class<?>> scanClasses(URL modsToml) throws IOException {
        List<String> classFiles = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            ((JarURLConnection) modsToml.openConnection()).getJarFile().stream()
                    .forEach(entry -> classFiles.add(entry.getName()));
        } else {
            Path root;
            try {
                root = Paths.get(modsToml.toURI()).getParent().getParent();
            } catch (URISyntaxException exception) {
                throw new IOException(exception);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(file -> classFiles.add(root.relativize(file).toString().replace('\\', '/')));
            }
        }

        List<Class<?>> classes = new ArrayList<>();
        for (String file : classFiles) {
            if (file.endsWith(".class") && !file.endsWith("module-info.class")) {
                try {
                    String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
                    // Every class file is loaded here, though not initialized, so that its
                    // annotations can be read. FML reads annotations from the bytecode and loads
                    // only the classes it needs.
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException exception) {
                    throw new IOException(exception);
                }
            }
        }
        return classes;
    }

    private static void constructOrSubscribe(Class<?> type, ModContainer container, Dist dist) {
        Mod mod = type.getAnnotation(Mod.class);
        if (mod != null && mod.value().equals(container.getModId()) && Arrays.asList(mod.dist()).contains(dist)) {
            construct(type, container, dist);
        }
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(container.getModId()))
                && Arrays.asList(subscriber.value()).contains(dist)) {
            subscribe(type, container);
        }
    }

    private static void construct(Class<?> type, ModContainer container, Dist dist) {
        try {
            // The first declared constructor is used and null is passed for any parameter type
            // other than IEventBus, ModContainer and Dist. FML instead fails on a mod constructor
            // with an argument type it cannot supply.
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                    .map(parameter -> parameter == IEventBus.class ? container.getEventBus()
                            : parameter == ModContainer.class ? container
                            : parameter == Dist.class ? dist
                            : null)
                    .toArray();
            constructor.setAccessible(true);
            constructor.newInstance(arguments);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Failed to construct mod class " + type.getName(), exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct mod class " + type.getName(), exception);
        }
    }

    /** Each static @SubscribeEvent method goes to the mod bus for a mod-bus event, else to the game bus. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, ModContainer container) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribeEvent = method.getAnnotation(SubscribeEvent.class);
            if (subscribeEvent == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? container.getEventBus() : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscribeEvent.priority(), subscribeEvent.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            });
        }
    }
}
