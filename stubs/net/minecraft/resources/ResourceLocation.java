// Stand-in for Minecraft: a namespaced id such as "minecraft:overworld".
package net.minecraft.resources;

/** A validated {@code namespace:path} id. */
public final class ResourceLocation {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Checks both parts; throws IllegalArgumentException on characters Minecraft refuses. */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        for (int i = 0; i < namespace.length(); i++) {
            // Bad characters throw IllegalArgumentException in this stub, unlike Minecraft, which
            // throws its own ResourceLocationException.
            if (!validNamespaceChar(namespace.charAt(i))) {
                throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
            }
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!validNamespaceChar(c) && c != '/') {
                throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
            }
        }
        return new ResourceLocation(namespace, path);
    }

    /** Parses {@code namespace:path}; without a colon (or with an empty namespace) the namespace is "minecraft". */
    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return fromNamespaceAndPath(DEFAULT_NAMESPACE, text);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon);
        return fromNamespaceAndPath(namespace, text.substring(colon + 1));
    }

    private static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9';
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
