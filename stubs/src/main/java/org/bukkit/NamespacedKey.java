// Stand-in for Bukkit's NamespacedKey.
package org.bukkit;

/**
 * Takes any namespace and key, while Bukkit rejects invalid characters.
 */
public record NamespacedKey(String namespace, String key) {

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }
}
