package com.garnedor;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

import paperstandin.Console;

/**
 * The plugin on the stand-in host, as the README's start command runs it, driven by console lines.
 * The built-in Votifier listener binds 127.0.0.1 on a free port.
 */
final class TestServer implements AutoCloseable {

    final Path root;
    final List<String> out = new CopyOnWriteArrayList<>();
    Server server;
    private Console console;
    /** Where the output of the last run began. */
    private int mark;

    TestServer(Path root) {
        this.root = root;
        config("vote.votifier.host", "127.0.0.1");
        config("vote.votifier.port", 0);
    }

    /** Sets a config.yml value before the start (the rest as shipped). */
    TestServer config(String path, Object value) {
        File file = data("config.yml").toFile();
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(
                        TestServer.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        config.set(path, value);
        try {
            config.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Writes a file into the plugin's data folder. */
    TestServer file(String name, String text) {
        try {
            Files.createDirectories(data(name).getParent());
            Files.writeString(data(name), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Path data(String name) {
        return root.resolve("plugins/GarneDor").resolve(name);
    }

    TestServer start() {
        try {
            server = new Server(root.toFile(), out::add);
            server.loadPlugin(new File("target/classes"));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        console = new Console(server);
        return this;
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) {
        int from = out.size();
        mark = from;
        for (String line : lines) {
            console.execute(line);
        }
        return List.copyOf(out.subList(from, out.size()));
    }

    /**
     * Runs one tick at a time until a line printed since the last run contains {@code text} (votes come
     * from another thread, which may print before this is called); returns the lines since that run.
     */
    List<String> waitFor(String text) throws InterruptedException {
        int from = mark;
        for (int i = 0; i < 200 && out.subList(from, out.size()).stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(25);
            console.execute("wait 1");
        }
        return List.copyOf(out.subList(from, out.size()));
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
