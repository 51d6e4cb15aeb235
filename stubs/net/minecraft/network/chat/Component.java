// Stand-in for Minecraft: a chat text component.
package net.minecraft.network.chat;

/** Chat text. */
public interface Component {
    /** The plain text (a translatable component gives its key). */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** A translatable text; no language is loaded here, so its text is the key. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
