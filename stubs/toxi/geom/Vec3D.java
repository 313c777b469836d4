// Stand-in for toxiclibs' toxi.geom.Vec3D (toxiclibs is served by no registry here):
// only the members D_bowl calls.
package toxi.geom;

public class Vec3D {
  public float x, y, z;

  public Vec3D() {
  }

  public Vec3D(float x, float y, float z) {
    set(x, y, z);
  }

  public float distanceTo(Vec3D v) {
    float dx = x - v.x;
    float dy = y - v.y;
    float dz = z - v.z;
    return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
  }

  public Vec3D set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
    return this;
  }
}
