// Stand-in for the Bukkit API: colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	private ChatColor() {
	}

	/** The given char before a colour or format code (0-9, a-f, k-o, r, either case) becomes §. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		Pattern code = Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);
		// The code letter keeps its case here; Bukkit lowercases it, so &A gives §a there.
		return code.matcher(textToTranslate).replaceAll("\u00a7$1");
	}
}
