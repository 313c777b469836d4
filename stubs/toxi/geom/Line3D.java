// Stand-in for toxiclibs' toxi.geom.Line3D (toxiclibs is served by no registry here):
// only the members D_bowl calls.
package toxi.geom;

public class Line3D {
  public Vec3D a, b;

  public Line3D(Vec3D a, Vec3D b) {
    set(a, b);
  }

  public Line3D set(Vec3D a, Vec3D b) {
    this.a = a;
    this.b = b;
    return this;
  }

  // nearest point to p on the segment from a to b
  public Vec3D closestPointTo(Vec3D p) {
    float dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
    float len2 = dx * dx + dy * dy + dz * dz;
    float t = ((p.x - a.x) * dx + (p.y - a.y) * dy + (p.z - a.z) * dz) / len2;
    t = Math.max(0, Math.min(1, t));
    return new Vec3D(a.x + t * dx, a.y + t * dy, a.z + t * dz);
  }
}
