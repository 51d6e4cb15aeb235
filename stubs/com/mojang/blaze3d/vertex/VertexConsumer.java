// Stand-in for blaze3d: receives the vertices of what is drawn.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** A vertex sink; each call returns this consumer for chaining. */
public interface VertexConsumer {
    /** Starts a vertex at {@code pose} applied to (x, y, z). */
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    VertexConsumer setNormal(PoseStack.Pose pose, float normalX, float normalY, float normalZ);
}
