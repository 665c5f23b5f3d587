/* Stand-in for the Bukkit API (not the real server): a player's profile, as a head carries it. */
package org.bukkit.profile;

import java.util.UUID;

/**
 * A class here; Bukkit's is an interface.
 */
public class PlayerProfile {

    private final UUID id;
    private final String name;

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
