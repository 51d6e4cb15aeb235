// Stand-in for Minecraft: an NBT compound keeping typed values so that write then read round-trips.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A map of named NBT values. Leaves are stored as Byte, Integer, Long, Double, String or int[]
 * (the UUID form, as in Minecraft), nested values as {@link Tag}s.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /** True if the key holds a value of the given NBT type id. */
    public boolean contains(String key, int tagType) {
        Object value = values.get(key);
        return value != null && typeOf(value) == tagType;
    }

    public void remove(String key) {
        values.remove(key);
    }

    /** Stores a tag; returns the tag it replaced, if that was a tag. */
    public Tag put(String key, Tag tag) {
        return values.put(key, tag) instanceof Tag old ? old : null;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Stores the UUID as four ints, most significant first (Minecraft's form). */
    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public UUID getUUID(String key) {
        if (!(values.get(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("Expected a UUID at " + key);
        }
        long most = (long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL;
        long least = (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL;
        return new UUID(most, least);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    /** The string at the key, or "" when absent or not a string. */
    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** The list at the key if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.size() == 0 || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    private static byte typeOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.getId();
        }
        if (value instanceof Byte) {
            return TAG_BYTE;
        }
        if (value instanceof Integer) {
            return TAG_INT;
        }
        if (value instanceof Long) {
            return TAG_LONG;
        }
        if (value instanceof Double) {
            return TAG_DOUBLE;
        }
        if (value instanceof String) {
            return TAG_STRING;
        }
        return TAG_INT_ARRAY;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Tag tag) {
            return tag.copy();
        }
        if (value instanceof int[] ints) {
            return ints.clone();
        }
        return value;
    }
}
