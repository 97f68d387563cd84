// Stand-in for the game: not Minecraft, which no registry here serves. A console program that does
// the host's part for the mod, as NeoForge and the game would: it loads the mod, its configs and its
// language, posts the events, runs a client and its integrated server at 20 ticks a second, carries
// the payloads and prints the chat. It holds none of the mod's logic.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class Main {
    private static final int KEY_V = 86;
    private static final List<ChatLine> CHAT = new ArrayList<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();

    private static Minecraft minecraft;
    private static MinecraftServer server;
    private static ModContainer container;
    private static CommandDispatcher<CommandSourceStack> dispatcher;
    /** The local player's side on the server; null while logged out. Only this player has a client. */
    private static volatile ServerPlayer localPlayer;

    private record ChatLine(Player receiver, Component message) {
    }

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        int dir = options.indexOf("--gameDir");
        int name = options.indexOf("--username");
        start(Path.of(dir >= 0 ? args[dir + 1] : "run"), name >= 0 ? args[name + 1] : "Dev");
        System.out.println("Commands: press, release, hold S, wait S, /COMMAND, click N, join NAME,"
                + " perm NAME NODE true/false, logout, login, screenshot FILE, config, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                run(line.trim());
            } catch (Exception e) {
                System.out.println("Failed: " + line + " (" + e + ")");
            }
        }
        onClient(Main::logout);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        System.exit(0);
    }

    /** Loads the mod, starts the client and its integrated server, and lets the local player join. */
    public static void start(Path gameDir, String username) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The microphone and speaker are SoundDevices' stand-ins, whatever the machine has.
        System.setProperty("javax.sound.sampled.TargetDataLine", SoundDevices.class.getName());
        System.setProperty("javax.sound.sampled.SourceDataLine", SoundDevices.class.getName());
        minecraft = new Minecraft(gameDir.toFile(), new User(username));
        IEventBus modBus = BusBuilder.builder().build();
        loadMod(modBus);
        for (ModConfig config : container.getConfigs()) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            Files.createDirectories(file.getParent());
            try (CommentedFileConfig toml = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build()) {
                toml.load();
                config.getSpec().acceptConfig(toml);
                toml.save();
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(KEYS));
        for (KeyMapping key : KEYS) {
            System.out.println("Key " + tr(key.getName()) + " (" + key.getKeyCode() + ") in " + tr(key.getCategory()));
        }
        modBus.post(new FMLClientSetupEvent());

        server = new MinecraftServer();
        PermissionAPI.initializePermissionAPI();
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        Thread ticker = new Thread(Main::tickLoop, "Game thread");
        ticker.setDaemon(true);
        ticker.start();
        onClient(Main::login);
    }

    /** Finds the mod as FML does: its id from neoforge.mods.toml, its classes by annotation. */
    private static void loadMod(IEventBus modBus) throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        String modId = new TomlParser().parse(toml).<List<Config>>get("mods").get(0).get("modId");
        container = new ModContainer(modId);
        try (var lang = Main.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> MutableComponent.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        }
        String url = toml.toString();
        String rootUrl = url.substring(0, url.length() - "META-INF/neoforge.mods.toml".length());
        Path root = rootUrl.startsWith("jar:")
                ? FileSystems.newFileSystem(Path.of(new URL(rootUrl.substring(4, rootUrl.length() - 2)).toURI())).getPath("/")
                : Path.of(new URL(rootUrl).toURI());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Loads every class file under the mod's root, uninitialized, to read its annotations,
            // unlike FML, which finds @Mod and @EventBusSubscriber by scanning bytecode without
            // loading the classes.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replace('/', '.');
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader()));
            }
        }
        for (Class<?> type : classes) {
            Mod entry = type.getAnnotation(Mod.class);
            if (entry != null && entry.value().equals(modId) && Arrays.asList(entry.dist()).contains(Dist.CLIENT)) {
                Constructor<?> constructor = type.getConstructor(IEventBus.class, ModContainer.class);
                constructor.newInstance(modBus, container);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
    }

    /**
     * Client and server ticks run in turn on this one thread, while the game gives the integrated
     * server its own thread. A throwable here is printed and the loop goes on, while the game
     * would stop with a crash report.
     */
    private static void tickLoop() {
        long next = System.nanoTime();
        while (true) {
            try {
                minecraft.runAllTasks();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                server.runAllTasks();
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            next += TimeUnit.MILLISECONDS.toNanos(50);
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /** Runs one typed command; what it prints goes to standard output. */
    public static void run(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "press", "release" -> onClient(() -> setKey(words[0].equals("press")));
            case "hold" -> {
                onClient(() -> setKey(true));
                sleep(words[1]);
                onClient(() -> setKey(false));
            }
            case "wait" -> sleep(words[1]);
            case "click" -> click(Integer.parseInt(words[1]));
            case "join" -> onServer(() -> {
                server.getPlayerList().getPlayers().add(new ServerPlayer(words[1]));
                System.out.println(words[1] + " joined the game");
            });
            case "perm" -> perm(words[1], words[2], Boolean.parseBoolean(words[3]));
            case "logout" -> onClient(Main::logout);
            case "login" -> onClient(Main::login);
            case "screenshot" -> onClient(() -> screenshot(new File(words[1])));
            case "config" -> container.getCustomExtension(IConfigScreenFactory.class).ifPresentOrElse(
                    factory -> onClient(() -> factory.createScreen(container, null).lines().forEach(System.out::println)),
                    () -> System.out.println("This mod has no config screen"));
            case "" -> {
            }
            default -> {
                if (line.startsWith("/")) {
                    command(localPlayer, line);
                } else {
                    System.out.println("Unknown command: " + line);
                }
            }
        }
    }

    private static void setKey(boolean down) {
        KEYS.stream().filter(key -> key.getKeyCode() == KEY_V).forEach(key -> key.setDown(down));
    }

    private static void sleep(String seconds) throws InterruptedException {
        Thread.sleep((long) (Double.parseDouble(seconds) * 1000));
    }

    private static void click(int number) throws Exception {
        ChatLine line;
        synchronized (CHAT) {
            line = number >= 1 && number <= CHAT.size() ? CHAT.get(number - 1) : null;
        }
        ClickEvent click = line == null ? null : line.message().getStyle().clickEvent();
        if (click == null) {
            System.out.println("Chat line " + number + " has no click event");
            return;
        }
        String name = line.receiver().getName().getString();
        command(server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null), click.value());
    }

    /** Runs a chat command on the server as the given player. */
    private static void command(ServerPlayer player, String line) throws Exception {
        if (player == null) {
            System.out.println("Not in the game");
            return;
        }
        onServer(() -> {
            try {
                dispatcher.execute(line.substring(1), new CommandSourceStack(player));
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        });
    }

    private static void perm(String player, String node, boolean value) {
        PermissionAPI.getRegisteredNodes().stream().filter(n -> n.getNodeName().equals(node)).findFirst()
                .ifPresentOrElse(n -> {
                    PermissionAPI.setPermission(new Player(player).getUUID(), (PermissionNode<Boolean>) n, value);
                    System.out.println("Set " + node + " to " + value + " for " + player);
                }, () -> System.out.println("Unknown permission node: " + node));
    }

    private static void login() {
        if (localPlayer != null) {
            return;
        }
        String name = minecraft.getUser().getName();
        localPlayer = new ServerPlayer(name);
        server.getPlayerList().getPlayers().add(localPlayer);
        minecraft.player = new Player(name);
        minecraft.level = "world";
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        System.out.println(name + " joined the game");
    }

    private static void logout() {
        if (localPlayer == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.player = null;
        minecraft.level = null;
        server.getPlayerList().getPlayers().remove(localPlayer);
        System.out.println(localPlayer.getName().getString() + " left the game");
        localPlayer = null;
    }

    private static void screenshot(File file) {
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_RGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.fill(0, 0, image.getWidth(), image.getHeight(), 0xFF78A7FF);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("screenshot: wrote " + file);
    }

    /** Prints a chat message that a player receives, as one numbered line. */
    public static void chat(Player receiver, Component message) {
        synchronized (CHAT) {
            CHAT.add(new ChatLine(receiver, message));
            ClickEvent click = message.getStyle().clickEvent();
            System.out.println("[" + CHAT.size() + "] " + receiver.getName().getString() + " <"
                    + (message.getStyle().color() == null ? "white" : message.getStyle().color().name().toLowerCase())
                    + "> " + message.getString() + (click == null ? "" : " (click: " + click.value() + ")"));
        }
    }

    /** A payload from the local client to the server; dropped while logged out. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = localPlayer;
        if (sender != null) {
            // Hands the same payload object straight to its handler, while the game encodes it
            // with the payload type's codec and decodes a new object on the receiving side, so no
            // encoding or decoding takes place here.
            PayloadRegistrar.TO_SERVER.get(payload.type().id()).deliver(payload, context(server::execute, sender));
        }
    }

    /** A payload from the server to a player; only the local player has a client with the mod. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = minecraft.player;
        if (player == localPlayer && client != null) {
            // This is the same in-memory delivery as in sendToServer, with no encoding or
            // decoding.
            PayloadRegistrar.TO_CLIENT.get(payload.type().id()).deliver(payload, context(minecraft::execute, client));
        }
    }

    private static IPayloadContext context(Executor thread, Player player) {
        return new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable task) {
                thread.execute(task);
            }

            @Override
            public Player player() {
                return player;
            }
        };
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    private static void onClient(Runnable task) {
        CompletableFuture.runAsync(task, minecraft::execute).join();
    }

    private static void onServer(Runnable task) {
        CompletableFuture.runAsync(task, server::execute).join();
    }
}
