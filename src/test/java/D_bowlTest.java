/*
 * Drives one running D_bowl sketch through JUnit and checks its bowl model, its keyboard and mouse
 * handling and the files it saves. The sketch is started once and kept in a static field. Each
 * test then swaps in a fresh Dbowl, so no state from an earlier test carries over. Input goes
 * through postEvent, which queues the event for Processing to handle between frames. Every helper
 * therefore waits a few frames before the test reads the result. All saved files land in one
 * temporary sketch folder that saved() searches.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// starts the real sketch once and hands it input as Processing does, handled between frames
public class D_bowlTest {
  static D_bowl sketch;
  static File folder;

  @BeforeAll
  static void start() throws Exception {
    // Passed as the sketch path, so whatever the sketch saves is written here.
    folder = Files.createTempDirectory("dbowl").toFile();
    sketch = new D_bowl();
    PApplet.runSketch(new String[] { "--sketch-path=" + folder, "D_bowl" }, sketch);
    // runSketch returns at once and the sketch draws on its own thread, so this polls for up to 60
    // seconds until two frames have been drawn.
    long end = System.currentTimeMillis() + 60000;
    while (sketch.frameCount < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
    assertTrue(sketch.frameCount >= 2, "the sketch never drew");
  }

  @BeforeEach
  void freshBowl() {
    // The sketch is static, so ribs, selection and segment count would otherwise leak between
    // tests. sketch.new is needed because Dbowl is an inner class.
    sketch.bowl = sketch.new Dbowl();
    frames(2);
  }

  static void frames(int n) {
    // Counts from the current frame. On timeout it returns quietly and leaves the following
    // assertions to fail.
    int target = sketch.frameCount + n;
    long end = System.currentTimeMillis() + 20000;
    try {
      while (sketch.frameCount < target && System.currentTimeMillis() < end) Thread.sleep(20);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void mouse(int action, int x, int y) {
    // Native event null, no modifiers, left button, click count 1.
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
  }

  static void click(int x, int y) {
    mouse(MouseEvent.PRESS, x, y);
    mouse(MouseEvent.RELEASE, x, y);
    mouse(MouseEvent.CLICK, x, y);
    // Press, release and click are queued together, and three frames give the sketch time to
    // handle all of them.
    frames(3);
  }

  static void key(char key, int keyCode) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, keyCode));
    frames(3);
  }

  static void arrow(int keyCode) {
    // Arrow keys arrive as key CODED with the AWT key code: 37 left, 38 up, 39 right, 40 down.
    key((char) PApplet.CODED, keyCode);
  }

  static D_bowl.Drib rib(int i) {
    return (D_bowl.Drib) sketch.bowl.ribs.get(i);
  }

  /**
   * Returns -1 when no rib is active, and fails on finding a second active rib.
   */
  static int activeRib() {
    int found = -1;
    for (int i = 0; i < sketch.bowl.ribs.size(); i++) {
      if (rib(i).active) {
        assertEquals(-1, found, "only one rib is active");
        found = i;
      }
    }
    return found;
  }

  static File saved(String suffix) {
    frames(3);
    // The folder is shared by every test, so each suffix is saved by one test only, or this count
    // of one would fail.
    File[] files = folder.listFiles((d, name) -> name.endsWith(suffix));
    assertEquals(1, files.length, suffix);
    return files[0];
  }

  @Test
  void startsWithThreeRibsAndAnUnfoldingThatKeepsEdgeLengths() {
    assertEquals(3, sketch.bowl.ribs.size());
    for (int i = 0; i < 3; i++) {
      // Ribs sit at TWO_PI/6, TWO_PI/2 and 5*TWO_PI/6, that is 60, 180 and 300 degrees.
      assertEquals(PApplet.TWO_PI * (2 * i + 1) / 6, rib(i).ang, 1e-5);
    }
    assertEquals(0, activeRib());
    // Triangles equal ribs times (1 + 2 * segments): 3 * (1 + 2 * 3) = 21.
    assertEquals(21, sketch.bowl.tris.size());
    for (Object o : sketch.bowl.tris) {
      D_bowl.Dtri t = (D_bowl.Dtri) o;
      // Bottom triangles are skipped. Every other triangle's flat corners must lie at its stored
      // edge lengths, within 0.01.
      if (t.isBottom) continue;
      assertEquals(t.AB, PApplet.dist(t.fA.x, t.fA.y, t.fB.x, t.fB.y), 0.01);
      assertEquals(t.BC, PApplet.dist(t.fB.x, t.fB.y, t.fC.x, t.fC.y), 0.01);
      assertEquals(t.CA, PApplet.dist(t.fC.x, t.fC.y, t.fA.x, t.fA.y), 0.01);
    }
  }

  @Test
  void clickOnARibsRaySelectsIt() {
    click(200, 200); // the 180 degree rib, 100 px left of the centre
    assertEquals(1, activeRib());
  }

  @Test
  void clickAwayFromTheRaysAddsAnActiveRibInOrder() {
    click(400, 200); // 0 degrees, on the line of the 180 degree rib but not its segment
    assertEquals(4, sketch.bowl.ribs.size());
    assertEquals(0, rib(0).ang, 1e-5);
    assertEquals(0, activeRib());
    for (int i = 1; i < 4; i++) {
      assertTrue(rib(i - 1).ang < rib(i).ang);
    }
    // Four ribs at three segments: 4 * 7 = 28.
    assertEquals(28, sketch.bowl.tris.size());
  }

  @Test
  void draggingAControlPointMovesItAndRebuilds() {
    Object before = sketch.bowl.tris.get(0);
    mouse(MouseEvent.PRESS, 450, 750); // away from every control point
    mouse(MouseEvent.DRAG, 450, 750);
    mouse(MouseEvent.RELEASE, 450, 750);
    frames(3);
    // A press away from every control point must not rebuild, so the first triangle stays the same
    // object.
    assertSame(before, sketch.bowl.tris.get(0));

    // the second control point (75, 15) is drawn at (375, 660)
    mouse(MouseEvent.PRESS, 375, 660);
    mouse(MouseEvent.DRAG, 380, 655);
    mouse(MouseEvent.DRAG, 385, 650);
    mouse(MouseEvent.RELEASE, 385, 650);
    frames(3);
    // The drag moves 10 px right and 10 px up on screen, taking the point from (75, 15) to (85,
    // 25). Screen y falls as the point's y rises.
    toxi.geom.Vec3D moved = (toxi.geom.Vec3D) rib(0).verts.get(1);
    assertEquals(85, moved.x, 1e-4);
    assertEquals(25, moved.y, 1e-4);
    assertNotSame(before, sketch.bowl.tris.get(0));
    assertEquals(21, sketch.bowl.tris.size());
  }

  @Test
  void draggingAcrossThe3dViewRotatesIt() {
    float rotx = sketch.rotx;
    mouse(MouseEvent.MOVE, 900, 675);
    mouse(MouseEvent.PRESS, 900, 675);
    mouse(MouseEvent.DRAG, 900, 675);
    mouse(MouseEvent.DRAG, 940, 675);
    mouse(MouseEvent.RELEASE, 940, 675);
    frames(3);
    // A 40 px drag must add exactly 20 to rotx.
    assertEquals(rotx + 20, sketch.rotx, 1e-4);
  }

  @Test
  void arrowsTurnTheActiveRibByADegree() {
    float ang = rib(0).ang;
    arrow(37);
    // One degree is TWO_PI / 360. Left subtracts it, and two rights leave a net gain of one
    // degree.
    assertEquals(ang - PApplet.TWO_PI / 360, rib(0).ang, 1e-5);
    arrow(39);
    arrow(39);
    assertEquals(ang + PApplet.TWO_PI / 360, rib(0).ang, 1e-5);
  }

  @Test
  void arrowsChangeTheSegmentsOfEveryRibDownToOne() {
    arrow(38);
    // Up raises segments from 3 to 4: 3 * (1 + 2 * 4) = 27.
    assertEquals(3 * (1 + 2 * 4), sketch.bowl.tris.size());
    for (int i = 0; i < 4; i++) arrow(40);
    // Four downs go 4, 3, 2, 1 and then stay at 1, so the count never drops below one.
    assertEquals(1, sketch.bowl.samps);
    assertEquals(3 * (1 + 2 * 1), sketch.bowl.tris.size());
    for (int i = 0; i < 3; i++) {
      assertEquals(1, rib(i).samps);
    }
  }

  @Test
  void eRemovesTheActiveRibOnlyAboveThree() {
    key('e', 'E');
    assertEquals(3, sketch.bowl.ribs.size());
    // The click adds an active rib at 0 degrees, so the next 'e' removes it, leaving the first rib
    // at 60 degrees again.
    click(400, 200);
    key('e', 'E');
    assertEquals(3, sketch.bowl.ribs.size());
    assertEquals(PApplet.TWO_PI / 6, rib(0).ang, 1e-5);
    assertEquals(21, sketch.bowl.tris.size());
  }

  @Test
  void threeSavesTheBowlsTrianglesAsDxf() throws Exception {
    key('3', '3');
    String dxf = new String(Files.readAllBytes(saved("-3d-bowl.dxf").toPath()), StandardCharsets.US_ASCII);
    // A limit of -1 keeps trailing empty parts, so the number of 3DFACE separators is length minus
    // 1.
    assertEquals(sketch.bowl.tris.size(), dxf.split("\n3DFACE\n", -1).length - 1);
    assertTrue(dxf.endsWith("ENDSEC\n0\nEOF\n"));
  }

  @Test
  void twoSavesTheCutPatternAloneAsPdf() throws Exception {
    key('2', '2');
    String pdf = new String(Files.readAllBytes(saved("-flat-bowl.pdf").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(pdf.startsWith("%PDF"));
    int start = pdf.indexOf("stream\n") + 7;
    // The page content sits compressed between "stream\n" and "endstream" and is inflated before
    // searching.
    byte[] stream = pdf.substring(start, pdf.indexOf("endstream", start)).getBytes(StandardCharsets.ISO_8859_1);
    String page = new String(new InflaterInputStream(new ByteArrayInputStream(stream)).readAllBytes(), StandardCharsets.ISO_8859_1);
    assertTrue(page.contains("0.91373 0.26275 0.07059 RG"), "the outline's cut lines");
    // A lone "f" is the PDF fill operator.
    assertFalse(page.contains("\nf\n"), "nothing filled: no grid, no 3D bowl");
  }

  @Test
  void sSavesAFrame() throws Exception {
    key('s', 'S');
    File jpg = saved(".jpg");
    assertTrue(jpg.getName().matches("bowl-\\d{4}\\.jpg"));
    java.awt.image.BufferedImage image = ImageIO.read(jpg);
    assertEquals(1200, image.getWidth());
    assertEquals(800, image.getHeight());
  }
}
