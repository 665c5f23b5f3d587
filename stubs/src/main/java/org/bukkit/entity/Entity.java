/* Stand-in for the Bukkit API (not the real server): an entity with a place, tags and a life. */
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID id;
    private final Set<String> tags = new HashSet<>();
    private Location location;
    private boolean valid = true;

    public Entity() {
        this(UUID.randomUUID());
    }

    protected Entity(UUID id) {
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        // This throws NullPointerException until teleport has set a location, whereas a Bukkit
        // entity always has one.
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
    }

    /** The stand-in saves no chunks, so there is nothing to keep or drop. */
    public void setPersistent(boolean persistent) {
    }

    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    /** Folia only: the stand-in is a Paper-like server and has no entity schedulers. */
    public EntityScheduler getScheduler() {
        // This throws on every call, whereas Paper also gives entities a scheduler outside Folia.
        throw new UnsupportedOperationException("the stand-in server is not Folia");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " at " + location;
    }
}
