// Stand-in for the Minecraft server: it loads the plug-in that plugin.yml names and lets players typed on
// the console join, quit, type commands and chat.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class Server {
	private static final String USAGE = "Type join <name>, quit <name>, <name> /<command> <args...> or <name> <text>.";
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final Set<String> defaultPermissions = new HashSet<>();
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;

	/** Loads the plug-in of plugin.yml with the data folder plugins/<name>/ under folder, and enables it. */
	@SuppressWarnings("unchecked")
	public Server(File folder) throws IOException, ReflectiveOperationException {
		Map<String, Object> description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
		}
		commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
		permissions.forEach((name, permission) -> {
			// Only a default of true grants a permission here; Bukkit also grants one marked not
			// op to players who aren't operators.
			if (Boolean.TRUE.equals(permission.get("default"))) {
				defaultPermissions.add(name);
			}
		});
		Bukkit.server = this;
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins" + File.separator + description.get("name")));
		plugin.onEnable();
		System.out.println("Enabled " + description.get("name"));
	}

	public Collection<Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	/** The online player of that name, case ignored; null when none. */
	public Player getPlayer(String name) {
		// Only the exact name, case ignored, matches here; Bukkit's getPlayer also returns an
		// online player whose name starts with the given text.
		return players.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** One console line: join <name>, quit <name>, <name> /<command> <args...> or <name> <text>. */
	public synchronized void handle(String line) {
		String[] words = line.trim().split(" +", 2);
		if (words.length < 2) {
			System.out.println(USAGE);
		} else if (words[0].equals("join")) {
			Player player = new Player(words[1], new HashSet<>(defaultPermissions), "x=" + 16 * players.size() + " y=64 z=0");
			players.put(words[1].toLowerCase(), player);
			System.out.println(words[1] + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("quit")) {
			// No quit event is called here, while Bukkit calls PlayerQuitEvent.
			players.remove(words[1].toLowerCase());
			System.out.println(words[1] + " left the game");
		} else if (getPlayer(words[0]) == null) {
			System.out.println(words[0] + " is not online");
		} else if (words[1].startsWith("/")) {
			String[] args = words[1].substring(1).split(" +");
			String label = args[0].toLowerCase();
			if (commands.containsKey(label)) {
				// The result of onCommand is ignored here; Bukkit sends the command's plugin.yml
				// usage when it is false.
				plugin.onCommand(getPlayer(words[0]), new Command(label), label, Arrays.copyOfRange(args, 1, args.length));
			} else {
				getPlayer(words[0]).sendMessage("Unknown command.");
			}
		} else {
			Player player = getPlayer(words[0]);
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[1]);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				for (Player online : players.values()) {
					online.sendMessage("<" + player.getName() + "> " + words[1]);
				}
			}
		}
	}

	/** Starts the server in the working folder and reads console lines until the input ends. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) {
				server.handle(line);
			}
		}
		server.scheduler.finish();
	}
}
