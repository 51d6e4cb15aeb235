// Stand-in for Minecraft: hands out vertex buffers and records the drawn lines in world coordinates.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A source of vertex buffers by render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The frame's buffers. Poses are relative to the camera, as in Minecraft; each vertex is recorded with the
     * camera position added back, so {@link #lineVertices} holds world coordinates.
     */
    final class BufferSource implements MultiBufferSource {
        /** World positions of the line vertices drawn this frame; each two consecutive ones are one segment. */
        public final List<Vec3> lineVertices = new ArrayList<>();

        private final VertexConsumer lines = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                Vector3f relative = pose.transformPosition(x, y, z, new Vector3f());
                lineVertices.add(Minecraft.getInstance().getCamera().getPosition()
                        .add(relative.x, relative.y, relative.z));
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float normalX, float normalY, float normalZ) {
                return this;
            }
        };

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return lines;
        }

        /** Ends the batch of {@code type}; vertices are recorded as they are added, so nothing is pending. */
        public void endBatch(RenderType type) {
        }
    }
}
