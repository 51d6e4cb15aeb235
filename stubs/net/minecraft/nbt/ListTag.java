// Stand-in for Minecraft: an NBT list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one NBT type. */
public class ListTag implements Tag {
    private final List<Tag> elements = new ArrayList<>();
    private byte elementType;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        elements.forEach(tag -> copy.elements.add(tag.copy()));
        copy.elementType = elementType;
        return copy;
    }

    /** Adds the tag; refuses (false) a tag whose type differs from the elements already there. */
    public boolean add(Tag tag) {
        if (!elements.isEmpty() && tag.getId() != elementType) {
            return false;
        }
        elementType = tag.getId();
        return elements.add(tag);
    }

    public int size() {
        return elements.size();
    }

    /** The compound at the index, or a new empty compound if there is none. */
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag tag) {
            return tag;
        }
        return new CompoundTag();
    }

    byte getElementType() {
        return elementType;
    }
}
