/*
 * Fines players through a Vault economy and keeps a record of each fine in YAML files in the
 * plugin data folder. On enable it creates fines.yml, messages.yml with default texts and
 * counter.yml starting at id "0", checks for a newer release, and hooks the economy, disabling
 * itself if none is found. /fine validates its arguments, withdraws the amount, tells holders of
 * the notify permission, stores the record under the current counter id and then increments the
 * counter. /fines walks every id below the counter and prints the entries stored for one name.
 * Each handler reloads the YAML files from disk on every call, so edited files are read again on
 * the next use.
 */
package main.moda84;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Set only by setupEconomy during onEnable; if no provider is found the plugin disables itself
     * instead of continuing.
     */
    private static Economy econ = null;

    /**
     * Returns true only when the Vault plugin is loaded and a non-null Economy provider is
     * registered; the first check skips the service lookup when Vault is absent.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
    
    /**
     * Reads just the first line of the response, which callers compare as plain text with the
     * plugin version; the address can be replaced through the moda84.ep.updateurl system property.
     */
    public String getLatestVersion() throws IOException{
        URL url = new URL(System.getProperty("moda84.ep.updateurl", "https://api.spigotmc.org/legacy/update.php?resource=103568"));
        InputStream inputStream = url.openStream();
        // Closing the Scanner also closes the stream it reads from.
        try (Scanner s = new Scanner(inputStream)) {
            return s.nextLine();
        }
    }
    
    @Override
    public void onEnable() {
        // Registers this class as its own listener so onPlayerJoin receives join events.
        getServer().getPluginManager().registerEvents(this, this);
        int pluginId = 15865;
        Logger logger = Logger.getLogger("Minecraft");
        // Starts bStats reporting for this plugin id; the pie chart always reports the same
        // constant value.
        Metrics metrics = new Metrics(this, pluginId);

        metrics.addCustomChart(new SimplePie("chart_id", () -> "My value"));
        
        File fines = new File(getDataFolder(), "fines.yml");
        // fines.yml is only created when missing, so existing records are never overwritten.
        if(!fines.exists()){
            try {
                // mkdirs creates the data folder on first run so the file creation below has a
                // parent directory.
                fines.getParentFile().mkdirs();
                fines.createNewFile();
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        File messages = new File(getDataFolder(),"messages.yml");
        // A missing file loads as an empty configuration, so defaults are written only when
        // messages.yml does not exist yet; an existing file is left as it is.
        FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
        if(!messages.exists()){
            try {
                messages.getParentFile().mkdirs();
                messagesfile.save(messages);
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Default texts use & colour codes, which senders convert to § before output; %name%
            // placeholders are replaced when the message is built.
            messagesfile.set("messages.usage", "&7Use: &c/fine NickName Amount Reason");
            messagesfile.set("messages.amounterror", "&cAmount must be a number!");
            messagesfile.set("messages.playernotfound", "&cPlayer not found!");
            messagesfile.set("messages.nomoney", "&cPlayer does not have enough money on the balance!");
            messagesfile.set("messages.broadcast", "&cAdministrator %admin% has withdrawn %amount%$ from player %player%! Reason: %reason%");
            messagesfile.set("messages.noperms", "&cNO PERMS!");
            messagesfile.set("messages.updatenotfound", "&7Updates not found, you use last plugin version!");
            messagesfile.set("messages.updateavailable", "&7Update your plugin! Your version %version%, latest version %latestversion%");
            messagesfile.set("messages.list.head", "&8I&7==========&8[&e%player%&8]&7==========&8I");
            messagesfile.set("messages.list.body.date", "&eDate & Time: ");
            messagesfile.set("messages.list.body.amount", "&eAmount: ");
            messagesfile.set("messages.list.body.by", "&eBy: ");
            messagesfile.set("messages.list.body.reason", "&eReason: ");
            try {
                messagesfile.save(messages);
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            // Any difference between the remote line and the version in plugin.yml, older or
            // newer, is treated as an available update.
            if(getLatestVersion().equals(getDescription().getVersion())){
                String upd = messagesfile.getString("messages.updatenotfound");
                logger.info("§f[§6EASYPENALTY§f]§6 " + upd);
            }else{
                String updav = messagesfile.getString("messages.updateavailable");
                String updav1 = updav.replace("&", "§");
                String updav2 = updav1.replace("%version%", getDescription().getVersion());
                String updav3 = updav2.replace("%latestversion%", getLatestVersion());
                logger.warning("§f[§6EASYPENALTY§f] " + updav3);
            }
        } catch (IOException ex) {
            // A failed check only prints the stack trace; enabling goes on.
            ex.printStackTrace();
        }
        // counter.yml holds the next fine id as a string; /fine uses it as the key of a new record
        // and /fines as the exclusive upper bound of its scan.
        File counter = new File(getDataFolder(),"counter.yml");
        FileConfiguration counterfile = YamlConfiguration.loadConfiguration(counter);
        if(!counter.exists()){
            try {
                counter.getParentFile().mkdirs();
                counterfile.save(counter);
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
            counterfile.set("id", "0");
            try {
                counterfile.save(counter);
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The economy check runs last, so the data files and update check are done even when the
        // plugin then disables itself.
        if (!setupEconomy()) {
            Bukkit.getConsoleSender().sendMessage(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e){
        // Only operators get the notice, and only when the versions differ; a failed check is
        // logged instead of shown.
        if(e.getPlayer().isOp()){
            File messages = new File(getDataFolder(),"messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            try {
                if(!getLatestVersion().equals(getDescription().getVersion())){
                    String updav = messagesfile.getString("messages.updateavailable");
                    String updav1 = updav.replace("&", "§");
                    String updav2 = updav1.replace("%version%", getDescription().getVersion());
                    String updav3 = updav2.replace("%latestversion%", getLatestVersion());
                    e.getPlayer().sendMessage("§f[§6EASYPENALTY§f] " + updav3);
                }
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is tested together with the command name, so a sender without
        // moda84.ep.fine falls through to the final else and receives the noperms message.
        if(command.getName().equalsIgnoreCase("fine") && sender.hasPermission("moda84.ep.fine")){
            File messages = new File(getDataFolder(),"messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            File counter = new File(getDataFolder(),"counter.yml");
            FileConfiguration counterfile = YamlConfiguration.loadConfiguration(counter);
            // Needs a name, an amount and at least one reason word, e.g. "/fine Steve 10 late".
            if (args.length < 3) {
                sender.sendMessage(messagesfile.getString("messages.usage").replace("&", "§"));
                return true;
            }
            // Offline-player lookup never gives null, so a name that has never joined is checked.
            UUID uuid = Bukkit.getOfflinePlayer(args[0]).getUniqueId();
            // pl, found through the UUID, is used for balance and withdrawal; offlineplayer, found
            // by name, decides whether the player exists and names the stored record.
            OfflinePlayer pl = Bukkit.getOfflinePlayer(uuid);
            OfflinePlayer offlineplayer = Bukkit.getOfflinePlayer(args[0]);
            // Accepts digits with an optional dot and more digits, e.g. "10", "10." and "2.5", but
            // not ".5" or a sign, so the parsed amount is never negative.
            if(!args[1].matches("[0-9]+\\.?[0-9]*")){
                sender.sendMessage(messagesfile.getString("messages.amounterror").replace("&", "§"));
                return true;
            }
            Double amount = Double.parseDouble(args[1]);
            // A name counts as found when the player has joined before or is online now.
            if (!offlineplayer.hasPlayedBefore() && !offlineplayer.isOnline()) {
                sender.sendMessage(messagesfile.getString("messages.playernotfound").replace("&", "§"));
            }else if(econ.getBalance(pl) < 0D || econ.getBalance(pl) < amount){
                sender.sendMessage(messagesfile.getString("messages.nomoney").replace("&", "§"));
            }else{
                // Money is taken before the notice is sent and before the record is written.
                econ.withdrawPlayer(pl, amount);
                StringBuilder sb = new StringBuilder();
                // Joins the reason words with single spaces and then drops the trailing one, e.g.
                // ["late", "again"] gives "late again".
                for (int i = 2 ; i < args.length ; i++) {
                    sb.append(args[i]).append(' ');
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String reason = sb.toString();
                String bc = messagesfile.getString("messages.broadcast");
                String bc1 = bc.replace("&", "§");
                String bc2 = bc1.replace("%admin%", sender.getName());
                // The notice shows the amount as typed, so "10." appears as entered, while the
                // record stores the parsed double.
                String bc3 = bc2.replace("%amount%", args[1]);
                String bc4 = bc3.replace("%player%", args[0]);
                String bc5 = bc4.replace("%reason%", reason);
                // Only online players with the notify permission see the notice; the sender sees
                // it only if they hold that permission too.
                for(Player p:Bukkit.getOnlinePlayers()){
                    if(p.hasPermission("moda84.ep.fine.notify")){
                        p.sendMessage(bc5);
                    }
                }
                File fines = new File(getDataFolder() + File.separator + "fines.yml");
                FileConfiguration finesfile = YamlConfiguration.loadConfiguration(fines);
                List<String> list = finesfile.getStringList(offlineplayer.getName());
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Uses the server's current offset and a two-digit year, e.g. "05/03/24 14:07:09".
                String offdate = OffsetDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yy HH:mm:ss"));
                // Each fine is stored under the current counter id, then the player's name
                String id = counterfile.getString("id");
                // Records are keyed id.name.field, e.g. "3.Steve.datetime"; /fines looks them up
                // with the name typed there, so that name must match the one stored here. Each
                // field is saved right after it is set.
                finesfile.set(id + "." + offlineplayer.getName() + ".datetime", offdate);
                try {
                    finesfile.save(fines);
                } catch (IOException ex) {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
                finesfile.set(id + "." + offlineplayer.getName() + ".amount", amount);
                try {
                    finesfile.save(fines);
                } catch (IOException ex) {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
                finesfile.set(id + "." + offlineplayer.getName() + ".by", sender.getName());
                try {
                    finesfile.save(fines);
                } catch (IOException ex) {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
                finesfile.set(id + "." + offlineplayer.getName() + ".reason", reason);
                try {
                    finesfile.save(fines);
                } catch (IOException ex) {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The id is incremented only after the record is written, e.g. "3" becomes "4", so
                // each fine gets its own id from 0 up to the counter minus one.
                int idint = Integer.parseInt(id);
                idint++;
                counterfile.set("id", idint + "");
                try {
                    counterfile.save(counter);
                } catch (IOException ex) {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }else if(command.getName().equalsIgnoreCase("fines") && args.length == 1 && sender.hasPermission("moda84.ep.list")){
            File messages = new File(getDataFolder(),"messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            File counter = new File(getDataFolder(),"counter.yml");
            FileConfiguration counterfile = YamlConfiguration.loadConfiguration(counter);
            // The counter is parsed again on each check of the loop, so ids 0 through counter
            // minus one are visited.
            for (int i = 0; i < Integer.parseInt(counterfile.getString("id")); i++) {
                File fines = new File(getDataFolder() + File.separator + "fines.yml");
                FileConfiguration finesfile = YamlConfiguration.loadConfiguration(fines);
                // getString is non-null only when something is stored under i.name, i.e. that fine
                // belongs to this name.
                if(finesfile.getString("" + i + "." + args[0]) != null){
                    // The header is repeated for each matching fine, so a player with three fines
                    // gets three blocks.
                    String head = messagesfile.getString("messages.list.head").replace("&", "§");
                    String head1 = head.replace("%player%", args[0]);
                    sender.sendMessage(head1);
                    sender.sendMessage(messagesfile.getString("messages.list.body.date").replace("&", "§") + finesfile.getString("" + i + "." + args[0] + ".datetime"));
                    // The amount is printed from the stored double, so "10" is listed as "10.0".
                    sender.sendMessage(messagesfile.getString("messages.list.body.amount").replace("&", "§") + finesfile.getString("" + i + "." + args[0] + ".amount"));
                    sender.sendMessage(messagesfile.getString("messages.list.body.by").replace("&", "§") + finesfile.getString("" + i + "." + args[0] + ".by"));
                    sender.sendMessage(messagesfile.getString("messages.list.body.reason").replace("&", "§") + finesfile.getString("" + i + "." + args[0] + ".reason"));
                }
            }
        }else{
            // Reached for unknown commands, missing permissions, and /fines with the wrong
            // argument count.
            File messages = new File(getDataFolder(),"messages.yml");
            FileConfiguration messagesfile = YamlConfiguration.loadConfiguration(messages);
            sender.sendMessage(messagesfile.getString("messages.noperms").replace("&", "§"));
        }
        // Always returning true keeps Bukkit from printing the command's usage text.
        return true;
    }
}
