// Stand-in for Bukkit's ConsoleCommandSender interface.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
