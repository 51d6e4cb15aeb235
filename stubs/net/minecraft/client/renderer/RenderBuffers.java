// Stand-in for Minecraft: the client's render buffers.
package net.minecraft.client.renderer;

/** Holds the client's one buffer source. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
