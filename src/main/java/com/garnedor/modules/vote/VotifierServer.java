package com.garnedor.modules.vote;

import com.garnedor.GarneDorPlugin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * A built-in Votifier (protocol v1) listener.
 *
 * <p>Each connection is greeted with {@code VOTIFIER <version>}, then sends one
 * 256-byte RSA block holding {@code VOTE}, service name, username, address and
 * timestamp, one per line. Votes are handed to {@link VoteService} on the main thread.
 */
public final class VotifierServer {

    private static final String VERSION = "1.9";
    private static final int BLOCK_SIZE = 256;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private final GarneDorPlugin plugin;
    private final VoteService service;
    private volatile ServerSocket socket;
    private KeyPair keys;
    private String host;
    private int port;

    public VotifierServer(GarneDorPlugin plugin, VoteService service) {
        this.plugin = plugin;
        this.service = service;
    }

    /** Starts listening when {@code vote.votifier.enabled} is true. */
    public void start() {
        if (!plugin.getConfig().getBoolean("vote.votifier.enabled")) {
            return;
        }
        host = plugin.getConfig().getString("vote.votifier.host", "0.0.0.0");
        int configuredPort = plugin.getConfig().getInt("vote.votifier.port", 8192);
        ServerSocket server;
        try {
            keys = loadOrCreateKeys(new File(plugin.getDataFolder(), "rsa"));
            server = new ServerSocket();
            server.bind(new InetSocketAddress(host, configuredPort));
        } catch (IOException | GeneralSecurityException ex) {
            plugin.getLogger().severe("[votifier] Could not start on " + host + ":" + configuredPort
                    + ": " + ex.getMessage());
            return;
        }
        socket = server;
        port = server.getLocalPort();

        Thread thread = new Thread(() -> acceptLoop(server), "GarneDor-Votifier");
        thread.setDaemon(true);
        thread.start();
        plugin.getLogger().info("[votifier] Listening on " + host + ":" + port + ".");
    }

    public void stop() {
        ServerSocket server = socket;
        socket = null;
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    public boolean isRunning() {
        ServerSocket server = socket;
        return server != null && !server.isClosed();
    }

    public String host() {
        return host;
    }

    /** The bound port. */
    public int port() {
        return port;
    }

    /** Base64 of the X.509 encoded public key, as vote sites ask for it. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(READ_TIMEOUT_MILLIS);
                handle(client);
            } catch (IOException ex) {
                if (!server.isClosed()) {
                    plugin.getLogger().warning("[votifier] Connection failed: " + ex.getMessage());
                }
            }
        }
    }

    private void handle(Socket client) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("VOTIFIER " + VERSION + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();

        byte[] block = new byte[BLOCK_SIZE];
        new DataInputStream(client.getInputStream()).readFully(block);

        String[] lines;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            lines = new String(cipher.doFinal(block), StandardCharsets.UTF_8).split("\n");
        } catch (GeneralSecurityException ex) {
            plugin.getLogger().warning("[votifier] Could not decrypt a vote from "
                    + client.getInetAddress() + ": " + ex.getMessage());
            return;
        }
        if (lines.length < 5 || !"VOTE".equals(lines[0].trim())) {
            plugin.getLogger().warning("[votifier] Ignored a malformed vote from " + client.getInetAddress() + ".");
            return;
        }
        String serviceName = lines[1].trim();
        String username = lines[2].trim();
        plugin.getServer().getScheduler().runTask(plugin, () -> service.handleVote(username, serviceName));
    }

    /** Reads {@code public.key} / {@code private.key} from the folder, creating a 2048-bit pair when missing. */
    private static KeyPair loadOrCreateKeys(File folder) throws IOException, GeneralSecurityException {
        File publicFile = new File(folder, "public.key");
        File privateFile = new File(folder, "private.key");
        if (publicFile.isFile() && privateFile.isFile()) {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(
                    Base64.getDecoder().decode(Files.readString(publicFile.toPath()).trim())));
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(
                    Base64.getDecoder().decode(Files.readString(privateFile.toPath()).trim())));
            return new KeyPair(publicKey, privateKey);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Files.createDirectories(folder.toPath());
        Files.writeString(publicFile.toPath(), Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        Files.writeString(privateFile.toPath(), Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        return pair;
    }
}
