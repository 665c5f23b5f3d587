/* Stand-in for the Bukkit API (not the real server): a file that is not valid YAML. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
