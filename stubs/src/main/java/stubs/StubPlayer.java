// Stand-in for a player on the stand-in server; the one named CONSOLE is the server's console.
package stubs;

import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class StubPlayer implements Player, ConsoleCommandSender {

    private final StubServer server;
    private final String name;
    private final UUID id;
    boolean op;

    StubPlayer(StubServer server, String name, UUID id, boolean op) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        // Records lines in server.messages, prefixed [name] except for the console.
        String line = this == server.getConsoleSender() ? message : "[" + name + "] " + message;
        System.out.println(line);
        server.messages.add(line);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants any permission just to operators, unlike Bukkit.
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    @Override
    public boolean hasPlayedBefore() {
        return isOnline();
    }
}
