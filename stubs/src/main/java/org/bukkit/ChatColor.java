// Stand-in for Bukkit's ChatColor, written for BBTE's stand-in server: the colours BBTE uses.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /** The text without its colour codes, as a console shows it. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("\u00A7[0-9a-fk-or]", "");
    }
}
