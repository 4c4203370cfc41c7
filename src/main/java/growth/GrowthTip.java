package growth;

import graph.Node;
import math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * A growing path: each step moves stepLength along the heading and leaves a node behind.
 */
public final class GrowthTip {

  Vector2 position;
  Vector2 velocity = new Vector2(0f, 0f);

  GrowthModel owner;

  //tip attributes
  //search radius is used to find disconnected edges w/in distance

  float searchRadius;
  float heading;

  float turnChance = 0.01f;
  boolean turning = false;
  int minTurnSteps = 3;
  int maxTurnSteps = 10;
  int turnSteps;
  int turnLength;
  float turnRate;
  float minTurnRate = 0.03926991f; //2.25 degrees
  float maxTurnRate = 0.07853982f; //4.5 degrees

  Node lastVertex; //for constructing edges
  public final List vertices = new ArrayList();

  int stepCount; //tip dies if hits max
  int maxSteps;
  boolean dead = false; //can be killed by grow algo

  float stepLength;
  float lastValue;
  float tolerance;

  float branchChance = 0.15f;
  /**
   * Branch angles are 60 to 120 degrees in radians.
   */
  float minBranchAngle = (float) (60 * Math.PI/180);
  float maxBranchAngle = (float) (120 * Math.PI/180);


  /**
   * The height tolerance is per unit of length: with tolerance 0.2 and edge length 20, a step may
   * change height by less than 4.
   */
  public GrowthTip(float directionRadians, int steps,
                   GrowthModel growthModel, Vector2 startPosition,
                   float radius, float edgelength, float heightTolerance){

    stepLength = edgelength;
    tolerance = heightTolerance;
    position = new Vector2(startPosition.getX(), startPosition.getY());
    maxSteps = steps;
    owner = growthModel;
    searchRadius = radius;
    // Must run after stepLength is set, since the velocity is scaled by it.
    setHeading(directionRadians);



   //set initial last value

   if(growthModel.heightField != null){
     lastValue = growthModel.heightField.heightAt(position.getX(), position.getY(), false);
   }
 }

  /**
   * The velocity has length stepLength; e.g. a heading of pi/2 with length 20 gives (0, 20).
   */
  public final void setHeading(float radians){

    //heading in radians
    heading = radians;
    velocity.setX((float) Math.cos(heading) * stepLength);
    velocity.setY((float) Math.sin(heading) * stepLength);

  }



  /**
   * Tips are spaced evenly, 2*pi/tips apart; 4 tips head at 0, pi/2, pi and 3*pi/2. Each gets the
   * given steps, search radius and step length.
   */
  public static List spawnRing(int tips, int steps,
    GrowthModel growthModel, Vector2 startPosition,
    float radius, float edgelength, float heightTolerance, float branchChance,
    float turnChance, float minBranchAngle, float maxBranchAngle){

    //generate circular starting ring of tips emanating around a node
    float head = 0f;
    float turn = (float) (2 * Math.PI) / tips;

    List output = new ArrayList(tips);
    // All tips start from this shared hub, so their first edges meet there.
    Node hub = new Node(startPosition.getX(), startPosition.getY());
    growthModel.network.nodes.add(hub);

    for(int i=0; i<tips; i++){

      GrowthTip tip = new GrowthTip(head, steps, growthModel, startPosition, radius, edgelength, heightTolerance);
      tip.lastVertex = hub;

      //give each tip a chance to branch

      tip.branchChance = branchChance;

      tip.turnChance = turnChance;
      tip.minBranchAngle = minBranchAngle;
      tip.maxBranchAngle = maxBranchAngle;

      head += turn;
      output.add(tip);
    }


    return output;
  }



}
