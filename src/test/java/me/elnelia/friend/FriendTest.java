/*
 * Drives the plug-in end to end by typing console lines such as "alice /friend add bob" into a
 * Server, whose constructor loads and enables the plug-in named by plugin.yml. Each test checks
 * two outputs: the messages each Player collected in its received list, and the per-player YAML
 * files under plugins/Friend/PlayerData, read back from disk. start runs before every test, so
 * alice, bob and carol are always online, in that join order, with a tp-delay of 1.
 */
package me.elnelia.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, typed by players on the stand-in Server that loads it. */
class FriendTest {
	/**
	 * The prefix that plug-in messages start with here: the bundled "&6&lFriends»" of messages.yml
	 * with its & codes turned into §, as the first test shows for the raw file.
	 */
	static final String P = "§6§lFriends»";
	/**
	 * JUnit gives each test a fresh folder, so player files and config.yml from one test never
	 * reach another.
	 */
	@TempDir
	File dir;
	/**
	 * Building a Server also sets the static Bukkit.server, so the helpers below, which go through
	 * Bukkit, see the Server built last.
	 */
	Server server;

	@BeforeEach
	void start() throws Exception {
		// config.yml is written before the Server exists, so the plug-in's first read of it sees a
		// tp-delay of 1 instead of the bundled 5 that the first test checks.
		File config = new File(dir, "plugins/Friend/config.yml");
		config.getParentFile().mkdirs();
		Files.writeString(config.toPath(), "tp-delay: 1\n");
		server = new Server(dir);
		// Each join calls PlayerJoinEvent, so all three get a PlayerData file; the Server places
		// players by join order at x=0, 16 and 32.
		for (String name : List.of("alice", "bob", "carol")) {
			server.handle("join " + name);
		}
	}

	/**
	 * The live list, not a copy, so clearing it, as the chat test does, changes what later checks
	 * see.
	 */
	List<String> received(String name) {
		return Bukkit.getPlayer(name).received;
	}

	/**
	 * Throws IndexOutOfBoundsException when the player has received nothing.
	 */
	String last(String name) {
		List<String> received = received(name);
		return received.get(received.size() - 1);
	}

	/**
	 * Loads the file anew on each call, so it shows only what is on disk at that moment.
	 */
	FileConfiguration data(String name) {
		return YamlConfiguration.loadConfiguration(new File(dir, "plugins/Friend/PlayerData/" + name + ".yml"));
	}

	/**
	 * The first add sends a request and the second turns it into a friendship, as the add test
	 * checks.
	 */
	void befriend(String a, String b) {
		server.handle(a + " /friend add " + b);
		server.handle(b + " /friend add " + a);
	}

	@Test
	void enableWritesDefaultsKeepsEditsAndJoinCreatesPlayerFile() throws Exception {
		// A root of its own with no config.yml written first, so the files that enabling creates
		// can be checked.
		File root = new File(dir, "fresh");
		new Server(root);
		File data = new File(root, "plugins/Friend");
		assertEquals(5, YamlConfiguration.loadConfiguration(new File(data, "config.yml")).getInt("tp-delay"));
		File messages = new File(data, "messages.yml");
		assertEquals("&6&lFriends»", YamlConfiguration.loadConfiguration(messages).getString("prefix"));
		assertTrue(new File(data, "PlayerData").isDirectory());
		// Edits the prefix on disk; the second Server over the same root must keep this edit
		// rather than write the bundled file again.
		Files.writeString(messages.toPath(), Files.readString(messages.toPath()).replace("Friends»", "Pals»"));
		Server again = new Server(root);
		assertTrue(Files.readString(messages.toPath()).contains("Pals»"));
		again.handle("join dave");
		assertTrue(new File(data, "PlayerData/dave.yml").exists());
		// dave is only on again, which Bukkit now points to; the failed add shows the edited
		// prefix with & codes turned into §.
		again.handle("dave /friend add nobody");
		assertEquals("§6§lPals»§7The target you specified is not online.", last("dave"));
	}

	@Test
	void noOrUnknownArgumentShowsHelp() {
		server.handle("alice /friend");
		server.handle("alice /friend dance");
		// Both a bare /friend and an unknown subcommand send the help text exactly once each, and
		// nothing else.
		assertEquals(List.of(Friend.help, Friend.help), received("alice"));
	}

	@Test
	void addSendsRequestAndAddingBackMakesFriends() {
		server.handle("alice /friend add bob");
		assertEquals(P + "§7You have sent §ebob§7 a friend request.", last("alice"));
		assertEquals(P + "§ealice§7 has sent you a friend request.", last("bob"));
		// A pending request is stored on both sides: under requested for the sender and under
		// requests for the target.
		assertEquals(List.of("bob"), data("alice").getStringList("requested"));
		assertEquals(List.of("alice"), data("bob").getStringList("requests"));
		server.handle("alice /friend add bob");
		assertEquals(P + "§7You have already sent §ebob§7 a friend request.", last("alice"));
		// Adding back completes the friendship; the loop then checks that each side lists only the
		// other as a friend and that both request lists are empty.
		server.handle("bob /friend add alice");
		assertEquals(P + "§7You and §ealice§7 are now friends.", last("bob"));
		assertEquals(P + "§7You and §ebob§7 are now friends.", last("alice"));
		for (String[] pair : new String[][] {{"alice", "bob"}, {"bob", "alice"}}) {
			FileConfiguration file = data(pair[0]);
			assertEquals(List.of(pair[1]), file.getStringList("friends"));
			assertEquals(List.of(), file.getStringList("requests"));
			assertEquals(List.of(), file.getStringList("requested"));
		}
		server.handle("alice /friend add bob");
		assertEquals(P + "§7You and §ebob§7 are already friends.", last("alice"));
		server.handle("alice /friend add nobody");
		assertEquals(P + "§7The target you specified is not online.", last("alice"));
		// With no name, add answers with its usage, not with the help text.
		server.handle("alice /friend add");
		assertEquals(P + "§7Usage:§4 /friend add <player>", last("alice"));
	}

	@Test
	void addNeedsPermission() {
		// Each player holds a copy of the default permissions made at join, so this removal
		// affects alice alone.
		Bukkit.getPlayer("alice").permissions.remove("friend.add");
		server.handle("alice /friend add bob");
		assertEquals(P + "§7You do not have permission to add a friend.", last("alice"));
		// Without the permission nothing reaches bob and no request is stored.
		assertTrue(received("bob").isEmpty());
		assertEquals(List.of(), data("bob").getStringList("requests"));
	}

	@Test
	void removeEndsFriendshipOrDeclinesOrRevokes() {
		befriend("alice", "bob");
		// remove picks its case by which list holds the name: friends ends the friendship,
		// requests declines, requested revokes, and none of these gives "is not your friend".
		server.handle("alice /friend remove bob");
		assertEquals(P + "§7You and §ebob§7 are no longer friends.", last("alice"));
		assertEquals(P + "§7You and §ealice§7 are no longer friends.", last("bob"));
		assertEquals(List.of(), data("alice").getStringList("friends"));
		assertEquals(List.of(), data("bob").getStringList("friends"));
		server.handle("carol /friend add alice");
		server.handle("alice /friend remove carol");
		assertEquals(P + "§7You have declined §ecarol§7's friend request.", last("alice"));
		assertEquals(P + "§ealice§7 has declined your friend request.", last("carol"));
		assertEquals(List.of(), data("alice").getStringList("requests"));
		assertEquals(List.of(), data("carol").getStringList("requested"));
		server.handle("alice /friend add carol");
		server.handle("alice /friend remove carol");
		assertEquals(P + "§7You have revoked your request to §ecarol§7.", last("alice"));
		assertEquals(P + "§ealice§7 has revoked their request to you.", last("carol"));
		assertEquals(List.of(), data("alice").getStringList("requested"));
		assertEquals(List.of(), data("carol").getStringList("requests"));
		server.handle("alice /friend remove carol");
		assertEquals(P + "§ecarol§7 is not your friend.", last("alice"));
	}

	@Test
	void listShowsFriendsRequestsAndRequested() {
		befriend("alice", "bob");
		befriend("alice", "carol");
		// dave and erin join after start, so they have no friends; dave's request to alice and
		// alice's request to erin fill her other two lists.
		server.handle("join dave");
		server.handle("join erin");
		server.handle("dave /friend add alice");
		server.handle("alice /friend add erin");
		server.handle("alice /friend list");
		server.handle("dave /friend list");
		List<String> alice = received("alice");
		// These are the last three lines alice received; friends are joined by "§7,§e " in the
		// order they were added.
		assertEquals(List.of("§6§lFriends§8 - §ebob§7,§e carol", "§6§lRequests§8 - §edave", "§6§lRequested§8 - §eerin"), alice.subList(alice.size() - 3, alice.size()));
		// subList(1, 4) skips dave's first message, the confirmation of his request to alice; a
		// list that is empty still prints its heading.
		assertEquals(List.of("§6§lFriends§8 - §e", "§6§lRequests§8 - §e", "§6§lRequested§8 - §ealice"), received("dave").subList(1, 4));
	}

	@Test
	void dtpTogglesTeleportingOffAndOn() {
		befriend("alice", "bob");
		server.handle("alice /friend dtp");
		assertEquals(P + "§7You have disabled teleporting.", last("alice"));
		// The stored flag is true while teleporting is off.
		assertTrue(data("alice").getBoolean("dtp"));
		// The flag blocks a tp in both directions: alice as the target, and alice as the sender.
		server.handle("bob /friend tp alice");
		assertEquals(P + "§ealice§7 has teleporting disabled.", last("bob"));
		server.handle("alice /friend tp bob");
		assertEquals(P + "§7You have teleporting disabled.", last("alice"));
		server.handle("alice /friend dtp");
		assertEquals(P + "§7You have enabled teleporting.", last("alice"));
		assertFalse(data("alice").getBoolean("dtp"));
	}

	@Test
	void tpIsDeniedOrAcceptedAfterTheDelay() throws Exception {
		befriend("alice", "bob");
		server.handle("alice /friend tpaccept");
		assertEquals(P + "§7You do not have any tp requests to accept.", last("alice"));
		server.handle("alice /friend tpdeny");
		assertEquals(P + "§7You do not have any tp requests to deny", last("alice"));
		// carol is not alice's friend, so her tp is refused and nothing is stored.
		server.handle("carol /friend tp alice");
		assertEquals(P + "§ealice§7 is not your friend.", last("carol"));
		server.handle("bob /friend tp alice");
		assertEquals(P + "§7You have sent a tp request to §ealice§7.", last("bob"));
		assertEquals(P + "§ebob§7 has sent you a tp request.", last("alice"));
		// A pending tp is kept in the target's file under currentRequest, holding the requester's
		// name.
		assertEquals("bob", data("alice").getString("currentRequest"));
		server.handle("alice /friend tpdeny");
		assertEquals(P + "§7You have declined §ebob§7's tp request.", last("alice"));
		assertEquals(P + "§ealice§7 has denied your tp request.", last("bob"));
		assertNull(data("alice").getString("currentRequest"));

		server.handle("bob /friend tp alice");
		server.handle("alice /friend tpaccept");
		// bob gets one message with two lines joined by \n, the second giving the delay of 1 from
		// tp-delay.
		assertEquals(P + "§ealice§7 has accepted your tp request.\n" + P + "§7Teleporting in §e1§7 seconds.", last("bob"));
		// From join order alice stands at x=0 and bob at x=16, so they differ until the delayed
		// task runs.
		assertNotEquals(Bukkit.getPlayer("alice").location, Bukkit.getPlayer("bob").location);
		// finish waits for the tasks still queued, so the teleport scheduled at tpaccept has run
		// before the checks below, and the scheduler is stopped afterwards.
		server.getScheduler().finish();
		assertEquals(Bukkit.getPlayer("alice").location, Bukkit.getPlayer("bob").location);
		assertEquals(P + "§7You have been teleported to §ealice§7's location.", last("bob"));
		assertEquals(P + "§ebob§7 has been teleported to your location.", last("alice"));
		assertNull(data("alice").getString("currentRequest"));
	}

	@Test
	void triggeredChatReachesOnlyFriends() {
		befriend("alice", "bob");
		// Clears the friendship messages so that only chat lines are counted.
		received("bob").clear();
		// An @ line reaches only friends, the sender included; carol gets nothing, so the normal
		// broadcast must not happen.
		server.handle("alice @hi");
		String line = "§6§l@§f§lFriendChat§e alice§8:§7 hi";
		assertEquals(line, last("alice"));
		assertEquals(List.of(line), received("bob"));
		assertTrue(received("carol").isEmpty());
		// A line without @ goes to every online player in the plain "<name> text" form.
		server.handle("alice hello");
		assertEquals("<alice> hello", last("carol"));
		// Without friend.chat, an @ line is plain chat and reaches carol unchanged.
		Bukkit.getPlayer("alice").permissions.remove("friend.chat");
		server.handle("alice @secret");
		assertEquals("<alice> @secret", last("carol"));
	}
}
