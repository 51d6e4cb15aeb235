// Stand-in for Minecraft: a chat component holding its text.
package net.minecraft.network.chat;

/** A component with fixed text. */
public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
