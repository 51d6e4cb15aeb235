// Stand-in for Minecraft: the client options (the camera perspective).
package net.minecraft.client;

/** Client options. */
public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
