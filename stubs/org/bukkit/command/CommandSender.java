// A stand-in of Paper's API for tests and the example: whoever sends a command. In Java, as Paper's is,
// so that Kotlin reads both `sender.name` and `HumanEntity::getName`.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();

    default Component name() {
        return Component.text(getName());
    }

    boolean hasPermission(String name);
}
