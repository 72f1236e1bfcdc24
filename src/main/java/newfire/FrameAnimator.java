package newfire;

public class FrameAnimator extends BaseSprite {
  public short ticks = 1;
  public boolean finished;
  public int stepLength;
  public int offsetX;
  public int offsetY;
  public byte direction;
  public byte lastFrame;
  public byte angle;
  public byte sequenceIndex;
  public byte waypoint;
  public boolean recording;
  public byte savedDirection;

  /**
   * Each row is one sequence of waypoint directions, indexed by sequenceIndex; its matching row in
   * waypointDurations must have the same length, since advanceWaypoint() reads both with the same
   * waypoint.
   */
  public static final byte[][] waypointDirections = {
      {4, 6}, {4, 6}, {4, 6}, {0}, {6}, {6}, {6},
      {0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6},
      {4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2},
      {6}, {2}, {0, 6}, {2}, {2}, {2}, {6}, {6}, {4}, {4}, {4}, {4},
      {0}, {0}, {0}, {6, 4, 2, 0, 6, 4, 2, 0, 6, 4, 2, 0},
      {6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4},
      {6, 4, 2, 0, 6, 4, 2, 0, 6, 4, 2, 0},
      {6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4}, {2}, {0, 6},
      {2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0},
      {0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6},
      {4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2},
      {6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4}, {6, 4, 2}, {6, 4, 2},
      {6, 0, 2}, {6, 0, 2}, {0, 6}, {0, 6}, {0, 6}, {6, 0}, {6}, {6}, {6},
      {0, 2}, {0, 2}, {4}, {4, 6}, {4, 6}, {4, 6}, {4}, {6, 4},
      {2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0},
      {0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4, 6},
      {4, 6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2},
      {6, 0, 2, 4, 6, 0, 2, 4, 6, 0, 2, 4}, {0}, {4}, {0, 6}, {4},
      {0, 6, 4, 2}, {6, 0, 6, 2, 4, 6, 2, 0, 2},
      {6, 0, 6, 2, 4, 6, 2, 0}, {2, 4, 2, 0, 6, 4}, {6, 0, 4, 0, 2}};

  /**
   * Tick counts for each entry of the matching waypointDirections row; a direction is held until
   * ticks reaches this value, so a duration of 1 or less advances every tick.
   */
  public static final short[][] waypointDurations = {
      {74, 25}, {62, 35}, {52, 45}, {12}, {20}, {39}, {58},
      {6, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50,
          20, 50, 20},
      {28, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50, 20, 50,
          20, 50, 20},
      {16}, {2}, {12, 13}, {5}, {16}, {28}, {8}, {35}, {42}, {56}, {24},
      {8}, {52}, {36}, {5}, {30, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40,
          40},
      {30, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40},
      {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40},
      {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, {66}, {12, 20},
      {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40},
      {41, 39, 41, 39, 41, 39, 41, 39, 41, 39, 41, 39},
      {41, 39, 41, 39, 41, 39, 41, 39, 41, 39, 41, 39},
      {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40}, {18, 15, 49},
      {30, 15, 61}, {18, 15, 49}, {30, 15, 61}, {15, 13}, {15, 26},
      {15, 40}, {8, 6}, {28}, {38}, {50}, {22, 12}, {22, 25}, {33},
      {18, 45}, {10, 15}, {10, 32}, {55}, {8, 6},
      {21, 32, 21, 32, 21, 32, 21, 32, 21, 32, 21, 32},
      {32, 20, 32, 20, 32, 20, 32, 20, 32, 20, 32, 20},
      {32, 20, 32, 20, 32, 20, 32, 20, 32, 20, 32, 20},
      {21, 32, 21, 32, 21, 32, 21, 32, 21, 32, 21, 32}, {20}, {20},
      {10, 15}, {5}, {123, 53, 123, 53}, {40, 16, 15, 15, 32, 15, 15, 16, 40},
      {13, 31, 15, 15, 62, 15, 28, 31}, {28, 18, 13, 36, 41, 18},
      {22, 17, 34, 17, 22}};


  /**
   * Moves the sprite by its current offset.
   */
  public void moveByOffset() {
    posX += offsetX;
    posY += offsetY;
  }

  public static final byte SEQ_4 = 4, SEQ_3 = 3, SEQ_2 = 2, SEQ_1 = 1,
      SEQ_0 = 0, SEQ_7 = 7, SEQ_6 = 6, SEQ_5 = 5;

  /**
   * Advances the current sequence by one tick and then always applies the offset, so the sprite
   * keeps moving on the same offset between waypoints. A sequenceIndex of -1 means no sequence is
   * playing.
   */
  public void advanceWaypoint() {
    if (sequenceIndex != -1) {
      // Post-increment compares the old count: with duration 20 and ticks starting at 1, the
      // direction changes on the twentieth call.
      if (ticks++ >= waypointDurations[sequenceIndex][waypoint]) {
        waypoint++;
        // Wrapping to 0 loops the sequence and raises finished; nothing here clears finished
        // again.
        if (waypoint >= waypointDirections[sequenceIndex].length) {
          waypoint = 0;
          finished = true;
        }
        // Offsets and direction are refreshed only when the waypoint advances, using the new entry;
        // the offset lookup takes the entry times 5, so an entry of 6 asks for 30.
        ticks = 1;
        computeOffsets(waypointDirections[sequenceIndex][waypoint] * 5);
        setDirection(waypointDirections[sequenceIndex][waypoint]);
        angle = (byte) (direction * 5);
      }
    }
    moveByOffset();
  }

  public void computeOffsets(int angle) {
    offsetX = input.projectX(stepLength, angle);
    offsetY = input.projectY(stepLength, angle);
  }

  /**
   * While recording is set, every direction change is also copied into savedDirection.
   */
  public void setDirection(byte d) {
    direction = d;
    if (recording) {
      savedDirection = direction;
    }
  }

  /**
   * Because advanceWaypoint() resets waypoint to 0 on wrap, this stays true for a playing sequence;
   * it turns false only for -1 or an index set past the end elsewhere.
   */
  public boolean hasMoreWaypoints() {
    if (sequenceIndex == -1 || waypoint >= waypointDirections[sequenceIndex].length) {
      return false;
    } else {
      return true;
    }
  }
}
