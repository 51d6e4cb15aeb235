// Stand-in for NeoForge: fired after a server has stopped.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** The server stopped. */
public class ServerStoppedEvent extends Event {
}
