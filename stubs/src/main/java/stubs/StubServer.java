// Stand-in for a Bukkit server with Vault and an economy: loads plug-ins and runs the lines typed at its console.
package stubs;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubServer implements Server, PluginManager, ServicesManager, BukkitScheduler, Economy {

    public final List<String> messages = new ArrayList<>();
    private final StubPlayer console = new StubPlayer(this, "CONSOLE", null, true);
    private final Map<UUID, StubPlayer> players = new HashMap<>();
    private final Set<StubPlayer> online = new LinkedHashSet<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final File folder;
    private final boolean vault;

    public StubServer(File folder, boolean vault) {
        this.folder = folder;
        this.vault = vault;
        if (vault) {
            // Never initialised or enabled and without a description, unlike a real Vault plug-in;
            // only its presence counts.
            plugins.put("Vault", new JavaPlugin() { });
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("."), true);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}));
        }
        Scanner in = new Scanner(System.in);
        String line;
        while (in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")) {
            try {
                if (!line.isEmpty()) {
                    server.run(line);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        System.exit(0);
    }

    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugins.put(description.getName(), plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void run(String line) throws Exception {
        String[] words = line.split(" +");
        if (words[0].equals("join")) {
            StubPlayer player = (StubPlayer) getOfflinePlayer(words[1]);
            player.op = words.length > 2 && words[2].equals("op");
            online.add(player);
            PlayerJoinEvent event = new PlayerJoinEvent(player);
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[] {PlayerJoinEvent.class})) {
                        method.invoke(listener, event);
                    }
                }
            }
        } else if (words[0].equals("money") && words.length > 2) {
            balances.put(getOfflinePlayer(words[1]).getUniqueId(), Double.parseDouble(words[2]));
        } else if (words[0].equals("money")) {
            console.sendMessage(String.valueOf(getBalance(getOfflinePlayer(words[1]))));
        } else if (words[0].equals("as")) {
            dispatch((StubPlayer) getOfflinePlayer(words[1]), Arrays.copyOfRange(words, 2, words.length));
        } else {
            dispatch(console, words);
        }
    }

    private void dispatch(StubPlayer sender, String[] words) {
        String name = words[0].toLowerCase();
        for (JavaPlugin plugin : plugins.values()) {
            if (plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(name)) {
                // The onCommand result is dropped, whereas Bukkit sends the usage text on false.
                plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        for (StubPlayer player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, key -> new StubPlayer(this, name, key, false));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        // Unknown ids give null here; Bukkit always returns an OfflinePlayer.
        return players.get(id);
    }

    @Override
    public Collection<StubPlayer> getOnlinePlayers() {
        return online;
    }

    @Override
    public StubPlayer getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getName() {
        return "StubServer";
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Only clears the flag: there is no onDisable, and listeners stay registered, unlike Bukkit,
     * which unregisters them.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return vault && service == Economy.class ? new RegisteredServiceProvider<>(service.cast(this)) : null;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Runs the task at once and returns null, unlike Bukkit, which runs it on a later tick and
        // returns a BukkitTask.
        task.run();
        return null;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // Subtracts unchecked, so balances can go negative, and returns an empty response, unlike
        // Vault's, which carries success, amount and balance.
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        return new EconomyResponse();
    }
}
