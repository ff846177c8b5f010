package me.elnelia.friend;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

/**
 * Chat listener that routes messages starting with the configured trigger only to the sender and
 * online players in the sender's "friends" list.
 */
public class FriendChat implements Listener {
    Plugin plugin;
	
    public FriendChat(Plugin plugin) {
    	this.plugin = plugin;
    }
    
    @EventHandler
	public void friendChat(AsyncPlayerChatEvent event){
		Player player = event.getPlayer();
		// Both YAML files are reloaded on every chat message, so edits to them take effect without
		// a restart.
		File playerFile = new File(Friend.playerFolder, File.separator + player.getName() + ".yml");
		FileConfiguration playerConfig = YamlConfiguration.loadConfiguration(playerFile);
		File msgFile = new File(plugin.getDataFolder(), File.separator + "messages.yml");
		FileConfiguration messageConfig = YamlConfiguration.loadConfiguration(msgFile);
		List<String> friends = playerConfig.getStringList("friends");
		// Players without "friend.chat" skip all friend-chat handling and their message goes to
		// public chat unchanged.
		if (!player.hasPermission("friend.chat")){
			return;
		}else{
			if (event.getMessage().startsWith(messageConfig.getString("friend-chat-trigger"))){ //Check if player wants to use the friend chat.
				event.setCancelled(true); //Stop the message from going to all other players on the server.
				String msg = event.getMessage();
				String format = ChatColor.translateAlternateColorCodes('&', messageConfig.getString("friend-chat-format"));
				// The trigger is quoted so characters like "!" or "." match literally instead of
				// as regex.
				msg = msg.replaceFirst(Pattern.quote(messageConfig.getString("friend-chat-trigger")),""); //Remove the trigger from the start of the message.
				player.sendMessage(format.replace("{sender}", player.getName()) + " " + msg);
				// Only players named in the sender's file receive it; the friend does not need to
				// list the sender back.
				for (Player sendPlayer: Bukkit.getOnlinePlayers()){
					if (friends.contains(sendPlayer.getName())){ //Check if the player they are trying to message is a friend.
						sendPlayer.sendMessage(format.replace("{sender}", player.getName()) + " " + msg);
					}
				}
			}
		}
	}
}
