/*
 * Runs a Bukkit plugin that keeps friend lists, friend requests and friend-to-friend teleport
 * requests, storing each player's state in a YAML file named after the player in a PlayerData
 * folder. onEnable has to run first: it loads or seeds messages.yml, builds every prefixed chat
 * message into fields, creates the data folder and registers listeners. onCommand then handles
 * each /friend subcommand. It reads the sender's file once, reads the target's file when a target
 * is named, and writes changes back one key at a time through setT and setP, which reload and save
 * the file on every call. A player's file holds the lists friends, requests (incoming) and
 * requested (outgoing), the boolean dtp, and the string currentRequest naming the player waiting
 * to teleport to them.
 */
package me.elnelia.friend;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as the plugin's main class and is also registered in onEnable as a listener on itself.
 */
public class Friend extends JavaPlugin implements Listener {
	
	/**
	 * Sent without the prefix for a bare /friend or an unknown subcommand; it already uses §
	 * colour codes, so no & translation is applied to it.
	 */
	public static String help = "§8§m-----{§6§l Friends §8§m}-----\n§e/friend add <player>§8 -§7 Add a friend.\n§e/friend remove <player>§8 -§7 Remove a friend.\n§e/friend list§8 -§7 List all of your friends.\n§e/friend dtp§8 - §7 Disable/Enable teleporting.\n§e/friend tp <player>§8 -§7 Send a tp request to a friend.\n§e/friend tpaccept§8 - §7Accept a tp request.\n§e/friend tpdeny §8-§7 Deny a tp request.\n§8§m-----{§6§l Friends §8§m}-----";
	/**
	 * Translated once in onEnable and put in front of every message field below; being public
	 * static it can be read from other classes, but it stays null until onEnable has run.
	 */
	public static String prefix;
	/**
	 * Each of these fields holds prefix plus one translated messages.yml entry. The placeholders
	 * {target} and {sender} stay in the text and are filled in with String.replace when the
	 * message is sent.
	 */
	private String targetNull;
	private String tpdenynull;
	private String tpacceptnull;
	private String targetadded;
	private String playeradded;
	private String targetNotFriend;
	private String sentRequest;
	private String recieveRequest;
	private String playerNoLongerFriend;
	private String targetNoLongerFriend;
	private String alreadyFriend;
	private String alreadySentRequest;
	private String hasDeclinedRequest;
	private String declineTargetRequest;
	private String enableDTP;
	private String disableDTP;
	private String teleportingDisabled;
	private String targetHasDTP;
	private String revokeRequest;
	private String revokedRequest;
	private String sentTPReq;
	private String recieveTPReq;
	private String acceptedReq;
	private String requesterTP;
	private String teleported;
	private String denyReq;
	private String tpReqDenied;
	
	/**
	 * Set in onEnable; every per-player path is built from this folder plus the player's name and
	 * .yml, so data is keyed by name, not by UUID.
	 */
	public static File playerFolder;
	public static File messagesFile;
	FriendChat fchat = new FriendChat(this);
	
	public void onEnable(){
		// Copies any default values known to the configuration into config.yml on disk; tpaccept
		// reads tp-delay from this configuration.
		getConfig().options().copyDefaults(true);
		saveConfig();
		messagesFile = new File(getDataFolder() + File.separator + "messages.yml");
		// Loaded before the existence check, so mf starts empty when the file is missing;
		// loadConfiguration returns an empty configuration for a missing file rather than
		// throwing.
		FileConfiguration mf = YamlConfiguration.loadConfiguration(messagesFile);
		// Defaults are written only when messages.yml did not exist yet. An existing file is used
		// as it stands, so edited messages survive restarts.
		if (!messagesFile.exists()){
			try {
				messagesFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		try {
			try {
				try {
					// Reloads the just-created empty file into mf, then sets every default and
					// saves them together. On first start, mf therefore already holds the values
					// that the getString calls below read.
					mf.load(messagesFile);
				mf.set("prefix", "&6&lFriends»");
				mf.set("friend-chat-trigger", '@');
				mf.set("friend-chat-format", "&6&l@&f&lFriendChat&e {sender}&8:&7");
				mf.set("tp-deny-null", "&7You do not have any tp requests to deny");
				mf.set("tp-accept-null", "&7You do not have any tp requests to accept.");
				mf.set("target-added", "&7You and &e{target}&7 are now friends.");
				mf.set("player-added", "&7You and &e{sender}&7 are now friends.");
				mf.set("target-not-friend", "&e{target}&7 is not your friend.");
				mf.set("sent-request", "&7You have sent &e{target}&7 a friend request.");
				mf.set("recieve-request", "&e{sender}&7 has sent you a friend request.");
				mf.set("targetNull", "&7The target you specified is not online.");
				mf.set("player-no-longer-friend", "&7You and &e{sender}&7 are no longer friends.");
				mf.set("target-no-longer-friend", "&7You and &e{target}&7 are no longer friends.");
				mf.set("already-friend", "&7You and &e{target}&7 are already friends.");
				mf.set("already-sent-request", "&7You have already sent &e{target}&7 a friend request.");
				mf.set("decline-target-request", "&7You have declined &e{target}&7's friend request.");
				mf.set("been-declined", "&e{sender}&7 has declined your friend request.");
				mf.set("enable-dtp", "&7You have disabled teleporting.");
				mf.set("disable-dtp", "&7You have enabled teleporting.");
				mf.set("teleporting-disabled", "&7You have teleporting disabled.");
				mf.set("target-has-dtp", "&e{target}&7 has teleporting disabled.");
				mf.set("revoke-request", "&7You have revoked your request to &e{target}&7.");
				mf.set("revoked-request", "&e{sender}&7 has revoked their request to you.");
				mf.set("recieve-tp-req", "&e{sender}&7 has sent you a tp request.");
				mf.set("sent-tp-req", "&7You have sent a tp request to &e{target}&7.");
				mf.set("accepted-req", "&e{target}&7 has accepted your tp request.");
				mf.set("tp-msg", "&e{sender}&7 has been teleported to your location.");
				mf.set("tp-msg-sender", "&7You have been teleported to &e{target}&7's location.");
				mf.set("deny-request", "&7You have declined &e{sender}&7's tp request.");
				mf.set("request-has-been-denied", "&e{target}&7 has denied your tp request.");
					mf.save(messagesFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
		
		}
	
		// Reads from mf whether it came from an existing file or from the defaults just saved; &
		// codes become § codes, e.g. &6&lFriends» becomes §6§lFriends».
		prefix = ChatColor.translateAlternateColorCodes('&', mf.getString("prefix"));
		// Each message is the translated prefix followed directly by the translated entry, with no
		// space inserted between them.
		targetNull = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("targetNull"));
		tpdenynull = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("tp-deny-null"));
		tpacceptnull = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("tp-accept-null"));
		targetadded = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("target-added"));
		playeradded = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("player-added"));
		targetNotFriend = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("target-not-friend"));
		sentRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("sent-request"));
		recieveRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("recieve-request"));
		playerNoLongerFriend = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("player-no-longer-friend"));
		targetNoLongerFriend = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("target-no-longer-friend"));
		alreadyFriend = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("already-friend"));
		alreadySentRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("already-sent-request"));
		declineTargetRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("decline-target-request"));
		hasDeclinedRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("been-declined"));
		disableDTP = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("disable-dtp"));
		enableDTP = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("enable-dtp"));
		teleportingDisabled = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("teleporting-disabled"));
		targetHasDTP = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("target-has-dtp"));
		revokeRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("revoke-request"));
		revokedRequest = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("revoked-request"));
		sentTPReq = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("sent-tp-req"));
		recieveTPReq = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("recieve-tp-req"));
		acceptedReq = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("accepted-req"));
		requesterTP = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("tp-msg"));
		teleported = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("tp-msg-sender"));
		denyReq = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("deny-request"));
		tpReqDenied = prefix + ChatColor.translateAlternateColorCodes('&', mf.getString("request-has-been-denied"));		
		// mkdirs also creates the plugin data folder if needed, so the per-player files have a
		// directory to be saved into.
		playerFolder = new File(getDataFolder() + File.separator + "PlayerData");
		if (!playerFolder.exists()){
			playerFolder.mkdirs();
			}
		// Listeners are registered only after every message field and playerFolder have been
		// assigned.
		Bukkit.getServer().getPluginManager().registerEvents(new CreateFile(), this);
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		Bukkit.getServer().getPluginManager().registerEvents(new FriendChat(this), this);


	}

	
	/**
	 * Loads the player's file fresh, sets one path and saves the whole file. Because each call
	 * rereads from disk, several calls in a row on one player build on each other, as in add,
	 * where the target's requested and friends are written by two calls. setP has the same body;
	 * callers use setT for the command target and setP for the sender.
	 */
	public void setT(Player p,String path, Object value){
		// File(parent, child) resolves a child that starts with a separator under playerFolder,
		// giving PlayerData/<name>.yml.
		File f = new File(playerFolder, File.separator + p.getName() + ".yml");
		FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
		fc.set(path, value);
		// A failed save is only printed, so the caller carries on and still sends its messages.
		try {
			fc.save(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setP(Player p,String path, Object value){
		 File f = new File(playerFolder, File.separator + p.getName() + ".yml");
		 FileConfiguration fc = YamlConfiguration.loadConfiguration(f);
		 fc.set(path, value);
		 try {
			fc.save(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true on every path, so Bukkit never prints the command's usage text; non-player
	 * senders and commands other than friend get no reply.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if(sender instanceof Player){
			Player p = (Player)sender;
			// The sender's file is read once here. Later writes go through setP straight to disk,
			// so playerFile does not reflect them within the same command.
			File f = new File(playerFolder, File.separator + p.getName() + ".yml");
			FileConfiguration playerFile = YamlConfiguration.loadConfiguration(f);
			if(cmd.getName().equalsIgnoreCase("friend")){
				if(args.length == 0){
			         p.sendMessage(help);
			         return true;
				}
				if(args[0].equalsIgnoreCase("add")){
					if(p.hasPermission("friend.add")){

					if(args.length == 1){
						p.sendMessage(prefix + "§7Usage:§4 /friend add <player>");
						return true;
					}
					Player target = Bukkit.getPlayer(args[1]);
					if(target == null){
						p.sendMessage(targetNull);
						return true;
					}
					File tf = new File(playerFolder, File.separator + target.getName() + ".yml");
					FileConfiguration targetFile = YamlConfiguration.loadConfiguration(tf);
					// Changes to these lists reach disk only when they are passed to setT or setP.
					List<String> targetRequests = targetFile.getStringList("requests");
					List<String> playerRequests = playerFile.getStringList("requests");
					List<String> targetRequested = targetFile.getStringList("requested");
					List<String> playerRequested = playerFile.getStringList("requested");
					List<String> targetFriends = targetFile.getStringList("friends");
					List<String> playerFriends = playerFile.getStringList("friends");
					// An incoming request from the target turns add into acceptance. For example,
					// B runs /friend add A after A asked: A leaves B's requests, B leaves A's
					// requested, and each name joins the other's friends.
					if(playerRequests.contains(target.getName())){
						playerRequests.remove(target.getName());
						targetRequested.remove(p.getName());
						playerFriends.add(target.getName());
						targetFriends.add(p.getName());
						setT(target, "requested", targetRequested);
						setP(p, "requests", playerRequests);
						setT(target, "friends", targetFriends);
						setP(p, "friends", playerFriends);
						p.sendMessage(targetadded.replace("{target}", target.getName()));
						target.sendMessage(playeradded.replace("{sender}", p.getName()));
						return true;
					}if(playerFriends.contains(target.getName())){
						p.sendMessage(alreadyFriend.replace("{target}", target.getName()));
						return true;
					}else{
						// A repeated request is detected from the target's incoming list.
						if(targetRequests.contains(p.getName())){
							p.sendMessage(alreadySentRequest.replace("{target}", target.getName()));
							return true;
						}
						// A new request is recorded on both sides, with the target in the sender's
						// requested and the sender in the target's requests; the acceptance and
						// remove branches look for exactly these entries.
						playerRequested.add(target.getName());
						targetRequests.add(p.getName());
						setT(target, "requests", targetRequests);
						setP(p, "requested", playerRequested);
						p.sendMessage(sentRequest.replace("{target}", target.getName()));
						target.sendMessage(recieveRequest.replace("{sender}", p.getName()));
					}
				}else{
					p.sendMessage(prefix + "§7You do not have permission to add a friend.");
				}
				}else if(args[0].equalsIgnoreCase("remove")){
					if(!p.hasPermission("friend.remove")){
						p.sendMessage(prefix + "§7You do not have permission to remove a friend.");
						return true;
					}if(args.length == 1){
						p.sendMessage(prefix + "§7Usage:§4 /friend remove <player>");
						return true;
					}
					Player target = Bukkit.getPlayer(args[1]);
					if(target == null){
						p.sendMessage(targetNull);
						return true;
					}
					File tf = new File(playerFolder, File.separator + target.getName() + ".yml");
					FileConfiguration targetFile = YamlConfiguration.loadConfiguration(tf);
					List<String> targetRequests = targetFile.getStringList("requests");
					List<String> playerRequests = playerFile.getStringList("requests");
					List<String> targetRequested = targetFile.getStringList("requested");
					List<String> playerRequested = playerFile.getStringList("requested");
					List<String> targetFriends = targetFile.getStringList("friends");
					List<String> playerFriends = playerFile.getStringList("friends");
					// Checks run in a fixed order and the first match wins: an existing friendship
					// is ended, else an incoming request from the target is declined, else the
					// sender's own outgoing request is revoked. Each case removes the matching
					// pair of entries from both files.
					if(playerFriends.contains(target.getName())){
						playerFriends.remove(target.getName());
						targetFriends.remove(p.getName());
						setT(target, "friends", targetFriends);
						setP(p, "friends", playerFriends);
						p.sendMessage(targetNoLongerFriend.replace("{target}", target.getName()));
						target.sendMessage(playerNoLongerFriend.replace("{sender}", p.getName()));
						return true;
					}if(playerRequests.contains(target.getName())){
						playerRequests.remove(target.getName());
						targetRequested.remove(p.getName());
						setT(target, "requested", targetRequested);
						setP(p, "requests", playerRequests);
						p.sendMessage(declineTargetRequest.replace("{target}", target.getName()));
						target.sendMessage(hasDeclinedRequest.replace("{sender}", p.getName()));
						return true;
					}if(playerRequested.contains(target.getName())){
						playerRequested.remove(target.getName());
						targetRequests.remove(p.getName());
						setT(target, "requests", targetRequests);
						setP(p, "requested", playerRequested);
						p.sendMessage(revokeRequest.replace("{target}", target.getName()));
						target.sendMessage(revokedRequest.replace("{sender}", p.getName()));
					}else{
						p.sendMessage(targetNotFriend.replace("{target}", target.getName()));
						return true;
					}
				}else if(args[0].equalsIgnoreCase("list")){
					if(p.hasPermission("friend.list")){
					List<String> friends = playerFile.getStringList("friends");
					List<String> requests = playerFile.getStringList("requests");
					List<String> requested = playerFile.getStringList("requested");
					// Each name is followed by sep and the last sep is cut off. For example,
					// friends A and B give A§7,§e B§7,§e , which trims to A§7,§e B; an empty list
					// leaves an empty string, so the header line is sent with nothing after it.
					String sep = "§7,§e ";
					StringBuilder fb = new StringBuilder();
					StringBuilder rbs = new StringBuilder();
					StringBuilder rbd = new StringBuilder();
					for(String friend : friends){
						fb.append(friend).append(sep);
					}
					String fbs = fb.toString();
					if(!fbs.isEmpty()){
						fbs = fbs.substring(0, fbs.length() - sep.length());
					}
					p.sendMessage("§6§lFriends§8 - §e" + fbs);
					// Incoming requests, and then outgoing requests below, are joined and trimmed
					// the same way as friends.
					for(String reqs : requests){
						rbs.append(reqs).append(sep);
					}
					String rs = rbs.toString();
					if(!rs.isEmpty()){
						rs = rs.substring(0, rs.length() - sep.length());
					}
					p.sendMessage("§6§lRequests§8 - §e" + rs);
					for(String reqd : requested){
						rbd.append(reqd).append(sep);
					}
					String rd = rbd.toString();
					if(!rd.isEmpty()){
						rd = rd.substring(0,rd.length() - sep.length());
					}
					p.sendMessage("§6§lRequested§8 - §e" + rd);	
					return true;
				}else{
					p.sendMessage(prefix + "§7You do not have permission to list your friends.");
				}
					
				}else if(args[0].equalsIgnoreCase("tp")){
					if(p.hasPermission("friend.tp")){
						if(args.length == 1){
							p.sendMessage(prefix + "§7Usage:§4 /friend tp <player>");
							return true;
						}
						Player target = Bukkit.getPlayer(args[1]);
						if(target == null){
							p.sendMessage(targetNull);
							return true;
						}
						File tf = new File(playerFolder, File.separator + target.getName() + ".yml");
						FileConfiguration targetFile = YamlConfiguration.loadConfiguration(tf);
						// Friendship is checked in both directions, with the sender's dtp checked
						// before the target's, so the refusal names the first condition that
						// fails.
						if(!targetFile.getStringList("friends").contains(p.getName())){
							p.sendMessage(targetNotFriend.replace("{target}", target.getName()));
							return true;
						}
						if(playerFile.getBoolean("dtp")){
							p.sendMessage(teleportingDisabled);
							return true;
						}
						if(targetFile.getBoolean("dtp")){
							 p.sendMessage(targetHasDTP.replace("{target}", target.getName()));
							 return true;
						}
						if(!playerFile.getStringList("friends").contains(target.getName())){
							p.sendMessage(targetNotFriend.replace("{target}",target.getName()));
							return true;
						}
						// Stores only the requester's name on the target's file, replacing any
						// earlier pending request, so a target holds at most one teleport request
						// at a time.
						setT(target, "currentRequest", p.getName());
						p.sendMessage(sentTPReq.replace("{target}",target.getName()));
						target.sendMessage(recieveTPReq.replace("{sender}",p.getName()));
					
					}else{
						p.sendMessage(prefix + "§7You do not have permission to teleport to a friend.");
					}
				}else if(args[0].equalsIgnoreCase("tpaccept")){
						if(p.hasPermission("friend.tpaccept")){
					        // Holds the name stored by a friend's tp command, or null when no
					        // request is pending or it has been cleared.
					        String current = playerFile.getString("currentRequest");
						    boolean dtp = playerFile.getBoolean("dtp");
						    if(dtp){
						    	p.sendMessage(teleportingDisabled);
						        return true;
						    }
						    if(current == null){
						    	p.sendMessage(tpacceptnull);
						    	return true;
						    } 
						    // Looked up by name among online players; if the requester has gone
						    // offline, currentRequest is left in place.
						    final Player requester = Bukkit.getPlayer(current);
						    if(requester == null){
						    	p.sendMessage(targetNull);
						    	return true;
						    }
						    // tp-delay is treated as seconds. For example, 3 is announced here and
						    // scheduled below as 3*20 = 60 server ticks.
						    requester.sendMessage(acceptedReq.replace("{target}", p.getName()) + "\n" + prefix + "§7Teleporting in §e" + getConfig().getInt("tp-delay") + "§7 seconds.");
						    // The sync task runs on the main server thread after the delay; p and
						    // requester are the objects captured when the command ran.
						    Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						    
								@Override
								public void run() {
									// The requester goes to the accepter's position at the moment
									// the task runs, not to where the accepter stood when
									// accepting.
									requester.teleport(p);
									p.sendMessage(requesterTP.replace("{sender}", requester.getName()));
									requester.sendMessage(teleported.replace("{target}", p.getName()));
									// Setting null removes the key, so a later tpaccept or tpdeny
									// finds no request. This happens only when the task runs, so
									// the request stays pending during the delay.
									setP(p, "currentRequest", null);
									
								}
						    	
						    }, this.getConfig().getLong("tp-delay")*20);
						}else{
							p.sendMessage(prefix + "§7You do not have permission to accept a teleport request.");
							
						}
				}else if(args[0].equalsIgnoreCase("dtp")){
					if(p.hasPermission("friend.dtp")){
						boolean dtp = playerFile.getBoolean("dtp");
						// Flips the stored dtp flag. disableDTP goes with turning the flag off,
						// enableDTP with turning it on.
						if(dtp){
							p.sendMessage(disableDTP);
							setP(p, "dtp", false);
						}else{
							if(!dtp){
							    p.sendMessage(enableDTP);
							    setP(p, "dtp", true);
							}
					    }
					}else{
						p.sendMessage(prefix + "§7You do not have permission to disable teleporting.");
					}
				}else if(args[0].equalsIgnoreCase("tpdeny")){
					if(p.hasPermission("friend.tpdeny")){
					    // Unlike tpaccept, deny does not check dtp.
					    final String current = playerFile.getString("currentRequest");
					    if(current == null){
					    	p.sendMessage(tpdenynull);
					    	return true;
					    }
					    final Player requester = Bukkit.getPlayer(current);
					    // When the requester is offline, deny stops here without clearing
					    // currentRequest.
					    if(requester==null){
					    	p.sendMessage(targetNull);
					    	return true;
					    }
					    // The request is cleared before either player is told, so both messages
					    // refer to a request that no longer exists in the file.
					    setP(p, "currentRequest", null);
					    requester.sendMessage(tpReqDenied.replace("{target}", p.getName()));
					    p.sendMessage(denyReq.replace("{sender}", requester.getName()));
					}else{
					    p.sendMessage(prefix + "§7You do not have permission to deny a teleport request.");
					}    
			    } else{
			    	// Any other first argument shows the help text.
			    	p.sendMessage(help);
			    }
				
			}
		}
		return true;
	}

}
