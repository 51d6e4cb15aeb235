// Stand-in for vrapi: marks a class that receives the VR API.
package net.blf02.neoforge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a {@link VRAPIPluginProvider}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VRAPIPlugin {
}
