// Stand-in for toxiclibs' toxi.geom.Spline3D (toxiclibs is served by no registry here):
// a Catmull-Rom curve through every control point, only the members D_bowl calls.
package toxi.geom;

import java.util.ArrayList;
import java.util.List;

public class Spline3D {
  List<Vec3D> points = new ArrayList<Vec3D>();
  List<Vec3D> vertices = new ArrayList<Vec3D>();

  public Spline3D add(Vec3D p) {
    points.add(p);
    return this;
  }

  // res points per span, starting at each control point, then the last control point
  public List<Vec3D> computeVertices(int res) {
    vertices = new ArrayList<Vec3D>();
    int n = points.size();
    for (int i = 0; i < n - 1; i++) {
      Vec3D p0 = points.get(Math.max(i - 1, 0));
      Vec3D p1 = points.get(i);
      Vec3D p2 = points.get(i + 1);
      Vec3D p3 = points.get(Math.min(i + 2, n - 1));
      for (int k = 0; k < res; k++) {
        float t = k / (float) res;
        vertices.add(new Vec3D(catmullRom(p0.x, p1.x, p2.x, p3.x, t),
                               catmullRom(p0.y, p1.y, p2.y, p3.y, t),
                               catmullRom(p0.z, p1.z, p2.z, p3.z, t)));
      }
    }
    Vec3D last = points.get(n - 1);
    vertices.add(new Vec3D(last.x, last.y, last.z));
    return vertices;
  }

  static float catmullRom(float p0, float p1, float p2, float p3, float t) {
    return 0.5f * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
                   + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
  }

  // length of the polyline of the computed vertices
  public float getEstimatedArcLength() {
    float len = 0;
    for (int i = 1; i < vertices.size(); i++) {
      len += vertices.get(i - 1).distanceTo(vertices.get(i));
    }
    return len;
  }

  // points every step of length along the computed vertices, ending with the last one
  public List<Vec3D> getDecimatedVertices(float step) {
    List<Vec3D> result = new ArrayList<Vec3D>();
    float end = getEstimatedArcLength() - step * 0.001f; // no point just short of the last
    float travelled = 0;
    float next = 0;
    for (int i = 1; i < vertices.size(); i++) {
      Vec3D a = vertices.get(i - 1);
      Vec3D b = vertices.get(i);
      float seg = a.distanceTo(b);
      while (next <= travelled + seg && next < end) {
        float t = seg > 0 ? (next - travelled) / seg : 0;
        result.add(new Vec3D(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z)));
        next += step;
      }
      travelled += seg;
    }
    Vec3D last = vertices.get(vertices.size() - 1);
    result.add(new Vec3D(last.x, last.y, last.z));
    return result;
  }
}
