/*
 * Runs the moda84 plug-in on a StubServer inside a temporary folder, drives it with console lines,
 * and checks three things: what players and the console were sent, what reached the "Minecraft"
 * logger, and what the plug-in wrote to its YAML data files. Each test calls start first. That
 * call points the plug-in's update check at a local file holding the published version. Calling
 * start again in the same test loads a fresh server and plug-in over the same folder, so files
 * from the first run remain while the message list starts empty.
 */
package main.moda84;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

class MainTest {

    static final Logger MINECRAFT = Logger.getLogger("Minecraft");
    static final String UPDATE = "§f[§6EASYPENALTY§f] §7Update your plugin! Your version 1.0, latest version 2.0";

    @TempDir
    File dir;
    StubServer server;
    JavaPlugin plugin;

    /**
     * The latest value is the published version, which the update check reads through the
     * moda84.ep.updateurl property; the installed version is 1.0, as UPDATE shows. The property
     * must be set before load, because enabling happens inside load.
     */
    void start(boolean vault, String latest) throws Exception {
        File file = new File(dir, "latest.txt");
        Files.writeString(file.toPath(), latest);
        System.setProperty("moda84.ep.updateurl", file.toURI().toString());
        // A new StubServer replaces the one Bukkit holds statically, so every later Bukkit call
        // reaches this server.
        server = new StubServer(dir, vault);
        // Reads plugin.yml from the test class path, builds Main and enables it before returning.
        plugin = server.load(Main.class.getClassLoader());
    }

    /**
     * The data folder is plugins/ plus the name in plugin.yml, taken here to be moda84.
     */
    File data(String name) {
        return new File(dir, "plugins/moda84/" + name);
    }

    String read(String name, String path) {
        // A missing file or path gives null.
        return YamlConfiguration.loadConfiguration(data(name)).getString(path);
    }

    @Test
    void enableMakesDataFilesAndKeepsEditedMessages() throws Exception {
        start(true, "1.0");
        assertTrue(plugin.isEnabled());
        assertTrue(data("fines.yml").exists());
        assertEquals("&cNO PERMS!", read("messages.yml", "messages.noperms"));
        assertEquals("0", read("counter.yml", "id"));
        // The bStats config is expected under the server's plugins folder, beside the plug-in's
        // own.
        assertTrue(new File(dir, "plugins/bStats/config.yml").exists());
        FileConfiguration messages = YamlConfiguration.loadConfiguration(data("messages.yml"));
        messages.set("messages.noperms", "Nope");
        messages.save(data("messages.yml"));
        // Restarting over the same folder must keep the edited noperms text rather than rewrite
        // it, and fines with no name answers with that text.
        start(true, "1.0");
        server.run("fines");
        assertEquals(List.of("Nope"), server.messages);
    }

    @Test
    void enableWithoutVaultDisables() throws Exception {
        start(false, "1.0");
        // The console line carries no [name] prefix, and the data files are still written before
        // the plug-in disables itself.
        assertEquals(List.of("[moda84] - Disabled due to no Vault dependency found!"), server.messages);
        assertFalse(plugin.isEnabled());
        assertTrue(data("fines.yml").exists() && data("messages.yml").exists() && data("counter.yml").exists());
    }

    @Test
    void fineWithdrawsBroadcastsAndStores() throws Exception {
        start(true, "1.0");
        server.run("join Admin op");
        server.run("join Steve");
        server.run("money Steve 100");
        // Every word after the amount forms the reason.
        server.run("fine Steve 30 griefing the spawn");
        assertEquals(70, server.getBalance(server.getOfflinePlayer("Steve")));
        // The list holds only Admin's line: the online operator is told, while Steve and the
        // console get nothing.
        assertEquals(List.of("[Admin] §cAdministrator CONSOLE has withdrawn 30$ from player Steve! Reason: griefing the spawn"), server.messages);
        // Entries sit under the fine id and then the player name; the counter moves from 0 to 1
        // after this first fine.
        assertTrue(read("fines.yml", "0.Steve.datetime").matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("30.0", read("fines.yml", "0.Steve.amount"));
        assertEquals("CONSOLE", read("fines.yml", "0.Steve.by"));
        assertEquals("griefing the spawn", read("fines.yml", "0.Steve.reason"));
        assertEquals("1", read("counter.yml", "id"));
    }

    @Test
    void fineRefusals() throws Exception {
        start(true, "1.0");
        server.run("join Steve");
        server.run("money Steve 10");
        // Each line is refused for a different cause: no reason given, a negative amount, 20
        // against a balance of 10, and a sender without permission.
        server.run("fine Steve 5");
        server.run("fine Steve -5 x");
        server.run("fine Steve 20 x");
        server.run("as Steve fine Steve 1 x");
        assertEquals(List.of("§7Use: §c/fine NickName Amount Reason", "§cAmount must be a number!",
                "§cPlayer does not have enough money on the balance!", "[Steve] §cNO PERMS!"), server.messages);
        // Refusals take no money and use up no id.
        assertEquals(10, server.getBalance(server.getOfflinePlayer("Steve")));
        assertEquals("0", read("counter.yml", "id"));
    }

    @Test
    void finesListsOnlyThatPlayersFines() throws Exception {
        start(true, "1.0");
        server.run("join Steve");
        server.run("join Alex");
        server.run("money Steve 100");
        server.run("money Alex 100");
        server.run("fine Steve 10 first");
        server.run("fine Alex 20 other");
        server.run("fine Steve 30 second one");
        server.run("fines Steve");
        List<String> lines = server.messages;
        // Steve's two fines at five lines each make ten; Alex's fine is left out.
        assertEquals(10, lines.size());
        assertEquals("§8I§7==========§8[§eSteve§8]§7==========§8I", lines.get(0));
        assertTrue(lines.get(1).startsWith("§eDate § Time: "));
        assertEquals(List.of("§eAmount: 10.0", "§eBy: CONSOLE", "§eReason: first"), lines.subList(2, 5));
        // Each fine opens with the same header line.
        assertEquals(lines.get(0), lines.get(5));
        assertEquals(List.of("§eAmount: 30.0", "§eBy: CONSOLE", "§eReason: second one"), lines.subList(7, 10));
        // lines is the server's own list, so clearing it resets the record for the next command.
        lines.clear();
        server.run("fines");
        assertEquals(List.of("§cNO PERMS!"), lines);
    }

    @Test
    void startUpReportsUpdate() throws Exception {
        List<LogRecord> log = new ArrayList<>();
        // List.add returns true, so the filter lets every record through while collecting it; the
        // finally block removes the filter so later tests log normally.
        MINECRAFT.setFilter(log::add);
        try {
            start(true, "1.0");
            assertEquals(Level.INFO, log.get(0).getLevel());
            assertEquals("§f[§6EASYPENALTY§f]§6 &7Updates not found, you use last plugin version!", log.get(0).getMessage());
            log.clear();
            // A trailing newline in the published version must still give the same warning.
            start(true, "2.0\n");
            assertEquals(Level.WARNING, log.get(0).getLevel());
            assertEquals(UPDATE, log.get(0).getMessage());
        } finally {
            MINECRAFT.setFilter(null);
        }
    }

    @Test
    void joinTellsOperatorsOfUpdate() throws Exception {
        start(true, "2.0");
        server.run("join Admin op");
        server.run("join Bob");
        // Only the operator hears of the update; Bob gets nothing.
        assertEquals(List.of("[Admin] " + UPDATE), server.messages);
        start(true, "1.0");
        server.run("join Admin op");
        // With no newer version, joining operators are told nothing.
        assertEquals(List.of(), server.messages);
    }
}
