/*
 * Drives one non-player enemy built from a kind index. configure copies the character, starting
 * state, step length and muzzle offset out of typeTable and the Actor tables, and tick runs once
 * per frame. Kinds 0 to 4 scan rectangular fire zones and, while inside an unspent zone, replay a
 * scripted burst schedule from fireSchedule and fireIndices, switching to a second schedule when
 * health is low. Other kinds toggle an idle flag on a timer and pick an AI routine by aiType each
 * time an animation loop ends. The schedule cursor (firePoint, sequenceStep, burstCount) and
 * healthState are static, so every scripted actor reads and advances the same cursor.
 */
package newfire;

public class SpecialEnemy extends Actor {

    /**
     * Query box edge length, indexed by state; buildQuery uses it for both width and height.
     */
    private static final byte[] sizes = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40};
    /**
     * Score awarded by die, indexed by state: states 10 to 18 give 50 and lower states give 10.
     */
    private static final int[] points = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    public byte kind;
    /**
     * Each row is {characterId, state, speed, muzzle distance index}, indexed by kind.
     */
    private static final byte[][] typeTable = {new byte[]{1, 1, 10, 0}, new byte[]{2, 2, 10, 0}, new byte[]{3, 3, 11, 0}, new byte[]{4, 4, 10, 0}, new byte[]{2, 5, 13, 0}, new byte[]{5, 6, 25, 0},
        new byte[]{6, 7, 22, 0}, new byte[]{7, 8, 23, 0}, new byte[]{8, 9, 14, 0}, new byte[]{9, 10, 27, 0}, new byte[]{10, 11, 22, 0}, new byte[]{11, 12, 23, 0}, new byte[]{12, 13, 26, 0}, new byte[]{13, 14, 22, 0}, new byte[]{1, 15, 10, 0},
        new byte[]{7, 16, 24, 0}, new byte[]{10, 17, 23, 0}, new byte[]{13, 18, 24, 0}};
    /**
     * Idle timer limit for kinds 5 and up, indexed by state; because tick tests with a
     * post-increment, a value of 5 flips flipped every sixth tick and 0 flips it every tick.
     */
    private static final byte[] idleTimes = {5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    private byte idleCounter;
    private boolean flipped;
    byte stance;
    private ShotSprite shotSprite;
    private Player2 target;
    private int randomSlot;
    private int slotGroup;
    /**
     * One flag per fire zone of this kind. It is set once the zone's pattern has run to the end
     * and cleared when the actor leaves the zone, so a pattern replays only after the actor leaves
     * and re-enters.
     */
    private boolean[] zoneSpent;
    /**
     * Per kind 0 to 4, a flat list of rectangles stored as x, y, width, height; kind 0 has two
     * zones and kinds 1 to 4 have three each.
     */
    public static final int[][] fireZones = {new int[]{80, 40, 30, 120, 96, 150, 60, 200}, new int[]{57, 95, 48, 20, 27, 120, 57, 20, 135, 120, 30, 20}, new int[]{70, 80, 60, 25, 35, 120, 60, 10, 221, 120, 60, 10}, new int[]{140, 85, 60, 20, 70, 115, 40, 20, 20, 65, 30, 20}, new int[]{80, 60, 30, 15, 10, 90, 40, 20, 130, 90, 30, 20}};
    /**
     * Row of fireSchedule and fireIndices chosen by scanFireZones, from 0 to 13.
     */
    private int patternIndex;
    /**
     * Selects the first level of fireSchedule and fireIndices: 0 normally, 1 once health falls
     * below 30% of maxHealth.
     */
    public static int healthState = 0;
    private int maxHealth;
    /**
     * Indexed [healthState][patternIndex][sequenceStep]. An entry that starts a burst packs a
     * point count in its low four bits and weapon plus one above them, so 226 is 2 points with
     * weapon 13 and 1 is one point keeping the current weapon. fireBurst jumps over the entries a
     * burst covers, so {226, 0, 2, 0} runs a 2-point burst at step 0, another at step 2, and then
     * ends.
     */
    private static short[][][] fireSchedule = new short[][][]{{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 226, 0, 2, 0}, {180, 0, 0, 0, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 258, 0, 2, 0, 2, 0}, {226, 0, 2, 0, 2, 0, 2, 0}, {226, 0, 2, 0, 2, 0, 2, 0}, {2, 0, 2, 0, 2, 0, 289, 1, 1}, {196, 0, 2, 0, 2, 0, 289, 1, 1}, {196, 0, 2, 0, 2, 0, 289, 1, 1}, {1, 1, 1, 1, 1, 306, 0, 2, 0, 2, 0}, {177, 1, 1, 1, 1, 306, 0, 2, 0, 2, 0}, {177, 1, 1, 1, 1, 306, 0, 2, 0, 2, 0}, {2, 0, 2, 0, 2, 0, 2, 0, 2, 0, 338, 0, 2, 0, 2, 0}, {209, 209, 209, 209, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {209, 209, 209, 209, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}, {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 242, 0, 2, 0}, {196, 0, 0, 0, 4, 1, 1, 1, 4, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 274, 0, 2, 0, 2, 0}, {178, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {178, 1, 1, 1, 4, 1, 1, 1, 4, 1, 1, 1}, {226, 0, 2, 0, 2, 0, 289, 1, 1}, {226, 0, 2, 0, 2, 0, 289, 1, 1}, {226, 0, 2, 0, 2, 0, 289, 1, 1}, {321, 321, 321, 321, 321, 306, 0, 2, 0, 2, 0}, {321, 321, 321, 321, 321, 306, 0, 2, 0, 2, 0}, {321, 321, 321, 321, 321, 306, 0, 2, 0, 2, 0}, {290, 0, 2, 0, 2, 0, 2, 0, 2, 0, 354, 0, 2, 0, 2, 0}, {257, 257, 257, 257, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {257, 257, 257, 257, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}}};
    /**
     * Same shape as fireSchedule; entry sequenceStep + i is the one-based fire point of the i-th
     * point in a burst, so values 1 to 4 become slots 0 to 3.
     */
    private static byte[][][] fireIndices = {{{1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 2, 3, 2, 3}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}, {3, 4, 3, 4, 3, 4, 1, 2, 1, 2, 1, 2}, {1, 2, 1, 2, 1, 2, 1, 2}, {3, 4, 3, 4, 3, 4, 3, 4}, {1, 2, 1, 2, 1, 2, 3, 3, 3}, {1, 2, 1, 2, 1, 2, 3, 3, 3}, {1, 2, 1, 2, 1, 2, 3, 3, 3}, {3, 3, 3, 3, 3, 1, 2, 1, 2, 1, 2}, {3, 3, 3, 3, 3, 1, 2, 1, 2, 1, 2}, {3, 3, 3, 3, 3, 1, 2, 1, 2, 1, 2}, {3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 1, 2, 1, 2, 1, 2}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}}, {{1, 2, 3, 4, 3, 2, 1, 2, 3, 4, 3, 2, 1, 1, 4, 1, 4}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}, {3, 4, 3, 4, 3, 4, 1, 2, 1, 2, 1, 2}, {1, 2, 4, 3, 1, 2, 4, 3, 1, 2, 4, 3}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}, {1, 2, 1, 2, 1, 2, 3, 3, 3}, {1, 2, 1, 2, 1, 2, 3, 3, 3}, {1, 2, 1, 2, 1, 2, 3, 3, 3}, {3, 3, 3, 3, 3, 1, 2, 1, 2, 1, 2}, {3, 3, 3, 3, 3, 1, 2, 1, 2, 1, 2}, {3, 3, 3, 3, 3, 1, 2, 1, 2, 1, 2}, {3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 1, 2, 1, 2, 1, 2}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}, {1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4}}};
    /**
     * firePoint, sequenceStep and burstCount form the shared schedule cursor: the current slot,
     * the position in the schedule row and the size of the burst at that position.
     */
    public static byte firePoint;
    public static int sequenceStep;
    public static int burstCount;
    /**
     * Set true at the start of each fireBurst call and false once the schedule row is exhausted;
     * scanFireZones reads false as pattern finished.
     */
    boolean ready = true;
    /**
     * Reused by buildQuery on every call, so the array it returns is overwritten by the next
     * query.
     */
    private int[] queryBuffer = new int[4];

    /**
     * Starts in pose 3; configure later sets pose 0. The input helper comes from GameCanvas's
     * static field.
     */
    public SpecialEnemy(GameCanvas game) {
        pose = 3;
        this.game = game;
        input = GameCanvas.input;
    }

    /**
     * Reinitialises the actor for reuse. kind picks a typeTable row, and health, size and
     * animation follow from that row's character id and state. The muzzle offset is projected at
     * angle direction * 5, so direction 2 gives angle 10. The per-slot fire arrays are sized to
     * weapons.length so that slot indices match weapon indices.
     */
    public void configure(byte kind, int posX, int posY, byte sequenceIndex, byte direction, byte aiType) {
        this.kind = kind;
        characterId = typeTable[this.kind][0];
        state = typeTable[this.kind][1];
        health = Actor.baseHealth[characterId];
        this.maxHealth = health;
        animId = Actor.animIdTable[typeTable[this.kind][1]];
        this.posX = posX;
        this.posY = posY;
        this.sequenceIndex = sequenceIndex;
        setStepLength(typeTable[this.kind][2]);
        width = Actor.widths[characterId];
        height = Actor.heights[characterId];
        this.slotFlags = new byte[weapons.length];
        this.slotTicks = new byte[weapons.length];
        this.slotSteps = new byte[weapons.length];
        this.direction = direction;
        facing = direction;
        this.recording = true;
        angle = (byte) (this.direction * 5);
        this.muzzleX = (byte) this.input.projectX(Actor.muzzleDistances[typeTable[this.kind][3]], angle);
        this.muzzleY = (byte) this.input.projectY(Actor.muzzleDistances[typeTable[this.kind][3]], angle);
        frameIndex = 0;
        this.aiType = aiType;
        pose = 0;
        waypoint = 0;
        finished = false;
        ticks = 1;
        // Only kinds 0 to 4 have fire zones and fire patterns; the static fire state is shared by
        // all instances, so configuring one such actor resets it for every other.
        if (this.kind < 5) {
            this.zoneSpent = new boolean[(fireZones[this.kind].length / 4)];
            setState((byte) 1);
            firePoint = 0;
            sequenceStep = 0;
            burstCount = 0;
            ready = true;
            this.patternIndex = 0;
            healthState = 0;
        }
    }

    /**
     * Uses a 50 pixel margin left, right and below the view and 20 pixels above it.
     */
    public boolean isNearScreen() {
        if (posX < GameCanvas.cameraX - 50 || posX > (GameCanvas.cameraX + GameCanvas.SCREEN_WIDTH) + 50 || posY < GameCanvas.cameraY - 20 || posY > (GameCanvas.cameraY + GameCanvas.SCREEN_HEIGHT) + 50) {
            return false;
        }
        return true;
    }

    /**
     * When near the screen, turns toward the player and sets engaged; otherwise clears engaged.
     * Returns whether it engaged.
     */
    public boolean tryAttack() {
        if (isNearScreen()) {
            setDirection((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
            engaged = true;
            return true;
        }
        engaged = false;
        return false;
    }

    /**
     * Same test as isNearScreen except that the margin above the view is 10 pixels.
     */
    public boolean isInRange() {
        if (posX < GameCanvas.cameraX - 50 || posX > (GameCanvas.cameraX + GameCanvas.SCREEN_WIDTH) + 50 || posY < GameCanvas.cameraY - 10 || posY > (GameCanvas.cameraY + GameCanvas.SCREEN_HEIGHT) + 50) {
            return false;
        }
        return true;
    }

    /**
     * Moves the actor to state 3 once it has fallen behind the scrolling view: below the bottom
     * edge when the scroll direction is 0, and left of the camera for any other value.
     */
    public void leaveBehindView() {
        if (Input.scrollDirection == 1) {
            if (posX < GameCanvas.cameraX) {
                setState((byte) 3);
            }
        } else if (Input.scrollDirection == 0) {
            if (posY > GameCanvas.cameraY + GameCanvas.SCREEN_HEIGHT) {
                setState((byte) 3);
            }
        } else if (posX < GameCanvas.cameraX) {
            setState((byte) 3);
        }
    }

    /**
     * Picks one of 12 item slots through randomBelow(12), in a row chosen by type: types 8 and 9
     * use row 0, and types 10, 11, 12 and 15 use row 1. Any other type reuses the row from the
     * previous call. A -1 entry drops nothing.
     */
    public void dropItem(int type) {
        this.randomSlot = this.input.randomBelow(12);
        switch (type) {
            case 8:
            case 9:
                this.slotGroup = 0;
                break;
            case 10:
            case 11:
            case 12:
            case 15:
                this.slotGroup = 1;
                break;
        }
        if (this.input.itemSlots[this.slotGroup][this.randomSlot] != -1) {
            this.game.spawnItem(this.input.itemSlots[this.slotGroup][this.randomSlot], posX, posY);
        }
    }

    public void update() {
        tick();
    }

    /**
     * True when the position lies inside zone index of fireZones[type], edges included; for
     * example, kind 0 zone 0 spans x 80 to 110 and y 40 to 160.
     */
    public boolean inFireZone(int index, int type) {
        if (posX < fireZones[type][index * 4] || posX > fireZones[type][index * 4] + fireZones[type][(index * 4) + 2] || posY < fireZones[type][(index * 4) + 1] || posY > fireZones[type][(index * 4) + 1] + fireZones[type][(index * 4) + 3]) {
            return false;
        }
        return true;
    }

    /**
     * Maps the zone containing the actor to a pattern row, offset by kind so that kind 1 zone 0 is
     * row 2 and kind 4 zone 2 is row 13. If the last fireBurst call ran past the end of the row,
     * the zone is marked spent, firing stops through state 1 and the cursor resets. Otherwise an
     * unspent zone starts firing with state 2.
     */
    private void scanFireZones(byte type) {
        // Integer threshold; for example, maxHealth 500 gives 150, so health 149 selects the
        // second schedule.
        if (health < (this.maxHealth * 3) / 10) {
            healthState = 1;
        } else {
            healthState = 0;
        }
        try {
            // Each zone is four ints (x, y, width, height), so fireZones[type].length / 4 is the
            // zone count, matching the zoneSpent size set in configure.
            for (int index = 0; index < fireZones[type].length / 4; index++) {
                if (inFireZone(index, type)) {
                    if (type == 0) {
                        this.patternIndex = index;
                    } else if (type == 1) {
                        this.patternIndex = index + 2;
                    } else if (type == 2) {
                        this.patternIndex = index + 5;
                    } else if (type == 3) {
                        this.patternIndex = index + 8;
                    } else if (type == 4) {
                        this.patternIndex = index + 11;
                    }
                    if (!this.ready) {
                        this.zoneSpent[index] = true;
                        setState((byte) 1);
                        resetFire();
                    } else if (!this.zoneSpent[index]) {
                        setState((byte) 2);
                    }
                } else {
                    this.zoneSpent[index] = false;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("eee ").append(ex).toString());
        }
    }

    public void tick() {
        // Kinds 0 to 4 act by fire zones. Other kinds flip flipped every idleTimes[state] + 1
        // ticks, and actByType reads that flag for aiType 0.
        if (this.kind < 5) {
            scanFireZones(this.kind);
        } else if (this.idleCounter++ >= idleTimes[state]) {
            this.flipped = !this.flipped;
            this.engaged = false;
            this.idleCounter = 0;
        }
        // skip directions that have no animation, wrapping past 7
        if (Actor.animations[characterId][pose] != null && Actor.animations[characterId][pose][facing] == -1) {
            facing = ++facing > 7 ? (byte) 0 : facing;
        }
        // At the last frame of the current animation, states above 5 make an AI decision and the
        // animation restarts, so decisions happen once per animation loop.
        if (frameIndex >= this.input.frames[Actor.spriteSheets[characterId]][Actor.animations[characterId][pose][facing]].length - 1) {
            if (state > 5) {
                actByType();
            }
            frameIndex = 0;
        } else {
            frameIndex++;
        }
        // Pose 1 follows the patrol path. Pose 2 fires, using the scripted schedule for states up
        // to 5 and fireWeapons for the rest, and nothing fires while Actor.stopped is set.
        switch (pose) {
            case 1:
                patrol();
                return;
            case 2:
                if (Actor.stopped) {
                    return;
                }
                if (state <= 5) {
                    fireBurst();
                    return;
                } else {
                    fireWeapons();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Writes into the slot at the shared firePoint; an out-of-range index is caught and logged.
     */
    public void setWeapon(byte weapon) {
        try {
            weapons[firePoint] = weapon;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("boss setWeapon ").append(ex).append("  fire_point= ").append(firePoint).toString());
        }
    }

    /**
     * Returns the shared cursor to the start of a schedule row.
     */
    private void resetFire() {
        firePoint = 0;
        sequenceStep = 0;
        burstCount = 0;
        this.ready = true;
    }

    /**
     * Advances the current burst by one tick. Each fire point counts slotTicks up to the delay for
     * its current step in its weapon's fire sequence, then fires toward the player and moves to
     * the next step. The final step of a sequence only waits, so a sequence of length n gives n -
     * 1 shots. Once the last point of the burst wraps its sequence, sequenceStep moves past the
     * whole burst.
     */
    private void fireBurst() {
        try {
            this.ready = true;
            // Past the end of the row the pattern is done; setting ready to false tells
            // scanFireZones to mark the zone spent.
            if (sequenceStep > fireSchedule[healthState][this.patternIndex].length - 1) {
                this.ready = false;
                return;
            }
            // low nibble: number of fire points in this step; upper bits: weapon + 1 (0 keeps the current weapon)
            burstCount = fireSchedule[healthState][this.patternIndex][sequenceStep] & 15;
            for (int i = 0; i < burstCount; i++) {
                firePoint = (byte) (fireIndices[healthState][this.patternIndex][sequenceStep + i] - 1);
                // When the entry carries a weapon, it is written into each point's slot before
                // that point fires, so every point in the burst uses that weapon.
                if ((fireSchedule[healthState][this.patternIndex][sequenceStep] & 65520) != 0) {
                    setWeapon((byte) ((fireSchedule[healthState][this.patternIndex][sequenceStep] >> 4) - 1));
                }
                byte weapon = weapons[firePoint];
                // The fire sequence is found through the weapon, then its bullet kind at this
                // weaponLevel, then that kind's sequence index. A slot that has passed its last
                // step starts over.
                if (this.slotSteps[firePoint] >= Actor.fireSeqs[Actor.bulletKinds[Actor.weaponTable[weapon][(weaponLevel << 1) + 1]][1]].length) {
                    this.slotTicks[firePoint] = 0;
                    this.slotSteps[firePoint] = 0;
                    if (i == burstCount - 1) {
                        sequenceStep += burstCount;
                    }
                }
                if (this.slotTicks[firePoint] < Actor.fireSeqs[Actor.bulletKinds[Actor.weaponTable[weapon][(weaponLevel << 1) + 1]][1]][this.slotSteps[firePoint]]) {
                    this.slotTicks[firePoint]++;
                } else {
                    if (this.slotSteps[firePoint] < Actor.fireSeqs[Actor.bulletKinds[Actor.weaponTable[weapon][(weaponLevel << 1) + 1]][1]].length - 1) {
                        setDirection((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
                        fireWeapon(characterId, firePoint, Actor.weaponTable[weapon][1], 1);
                    }
                    this.slotTicks[firePoint] = 0;
                    this.slotSteps[firePoint]++;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("boss fire error : ").append(ex).append("  tempCount_1=").append(sequenceStep).append("  tempCount_2=").append(burstCount).append(",fire_point:").append(firePoint).toString());
        }
    }

    /**
     * Runs once per animation loop for states above 5. aiType 0 attacks only when near the screen
     * and flipped is set, otherwise it goes to state 0, and in both cases it faces the player.
     * aiType 1 waits for finished, and aiTypes 2 and 3 use seekPlayer.
     */
    public void actByType() {
        try {
            switch (this.aiType) {
                case 0:
                    if (!tryAttack() || !this.flipped) {
                        setState((byte) 0);
                    } else {
                        setState((byte) 2);
                    }
                    setDirection((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
                    facing = direction;
                    return;
                case 1:
                    waitOrAttack();
                    return;
                case 2:
                case 3:
                    seekPlayer();
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("AI exception ?: ").append(ex).append(",IAtype: ").append(this.aiType).toString());
        }
    }

    /**
     * Packs the position and the state's size, given twice, as the query passed to
     * GameCanvas.findPlayerAt.
     */
    private int[] buildQuery() {
        this.queryBuffer[0] = posX;
        this.queryBuffer[1] = posY;
        this.queryBuffer[2] = sizes[state];
        this.queryBuffer[3] = sizes[state];
        return this.queryBuffer;
    }

    /**
     * The actor turns to the opposite direction and moves away when aiType is 3 and a player is
     * found at the query box, or when it is near the screen with health under 100. Near the screen
     * otherwise, it attacks facing the player; away from the screen, it moves toward the player.
     */
    public void seekPlayer() {
        this.target = GameCanvas.findPlayerAt(buildQuery());
        byte dir;
        if (this.target != null && this.aiType == 3) {
            this.engaged = false;
            // Turn to the opposite direction; values past 7 wrap, e.g. direction 5 gives 9 then 1.
            dir = (byte) (direction + 4);
            if (dir > 7) {
                dir = (byte) (dir - 8);
            }
            // If the opposite direction has no pose 1 animation, take the next direction index,
            // wrapping 7 to 0.
            if (Actor.animations[characterId][1] != null && Actor.animations[characterId][1][dir] == -1) {
                dir = (byte) (dir + 1);
                if (dir > 7) {
                    dir = 0;
                }
            }
            setState((byte) 1);
            setDirection(dir);
            // Movement offsets take direction * 5, the same angle scale configure uses.
            computeOffsets(dir * 5);
        } else if (tryAttack()) {
            if (health < 100) {
                this.engaged = false;
                dir = (byte) (direction + 4);
                if (dir > 7) {
                    dir = (byte) (dir - 8);
                }
                if (Actor.animations[characterId][1] != null && Actor.animations[characterId][1][dir] == -1) {
                    dir = (byte) (dir + 1);
                    if (dir > 7) {
                        dir = 0;
                    }
                }
                setState((byte) 1);
                setDirection(dir);
                computeOffsets(dir * 5);
                return;
            }
            setState((byte) 2);
            setDirection((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
            facing = direction;
        } else {
            setState((byte) 1);
            setDirection((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
            facing = direction;
            computeOffsets(direction * 5);
        }
    }

    /**
     * Attacks facing the player once finished is set; until then, stays in state 1.
     */
    public void waitOrAttack() {
        if (this.finished) {
            setState((byte) 2);
            setDirection((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
            facing = direction;
            return;
        }
        setState((byte) 1);
    }

    /**
     * While hasMoreWaypoints reports a pending waypoint, steers to that waypoint's direction from
     * the sequenceIndex row and advances; otherwise keeps moving by the current offsets.
     */
    public void patrol() {
        if (hasMoreWaypoints()) {
            computeOffsets(FrameAnimator.waypointDirections[sequenceIndex][waypoint] * 5);
            setDirection(FrameAnimator.waypointDirections[sequenceIndex][waypoint]);
            facing = direction;
            angle = (byte) (direction * 5);
            advanceWaypoint();
            return;
        }
        moveByOffset();
    }

    /**
     * Adds 15 to the hit counter of the current weapon's group (weapons 0 to 2, 3 to 5, 6 to 8),
     * but only while that counter is under 450; for example, 435 becomes 450 and then stops
     * growing. Weapons above 8 add nothing.
     */
    public void addBranchHits() {
        switch (Actor.weapon) {
            case 0:
            case 1:
            case 2:
                if (GameCanvas.hitCountA < 450) {
                    GameCanvas.hitCountA += 15;
                    return;
                }
                return;
            case 3:
            case 4:
            case 5:
                if (GameCanvas.hitCountB < 450) {
                    GameCanvas.hitCountB += 15;
                    return;
                }
                return;
            case 6:
            case 7:
            case 8:
                if (GameCanvas.hitCountC < 450) {
                    GameCanvas.hitCountC += 15;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Hit counters grow only when Actor.sharedFrames is null. Opens the exit, drops an item for
     * states 8 to 12 and 15, adds points[state], shows the death label half the actor's height
     * above its position, and then moves to state 3.
     */
    public void die() {
        if (Actor.sharedFrames == null) {
            addBranchHits();
        }
        this.game.exitOpen = true;
        switch (state) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
                dropItem(state);
                break;
        }
        // points is indexed by state, so state must stay below 19.
        addScore(points[state]);
        this.game.spawnLabel(Actor.deathLabels[state], posX, posY - (height / 2), 0, (byte) -1);
        setState((byte) 3);
    }
}
