/*
 * An immutable vector of three doubles; each operation returns a new record and leaves this one
 * unchanged.
 */
package dev.simulated_team.simulated_vr.input;

public record VrVector3d(double x, double y, double z) {
    public static final VrVector3d ZERO = new VrVector3d(0, 0, 0);

    public VrVector3d subtract(VrVector3d o) {
        return new VrVector3d(this.x - o.x, this.y - o.y, this.z - o.z);
    }

    public VrVector3d add(VrVector3d o) {
        return new VrVector3d(this.x + o.x, this.y + o.y, this.z + o.z);
    }

    public VrVector3d multiply(double s) {
        return new VrVector3d(this.x * s, this.y * s, this.z * s);
    }

    public double magnitude() {
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }

    public VrVector3d normalize() {
        double mag = this.magnitude();
        // Lengths below 1e-9 return ZERO instead of dividing by a near-zero magnitude.
        if (mag < 1e-9) return VrVector3d.ZERO;
        return this.multiply(1.0 / mag);
    }
}
