package newfire;

public class FrameAnimator extends BaseSprite {
  public short ticks = 1;
  public boolean finished;
  public int cellIndex;
  public int offsetX;
  public int offsetY;
  public byte frame;
  public byte lastFrame;
  public byte scaledFrame;
  public byte sequenceIndex;
  public byte frameIndex2;
  public boolean recording;
  public byte savedFrame;

  /**
   * Each row is one animation sequence of frame values, indexed by sequenceIndex; its matching row
   * in frameDurations must have the same length, since advanceWaypoint() reads both with the same
   * frameIndex2.
   */
  public static final byte[][] frameSequences = {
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
   * Tick counts for each entry of the matching frameSequences row; a frame is held until ticks
   * reaches this value, so a duration of 1 or less advances every tick.
   */
  public static final short[][] frameDurations = {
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
   * keeps moving on the same offset between frame changes. A sequenceIndex of -1 means no sequence
   * is playing.
   */
  public void advanceWaypoint() {
    if (sequenceIndex != -1) {
      // Post-increment compares the old count: with duration 20 and ticks starting at 1, the frame
      // changes on the twentieth call.
      if (ticks++ >= frameDurations[sequenceIndex][frameIndex2]) {
        frameIndex2++;
        // Wrapping to 0 loops the sequence and raises finished; nothing here clears finished
        // again.
        if (frameIndex2 >= frameSequences[sequenceIndex].length) {
          frameIndex2 = 0;
          finished = true;
        }
        // Offsets and frame are refreshed only when the frame changes, using the new entry; the
        // offset lookup takes the entry times 5, so an entry of 6 asks for 30.
        ticks = 1;
        computeOffsets(frameSequences[sequenceIndex][frameIndex2] * 5);
        setFrame(frameSequences[sequenceIndex][frameIndex2]);
        scaledFrame = (byte) (frame * 5);
      }
    }
    moveByOffset();
  }

  public void computeOffsets(int frame) {
    offsetX = level.projectX(cellIndex, frame);
    offsetY = level.projectY(cellIndex, frame);
  }

  /**
   * While recording is set, every frame change is also copied into savedFrame.
   */
  public void setFrame(byte f) {
    frame = f;
    if (recording) {
      savedFrame = frame;
    }
  }

  /**
   * Because advanceWaypoint() resets frameIndex2 to 0 on wrap, this stays true for a playing sequence; it
   * turns false only for -1 or an index set past the end elsewhere.
   */
  public boolean hasMoreFrames() {
    if (sequenceIndex == -1 || frameIndex2 >= frameSequences[sequenceIndex].length) {
      return false;
    } else {
      return true;
    }
  }
}
