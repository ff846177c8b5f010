// Stand-in for the Bukkit API: an online player of the console server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	/** The permissions the server gave this player. */
	public final Set<String> permissions;
	/** Every message this player was sent, in order. */
	public final List<String> received = new ArrayList<>();
	/** Where the player stands. */
	public String location;

	public Player(String name, Set<String> permissions, String location) {
		this.name = name;
		this.permissions = permissions;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		received.add(message);
		for (String line : message.split("\n")) {
			System.out.println("[" + name + "] " + line);
		}
	}

	public boolean teleport(Player destination) {
		location = destination.location;
		System.out.println(name + " was teleported to " + destination.getName() + " at " + location);
		return true;
	}
}
