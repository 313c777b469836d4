// Stand-in for Processing's DXF library (processing.dxf.RawDXF), which no registry here serves:
// a 3D renderer for beginRaw/endRaw that writes an ASCII DXF, a 3DFACE for each triangle
// and a LINE for each segment it is handed. Only what beginRaw and endRaw call on it.
package processing.dxf;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import processing.core.PGraphics;

public class RawDXF extends PGraphics {
  PrintWriter writer;
  int kind;
  float[][] shapeVerts = new float[3][];
  int count;

  public boolean is3D() {
    return true;
  }

  // opened by beginRaw, with the path that createGraphics gave
  public void beginDraw() {
    try {
      writer = new PrintWriter(new FileWriter(path));
    } catch (IOException e) {
      throw new RuntimeException("could not write " + path, e);
    }
    pair(0, "SECTION");
    pair(2, "ENTITIES");
  }

  // closed by endRaw
  public void endDraw() {
    pair(0, "ENDSEC");
    pair(0, "EOF");
    writer.close();
  }

  public void beginShape(int kind) {
    this.kind = kind;
    count = 0;
  }

  public void vertex(float x, float y, float z) {
    if (kind != TRIANGLES && kind != LINES) {
      return; // points are not written
    }
    shapeVerts[count++] = new float[] { x, y, z };
    if (kind == TRIANGLES && count == 3) {
      entity("3DFACE", shapeVerts[0], shapeVerts[1], shapeVerts[2], shapeVerts[2]);
      count = 0;
    }
    else if (kind == LINES && count == 2) {
      entity("LINE", shapeVerts[0], shapeVerts[1]);
      count = 0;
    }
  }

  void entity(String name, float[]... corners) {
    pair(0, name);
    pair(8, "0");
    for (int i = 0; i < corners.length; i++) {
      pair(10 + i, String.valueOf(corners[i][0]));
      pair(20 + i, String.valueOf(corners[i][1]));
      pair(30 + i, String.valueOf(corners[i][2]));
    }
  }

  void pair(int code, String value) {
    writer.println(code);
    writer.println(value);
  }
}
