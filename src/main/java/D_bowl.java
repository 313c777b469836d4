import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;

import toxi.geom.Line3D;
import toxi.geom.Spline3D;
import toxi.geom.Vec3D;

public class D_bowl extends PApplet {

PFont museobig, museosmall;

// position vectors for screen elements
Vec3D flatPos, threedeePos, ribPos, unwrapPos;
// stuff for keeping track of mouse-based rotation of 3d view
float rotx, roty;
float pX, pY;
boolean mouseRecorded;
Dbowl bowl;
// flags for when we want to save a PDF of the scene
boolean save2D, save3D;
String name2D, name3D;
boolean saveOne, recordAll;


public void settings() {
  size(1200,800, P3D);
}//settings

public void setup() {
  save2D = false;
  save3D = false;
  saveOne = false;
  recordAll = false;
  flatPos = new Vec3D(300,675,0);
  threedeePos = new Vec3D(900,675,0);
  ribPos = new Vec3D(300,200,0);
  unwrapPos = new Vec3D(900,200,0);
  museobig = loadFont("Museo-300-64.vlw");
  museosmall = loadFont("Museo-300-14.vlw");
  rotx = 0;
  // Drawn as rotateX(roty*0.1), so the 3D view starts tilted by π/2.
  roty = HALF_PI*10.0f;
  mouseRecorded = false;
  pX = 0;
  pY = 0;

  bowl = new Dbowl();
}//setup

public void draw() {
  
  smooth();
  background(200);

  bowl.draw();

  pushMatrix();
  popMatrix();
  
  // title and instructions
  textMode(SCREEN);
  fill(233,67,18);
  textFont(museobig,64);
  text("D.bowl",40,this.height-40);
  textFont(museosmall,14);
  textAlign(LEFT,BOTTOM);
  text("Press "+'\u2190'+" or "+'\u2192'+" to change the active rib's angle.\n\nPress "+'\u2191'+" or "+'\u2193'+" to change the number of segments.\n\nPress 'e' to remove the active rib\n\nPress '2' to save a cut PDF or '3' to save a DXF.",40,75,200,600);

  // saveOne lasts one frame; recordAll saves every frame until 'r' is pressed again.
  if (saveOne || recordAll) {
    saveFrame("bowl-####.jpg");
    saveOne=false;
  }

}//draw


public void mouseMoved() {
  // Record our current mouse location.
  pX = mouseX;
  pY = mouseY;
}//mouseMoved()

public void mouseClicked() {
  pX = mouseX;
  pY = mouseY;
  Vec3D pos = new Vec3D(mouseX,mouseY,0);
  bowl.click(pos,true);
}

public void mouseDragged() {
  Vec3D pos = new Vec3D(mouseX,mouseY,0);
  bowl.click(pos,false);
  // Only drags within 175 px of the 3D view rotate it; each pixel changes rotx by 0.5, which
  // rotateY(rotx*0.1) makes 0.05 rad.
  if (pos.distanceTo(threedeePos) < 175) {
      if (mouseRecorded == true) {
        float dx = pX - mouseX;
        rotx -= dx*0.5f;
      }
      else {
        // freshen so that next time the dragging will be relative
        mouseRecorded = true;
      }
      // update the mouse glob
      pX = mouseX;
      pY = mouseY;
  }//if
}//mouseDragged




public void keyPressed() {
  if (key == CODED) {
    println(keyCode);
    // left == 37, up ==38, right == 39, down == 40, delete == 127/win, 8/mac
    int dir = 0;
    if (keyCode == LEFT) {
      dir = 1;
    }
    else if (keyCode == RIGHT) {
      dir = -1;
    }

    if (dir == -1 || dir == 1) {
      bowl.incAngle(dir);
    }
    if (keyCode == UP) {
      bowl.incRibSegs(1);
    }
    else if (keyCode == DOWN) {
      bowl.incRibSegs(-1);
    }

    if (keyCode == DELETE || keyCode == BACKSPACE) {
      bowl.removeActiveRib();
    }

  }//if key is CODED

  if (key == 'e') {
    bowl.removeActiveRib();
  }
  if (key == '2') {
    save2D = true;
  }
  if (key == '3') {
    save3D = true;
  }
  if (key == 's') {
    saveOne = true;
  }
  if (key == 'r') {
    if (recordAll == true) recordAll = false;
    else recordAll = true;
  }

}//keyPressed




class Dbowl {
  // a bowl is made up of one or more ribs, triangulated somehow
  ArrayList ribs;
  ArrayList tris;
  int samps = 3;

  Dbowl() {
    // create three standard ribs at 120 deg increments
    println("initing bowl");
    // ribs must exist before stdRib runs, because addPoint calls buildTris on this bowl. tris is
    // only created further down; those early buildTris calls never reach tris.clear(), because
    // ribs holds at most two entries until r3 is added.
    ribs = new ArrayList();
    Drib r1 = stdRib(TWO_PI*1/6.0f);
    r1.active = true;
    ribs.add(r1);
    Drib r2 = stdRib(TWO_PI*3/6.0f);
    ribs.add(r2);
    Drib r3 = stdRib(TWO_PI*5/6.0f);
    ribs.add(r3);

    tris = new ArrayList();
    buildTris();
  }


  /**
   * Every rib gets four control points, the constructor's (37.5, 0) plus (75, 15), (135, 90) and
   * (150, 150), x being radius and y height.
   */
  public Drib stdRib(float a) {
    // generates a basic starting rib (used for when the bowl is cleared or just starting
    float BOWL_S= 150; // bowl radius 
    Drib drib = new Drib(a,this, samps);
    drib.addPoint( BOWL_S*0.5f , BOWL_S*0.1f);
    drib.addPoint( BOWL_S*0.9f , BOWL_S*0.6f);
    drib.addPoint( BOWL_S*1.0f , BOWL_S*1.0f);
    return drib;
  }


  public void incAngle( int dir) {
    // increases the angle of the active rib
    for (int i=0; i<ribs.size(); i++) {
      Drib cur = (Drib)(ribs.get(i));
      if (cur.active == true) {
        // One degree per press: left (dir 1) lowers the angle, right raises it.
        cur.updateAngle(cur.ang - dir*TWO_PI/360.0f);
      }
    }
  }

  /**
   * Takes clicks (alter true) and drags (alter false). The two 250 px hit circles around ribPos
   * and flatPos are 475 px apart, so they overlap and one click between them reaches both tests.
   */
  public void click(Vec3D pos, boolean alter) {
    // handles mouse clicks for the flat rib presentation
    float CLICKDIST = 250.0f;
    // did we click on one of the ribs?
    if (pos.distanceTo(ribPos) < CLICKDIST) {
      // iterate over the ribs and check
      for ( int i=0; i<ribs.size(); i++) {
        Drib aRib = (Drib)(ribs.get(i));
        // The first rib whose ray is within 30 px becomes active, every other rib is cleared, and
        // the flat-profile test is skipped.
        if (aRib.clickAddOrChange(pos) == 1) {
          // deactivate other ribs
          for (int j=0; j<ribs.size(); j++) {
            if (j!=i) {
              ((Drib)(ribs.get(j))).active = false;
            }
          }
          // quit once we found an active rib
          return;
        }
      }//for every rib

      // Only a full click adds a rib; a drag that misses every ray changes nothing here.
      if (alter == true) {
        // we didn't want to change the direction of a rib
        // user = adding a new rib
        // find the angle
        // need to use mouseX because it connects between locations
        float angle = atan2( mouseY - ribPos.y, mouseX - ribPos.x);
        if (angle < 0) {
          angle += TWO_PI;
        }
        addRib(angle);
      }
    }//if we clicked on the bowl rib
    if (pos.distanceTo(flatPos) < CLICKDIST) {
      // iterate over ribs to find the active one
      for (int i=0; i<ribs.size(); i++) {
        Drib rb = (Drib)(ribs.get(i));
        if (rb.active == true) {
          //found one, send the click and quit
          rb.clickModify(pos);
          break;
        }
      }//for each rib
    }//if

  }//click


  public void incRibSegs(int d) {
    // increases the discretization of the ribs
    if (d > 0 || samps >=2) {
      samps += d;
      for (int i=0; i<ribs.size(); i++) {
        Drib rb= (Drib)(ribs.get(i));
        rb.samps = rb.samps + d;
        rb.updateGeom();
      }//for
      buildTris();
    }//if non-degenerate
  }//incRibSegs

  public void addRib(float ang) {
    Drib rb = stdRib(ang);
    ribs.add(rb);
    for (int i=0; i<ribs.size(); i++) {
      ((Drib)(ribs.get(i))).active = false;
    }
    rb.active = true;
    buildTris();
  }

  public void removeActiveRib(){
    // removes the rib that is marked 'active'
    if ( ribs.size() > 3) {
      // make sure we don't delete if it would clear the ribs
      // check to see which rib is active
      boolean found = false;
      for ( int i=0; i<ribs.size(); i++) {
        Drib rb = (Drib)(ribs.get(i));
        if (rb.active == true) {
          found = true;
          ribs.remove(i);
          println("removing rib");
          break;
        }
      }// for each rib
      if (found)     buildTris();
    }
  }


  /**
   * Pairs each rib with the one before it in angle order, the first with the last, so the strips
   * close around the bowl. Needs more than two ribs and assumes neighboring ribs hold pts lists of
   * equal length, with index 0 the center.
   */
  public void buildTris() {
    // uses existing ribs to create triangulation
    arrangeRibs();
    if (ribs.size() > 2) {
      tris.clear();
      for (int i=0; i<ribs.size(); i++) {
        // first, set up access to this rib and the previous
        Drib first, second;
        if (i == 0) {
          // we want the last rib if it's the first one we're looking at
          first = (Drib)(ribs.get(ribs.size()-1));
        }
        else {
          // otherwise, just use the previous
          first = (Drib)(ribs.get(i-1));
        }
        second = (Drib)(ribs.get(i));

        // arrange oriented segments suitable to Dtris specification
        Vec3D A = (Vec3D)(first.pts.get(0));
        Vec3D B = (Vec3D)(second.pts.get(1));
        Vec3D C = (Vec3D)(first.pts.get(1));
        // create a Dtri for it
        Dtri dt = new Dtri(C,A,B,null,"AC");
        this.tris.add(dt);

        // now, connect to triangles in the chain
        Dtri lastTri = dt; // always turned around for next step
        // Each segment adds two triangles across the quad between the ribs, each chained to the
        // one before, so a pair of ribs with n pts gives 1 + 2*(n-2) triangles, e.g. 7 for n=5.
        for (int j=1; j<first.pts.size()-1; j++) {
          Vec3D a = (Vec3D)(first.pts.get(j));
          Vec3D b = (Vec3D)(second.pts.get(j));
          Vec3D c = (Vec3D)(first.pts.get(j+1));
          Vec3D d = (Vec3D)(second.pts.get(j+1));
          // d1's AB edge (a to b) is the edge it shares with lastTri and its CA edge is marked as
          // a cut; d2 then hangs off d1's BC edge (c to b).
          Dtri d1 = new Dtri(a,b,c,lastTri,"CA");
          this.tris.add(d1);
          Dtri d2 = new Dtri(c,b,d,d1,"BC");
          this.tris.add(d2);

          lastTri = d2;
          // The outermost d2's CA edge, d to c, joins the two ribs' last points, so it is drawn as
          // a solid rim line.
          if (j == first.pts.size()-2) {
            // if we're at the end of the line, indicate that ca edge goes
            // out to 3d
            d2.isECA = true;
          }
        }//for each segment
      }//for each rib
    }//if nonDegenerate
  }//buildTris

  /**
   * Sorts on the raw ang; angles are never wrapped into [0, 2π), so a rib moved below zero or past
   * 2π sorts by that value. The -1 marks that no angle has been seen yet.
   */
  public void arrangeRibs() {
    //takes the list of existing ribs and sorts them by angle
    ArrayList remaining = new ArrayList();

    //copy the existing ribs
    for (int i=0; i<ribs.size(); i++) {
      remaining.add(ribs.get(i));
    }

    // clear the ribs and add each one back from smallest to largest
    ribs.clear();
    // this is a selection sort, hokey but fine for a handful of ribs
    while (remaining.size() > 0) {
      float min = -1;

      // check for leftmost rib
      for (int i=0 ; i<remaining.size(); i++) {
        Drib f = (Drib)(remaining.get(i));
        if (min == -1 || f.ang < min) {
          min = f.ang;
        }
      }

      // found the min (or tie), add it to the ribs
      for ( int i=0; i<remaining.size(); i++) {
        Drib f = (Drib)(remaining.get(i));
        if (min == f.ang) {
          ribs.add(f);
          // now take it out of the remaining list
          remaining.remove(i);
        }
      }
    }
  }



  public void draw() {
    drawCoords();
    // insert draw for each rib
    for (int i=0; i<ribs.size(); i++) {
      ((Drib)(ribs.get(i))).draw();
    }


    // create 3d slices file if requested
    if (save3D == true) {
      name3D = year() +"-"+  month() +"-"+  day() +"-"+  hour() +"-"+  minute() +"-"+  second() +"-3d-bowl.dxf";
      flush();
      beginRaw("processing.dxf.RawDXF",name3D);
    }

    // insert draw loop for triangles
    for (int i=0; i<tris.size(); i++) {
      ((Dtri)(tris.get(i))).draw();
    }

    if (save3D == true) {
      save3D = false;
      endRaw();
    }//if recording dxf

    drawOutline();
  }//draw



  public void drawOutline() {
    // draws the outline of the master object, used for cutting out material and
    // (hopefully) reassembling.
    pushMatrix();
    
    // save2D stays set until endRaw so drawDottedLine uses the grey stroke in the file.
    if (save2D) {
      // this is all for the PDF
      translate(width*0.5f, height*0.5f, 0);
      scale (1.75f);
      // setup the vector filename, take note of cut marks later
      name2D = year() +"-"+  month() +"-"+  day() +"-"+  hour() +"-"+  minute() +"-"+  second() +"-flat-bowl.pdf";
      flush();
      beginRaw("processing.pdf.PGraphicsPDF",name2D);
    }
    else {
      translate(unwrapPos.x,unwrapPos.y,unwrapPos.z);
      scale(0.7f);
    }

    noFill();

    // now, draw the unwrapped triangulation
    for (int i=0; i<tris.size(); i++) {

      Dtri dt = (Dtri)(tris.get(i));

      // we don't want to draw the bottom since it isn't part of cutting?
      if (dt.isBottom == false) {

        // always draw the dotted edge (which connects AB) if we can draw one
        if (dt.isEAB == false) {
          drawDottedLine(dt.fA.x,dt.fA.y,dt.fB.x,dt.fB.y);
        }


        // draw the edges that we need to
        strokeWeight(3);
        stroke(233,67,18);
        if (dt.isEBC == true) {
          line(dt.fB.x,dt.fB.y,dt.fC.x,dt.fC.y);
        }
        if (dt.isECA == true) {
          line(dt.fA.x,dt.fA.y,dt.fC.x,dt.fC.y);
        }
      }//if we have a non-bottom triangle to draw
    }//for each tri
    
    if (save2D) {
      endRaw();
      save2D=false;
    }
    
    popMatrix();
  }//drawOutline


  public void drawDottedLine(float stx, float sty, float etx, float ety) {
    // draws a line that indicates a weld seam
    strokeWeight(2);
    if (save2D) {
      stroke(175);
    }
    else {
      stroke(255);
    }
    // lazy implementation of a dashed line
    float RES = 2.0f;
    float d = dist(stx,sty,etx,ety);
    float dx = etx - stx;
    float dy = ety - sty;
    // One dash plus gap every 4 px: a 40 px line gives samps=10 and 2 px dashes. The loop runs
    // ceil(samps) times; a zero-length line draws nothing.
    float samps = d / (RES*2.0f);
    for (int i=0 ; i<samps; i++) {
      line( stx + (dx/samps)*i, sty +(dy/samps)*i, stx + (dx/samps)*i + 0.5f*dx/samps, sty +(dy/samps)*i + 0.5f*dy/samps );
    }
  }//drawDottedLine

  public void drawCoords() {
    // draws a rectangular array of spheres for tracking user coordinates of geometry

    // ribs
    pushMatrix();
    translate(ribPos.x,ribPos.y,ribPos.z);
    float SCALE = 175.0f; // extent of grid lines
    float RESOLUTION = 3.0f; // radius of spheres, also indicates resolution of lines
    noStroke();
    fill(255);
    // i starts at -29.17 and steps by 1, putting dots every 6 px from -175 to about +173.
    for (float i=-SCALE/(2*RESOLUTION); i< SCALE/(2*RESOLUTION); i=i+1) {
      ellipse(i*RESOLUTION*2.0f,0,RESOLUTION,RESOLUTION);
      ellipse(0,i*RESOLUTION*2.0f,RESOLUTION,RESOLUTION);
    }
    popMatrix();

    // unrwapped 2d
    pushMatrix();
    translate(unwrapPos.x,unwrapPos.y,unwrapPos.z);
    noStroke();
    fill(255);
    for (float i=-SCALE/(2*RESOLUTION); i< SCALE/(2*RESOLUTION); i=i+1) {
      ellipse(i*RESOLUTION*2.0f,0,RESOLUTION,RESOLUTION);
      ellipse(0,i*RESOLUTION*2.0f,RESOLUTION,RESOLUTION);
    }
    popMatrix();

    // flat profile
    pushMatrix();
    translate(flatPos.x,flatPos.y,flatPos.z);
    noStroke();
    fill(255);
    for (float i=-SCALE/(2*RESOLUTION); i< SCALE/(2*RESOLUTION); i=i+1) {
      // Only +x and the screen-up half of y are marked, matching the profile drawn with y flipped.
      if (i>=0) ellipse(i*RESOLUTION*2.0f,0,RESOLUTION,RESOLUTION);
      if (i<0) ellipse(0,i*RESOLUTION*2.0f,RESOLUTION,RESOLUTION);
    }
    popMatrix();


    // 3d things use rotation as in edit functions
    pushMatrix();
    translate(threedeePos.x,threedeePos.y,threedeePos.z);
    rotateY(rotx*0.1f);
    rotateX(roty*0.1f);
    noStroke();
    fill(255);
    for (float i=-SCALE/(2*RESOLUTION); i< SCALE/(2*RESOLUTION); i=i+1) {
      pushMatrix();
      translate(i*RESOLUTION*2.0f,0,0);
      ellipse(0,0,RESOLUTION,RESOLUTION);
      pushMatrix();
      rotateX(HALF_PI);
      ellipse(0,0,RESOLUTION,RESOLUTION);
      popMatrix();
      pushMatrix();
      rotateY(HALF_PI);
      ellipse(0,0,RESOLUTION,RESOLUTION);
      popMatrix();
      popMatrix();

      pushMatrix();
      translate(0,i*RESOLUTION*2.0f,0);
      ellipse(0,0,RESOLUTION,RESOLUTION);
      pushMatrix();
      rotateX(HALF_PI);
      ellipse(0,0,RESOLUTION,RESOLUTION);
      popMatrix();
      pushMatrix();
      rotateY(HALF_PI);
      ellipse(0,0,RESOLUTION,RESOLUTION);
      popMatrix();
      popMatrix();

      if (i>0) {
        pushMatrix();
        translate(0,0,i*RESOLUTION*2.0f);
        ellipse(0,0,RESOLUTION,RESOLUTION);
        pushMatrix();
        rotateX(HALF_PI);
        ellipse(0,0,RESOLUTION,RESOLUTION);
        popMatrix();
        pushMatrix();
        rotateY(HALF_PI);
        ellipse(0,0,RESOLUTION,RESOLUTION);
        popMatrix();
        popMatrix();
      }//if positive, do in z axis
    }
    popMatrix();

  }//drawCoords

}//Dbowl



class Dtri {
  // represents a single triangle in the space
  Vec3D A, fA, B, fB, C, fC;
  float AB, BC, CA;
  Dtri neighAB, neighBC, neighCA;
  boolean isEAB, isEBC, isECA;
  boolean runUpdate = false;
  boolean isBottom;
  boolean showcircs;

  Dtri(Vec3D a, Vec3D b, Vec3D c, Dtri neigh, String edge) {
    // uses another Dtri to create the neighbor relationship.
    setVert(a,"A");
    setVert(b,"B");
    setVert(c,"C");
    isEAB = false;
    isEBC = false;
    isECA = false;
    setEdge(edge);
    fA = new Vec3D();
    fB = new Vec3D();
    fC = new Vec3D();
    setNeighbor(neigh, "AB");
    neighBC = null;
    neighCA = null;

    // Until here runUpdate was false, so the setters above skipped updateGeom; running it before
    // the corners, flat points and neighbor were all set would read null fields.
    runUpdate = true;

    // A triangle with no neighbor has nothing to unfold against, so it is laid flat from its own
    // coordinates.
    if (neigh == null) {
      isBottom = true;
    }
    else {
      // assume we're in the process of tesselating something
      isBottom = false;
    }
    showcircs = false;

    updateGeom();
  }//Dtri

  public void setEdge(String d) {
    if (d.equals("AB")) {
      isEAB = true;
    }
    else if (d.equals("BC")) {
      isEBC = true;
    }
    else if (d.equals("CA")) {
      isECA = true;
    }

    if (runUpdate) {
      updateGeom();
    }
  }

  public void setVert(Vec3D v, String n) {
    if (n.equals("A")) {
      A = v;
    }
    else if (n.equals("B")) {
      B = v;
    }
    else if (n.equals("C")) {
      C = v;
    }

    if (runUpdate) {
      updateGeom();
    }
  }

  public void setNeighbor(Dtri n, String s) {
    if (s.equals("AB")) {
      neighAB = n;
    }
    else if (s.equals("BC")) {
      neighBC = n;
    }
    else if (s.equals("CA")) {
      neighCA = n;
    }
    else {
      println("uh oh, tried to set neighbor " + s + " which is not a neighbor");
    }
    if (runUpdate) updateGeom();
  }

  /**
   * Recomputes the 3D side lengths, then lays the triangle flat. A bottom triangle copies its 3D
   * corners; every other one takes its AB edge from its neighbor's flat points and only builds fC.
   */
  public void updateGeom() {
    AB = A.distanceTo(B);
    BC = B.distanceTo(C);
    CA = C.distanceTo(A);
    if (isBottom) {
      // this is the first triangle for the rim
      fA.set(A.x,A.y,A.z);
      fB.set(B.x,B.y,B.z);
      fC.set(C.x,C.y,C.z);
    }
    else {
      // reuse the shared edge of the neighbor, reoriented if it welds out from A
      if (neighAB.isECA) {
        // These assign the neighbor's Vec3D objects themselves, so adjacent triangles share the
        // same flat points.
        fA = neighAB.fC;
        fB = neighAB.fB;
      }
      else {
        fA = neighAB.fA;
        fB = neighAB.fC;
      }

      // calculate third vertex
      fC = calcCircInt(new Vec3D(fA.x,fA.y,fA.z),new Vec3D(fB.x,fB.y,fB.z),CA,BC);
    }
    // inherits from neighAB just from CA and BC
  }


  /**
   * Places the third flat vertex where a circle of radius ca around p meets a circle of radius bc
   * around q. The distance from p to q is taken from AB, not measured, so p and q must be this
   * triangle's own AB edge already laid flat; fArea is Heron's formula for the triangle's area.
   */
  public Vec3D calcCircInt(Vec3D p, Vec3D q, float ca, float bc) {
    // calculate the intersection of two circles, centered at p and q, with radii
    // associated with their sides.  intersection highest on the y axis is chosen
    float ab = this.AB;

    // If the three lengths break the triangle inequality the product goes negative and sqrt gives
    // NaN; an ab of zero makes the lines below divide by zero. Either way the coordinates come out
    // NaN.
    float fArea = 0.25f * sqrt( (ab+ca+bc)*(-ab+ca+bc)*(ab-ca+bc)*(ab+ca-bc) );

    float px = p.x;
    float py = p.y;
    float qx = q.x;
    float qy = q.y;

    // Worked example: p=(0,0), q=(2,0) and ab=ca=bc=2 give fArea≈1.732, ux=1, uy=-1.732, so with p
    // to q running along +x the point lands on the negative-y side.
    float ux = 0.5f*(qx+px) + 0.5f*(qx - px)*(sq(ca)-sq(bc))/sq(ab) + 2.0f*(qy-py)*(fArea)/sq(ab);
    float uy = 0.5f*(qy+py) + 0.5f*(qy - py)*(sq(ca)-sq(bc))/sq(ab) - 2.0f*(qx-px)*(fArea)/sq(ab);

    return new Vec3D(ux,uy,0.0f);
  }//calc_circ_int


  public void draw() {
    strokeJoin(ROUND);
    strokeWeight(2);
    strokeCap(ROUND);
    stroke(233,67,18);
    fill(233,67,18,100);
    pushMatrix();
    if (save3D) {
      // scale up to cut from material
      translate(width*0.5f, height*0.5f);
      scale(1.75f);
    }
    else{
      // 3d display from rotation
      translate(threedeePos.x,threedeePos.y,threedeePos.z);
      rotateY(rotx*0.1f);
      rotateX(roty*0.1f);
    }

    beginShape();
    vertex(A.x,A.y,A.z);
    vertex(B.x,B.y,B.z);
    vertex(C.x,C.y,C.z);
    vertex(A.x,A.y,A.z);
    endShape();
    popMatrix();
  }//draw

}//Dtri








class Drib {
  // a rib consists of a set of offsets from the center
  // of the bowl that when rotated will form the bowl.
  ArrayList verts, flpts, pts, flatspl_drawlist;
  Spline3D flspline, spline;
  Line3D ray;
  int samps;
  float ang, r;
  boolean active;
  Dbowl bowl;

  Drib(float a_in, Dbowl db_in, int segs) {
    ang = a_in;
    verts = new ArrayList();
    flpts = new ArrayList();
    pts = new ArrayList();
    bowl = db_in;
    flatspl_drawlist = new ArrayList();

    // always add a starting point
    verts.add( new Vec3D((0.25f*150),0,0));
    active = false;
    // use sampling scheme in Dbowl
    samps = segs;

    Vec3D start = new Vec3D(0,0,0);
    // calculate end position since we don't have it
    r = 150; // radius
    Vec3D end = new Vec3D(r*cos(ang),r*sin(ang),0);
    ray = new Line3D(start,end);

  }//Drib


  public void clickModify(Vec3D click) {
    // handles dragging the points around
    float leng = 10.0f;
    // map loose click to nearest point
    Vec3D cp = new Vec3D(click.x-flatPos.x, click.y-flatPos.y, 0);
    for (int i=0; i<verts.size(); i++) {
      Vec3D vert = (Vec3D)(verts.get(i));
      Vec3D obj = new Vec3D(vert.x,-1.0f*vert.y,0);
      if (cp.distanceTo(obj) < leng) {
        vert.x = cp.x;
        if (i > 0) {
          // constrain anything but first point to positive y, fudge this later
          vert.y = -cp.y;
        }
        updateGeom();
        bowl.buildTris();
   
      }//if
    }//for
  }//clickModify


  public int clickAddOrChange(Vec3D cp) {
    int marker = 0;
    Vec3D cp2 = new Vec3D(cp.x-ribPos.x, cp.y-ribPos.y,0);
    Vec3D close = ray.closestPointTo(cp2);
    if (cp2.distanceTo(close) < 30) {
      // do we need to activate this rib?
      active = true;
      marker = 1;
    }
    return marker;
  }//clickAddOrChange(click)



  public void updateAngle( float n_ang) {
    ang = n_ang;
    Vec3D a = new Vec3D(0,0,0);
    Vec3D b = new Vec3D(r*cos(ang),r*sin(ang),0);
    ray.set(a,b);
    updateGeom(); // make 3d geometry in new rotation
    bowl.buildTris();
  }

  public void addPoint(float x, float y) {
    // x is radius, f(x,y) creates surface
    verts.add(new Vec3D(x,y,0));
    println("we have "+verts.size()+" verts");
    updateGeom();
    bowl.buildTris();
  }//addPoint

  public void updateGeom() {
    // updates these things:
    //  -flatspl_drawlist
    //  -pts
    //  -flpts
    //  -spline
    // sets each (overwrite)

    if (verts.size() > 2) {
      this.pts.clear();
      this.flpts.clear();
      this.flatspl_drawlist.clear();
      // pts index 0 is the bowl center; the bottom triangle in buildTris relies on it.
      this.pts.add(new Vec3D(0,0,0));

      // populate spline
      this.flspline = new Spline3D();
      for (int i=0; i<verts.size(); i++) {
        Vec3D p = (Vec3D)(verts.get(i));
        flspline.add( p);
      }//for

      flspline.computeVertices(10); //10 segs per control pt
      float alen = flspline.getEstimatedArcLength();
      // This local verts shadows the field and holds the decimated spline. Spacing alen/(samps*10)
      // gives about samps*10 pieces; keeping every 10th point leaves about samps+1 flat points,
      // e.g. 4 for samps=3.
      List verts = flspline.getDecimatedVertices( alen / (this.samps*10) );

      for ( int i=0; i<verts.size(); i++) {
        Vec3D vi = (Vec3D)(verts.get(i));
        flatspl_drawlist.add(vi);
        if (i%10 == 0) {
          flpts.add(vi);
        }
      }//for

      // translate "2d" points to rotated positions
      for ( int i=0; i<flpts.size(); i++) {
        Vec3D fl = new Vec3D();
        Vec3D tt = new Vec3D();
        Vec3D a = (Vec3D)(flpts.get(i));
        // The profile's x is a radius and its y a height: the radius is swung to the rib's angle
        // in the xy-plane and the height becomes z, e.g. (50, 20) at ang=π/2 gives about (0, 50,
        // 20).
        fl.set( a.x, 0, a.y);
        tt.z = fl.z;
        tt.x = cos(this.ang)*fl.x;
        tt.y = sin(this.ang)*fl.x;
        this.pts.add(tt);
      }//for

      // populate spline
      this.spline = new Spline3D();
      for (int i=0; i<this.pts.size(); i++) {
        Vec3D p = (Vec3D)(this.pts.get(i));
        this.spline.add( p);
      }//for
    }//if
  }//updateGeom


  public void draw() {
    // draw cursor ray
    pushMatrix();
    translate(ribPos.x,ribPos.y,ribPos.z);
    strokeWeight(3);
    strokeCap(ROUND);
    if (active) {
      // need to choose a color
      stroke(233,67,18);
    }
    else {
      stroke(255,255,255);
    }
    Vec3D a = ray.a;
    Vec3D b = ray.b;
    line(a.x,a.y,b.x, b.y);
    popMatrix();

    // draw spline
    if (verts.size() > 2) {
      // Only the active rib draws its profile and 3D curve; the others draw just their ray.
      if (active) {
        pushMatrix();
        // want to draw 2d representation
        translate(flatPos.x,flatPos.y,flatPos.z);
        noFill();

        //draw sampled profile 2d
        pushMatrix();
        translate(0,0,-5);
        stroke(233,67,18);
        strokeWeight(3);
        beginShape();
        vertex(0,0,0);
        for (int i=0; i<flpts.size(); i++) {
          Vec3D ve = (Vec3D)(flpts.get(i));
          vertex(ve.x,-1.0f*ve.y,ve.z);
        }
        endShape();
        popMatrix();

        // sampled spline line
        strokeWeight(2);
        stroke(255,255,255);
        beginShape();
        vertex(0,0,0);
        for (int i=0; i<flatspl_drawlist.size(); i++) {
          Vec3D ve = (Vec3D)(flatspl_drawlist.get(i));
          vertex(ve.x,-1.0f*ve.y,ve.z);
        }
        endShape();


        // control points
        noStroke();
        fill(255,255,255);
        for (int i=0; i< verts.size(); i++) {
          Vec3D v = (Vec3D)(verts.get(i));
          ellipse(v.x,-1*v.y,10,10);
        }
        popMatrix();

        // draw 3d rep
        pushMatrix();
        List pts = this.spline.computeVertices(1);
        beginShape();
        translate(threedeePos.x,threedeePos.y,threedeePos.z);
        rotateY(rotx*0.1f);
        rotateX(roty*0.1f);
        noFill();
        stroke(255);
        strokeWeight(5);
        strokeCap(ROUND);
        for (int i=0; i< pts.size(); i++) {
          Vec3D v = (Vec3D)(pts.get(i));
          vertex(v.x,v.y,v.z);
        }//for every segment in 3d spline
        endShape();

        popMatrix();

      }//if active
    }//if degenerate, draw stuff conditionally
  }//draw


}//class


public static void main(String[] args) {
  PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "D_bowl" });
}


}
