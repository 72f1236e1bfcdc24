/*
 * Runs a player character from key codes and a per-frame update. keyInput and handleKey map
 * direction keys to direction 0 (left), 2 (up), 4 (right) or 6 (down) and set the moving state.
 * The fire key spends the shared hitTotal gauge on a special that depends on the weapon group.
 * update fires the weapons, animates, ticks flash and stun, then runs collision checks, then moves
 * the player if the stage's zone rules allow it. startRide fills savedState and restoreState
 * empties it; a null savedState marks the not-riding case, which update, takeHit and setWeapon all
 * test.
 */
package newfire;

import javax.microedition.lcdui.Canvas;

public class Player2 extends Actor {
	/**
	 * Loaded from column 2 of the weapon's weaponTable row in setWeapon and decremented once per
	 * shot in fireWeapons.
	 */
	public short ammo;

	public final byte startFrame = 0;
	public final byte endFrame = 13;
				public byte mode;
	/**
	 * tickBlink reads entries 1 to 12 in turn, giving blink 0 or 1 for twelve ticks; entry 0 is
	 * never read.
	 */
	static int[] blinkPattern = { 0, 1, 0, 0, 0,
								  1, 1, 0, 1,
								  1, 0, 1, 0 };
		int blinkIndex;
		int blink;
	public boolean blinking;
	// columns: character id, -, speed index, state, muzzle distance index
	private static byte[][] stateTable = {
		{ 0, 0, 0, 0, 0},
		{ 1, 0, 0, 0, 0},
	};
	/**
	 * Set by the first spawn, so health and sprite are loaded once; later spawns keep the current
	 * health.
	 */
	public boolean initialized;

	private byte moveCount;
	
	/**
	 * Set together with savedFrame when the weapon 3 to 5 special starts, and only while
	 * game.upgradeWait is clear.
	 */
	public byte savedBulletType = 0;

	public byte savedFrame = 0;
	public byte savedSpriteState = 0;

	/**
	 * Reused by every hitRect call, so each call overwrites the box returned by the previous one.
	 */
	private int[] rect = new int[4];
	public int offsetX;
	public int offsetY;
	    /**
	     * Static, so shared by every Player2; update writes the shift values from a platform under
	     * the player and applyShift reads them.
	     */
	    static boolean hidden = false;
	    static boolean frozen = false;
	    static boolean shifting;
	    static int shiftType;
	    static int shiftX;
	    static int shiftY;
	    static int shiftTarget;
	
	    public static int selectedItem = 0;
	    public byte stunTimer = 0;
	

	public Player2(GameCanvas game) {
		this.game = game;
		input = GameCanvas.input;
	}

	/**
	 * The muzzle offset is muzzleDistances projected at angle = direction * 5, so direction 4
	 * gives angle 20. The per-slot arrays are recreated at zero, so firing sequences restart on
	 * every spawn.
	 */
	public void spawn(int x, int y, byte state, byte mode, byte pose, byte direction)
	{
		posX = x;
		posY = y;
		this.state = state;
		// The state argument selects a row of stateTable; only rows 0 and 1 exist, so any other
		// value throws.
		characterId = stateTable[state][0];
		// state is replaced by column 3 of the row, so the argument only serves as a row index.
		this.state = stateTable[state][3];
		if(!initialized) {
		    health = baseHealth[characterId];
		    loadSprite(characterId);
			initialized = true;
		}
		moveSpeed = speeds[stateTable[state][2]];
		this.mode = mode;
		this.direction = direction;
		facing = direction;
		angle = (byte)(this.direction * 5);
		muzzleX = (byte)input.projectX(muzzleDistances[stateTable[state][4]], angle);
		muzzleY = (byte)input.projectY(muzzleDistances[stateTable[state][4]], angle);
		width = widths[characterId];
		height = heights[characterId];
		slotFlags = new byte[weapons.length];
	    slotTicks = new byte[weapons.length];
	    slotSteps = new byte[weapons.length];
	    shield = startShield;
	    this.pose = pose;
		autoAim = true;
		frameIndex = 0;
	}

	/**
	 * Unlike handleKey, this does not record game.lastDirection and always turns autoAim off. Code
	 * 0 stops the player facing up at speed 5.
	 */
	public void keyInput(int i) {
    	switch(i) {
    	case GameCanvas.KEY_RIGHT:
    	case Canvas.KEY_NUM6:
    		direction = 4;
			setState((byte) 1);
			countMove();
			break;
		case GameCanvas.KEY_LEFT:
		case Canvas.KEY_NUM4:
    		direction = 0;
			setState((byte) 1);
			countMove();
			break;
		case GameCanvas.KEY_DOWN:
		case Canvas.KEY_NUM8:
    		direction = 6;
			setState((byte) 1);
			countMove();
			break;
		case GameCanvas.KEY_UP:
		case Canvas.KEY_NUM2:
    		direction = 2;
			setState((byte) 1);
			countMove();
			break;
		case 0: //stop
			setState((byte) 0);
			direction = 2;
			moveCount = 0;
	    	moveSpeed = 5;
			break;
    	}
    	
	    	// Runs for every code, including unmatched ones, which just reapply the current
	    	// direction.
	    	autoAim = false;
			setDirection(direction);
	}

	public void countMove() {
		// Moves only count up when the stage type is not 1; after three moves in a row the speed
		// rises from 5 to 7.
		if(Input.stageTypes[GameCanvas.level] != 1) {
		moveCount++;
		
		if(moveCount > 2) {
			moveSpeed = 7;
		} else {
			moveSpeed = 5;
		}
		}
	}
	
	/**
	 * With autoAim on, facing and angle follow the pressed direction, so up gives angle 10. On
	 * stage type 1, any unmatched key stops the player.
	 */
	public void handleKey(int i) {
    	switch (i) {
		case GameCanvas.KEY_RIGHT:
		case Canvas.KEY_NUM6: //right
				setDirection((byte) 4);
				this.game.lastDirection = 4;
    			setState((byte) 1);
    			if(autoAim) {
    				facing = direction;
    				angle = (byte)(direction * 5);
    			}
    			countMove();
				break;
		case GameCanvas.KEY_LEFT:
		case Canvas.KEY_NUM4: //left
				setDirection((byte) 0);
				this.game.lastDirection = 0;
    			setState((byte) 1);
    			if(autoAim) {
    				facing = direction;
    				angle = (byte)(direction * 5);
    			}
    			countMove();
				break;
		case GameCanvas.KEY_DOWN:
		case Canvas.KEY_NUM8: //down
				setDirection((byte) 6);
				this.game.lastDirection = 6;
    			setState((byte) 1);
    			if(autoAim) {
    				facing = direction;
    				angle = (byte)(direction * 5);
    			}
    			countMove();
				break;
		case GameCanvas.KEY_UP:
		case Canvas.KEY_NUM2: //up
				setDirection((byte) 2);
				this.game.lastDirection = 2;
    			setState((byte) 1);
    			if(autoAim) {
    				facing = direction;
    				angle = (byte)(direction * 5);
    			}
    			countMove();
				break;
		case Canvas.KEY_NUM5: //5 - fire
		    if(GameCanvas.phase == GameCanvas.PHASE_PLAY) {
		    	switch (weapon) {
		        case 0:
		        case 1:
		        case 2:
					// The gauge is set to 0 rather than reduced by 45, so a gauge of 60 is fully
					// spent.
					if(GameCanvas.hitTotal >= 45) {
						selectedItem = game.upgradeCounts[0];
						game.waitingForUpgrade = true;
				    	setWeapon((byte) 22);
				    	GameCanvas.hitTotal = 0;
					}
		    		break;
		        case 3:
		        case 4:
		        case 5:
					if(GameCanvas.hitTotal >= 45) {
						selectedItem = game.upgradeCounts[1];

	    		        // The upgradeWait guard stops a repeated press from overwriting savedFrame
	    		        // and savedBulletType while this special is pending; without it the gauge
	    		        // is not spent.
	    		        if(!game.upgradeWait) {
				    		savedFrame = frameIndex;
				    		savedBulletType = Faction.bulletType;
	    					game.upgradeWait = true;
	    					game.waitingForUpgrade = true;
				    		setWeapon((byte) 9);
				    		GameCanvas.hitTotal = 0;
	    		    		}
					}
		    		break;
		        case 6:
		        case 7:
		        case 8:
					if(GameCanvas.hitTotal >= 45) {
						// flashRequested allows one request at a time. While flashing, effects
						// touched in update do not hurt the player until tickFlash ends the flash.
						if(!game.flashRequested) {
						game.flashRequested = true;
				    	flashing = true;
				    	flashTimer = 90;
						GameCanvas.hitTotal = 0;
						}
					}
		    		break;
		    	}
				// The press is consumed only in the play phase.
				GameCanvas.keyCode = 0;
		    }
		    break;
		case Canvas.KEY_NUM0: //0
		    game.bannerTick = 0;
			game.bannerX = 0;
		    game.bannerVisible = true;
		    autoAim = !autoAim;
			
		    // Clearing keyCode makes the toggle happen once per press.
		    GameCanvas.keyCode = 0;
		    break;
	case 0:
	    			    				setState((byte) 0);
	    			    				moveCount = 0;
	    			    		    		moveSpeed = 5;
	break;
    	default:
        	if(Input.stageTypes[GameCanvas.level] == 1) {
        		setState((byte) 0);
        	}
			break;
}
	}

	/**
	 * When not riding, every slot takes w and ammo comes from w's row. While riding, the slots
	 * keep the ride weapon and only weapon changes.
	 */
	public void setWeapon(byte w) {
		weapon = w;
		if(savedState == null) {
		for(int i = 0; i < weapons.length; i++) {
			weapons[i] = w;
			ammo = weaponTable[weapons[i]][2];
		}
		}
		
	}
	
	/**
	 * The box is centred on the pivot horizontally and ends at it vertically: posX 100, pivotX 8,
	 * width 20 gives x 98.
	 */
	private int[] hitRect()
    {
        rect[0] = posX + pivotX - width / 2;
        rect[1] = posY + pivotY - height;
        rect[2] = width;
        rect[3] = height;
        return rect;
    }
	
    /**
     * In pose 1, a facing with no animation (-1) moves on by one, wrapping 7 to 0. The frame then
     * advances within the length of the chosen animation.
     */
    public void updateFrame()
    {
        if(animations[characterId][1] != null && pose == 1 && animations[characterId][1][facing] == -1)
        {
            ++facing;
            facing = facing <= 7 ? facing : 0;
        }
        advanceFrame(input.frames[spriteSheets[characterId]][animations[characterId][pose][facing]].length);
    }
    
    public void update() {
		active = true;
    if(active && !stunned) {
    	fireWeapons();
    }
    updateFrame();
    if(flashing) {
		tickFlash();
	}
    if(stunned==true) {
    	tickStun();
    }
    
    // When not riding, a touched effect dies and hurts the player unless stunned or flashing.
    // Items act by kind: 0 and 1 start a ride at the item's position; 2 adds to the counter of the
    // current weapon group; 3 adds to hitTotal; 4 goes through hurt; 5 adds score.
    if(savedState == null) {
    EnemySprite en;
    
    	if((en = game.findEffectAt(hitRect())) != null) {
    		
    		en.die();

    		if(!stunned && !flashing) {
    		if(en.state <= 3) {
    			blinking = true;
    		}
        	
			hurt(en.damage(), true);
			}
		}
    	
	    TimedEffect tf;
	    	if((tf = game.findItemAt(hitRect())) != null) {
	    		tf.pickUp();
	    		FloatingLabel.statKind = tf.itemKind;
	    		switch(tf.itemKind) {
	    		case 0:
	    		case 1:
	    			startRide((byte) 0, tf.itemKind);
					posX = tf.posX;
					posY = tf.posY;
				    active = true;
	    			break;
	    		case 2:
	    	switch(weapon) {
	        case 0:
	        case 1:
	        case 2:
				GameCanvas.hitCountA += TimedEffect.values[tf.state];
	    		break;
	        case 3:
	        case 4:
	        case 5:
				GameCanvas.hitCountB += TimedEffect.values[tf.state];
	    		break;
	        case 6:
	        case 7:
	        case 8:
				GameCanvas.hitCountC += TimedEffect.values[tf.state];
	    		break;
	    	}
			break;
	    		case 3:
	    	GameCanvas.hitTotal += TimedEffect.values[tf.state];
	    	break;
	    		case 4:
	    	hurt(TimedEffect.values[tf.state], true);
	    	break;
	    		case 5:
	    	addScore(TimedEffect.values[tf.state]);
	    	break;
	    		}
	    		}
    } else {
    // While riding, a touched enemy is hurt with -100 in mode 0 or struck in mode 1.
    Actor en;
    if((en = game.findEnemyAt(hitRect())) != null) {
    		switch(mode) {
    		case 0:
        		en.hurt(-100, false);
    			break;
    		case 1:
        		en.strike((byte)-1, false);
    			break;
    		}
    }
    }
    
    // Stage type 1 allows walking only inside a zone chosen by backgroundType: -1 uses the safe
    // zone, -2 and -3 the target zone, and any other value allows none.
    if(Input.stageTypes[GameCanvas.level] == 1) {
    	if(Input.backgroundType == -1) {
			if(inSafeZone(posX + pivotX, posY + pivotY)) {
			walk();
			}
    	} else if(Input.backgroundType == -2 || Input.backgroundType == -3) {
        	if(inTargetZone(posX + pivotX, posY + pivotY)) {
    			walk();
    			}
    	}
    } else {
    	if(inPlayfield((posX + pivotX), (posY + pivotY))) {
    	    EnemySprite tc;
        // A platform under the offset pivot is activated and passes on its segment type, its speed
        // for both axes and its posX.
        if((tc = game.findPlatformAt((posX + pivotX) - offsetX, (posY + pivotY) - offsetY)) != null) {
        	tc.activate();
            shiftType = tc.segmentType;
    		shiftX = tc.speed;
        	shiftY = tc.speed;
        	shiftTarget = tc.posX;
    		    walk();
    	} else if(input.isFloor((posX + pivotX)>>5, (posY + pivotY - 10)>>5)) {
        	shifting = false;
    		shiftY = 0;
    		shiftX = 0;
        
    	// On foot, an obstacle or a stun blocks walking; while riding, walking is never blocked
    	// here.
    	if(savedState == null) {
    	if(game.findObstacleAt(hitRect()) == null) {
    		if(!stunned) {
    			walk();
    		}
    	}
    	} else {
    		walk();
    	}
    	
    	}
    	}
    
    }
    // Runs every frame, after the walk decision.
    applyShift();
	}
	
	// moves the player along with the segment type picked up in update()
	void applyShift() {
    	
    	// Types 1 and 3 move along y and types 2 and 4 along x by the stored speed; when not
    	// shifting, both speeds are zeroed.
    	if(shifting) {
    	switch(shiftType) {
    	case 1:
    		posY += shiftY;
    		break;
    	case 2:
    		posX += shiftX;
    		break;
    	case 3:
    		posY += shiftY;
    		break;
    	case 4:
    		posX += shiftX;
    		break;
    	}
    	} else {
    		shiftX = shiftY = 0;
    	}
	}
	
	/**
	 * Column (weaponLevel << 1) + 1 picks the bullet kind, so weaponLevel 1 reads column 3. Each
	 * sequence entry is a number of ticks to wait before a shot. The last entry only pauses before
	 * the counters reset. With sequence {2,0,5}: wait 2 ticks, shoot, shoot on the next tick, wait
	 * 5, then restart.
	 */
	public void fireWeapons()
    {
        for(byte slot = 0; slot < weapons.length; slot++)
        {
            byte weapon = weapons[slot];
            if(slotSteps[slot] >= fireSeqs[bulletKinds[weaponTable[weapon][(weaponLevel << 1) + 1]][1]].length)
            {
                slotTicks[slot] = slotSteps[slot] = 0;
            }
            if(slotTicks[slot] < fireSeqs[bulletKinds[weaponTable[weapon][(weaponLevel << 1) + 1]][1]][slotSteps[slot]])
            {
                slotTicks[slot]++;
            } else
            {
            	if(slotSteps[slot] < fireSeqs[bulletKinds[weaponTable[weapon][(weaponLevel << 1) + 1]][1]].length - 1) {
            		ammo--;
            		fireWeapon(characterId, slot, weaponTable[weapon][1], 0);
            		game.checkSpecialEnd();
            	}
                slotTicks[slot] = 0;
                slotSteps[slot]++;
            }
        }
    }
    
	/**
	 * The timer is tested before it is decremented, so a timer of 90 lasts 92 calls. It is then
	 * preset to 20.
	 */
	public void tickFlash() {
    if(flashTimer-- < 0) {
    	flashing = false;
    	flashTimer = 20;
    }
	}
	
	public void reset() {
		health = baseHealth[characterId];
		setState(pose);
		setWeapon((byte) 0);
	}
	
	/**
	 * The post-increment test passes on the 17th call. reset then restores health, and the static
	 * Actor.stunned flag is cleared for all actors.
	 */
	public void tickStun()
    {
        if(stunTimer++ > 15)
        {
            stunTimer = 0;
            reset();
				blinking = true;
            Actor.stunned = false;
            return;
        }
    }
	
	/**
	 * Any shield turns the hit into a stun. Without shield, a rider is dismounted; otherwise state
	 * becomes 3.
	 */
	public void takeHit() {
		
    	if(shield > 0) {
    		Actor.stunned = true;
    	} else {
    		if(savedState != null) {
	    		restoreState();
    		} else {
	    		setState((byte) 3);
    		}
    	}
	}
	
	public void tickBlink() {
        if(blinking)
        {

			if(blinkIndex++ < blinkPattern.length - 1) {
				blink = blinkPattern[blinkIndex];
			} else {
				blinking = false;
				blinkIndex = 0;
				blink = 0;
			}
        }
	}
	
	// savedState keeps the pre-ride values that restoreState() puts back
	public void startRide(byte rideIndex, byte mode) {
		try {
		    savedState = new int[10];
		    savedState[0] = health;
		    savedState[1] = startShield;
		    savedState[2] = weapons[0];
		    savedState[3] = characterId;
		    savedState[4] = tilt;
		    savedState[5] = direction;
		    savedState[6] = angle;
		    savedState[7] = rideBonus[rideIndex];
		    savedState[8] = weapon;
		    savedState[9] = ammo;
		    setWeapon((byte) 0);
		    frameIndex = 0;
	    	this.mode = mode;
		    characterId = rideTable[rideIndex][this.mode][0];
		    health = baseHealth[characterId];
		    		    
		    weapons[0] = rideTable[rideIndex][this.mode][2];
		    shield = rideTable[rideIndex][this.mode][9];
		    angle = rideTable[rideIndex][this.mode][8];
		    direction = (byte)(angle / 5);
	        width = widths[characterId];
	        height = heights[characterId];
	    	posX = muzzleX = (byte)input.projectX(rideTable[rideIndex][this.mode][5], angle);
	    	muzzleY = (byte)input.projectY(rideTable[rideIndex][this.mode][5], angle);
		    autoAim = true;
		} catch(Exception ex) {
			System.out.println("ride: " + ex);
		}
	}
	
	/**
	 * setWeapon runs while savedState is still set, so it changes only weapon. Slot 0 is restored
	 * explicitly and its step is cleared. facing is left at 2, while direction takes the saved
	 * value. savedState is cleared last, returning update to the on-foot branches.
	 */
	public void restoreState() {
		try {
			game.spawnLabel((byte) 4, posX, posY, 0, (byte) -1);
		    autoAim = true;
		    characterId = (byte)savedState[3];
		    setWeapon((byte)savedState[8]);
		    ammo = (short)savedState[9];
		    direction = 2;
		    facing = 2;
		    frameIndex = 0;
		    health = savedState[0];
			shield = (byte)savedState[1];
	    	weapons[0] = (byte)savedState[2];
	    	slotSteps[0] = 0;
			tilt = (byte)savedState[4];
		    direction = (byte)savedState[5];
		    angle = (byte)savedState[6];
	        width = widths[characterId];
	        height = heights[characterId];
			savedState = null;
			muzzleY = muzzleX = 0;
		} catch(Exception ex) {
			System.out.println("rev err : " + ex);
		}
	
	}

    /**
     * The full width and a height of 1.5 times height above the pivot must lie in view. For width
     * 20 and height 30, px - 10 must be at least cameraX and py - 45 at least cameraY.
     */
    public boolean inPlayfield(int px, int py) {
        if(px - (width >> 1) >= GameCanvas.cameraX && px + (width >> 1) <= GameCanvas.cameraX + GameCanvas.SCREEN_WIDTH &&
       py - ((height * 3) / 2) >= GameCanvas.cameraY && py <= GameCanvas.cameraY + GameCanvas.VIEW_HEIGHT) {
    		return true;
    		} else {
    		return false;
    		}
    }
    /**
     * The window is fixed relative to the camera: x from 45 to 109 and pivot y from 115 to 171,
     * with no height margin.
     */
    public boolean inSafeZone(int px, int py) {
        if(px - (width >> 1) >= GameCanvas.cameraX + 45 && px + (width >> 1) <= GameCanvas.cameraX + 109 &&
       py >= GameCanvas.cameraY + 115 && py <= GameCanvas.cameraY + (171)) {
    		return true;
    		} else {
    		return false;
    		}
    }
    

    /**
     * Like inPlayfield, it keeps 1.5 times height above the pivot, within x 5 to 170 and y 112 to
     * 208 of the camera.
     */
    public boolean inTargetZone(int px, int py) {
        if(px - (width >> 1) >= GameCanvas.cameraX + 5 && px + (width >> 1) <= GameCanvas.cameraX + 170 &&
       py - ((height * 3) / 2) >= GameCanvas.cameraY + 112 && py <= GameCanvas.cameraY + (208)) {
    		return true;
    		} else {
    		return false;
    		}
    }
}
