package me.elnelia.friend;

import java.io.File;
import java.io.IOException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Creates a joining player's empty file in PlayerData when it doesn't exist yet. No keys are
 * written: missing keys read as empty lists and false.
 */
public class CreateFile implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		File f = new File(Friend.playerFolder, File.separator + event.getPlayer().getName() + ".yml");
		try {
			// createNewFile leaves an existing file untouched, so a returning player keeps their
			// friends and requests.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
