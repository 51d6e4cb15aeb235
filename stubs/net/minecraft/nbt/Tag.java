// Stand-in for Minecraft: an NBT tag and the NBT type ids.
package net.minecraft.nbt;

/** An NBT value; compounds and lists are tags, their leaves are kept as typed Java values. */
public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    /** The NBT type id of this tag. */
    byte getId();

    /** A deep copy. */
    Tag copy();
}
