// Stand-in for Minecraft: the camera perspective (a class, so that mods can add perspectives).
package net.minecraft.client;

/** A perspective, compared by identity. */
public class CameraType {
    /**
     * Unlike Minecraft's enum, this stub has no cycle() method.
     */
    public static final CameraType FIRST_PERSON = new CameraType("FIRST_PERSON", true, false);
    public static final CameraType THIRD_PERSON_BACK = new CameraType("THIRD_PERSON_BACK", false, false);
    public static final CameraType THIRD_PERSON_FRONT = new CameraType("THIRD_PERSON_FRONT", false, true);

    private final String name;
    private final boolean firstPerson;
    private final boolean mirrored;

    /** A named perspective; {@code mirrored} looks back at the player from the front. */
    public CameraType(String name, boolean firstPerson, boolean mirrored) {
        this.name = name;
        this.firstPerson = firstPerson;
        this.mirrored = mirrored;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /** The name, as the enum constant's in Minecraft. */
    @Override
    public String toString() {
        return name;
    }
}
