/*
 * Models one moving map object: a position in whole pixels mirrored by an 8.8 fixed-point copy, an
 * eight-way facing, a hit box, health, and animation frame state. Each tick, update runs the
 * behavior and movement scripts, optionally steers toward a set target through computeVelocity,
 * ramps speed toward the target speed, clips the step against terrain cells with the scan methods
 * and slides along blocked edges, then culls sprites far outside the view. Animation frames are
 * picked from actionId plus a per-facing offset, so setDirection, setAction, advanceFrame and
 * loadFrame must stay consistent. Subclasses supply the spawn, start, action and removal hooks.
 */
import javax.microedition.lcdui.Graphics;

/**
 * onStart, isRemoved, onSpawn and onAction are left to subclasses; isRemoved gates both update and
 * advanceFrame.
 */
public abstract class Sprite {
    /**
     * When true, steerTowards and computeVelocity allow the four diagonal facings and scale
     * diagonal speed by three quarters; when false, movement and facing stay on one axis at a
     * time. Being static, it applies to every sprite at once.
     */
    public static boolean preferStraight = false;

    /**
     * Bit set read and written by this class: 0x4 lets an active, visible non-hero sprite link to
     * the hero on overlap, 0x8 enables terrain clipping in update, 0x10 is passed on as a draw
     * flag, 0x80 makes update steer toward targetX/targetY, 0x100 marks arrival there, 0x200 marks
     * a live link, 0x4000 means the last step was cut to zero, and the sign bit 0x8000 moves
     * drawing from render to renderOverlay.
     */
    public short stateFlags;

    /**
     * Per-axis blocked bits from the last clipped step: 0x1 right, 0x2 left, 0x4 down, 0x8 up;
     * update clears the low four bits before each scan.
     */
    private byte blockFlags;

    public static short noticeRange = 12;
    /**
     * Tile radius of updateBehavior's view-cone test that switches a wandering sprite to chasing
     * the hero.
     */
    public static short engageRange = 7;
    /**
     * Checked in update after both scripts have run; false there makes update call reset and skip
     * movement.
     */
    public boolean active;
    /**
     * Selects the queued-draw path in checkOnScreen instead of the frame-bounds visibility test.
     */
    public boolean useScreenCoords;
    /**
     * Recomputed by checkOnScreen; also one of the conditions for linking to the hero in update.
     */
    public boolean visible;

    /**
     * 8.8 fixed-point copies of posX/posY (pos << 8). Code that writes posX or posY directly must
     * refresh these, as setPosX and update do, because update computes each step from fixed +
     * speed.
     */
    public int fixedX;
    public int fixedY;
    public int posX;
    public int posY;
    /**
     * Current velocity in 1/256 pixel per tick; 256 moves one pixel per tick.
     */
    public int speedX;
    public int speedY;
    /**
     * Velocity that updateDirectionRunner ramps speedX/speedY toward, in the same units.
     */
    public int targetSpeedX;
    public int targetSpeedY;
    /**
     * Whole pixels per tick; computeVelocity multiplies it by 256 to get the target speed.
     */
    public int maxSpeed;
    /**
     * Destination used by computeVelocity while stateFlags bit 0x80 is set.
     */
    public int targetX;
    public int targetY;
    /**
     * Target saved by saveTargetPos and put back by restoreTargetPos.
     */
    private int savedX;
    private int savedY;

    /**
     * Hit box as inclusive pixel offsets from posX/posY; used by the terrain scans, the hero link
     * test and isBlockedAhead.
     */
    public short hitLeft;
    public short hitRight;
    public short hitTop;
    public short hitBottom;

    /**
     * Behavior state dispatched by updateBehavior; setBehavior changes it and restarts
     * actionTimer.
     */
    public byte state;
    public byte subState;

    /**
     * Eight-way facing counted clockwise from 0 = up (negative y): 2 right, 4 down, 6 left, odd
     * values the diagonals between them, as moveInDirection's velocity table shows.
     */
    private byte facing;
    public byte lastCellX;
    public byte lastCellY;
    public byte tileFlag;

    public int yOffset;

    /**
     * Partner set by tryAttach; both sides point at each other while linked.
     */
    private Sprite linkedSprite;

    /**
     * Speeds copied at the moment of linking; update uses their signs to decide which side to push
     * the hero out to and which way this sprite may not move.
     */
    private int savedSpeedX;
    private int savedSpeedY;

    public Sprite owner;

    /**
     * Both scripts run once per update, behavior first, then movement; movementScript's stopped
     * flag also serves as the guard in saveTargetPos/restoreTargetPos.
     */
    public ScriptInterpreter behaviorScript;
    public ScriptInterpreter movementScript;

    public short tileLayer;

    /**
     * Terrain layer index passed to MapScene.getNibbleAt by every scan and by the ray test.
     */
    public byte terrainMap;

    public int health;
    public int maxHealth;

    /**
     * Axis commitment for one-axis steering: 1 keep moving right, 2 left, 3 down, 4 up, 0 choose
     * again, 5 choose the other axis once.
     */
    private byte pendingTurn;

    /**
     * Set by the scan methods when a move stops flush against a corner or slope: the direction to
     * slide in, and for straight slides the pixels needed to clear the edge (Integer.MAX_VALUE if
     * the neighbouring cell is solid too). -1 means no slide.
     */
    private byte blockedDir;
    private int blockedDist;

    /**
     * Scratch fields for isPathClearTo, isWithinRadius and isInViewCone. Being static, they are
     * shared by every sprite, so these calls must not overlap.
     */
    private static int stepX;
    private static int stepY;
    private static int stepCount;
    private static int rayPixX;
    private static int rayPixY;
    private static int cellPixX;
    private static int cellPixY;
    private static int cellX;
    private static int cellY;
    private static int distSq;
    private static byte signX;
    private static byte signY;
    private static int deltaX;
    private static int deltaY;

    /**
     * Static, so reset on any sprite sets it back to -1 for all sprites.
     */
    public static int cachedX = -1;

    public static int cachedY = -1;

    /**
     * Animation source; null disables setAction and drawing and makes getFrameRects return
     * defaultRect.
     */
    public Animation animData;
    public int objectType;
    /**
     * Base index into the animation's per-direction tables; getAnimDirectionAdjust2 adds 0 to 3
     * for the current facing.
     */
    public int actionId;
    /**
     * Image index of the current frame (0 to 255) and how many advanceFrame calls it stays up,
     * both set by loadFrame.
     */
    private int frameNow;
    private int frameDuration;
    /**
     * Position within the current action's frame list, and calls counted toward frameDuration; a
     * negative frameTick is never counted up.
     */
    public int frameIndex;
    public int frameTick;
    /**
     * Set when advanceFrame wraps past the last frame; cleared only by setAction.
     */
    public boolean animEnded;
    /**
     * Two rectangles for the current frame as left, top, right, bottom, loaded by updateHitRects
     * and mirrored when flipped.
     */
    public short[] currentRect;
    public short[] nextRect;
    /**
     * Set by getAnimDirectionAdjust2 from bit 0x4 of the facing's clipRect entry; mirrors drawing
     * and the rectangles.
     */
    public boolean flipped;

    public short[] defaultRect;

    /**
     * Wander state used by updateAi: 0 pick a target, 1 walk, 2 pause; aiTimer counts the pause
     * and aiDir is the axis, 0 horizontal or 1 vertical.
     */
    private byte aiState;
    private byte aiTimer;

    private byte aiDir;
    /**
     * Ticks since the last setBehavior, counted up at the end of each updateBehavior call.
     */
    public int actionTimer;
    /**
     * Extra ticks the chase state waits beside the hero before switching to state 2.
     */
    public int retryCount;

    /**
     * Fields not set here keep Java defaults, so facing and maxSpeed start at 0 until reset sets
     * them to 4 and 2.
     */
    public Sprite() {
        this.tileLayer = 0;
        this.terrainMap = 0;
        this.pendingTurn = 0;
        this.blockedDir = -1;
        this.blockedDist = 0;
        this.currentRect = new short[4];
        this.nextRect = new short[4];
        this.defaultRect = new short[4];
        this.aiState = 0;
        this.aiTimer = 0;
        this.aiDir = 0;
        this.actionTimer = 0;
        this.retryCount = 0;
        // The scripts are created once here and reused; reset only stops them.
        this.behaviorScript = new ScriptInterpreter(ScriptInterpreter.startValue);
        this.movementScript = new ScriptInterpreter(ScriptInterpreter.flagValue);
        resetHitBox();
    }

    /**
     * The default box is 16 pixels wide (-8 to 7) and 8 high (-4 to 3), edges inclusive.
     */
    public final void resetHitBox() {
        this.hitLeft = -8;
        this.hitRight = 7;
        this.hitTop = -4;
        this.hitBottom = 3;
    }

    public final void setHitBox(short left, short top, short right, short bottom) {
        this.hitLeft = left;
        this.hitRight = right;
        this.hitTop = top;
        this.hitBottom = bottom;
    }

    /**
     * Adds n and clamps the result to 0..maxHealth; an n of 0 changes nothing. With health 8 and
     * maxHealth 10, +5 gives 10 and -20 gives 0.
     */
    public final void addHealth(int n) {
        if (n != 0) {
            this.health += n;
            if (this.health > 0 && this.health > this.maxHealth) this.health = this.maxHealth;
            if (this.health < 0) this.health = 0;
        }
    }

    private void setTargetSpeed(int vx, int vy) {
        this.targetSpeedY = vy;
        this.targetSpeedX = vx;
    }

    /**
     * Sets only the target speed; updateDirectionRunner ramps the real speed toward it on the next
     * update. A speed of 0 brings the sprite to a stop.
     */
    public final void moveForward(int speed) {
        moveInDirection(this.facing, speed);
    }

    /**
     * Diagonals use three quarters of the speed on each axis: speed 1024 gives d = (1024 >> 2) * 3
     * = 768, so direction 1 asks for (768, -768). Values outside 0 to 7 leave the target speed
     * unchanged.
     */
    private void moveInDirection(byte dir, int speed) {
        short d = (short) ((speed >> 2) * 3);
        switch (dir) {
            case 0:
                setTargetSpeed(0, -speed);
                return;
            case 1:
                setTargetSpeed(d, -d);
                return;
            case 2:
                setTargetSpeed(speed, 0);
                return;
            case 3:
                setTargetSpeed(d, d);
                return;
            case 4:
                setTargetSpeed(0, speed);
                return;
            case 5:
                setTargetSpeed(-d, d);
                return;
            case 6:
                setTargetSpeed(-speed, 0);
                return;
            case 7:
                setTargetSpeed(-d, -d);
                return;
        }
    }

    /**
     * Uses the opposite facing by adding 4 modulo 8: facing 2 gives 6, facing 5 gives 1. The
     * facing itself stays as it is.
     */
    public final void moveBackward(int speed) {
        moveInDirection((byte) (this.facing + 4 & 0x7), speed);
    }


    /**
     * Restarts the current action through setAction so that the frame list for the new facing is
     * loaded; setting the same facing again does nothing.
     */
    public final void setDirection(byte dir) {
        if (this.facing != dir) {

            this.facing = dir;
            setAction(this.actionId, true);
        }
    }

    public final byte getDirection() {
        return this.facing;
    }

    /**
     * Maps the eight facings to four clipRect entries: up for 0, 1 and 7; right for 2; down for 3,
     * 4 and 5; left for 6. The entry's low two bits are the offset added to actionId, and bit 0x4
     * sets flipped as a side effect, so every caller also refreshes mirroring.
     */
    private byte getAnimDirectionAdjust2(byte dir) {
        byte idx = 0;
        this.flipped = false;
        switch (dir) {
            case 0:
            case 1:
            case 7:
                idx = (byte) (this.animData.clipRect[0] & 0x3);
                this.flipped = ((this.animData.clipRect[0] & 0x4) != 0);
                break;
            case 2:
                idx = (byte) (this.animData.clipRect[1] & 0x3);
                this.flipped = ((this.animData.clipRect[1] & 0x4) != 0);
                break;
            case 3:
            case 4:
            case 5:
                idx = (byte) (this.animData.clipRect[2] & 0x3);
                this.flipped = ((this.animData.clipRect[2] & 0x4) != 0);
                break;
            case 6:
                idx = (byte) (this.animData.clipRect[3] & 0x3);
                this.flipped = ((this.animData.clipRect[3] & 0x4) != 0);
                break;
        }
        return idx;
    }


    /**
     * False when there is no animation or when all four per-facing entries are zero.
     */
    public final boolean hasAnimation() {
        if (this.animData == null) return false;
        if (this.animData.clipRect[0] == 0 && this.animData.clipRect[1] == 0 && this.animData.clipRect[2] == 0 && this.animData.clipRect[3] == 0)
            return false;
        return true;
    }


    /**
     * Writes both the pixel and the fixed-point position so the next update steps from here.
     */
    public final void setPosX(int x) {
        this.posX = x;
        this.fixedX = this.posX << 8;
    }


    public final void setPosY(int y) {
        this.posY = y;
        this.fixedY = this.posY << 8;
    }


    /**
     * Position relative to the map view origin.
     */
    public final int getScreenX() {
        return this.posX - MapScene.getViewX();
    }


    public final int getScreenY() {
        return this.posY - MapScene.getViewY();
    }


    public final void steerTowards(Sprite target) {
        steerTowards(target.posX, target.posY);
    }

    /**
     * Picks a facing from the offset (i, j) to the point. A cardinal direction wins when one axis
     * is more than twice the other; otherwise preferStraight takes the diagonal, and without it
     * the larger axis wins. For (10, -3): 6 < 10, so facing 2. For (10, -8) neither axis
     * dominates, giving 1 with preferStraight, else 2 since 10 > 8. An i of 0 takes the left-hand
     * branches, and (0, 0) ends at 4, or 5 with preferStraight.
     */
    public final void steerTowards(int targetX, int targetY) {
        int i = targetX - this.posX;
        int j = targetY - this.posY;
        if (i > 0) {
            if (j < 0) {
                if (-j > i << 1) {
                    setDirection((byte) 0);
                } else if (-(j << 1) < i) {
                    setDirection((byte) 2);
                } else if (preferStraight) {
                    setDirection((byte) 1);
                } else if (i > -j) {
                    setDirection((byte) 2);
                } else {
                    setDirection((byte) 0);
                }
            } else if (j > i << 1) {
                setDirection((byte) 4);
            } else if (j << 1 < i) {
                setDirection((byte) 2);
            } else if (preferStraight) {
                setDirection((byte) 3);
            } else if (i > j) {
                setDirection((byte) 2);
            } else {
                setDirection((byte) 4);
            }
        } else if (j < 0) {
            if (-j > -(i << 1)) {
                setDirection((byte) 0);
            } else if (-(j << 1) < -i) {
                setDirection((byte) 6);
            } else if (preferStraight) {
                setDirection((byte) 7);
            } else if (-i > -j) {
                setDirection((byte) 6);
            } else {
                setDirection((byte) 0);
            }
        } else if (j > -i << 1) {
            setDirection((byte) 4);
        } else if (j << 1 < -i) {
            setDirection((byte) 6);
        } else if (preferStraight) {
            setDirection((byte) 5);
        } else if (-i > j) {
            setDirection((byte) 6);
        } else {
            setDirection((byte) 4);
        }
    }


    /**
     * deltaDir counts quarter turns: 1 turns the facing two steps clockwise and rotates both
     * velocities by (x, y) -> (-y, x), so moving right becomes moving down; -1 turns the other way
     * with (x, y) -> (y, -x); 2 reverses both. Any other value changes only the facing, by
     * deltaDir * 2 steps.
     */
    public final void turnBy(byte deltaDir) {
        setDirection((byte) (this.facing + (deltaDir << 1) & 0x7));
        if (deltaDir == 1) {
            int tmp = this.targetSpeedX;
            this.targetSpeedX = -this.targetSpeedY;
            this.targetSpeedY = tmp;
            tmp = this.speedX;
            this.speedX = -this.speedY;
            this.speedY = tmp;
        } else if (deltaDir == 2) {
            this.targetSpeedX = -this.targetSpeedX;
            this.targetSpeedY = -this.targetSpeedY;
            this.speedX = -this.speedX;
            this.speedY = -this.speedY;
        } else if (deltaDir == -1) {
            int tmp = this.targetSpeedX;
            this.targetSpeedX = this.targetSpeedY;
            this.targetSpeedY = -tmp;
            tmp = this.speedX;
            this.speedX = this.speedY;
            this.speedY = -tmp;
        }
    }


    // Heads for (targetX, targetY); without preferStraight it moves along one axis at a time.
    private void computeVelocity() {
        // cvx/cvy start as the current speeds and are replaced only where the real speed must be
        // set directly; vx/vy become the new target speeds.
        int hdx, hdy, vx = 0, vy = 0, cvx = this.speedX, cvy = this.speedY;


        // Absolute distances, used only to choose the longer axis.
        hdx = this.posX - this.targetX;
        if (hdx < 0) hdx = -hdx;

        hdy = this.posY - this.targetY;
        if (hdy < 0) hdy = -hdy;


        // Farther than maxSpeed: ask for full speed and let updateDirectionRunner ramp to it.
        // Within maxSpeed: set both target and real speed to the exact remainder so this tick
        // lands on the target. With maxSpeed 2, posX 100 and targetX 101 this gives 256, one
        // pixel.
        if (this.posX > this.targetX) {
            if (this.posX - this.targetX > this.maxSpeed) {
                vx = -this.maxSpeed * 256;
            } else {
                vx = cvx = (this.targetX - this.posX) * 256;
            }
        } else if (this.posX < this.targetX) {
            if (this.targetX - this.posX > this.maxSpeed) {
                vx = this.maxSpeed * 256;
            } else {
                vx = cvx = (this.targetX - this.posX) * 256;
            }
        } else {
            vx = cvx = 0;
        }


        if (this.posY > this.targetY) {
            if (this.posY - this.targetY > this.maxSpeed) {
                vy = -this.maxSpeed * 256;
            } else {
                vy = cvy = (this.targetY - this.posY) * 256;
            }
        } else if (this.posY < this.targetY) {
            if (this.targetY - this.posY > this.maxSpeed) {
                vy = this.maxSpeed * 256;
            } else {
                vy = cvy = (this.targetY - this.posY) * 256;
            }
        } else {
            vy = cvy = 0;
        }


        // Only a diagonal offset needs handling here: either both axes at three quarters speed, or
        // one axis kept at a time.
        if (vx != 0 && vy != 0) {

            if (preferStraight) {
                vx = (vx >> 2) * 3;
                vy = (vy >> 2) * 3;
                cvx = (cvx >> 2) * 3;
                cvy = (cvy >> 2) * 3;
            } else {
                // pendingTurn 1 to 4 keeps the axis chosen earlier while its sign still points at
                // the target; once the sign flips, the commitment drops to 0 and a new axis is
                // chosen just below in the same call.
                if (this.pendingTurn == 1) {
                    if (vx > 0) {
                        setDirection((byte) 2);
                        cvy = vy = 0;
                    } else {
                        this.pendingTurn = 0;
                    }
                } else if (this.pendingTurn == 2) {
                    if (vx < 0) {
                        setDirection((byte) 6);
                        cvy = vy = 0;
                    } else {
                        this.pendingTurn = 0;
                    }
                } else if (this.pendingTurn == 3) {
                    if (vy > 0) {
                        setDirection((byte) 4);
                        cvx = vx = 0;
                    } else {
                        this.pendingTurn = 0;
                    }
                } else if (this.pendingTurn == 4) {
                    if (vy < 0) {
                        cvx = vx = 0;
                        setDirection((byte) 0);
                    } else {
                        this.pendingTurn = 0;
                    }
                }

                if (this.pendingTurn == 0 || this.pendingTurn == 5) {
                    // The longer remaining axis goes first, and a tie picks the vertical axis.
                    // With hdx 30, hdy 10 and the target to the left, only x moves, the facing
                    // becomes 6 and pendingTurn 2.
                    boolean prioritizeX = hdx > hdy;

                    // 5 asks for the other axis once, e.g. after being blocked
                    if (this.pendingTurn == 5) {
                        prioritizeX = !prioritizeX;
                        this.pendingTurn = 0;
                    }

                    if (prioritizeX) {
                        cvy = vy = 0;
                        if (vx < 0) {
                            setDirection((byte) 6);
                            this.pendingTurn = 2;
                        } else if (vx > 0) {
                            setDirection((byte) 2);
                            this.pendingTurn = 1;
                        }
                    } else {
                        cvx = vx = 0;
                        if (vy < 0) {
                            setDirection((byte) 0);
                            this.pendingTurn = 4;
                        } else if (vy > 0) {
                            setDirection((byte) 4);
                            this.pendingTurn = 3;
                        }
                    }
                }
            }
        }

        // speedX/speedY keep their old values unless set above, which is how the ramp in
        // updateDirectionRunner still applies on long moves.
        this.targetSpeedX = vx;
        this.targetSpeedY = vy;

        this.speedX = cvx;
        this.speedY = cvy;

        // Arrival is checked on the position before this tick's step, so it is reported on the
        // tick after the sprite reaches the target; it sets 0x100, clears 0x80 so update stops
        // calling here, and drops any axis commitment.
        if (this.posX == this.targetX && this.posY == this.targetY) {
            this.stateFlags = (short) (this.stateFlags | 0x100);
            this.stateFlags = (short) (this.stateFlags & 0xFFFFFF7F);
            this.pendingTurn = 0;
        } else if (preferStraight) {
            steerTowards(this.targetX, this.targetY);
        } else {
            // The facing follows whichever axis is moving; the vertical test comes last, so it
            // decides the facing whenever vy is non-zero.
            if (vx < 0) {
                setDirection((byte) 6);
            } else if (vx > 0) {
                setDirection((byte) 2);
            }
            if (vy < 0) {
                setDirection((byte) 0);
            } else if (vy > 0) {
                setDirection((byte) 4);
            }
        }
    }

    /**
     * Captures the target only on the first call after a restore, using movementScript.stopped as
     * the guard, so repeated calls keep the earliest saved target; pair each call with
     * restoreTargetPos, which only acts while the flag is set.
     */
    public final void saveTargetPos() {
        if (!this.movementScript.stopped) {
            this.movementScript.stopped = true;
            this.savedX = this.targetX;
            this.savedY = this.targetY;
        }
    }

    public final void restoreTargetPos() {
        if (this.movementScript.stopped) {
            this.movementScript.stopped = false;
            this.targetX = this.savedX;
            this.targetY = this.savedY;
        }
    }

    /**
     * Starts an approach from rest: both speeds are zeroed and bit 0x80 makes update call
     * computeVelocity. Bit 0x100 from an earlier arrival is left as it is.
     */
    public final void setTarget(int x, int y) {
        this.speedY = this.targetSpeedY = 0;
        this.speedX = this.targetSpeedX = 0;
        this.targetX = x;
        this.targetY = y;
        this.stateFlags = (short) (this.stateFlags | 0x80);
    }

    public abstract void onStart();

    // Returns how far the hit box can move in dir before hitting a wall tile;
    // when stopped at a corner or slope, blockedDir/blockedDist tell where to slide.
    private int scanBlockDistance(byte dir, int pixels) {
        // dir -1 returns before the reset below, so blockedDir/blockedDist from the previous scan
        // survive it.
        if (dir == -1) return 0;
        // Every other call starts clean, which is why update's slide step reads blockedDir before
        // making its own scans.
        this.blockedDir = -1;
        this.blockedDist = 0;
        switch (dir) {
            case 0:
                return scanBlockDistUp(pixels);
            case 2:
                return scanBlockDistRight(pixels);
            case 4:
                return scanBlockDistDown(pixels);
            case 6:
                return scanBlockDistLeft(pixels);
        }

        // diagonal moves only test the tile reached at the leading corner
        int tileX0, tileY0, tileX1, tileY1, farX, farY;
        switch (dir) {
            case 1: {
                // Leading corner is top-right. If the cell it would reach is solid, a solid cell
                // beside it on the current row caps the step one pixel short of that cell's left
                // edge, while a solid cell above on the current column instead returns the
                // distance from the top edge to the bottom of the row above. The caller applies
                // the one result to both axes.
                int right = this.posX + this.hitRight;
                int top = this.posY + this.hitTop;
                tileX0 = right / GameGrid.tileSize;
                tileY0 = top / GameGrid.tileSize;
                tileX1 = (right + pixels) / GameGrid.tileSize;
                tileY1 = (top - pixels) / GameGrid.tileSize;
                farX = tileX1 * GameGrid.tileSize;
                farY = (tileY1 + 1) * GameGrid.tileSize;
                if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY1) == 1) {
                    if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY0) == 1) pixels = farX - right - 1;
                    if (MapScene.getNibbleAt(this.terrainMap, tileX0, tileY1) == 1) return top - farY;
                }
                return pixels;
            }
            case 3: {
                // Bottom-right corner: the x cap stops one pixel short of the far column's left
                // edge, the y cap one pixel above the far row's top edge.
                int right = this.posX + this.hitRight;
                int bottom = this.posY + this.hitBottom;
                tileX0 = right / GameGrid.tileSize;
                tileY0 = bottom / GameGrid.tileSize;
                tileX1 = (right + pixels) / GameGrid.tileSize;
                tileY1 = (bottom + pixels) / GameGrid.tileSize;
                farX = tileX1 * GameGrid.tileSize;
                farY = tileY1 * GameGrid.tileSize;
                if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY1) == 1) {
                    if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY0) == 1) pixels = farX - right - 1;
                    if (MapScene.getNibbleAt(this.terrainMap, tileX0, tileY1) == 1) return farY - bottom - 1;
                }
                return pixels;
            }
            case 5: {
                // Bottom-left corner: x is capped at the right edge of the column to the left, y
                // one pixel above the row below.
                int left = this.posX + this.hitLeft;
                int bottom = this.posY + this.hitBottom;
                tileX0 = left / GameGrid.tileSize;
                tileY0 = bottom / GameGrid.tileSize;
                tileX1 = (left - pixels) / GameGrid.tileSize;
                tileY1 = (bottom + pixels) / GameGrid.tileSize;
                farX = (tileX1 + 1) * GameGrid.tileSize;
                farY = tileY1 * GameGrid.tileSize;
                if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY1) == 1) {
                    if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY0) == 1) pixels = left - farX;
                    if (MapScene.getNibbleAt(this.terrainMap, tileX0, tileY1) == 1) return farY - bottom - 1;
                }
                return pixels;
            }
            case 7: {
                // Top-left corner: both caps stop on the near edges of the far cell.
                int left = this.posX + this.hitLeft;
                int top = this.posY + this.hitTop;
                tileX0 = left / GameGrid.tileSize;
                tileY0 = top / GameGrid.tileSize;
                tileX1 = (left - pixels) / GameGrid.tileSize;
                tileY1 = (top - pixels) / GameGrid.tileSize;
                farX = (tileX1 + 1) * GameGrid.tileSize;
                farY = (tileY1 + 1) * GameGrid.tileSize;
                if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY1) == 1) {
                    if (MapScene.getNibbleAt(this.terrainMap, tileX1, tileY0) == 1) pixels = left - farX;
                    if (MapScene.getNibbleAt(this.terrainMap, tileX0, tileY1) == 1) return top - farY;
                }
                return pixels;
            }
        }
        return 0;
    }

    /**
     * Scans the rows above the hit box's top edge in the columns of its left and right edges and
     * returns how many of the requested pixels the box can rise. Cells of 1 stop it at the row's
     * bottom edge; cells of 2 under the left edge and 4 under the right edge stop it at a line
     * that moves with the edge's offset in its tile. Returning 0 against a cell edge or such a
     * line also records a slide in blockedDir/blockedDist.
     */
    private int scanBlockDistUp(int pixels) {
        int leftPx = this.posX + this.hitLeft;
        int rightPx = this.posX + this.hitRight;
        int topPx = this.posY + this.hitTop;
        int tileLeft = leftPx / GameGrid.tileSize;
        int tileRight = rightPx / GameGrid.tileSize;
        // Offsets of the left and right edges within their tiles, 0 to tileSize - 1; the 2 and 4
        // cells use them to place their stop line.
        int xTail = leftPx - tileLeft * GameGrid.tileSize;
        int xTail2 = rightPx - tileRight * GameGrid.tileSize;
        int tileRow = topPx / GameGrid.tileSize;
        // Bottom edge of the top edge's row; the loop moves it up one tile per row, so it is
        // always the bottom edge of the row being tested.
        int farPx = (tileRow + 1) * GameGrid.tileSize;
        int stopPx = topPx - pixels;
        int tileRowStop = stopPx / GameGrid.tileSize;
        // A step past the top of the map is refused outright.
        if (stopPx < 0) return 0;
        // The row the top edge is already in is checked first, since part of it may block.
        int cellA = MapScene.getNibbleAt(this.terrainMap, tileLeft, tileRow);
        int cellB = MapScene.getNibbleAt(this.terrainMap, tileRight, tileRow);
        if (cellA == 1) return 0;
        if (cellA == 2) {
            // This reduces to farPx - xTail: the stop line rises one pixel for each pixel the left
            // edge sits into its tile. With 16-pixel tiles, farPx 64 and xTail 5 it lies at 59; a
            // top edge at or above 59 is pressed against it and slides up-right (blockedDir 1).
            int wallBottom = farPx - (GameGrid.tileSize - (GameGrid.tileSize - xTail));
            if (topPx <= wallBottom) {
                this.blockedDir = 1;
                return 0;
            }
            if (stopPx <= wallBottom) return topPx - wallBottom;
        }
        if (cellB == 1) return 0;
        if (cellB == 4) {
            int wallBottom = farPx - (GameGrid.tileSize - xTail2);
            if (topPx <= wallBottom) {
                this.blockedDir = 7;
                return 0;
            }
            if (stopPx <= wallBottom) return topPx - wallBottom;
        }
        // Rows fully above the current one, up to the row the step would reach; in each row the
        // left column is tested before the right.
        if (tileRow != tileRowStop) {
            for (int ty = tileRow - 1; ty >= tileRowStop; ty--) {
                cellA = MapScene.getNibbleAt(this.terrainMap, tileLeft, ty);
                cellB = MapScene.getNibbleAt(this.terrainMap, tileRight, ty);

                farPx -= GameGrid.tileSize;
                if (cellA == 1) {
                    // The top edge ends at the blocking row's bottom edge. When already flush and
                    // only the left column is blocked, the sprite slides right; blockedDist is the
                    // distance for the left edge to reach the next column, e.g. 48 - 37 = 11 with
                    // 16-pixel tiles and leftPx 37, or Integer.MAX_VALUE when that column is
                    // blocked in this row too.
                    pixels = topPx - farPx;

                    if (pixels == 0 && cellB != 1) {
                        this.blockedDir = 2;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tileLeft + 1, ty) != 1) ? ((tileLeft + 1) * GameGrid.tileSize - leftPx) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellA == 2) {
                    // Reduces to xTail; 0 puts the stop line on the row's bottom edge, so the cell
                    // acts as solid and slides up-right when flush.
                    int slope = GameGrid.tileSize - (GameGrid.tileSize - xTail);
                    if (slope == 0) {
                        pixels = topPx - farPx;
                        if (pixels == 0) this.blockedDir = 1;
                        return pixels;
                    }
                    int wallBottom = farPx - slope;
                    if (stopPx <= wallBottom) return topPx - wallBottom;
                }
                if (cellB == 1) {
                    pixels = topPx - farPx;

                    // Mirror of the left-column case: slide left by rightPx - tileRight * tileSize
                    // + 1 pixels, the amount that moves the right edge out of its column.
                    if (pixels == 0 && cellA != 1) {
                        this.blockedDir = 6;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tileRight - 1, ty) != 1) ? (rightPx - (tileRight - 1 + 1) * GameGrid.tileSize + 1) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellB == 4) {
                    int slope = GameGrid.tileSize - xTail2;
                    if (slope == 0) {
                        pixels = topPx - farPx;
                        if (pixels == 0) this.blockedDir = 7;
                        return pixels;
                    }
                    int wallBottom = farPx - slope;
                    if (stopPx <= wallBottom) return topPx - wallBottom;
                }
            }
        }
        // No block within range: the whole request is allowed.
        return pixels;
    }


    /**
     * Downward counterpart of scanBlockDistUp: cells of 5 under the left edge and 3 under the
     * right edge are the partial blocks, a step reaching a row index at or past MapScene.mapHeight
     * is refused, and a bottom edge stops one pixel above a blocking row (farPx - bottomPx - 1),
     * since hit-box edges are inclusive.
     */
    private int scanBlockDistDown(int pixels) {
        int leftPx = this.posX + this.hitLeft;
        int rightPx = this.posX + this.hitRight;
        int bottomPx = this.posY + this.hitBottom;
        int tileLeft = leftPx / GameGrid.tileSize;
        int tileRight = rightPx / GameGrid.tileSize;
        int xTail = leftPx - tileLeft * GameGrid.tileSize;
        int xTail2 = rightPx - tileRight * GameGrid.tileSize;
        int tileRow = bottomPx / GameGrid.tileSize;
        int farPx = tileRow * GameGrid.tileSize;
        int stopPx = bottomPx + pixels;
        int rowStop = stopPx / GameGrid.tileSize;

        if (rowStop >= MapScene.mapHeight) return 0;
        int cellA = MapScene.getNibbleAt(this.terrainMap, tileLeft, tileRow);
        int cellB = MapScene.getNibbleAt(this.terrainMap, tileRight, tileRow);
        if (cellA == 1) return 0;
        if (cellA == 5) {
            // Reduces to farPx + xTail: the stop line drops with the left edge's offset in its
            // tile; a bottom edge at or below it slides down-right (blockedDir 3).
            int wallTop = farPx + (GameGrid.tileSize - (GameGrid.tileSize - xTail));
            if (bottomPx >= wallTop) {
                this.blockedDir = 3;
                return 0;
            }
            if (stopPx >= wallTop) return wallTop - bottomPx;
        }
        if (cellB == 1) return 0;
        if (cellB == 3) {
            // The right-edge line sits one pixel higher than the mirrored formula would give; the
            // loop's --slope keeps that same offset for rows below.
            int wallTop = farPx + (GameGrid.tileSize - xTail2) - 1;
            if (bottomPx >= wallTop) {
                this.blockedDir = 5;
                return 0;
            }
            if (stopPx >= wallTop) return wallTop - bottomPx;
        }
        if (tileRow != rowStop) {
            for (int ty = tileRow + 1; ty <= rowStop; ty++) {
                cellA = MapScene.getNibbleAt(this.terrainMap, tileLeft, ty);
                cellB = MapScene.getNibbleAt(this.terrainMap, tileRight, ty);

                farPx += GameGrid.tileSize;
                if (cellA == 1) {
                    pixels = farPx - bottomPx - 1;

                    if (pixels == 0 && cellB != 1) {
                        this.blockedDir = 2;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tileLeft + 1, ty) != 1) ? ((tileLeft + 1) * GameGrid.tileSize - leftPx) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellA == 5) {
                    int slope = GameGrid.tileSize - (GameGrid.tileSize - xTail);
                    if (slope == 0) {
                        pixels = farPx - bottomPx - 1;
                        if (pixels == 0) this.blockedDir = 3;
                        return pixels;
                    }
                    int wallTop = farPx + slope;
                    if (stopPx >= wallTop) return wallTop - bottomPx;
                }
                if (cellB == 1) {
                    pixels = farPx - bottomPx - 1;

                    if (pixels == 0 && cellA != 1) {
                        this.blockedDir = 6;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tileRight - 1, ty) != 1) ? (rightPx - (tileRight - 1 + 1) * GameGrid.tileSize + 1) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellB == 3) {
                    int slope = GameGrid.tileSize - xTail2;
                    // Pre-decrement: an offset of tileSize - 1 puts the line on the row's top
                    // edge, so the cell acts as solid.
                    if (--slope == 0) {
                        pixels = farPx - bottomPx - 1;
                        if (pixels == 0) this.blockedDir = 5;
                        return pixels;
                    }
                    int wallTop = farPx + slope;
                    if (stopPx >= wallTop) return wallTop - bottomPx;
                }
            }
        }
        return pixels;
    }


    /**
     * Horizontal counterpart working column by column for the top and bottom edges: cells of 4 at
     * the top edge and 3 at the bottom edge are partial blocks, a step into a column at or past
     * MapScene.mapWidth is refused, and a flush stop with only one row blocked slides down (4) or
     * up (0).
     */
    private int scanBlockDistRight(int pixels) {
        int topPx = this.posY + this.hitTop;
        int bottomPx = this.posY + this.hitBottom;
        int rightPx = this.posX + this.hitRight;
        int tileTop = topPx / GameGrid.tileSize;
        int tileBottom = bottomPx / GameGrid.tileSize;
        int yTail = topPx - tileTop * GameGrid.tileSize;
        int yTail2 = bottomPx - tileBottom * GameGrid.tileSize;
        int tileCol = rightPx / GameGrid.tileSize;
        int farPx = tileCol * GameGrid.tileSize;
        int stopPx = rightPx + pixels;
        int tileColStop = stopPx / GameGrid.tileSize;
        if (tileColStop >= MapScene.mapWidth) return 0;
        int cellA = MapScene.getNibbleAt(this.terrainMap, tileCol, tileTop);
        int cellB = MapScene.getNibbleAt(this.terrainMap, tileCol, tileBottom);
        if (cellA == 1) return 0;
        if (cellA == 4) {
            // Reduces to farPx + yTail; a right edge already at or past it slides down-right
            // (blockedDir 3).
            int wallLeft = farPx + (GameGrid.tileSize - (GameGrid.tileSize - yTail));
            if (rightPx >= wallLeft) {
                this.blockedDir = 3;
                return 0;
            }
            if (stopPx >= wallLeft) return wallLeft - rightPx;
        }
        if (cellB == 1) return 0;
        if (cellB == 3) {
            int wallLeft = farPx + (GameGrid.tileSize - yTail2) - 1;
            if (rightPx >= wallLeft) {
                this.blockedDir = 1;
                return 0;
            }
            if (stopPx >= wallLeft) return wallLeft - rightPx;
        }
        if (tileCol != tileColStop) {
            for (int tx = tileCol + 1; tx <= tileColStop; tx++) {
                cellA = MapScene.getNibbleAt(this.terrainMap, tx, tileTop);
                cellB = MapScene.getNibbleAt(this.terrainMap, tx, tileBottom);

                farPx += GameGrid.tileSize;
                if (cellA == 1) {
                    // The right edge ends one pixel before the blocking column; blockedDist is how
                    // far the top edge must drop to leave its row.
                    pixels = farPx - rightPx - 1;

                    if (pixels == 0 && cellB != 1) {
                        this.blockedDir = 4;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tx, tileTop + 1) != 1) ? ((tileTop + 1) * GameGrid.tileSize - topPx) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellA == 4) {
                    int slope = GameGrid.tileSize - (GameGrid.tileSize - yTail);
                    if (slope == 0) {
                        pixels = farPx - rightPx - 1;
                        if (pixels == 0) this.blockedDir = 3;
                        return pixels;
                    }
                    int wallLeft = farPx + slope;
                    if (stopPx >= wallLeft) return wallLeft - rightPx;
                }
                if (cellB == 1) {
                    pixels = farPx - rightPx - 1;

                    if (pixels == 0 && cellA != 1) {
                        // Only the bottom row blocked: slide up by the amount that lifts the
                        // bottom edge out of its row.
                        this.blockedDir = 0;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tx, tileBottom - 1) != 1) ? (bottomPx - (tileBottom - 1 + 1) * GameGrid.tileSize + 1) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellB == 3) {
                    int slope = GameGrid.tileSize - yTail2;
                    if (--slope == 0) {
                        pixels = farPx - rightPx - 1;
                        if (pixels == 0) this.blockedDir = 1;
                        return pixels;
                    }
                    int wallLeft = farPx + slope;
                    if (stopPx >= wallLeft) return wallLeft - rightPx;
                }
            }
        }
        return pixels;
    }


    /**
     * Leftward counterpart: cells of 2 at the top edge and 5 at the bottom edge are partial
     * blocks, a step past x 0 is refused, and the left edge stops on the first pixel right of a
     * blocking column (leftPx - farPx).
     */
    private int scanBlockDistLeft(int pixels) {
        int topPx = this.posY + this.hitTop;
        int bottomPx = this.posY + this.hitBottom;
        int leftPx = this.posX + this.hitLeft;
        int tileTop = topPx / GameGrid.tileSize;
        int tileBottom = bottomPx / GameGrid.tileSize;
        int yTail = topPx - tileTop * GameGrid.tileSize;
        int yTail2 = bottomPx - tileBottom * GameGrid.tileSize;
        int tileCol = leftPx / GameGrid.tileSize;
        int farPx = (tileCol + 1) * GameGrid.tileSize;
        int stopPx = leftPx - pixels;
        int tileColStop = stopPx / GameGrid.tileSize;
        if (stopPx < 0) return 0;
        int cellA = MapScene.getNibbleAt(this.terrainMap, tileCol, tileTop);
        int cellB = MapScene.getNibbleAt(this.terrainMap, tileCol, tileBottom);
        if (cellA == 1) return 0;
        if (cellA == 2) {
            // Reduces to farPx - yTail; a left edge at or before it slides down-left (blockedDir
            // 5).
            int wallRight = farPx - (GameGrid.tileSize - (GameGrid.tileSize - yTail));
            if (leftPx <= wallRight) {
                this.blockedDir = 5;
                return 0;
            }
            if (stopPx <= wallRight) return leftPx - wallRight;
        }
        if (cellB == 1) return 0;
        if (cellB == 5) {
            int wallRight = farPx - (GameGrid.tileSize - yTail2);
            if (leftPx <= wallRight) {
                this.blockedDir = 7;
                return 0;
            }
            if (stopPx <= wallRight) return leftPx - wallRight;
        }
        if (tileCol != tileColStop) {
            for (int tx = tileCol - 1; tx >= tileColStop; tx--) {
                cellA = MapScene.getNibbleAt(this.terrainMap, tx, tileTop);
                cellB = MapScene.getNibbleAt(this.terrainMap, tx, tileBottom);

                farPx -= GameGrid.tileSize;
                if (cellA == 1) {
                    pixels = leftPx - farPx;

                    if (pixels == 0 && cellB != 1) {
                        this.blockedDir = 4;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tx, tileTop + 1) != 1) ? ((tileTop + 1) * GameGrid.tileSize - topPx) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellA == 2) {
                    int slope = GameGrid.tileSize - (GameGrid.tileSize - yTail);
                    if (slope == 0) {
                        pixels = leftPx - farPx;
                        if (pixels == 0) this.blockedDir = 5;
                        return pixels;
                    }
                    int wallRight = farPx - slope;
                    if (stopPx <= wallRight) return leftPx - wallRight;
                }
                if (cellB == 1) {
                    pixels = leftPx - farPx;

                    if (pixels == 0 && cellA != 1) {
                        this.blockedDir = 0;
                        this.blockedDist = (MapScene.getNibbleAt(this.terrainMap, tx, tileBottom - 1) != 1) ? (bottomPx - (tileBottom - 1 + 1) * GameGrid.tileSize + 1) : Integer.MAX_VALUE;
                    }
                    return pixels;
                }
                if (cellB == 5) {
                    int slope = GameGrid.tileSize - yTail2;
                    if (slope == 0) {
                        pixels = leftPx - farPx;
                        if (pixels == 0) this.blockedDir = 7;
                        return pixels;
                    }
                    int wallRight = farPx - slope;
                    if (stopPx <= wallRight) return leftPx - wallRight;
                }
            }
        }
        return pixels;
    }


    /**
     * Moves each speed toward its target by at most 5120 (20 pixels per tick) per call and clamps
     * at the target, so most targets are reached in one call: speed -1024 toward 512 becomes 4096,
     * clamped to 512.
     */
    private void updateDirectionRunner() {
        if (this.speedX > this.targetSpeedX) {
            this.speedX -= 5120;
            if (this.speedX < this.targetSpeedX) {
                this.speedX = this.targetSpeedX;
            }
        } else if (this.speedX < this.targetSpeedX) {
            this.speedX += 5120;
            if (this.speedX > this.targetSpeedX) {
                this.speedX = this.targetSpeedX;
            }
        }
        if (this.speedY > this.targetSpeedY) {
            this.speedY -= 5120;
            if (this.speedY < this.targetSpeedY) {
                this.speedY = this.targetSpeedY;
            }
        } else if (this.speedY < this.targetSpeedY) {
            this.speedY += 5120;
            if (this.speedY > this.targetSpeedY) {
                this.speedY = this.targetSpeedY;
            }
        }
    }


    public void update() {
        // A removed sprite does nothing; a sprite the scripts deactivate is reset before any
        // movement happens.
        if (isRemoved()) return;
        // Only a non-hero sprite that is active, visible and has bit 0x4 tests for overlap with
        // MapScene.hero.
        boolean sticky = (this != MapScene.hero && this.active && this.visible && (this.stateFlags & 0x4) != 0);
        if (sticky) {
            tryAttach(this.posX, this.posY, MapScene.hero);
            if ((this.stateFlags & 0x200) != 0) {
                // push the touching sprite out to our edge
                if (this.linkedSprite.savedSpeedX < 0) {
                    this.linkedSprite.posX = this.posX + this.hitRight - this.linkedSprite.hitLeft;
                } else if (this.linkedSprite.savedSpeedX > 0) {
                    this.linkedSprite.posX = this.posX + this.hitLeft - this.linkedSprite.hitRight;
                }
                if (this.linkedSprite.savedSpeedY < 0) {
                    this.linkedSprite.posY = this.posY + this.hitBottom - this.linkedSprite.hitTop;
                } else if (this.linkedSprite.savedSpeedY > 0) {
                    this.linkedSprite.posY = this.posY + this.hitTop - this.linkedSprite.hitBottom;
                }
                this.linkedSprite.fixedX = this.linkedSprite.posX << 8;
                this.linkedSprite.fixedY = this.linkedSprite.posY << 8;
            }
        }
        // The scripts run before movement, so anything they change on this sprite is used by this
        // tick's step.
        this.behaviorScript.execute(this);
        this.movementScript.execute(this);
        if (!this.active) {
            reset();
            return;
        }
        // computeVelocity runs before the ramp, and its exact-remainder speeds already equal their
        // targets, so the ramp leaves them alone.
        if ((this.stateFlags & 0x80) != 0) computeVelocity();
        updateDirectionRunner();
        // Step in whole pixels is the floor of (fixed + speed) / 256 minus posX. The fixed
        // positions are rebuilt from posX after each step, so fractions are dropped every tick:
        // from posX 100, speed 384 moves 1 pixel, and -384 moves -2 because the shift rounds down.
        int howHowmuchSpeedCanIgo = (this.fixedX + this.speedX) >> 8;
        int howHowmuchSpeedCanIdo = (this.fixedY + this.speedY) >> 8;
        int hideIcanMoveX = howHowmuchSpeedCanIgo - this.posX;
        int hideIcanMoveY = howHowmuchSpeedCanIdo - this.posY;
        int borrow = 0;
        // While linked, this sprite may not move toward the side the hero was pushed to, and may
        // not move at all if the hero stood still at link time.
        if (sticky && (this.stateFlags & 0x4) != 0 && (this.stateFlags & 0x200) != 0) {
            if (this.linkedSprite.savedSpeedX < 0) {
                if (hideIcanMoveX > 0) hideIcanMoveX = 0;
            } else if (this.linkedSprite.savedSpeedX > 0 && hideIcanMoveX < 0) {
                hideIcanMoveX = 0;
            }
            if (this.linkedSprite.savedSpeedY < 0) {
                if (hideIcanMoveY > 0) hideIcanMoveY = 0;
            } else if (this.linkedSprite.savedSpeedY > 0 && hideIcanMoveY < 0) {
                hideIcanMoveY = 0;
            }
            if (this.linkedSprite.savedSpeedX == 0 && this.linkedSprite.savedSpeedY == 0 && (hideIcanMoveX != 0 || hideIcanMoveY != 0)) {
                hideIcanMoveX = hideIcanMoveY = 0;
            }
        }
        // Clipping scans y first and then x, each by the sign of its speed; borrow keeps the
        // requested size of the last axis scanned. A zero result, including one from a step that
        // rounded to zero pixels, sets 0x4000 and that axis's blockFlags bit.
        if ((this.stateFlags & 0x8) != 0) {
            this.blockFlags = (byte) (this.blockFlags & 0xFFFFFFF0);
            this.stateFlags = (short) (this.stateFlags & 0xFFFFBFFF);
            if (this.speedY > 0) {
                borrow = hideIcanMoveY;
                hideIcanMoveY = scanBlockDistance((byte) 4, hideIcanMoveY);

                if (hideIcanMoveY == 0) {
                    this.stateFlags = (short) (this.stateFlags | 0x4000);
                    this.blockFlags = (byte) (this.blockFlags | 0x4);
                }
            } else if (this.speedY < 0) {
                borrow = -hideIcanMoveY;

                hideIcanMoveY = -scanBlockDistance((byte) 0, borrow);
                if (hideIcanMoveY == 0) {
                    this.stateFlags = (short) (this.stateFlags | 0x4000);
                    this.blockFlags = (byte) (this.blockFlags | 0x8);
                }
            }
            if (this.speedX > 0) {
                borrow = hideIcanMoveX;
                hideIcanMoveX = scanBlockDistance((byte) 2, hideIcanMoveX);
                if (hideIcanMoveX == 0) {
                    this.stateFlags = (short) (this.stateFlags | 0x4000);
                    this.blockFlags = (byte) (this.blockFlags | 0x1);
                }
            } else if (this.speedX < 0) {
                borrow = -hideIcanMoveX;
                hideIcanMoveX = -scanBlockDistance((byte) 6, borrow);
                if (hideIcanMoveX == 0) {
                    this.stateFlags = (short) (this.stateFlags | 0x4000);
                    this.blockFlags = (byte) (this.blockFlags | 0x2);
                }
            }
            // slide along the obstacle at three quarters of the attempted step
            if (this.blockedDir != -1) {
                // ppp is borrow * 768 >> 10, three quarters rounded down: 4 gives 3 and 1 gives 0,
                // so one-pixel steps never slide. blockedDir here comes from the last scan, which
                // is the x scan whenever x speed is non-zero.
                int ppp = (borrow << 8) * 3 >> 10;
                if (this.blockedDir == 0) {
                    // Straight slides go no farther than blockedDist, the distance needed to clear
                    // the corner.
                    if (this.blockedDist > ppp) {
                        hideIcanMoveY = -scanBlockDistance((byte) 0, ppp);
                    } else {
                        hideIcanMoveY = -scanBlockDistance((byte) 0, this.blockedDist);
                    }
                } else if (this.blockedDir == 4) {
                    if (this.blockedDist > ppp) {
                        hideIcanMoveY = scanBlockDistance((byte) 4, ppp);
                    } else {
                        hideIcanMoveY = scanBlockDistance((byte) 4, this.blockedDist);
                    }
                } else if (this.blockedDir == 6) {
                    if (this.blockedDist > ppp) {
                        hideIcanMoveX = -scanBlockDistance((byte) 6, ppp);
                    } else {
                        hideIcanMoveX = -scanBlockDistance((byte) 6, this.blockedDist);
                    }
                } else if (this.blockedDir == 2) {
                    if (this.blockedDist > ppp) {
                        hideIcanMoveX = scanBlockDistance((byte) 2, ppp);
                    } else {
                        hideIcanMoveX = scanBlockDistance((byte) 2, this.blockedDist);
                    }
                } else if (this.blockedDir == 1) {
                    // Slope slides use one diagonal scan result for both axes, signed by the slide
                    // direction: 1 is +x -y, 7 is -x -y, 3 is +x +y, 5 is -x +y.
                    int slide = scanBlockDistance((byte) 1, ppp);
                    hideIcanMoveX = slide;
                    hideIcanMoveY = -slide;
                } else if (this.blockedDir == 7) {
                    hideIcanMoveX = hideIcanMoveY = -scanBlockDistance((byte) 7, ppp);
                } else if (this.blockedDir == 3) {
                    hideIcanMoveX = hideIcanMoveY = scanBlockDistance((byte) 3, ppp);
                } else if (this.blockedDir == 5) {

                    hideIcanMoveX = -(hideIcanMoveY = scanBlockDistance((byte) 5, ppp));
                }
            }
        }
        this.posX += hideIcanMoveX;
        this.posY += hideIcanMoveY;
        // Fixed positions are rebuilt from whole pixels, dropping any sub-pixel remainder.
        this.fixedX = this.posX << 8;
        this.fixedY = this.posY << 8;
        // Cells of 10 and 11 under the sprite's position switch terrainMap to 0 and 1, so later
        // scans read that layer.
        if (tileAt(this.terrainMap, this.posX, this.posY) == 10) {
            this.terrainMap = 0;
        } else if (tileAt(this.terrainMap, this.posX, this.posY) == 11) {
            this.terrainMap = 1;
        }
        // Removed once more than six tiles outside the view rectangle, which spans mapCols by
        // mapRows tiles from the view origin.
        if (this.posX < MapScene.getViewX() - GameGrid.tileSize * 6 || this.posX > MapScene.getViewX() + GameGrid.tileSize * (GameGrid.mapCols + 6) || this.posY < MapScene.getViewY() - GameGrid.tileSize * 6 || this.posY > MapScene.getViewY() + GameGrid.tileSize * (GameGrid.mapRows + 6))
            MapScene.removeObject(this);
    }

    public abstract boolean isRemoved();

    /**
     * Strict inequalities mean boxes that only touch edges do not overlap. On overlap both sprites
     * link to each other, get 0x200 and record their current speeds. Otherwise only this sprite's
     * link, saved speeds and 0x200 bit are cleared; the other sprite's fields are left as they
     * are.
     */
    private boolean tryAttach(int ourPosX, int ourPosY, Sprite other) {
        noHit:
        {
            if (ourPosX + this.hitLeft >= other.posX + other.hitRight) break noHit;
            if (ourPosX + this.hitRight <= other.posX + other.hitLeft) break noHit;
            if (ourPosY + this.hitTop >= other.posY + other.hitBottom) break noHit;
            if (ourPosY + this.hitBottom <= other.posY + other.hitTop) break noHit;
            this.linkedSprite = other;
            other.linkedSprite = this;
            this.stateFlags = (short) (this.stateFlags | 0x200);
            other.stateFlags = (short) (other.stateFlags | 0x200);
            this.savedSpeedX = this.speedX;
            this.savedSpeedY = this.speedY;
            other.savedSpeedX = other.speedX;
            other.savedSpeedY = other.speedY;
            return true;
        }
        this.linkedSprite = null;
        this.savedSpeedX = 0;
        this.savedSpeedY = 0;
        this.stateFlags = (short) (this.stateFlags & 0xFFFFFDFF);
        return false;
    }


    /**
     * Reads the terrain cell containing a pixel position.
     */
    private static int tileAt(int terrainMap, int pixelX, int pixelY) {
        return MapScene.getNibbleAt(terrainMap, pixelX / GameGrid.tileSize, pixelY / GameGrid.tileSize);
    }

    public final boolean isWithinRadius(Sprite target, int tileRadius) {
        return isWithinRadius(target.posX, target.posY, tileRadius);
    }

    /**
     * Compares squared pixel distance with the squared tile radius, so no square root is needed; a
     * target exactly on the radius is outside. With 16-pixel tiles and radius 3 the limit is 2304,
     * so an offset of (30, 30), 1800, is inside. The squared distance is left in the shared
     * distSq.
     */
    public final boolean isWithinRadius(int targetPosX, int targetPosY, int tileRadius) {
        int radSq = GameGrid.tileSize * GameGrid.tileSize * (tileRadius * tileRadius);
        int dx = targetPosX - this.posX;
        int dy = targetPosY - this.posY;
        distSq = dx * dx + dy * dy;
        return (distSq < radSq);
    }

    public final boolean isPathClearTo(Sprite target) {
        return isPathClearTo(target.posX, target.posY);
    }

    // Walks the line to the target in 8.8 fixed point; false if it crosses a solid tile.
    public final boolean isPathClearTo(int targetPosX, int targetPosY) {
        deltaX = targetPosX - this.posX;
        deltaY = targetPosY - this.posY;
        // A zero offset becomes 1 so the divisions below never divide by zero.
        if (deltaX == 0) deltaX = 1;
        if (deltaY == 0) deltaY = 1;
        rayPixX = this.fixedX;
        rayPixY = this.fixedY;
        // cellPix tracks the ray's offset inside its current tile in 8.8, and cellX/cellY is that
        // tile.
        cellPixX = (this.posX % GameGrid.tileSize) << 8;
        cellPixY = (this.posY % GameGrid.tileSize) << 8;
        cellX = this.posX / GameGrid.tileSize;
        cellY = this.posY / GameGrid.tileSize;
        boolean wrapX = false;
        // The longer axis advances exactly one pixel (256) per step and the other by the matching
        // fraction: for (40, -10), stepX is 256, stepY is -2560 / 40 = -64, over 40 steps.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            signX = (byte) ((deltaX < 0) ? -1 : 1);
            stepX = signX << 8;
            stepY = (deltaY << 8) / Math.abs(deltaX);
            signY = (byte) ((stepY < 0) ? -1 : 1);
            stepCount = Math.abs(deltaX);
        } else {
            signY = (byte) ((deltaY < 0) ? -1 : 1);
            stepY = signY << 8;
            stepX = (deltaX << 8) / Math.abs(deltaY);
            signX = (byte) ((stepX < 0) ? -1 : 1);
            stepCount = Math.abs(deltaY);
        }
        for (int i = 0; i < stepCount; i++) {
            rayPixX += stepX;
            rayPixY += stepY;
            cellPixX += stepX;
            cellPixY += stepY;
            // Leaving the tile's fixed-point span moves to the neighbouring cell and wraps the
            // offset; terrain is tested only after a cell change, so the starting cell is never
            // tested.
            if (cellPixX > GameGrid.tileSizeFixed || cellPixX < 0) {
                wrapX = true;
                cellX += signX;
                cellPixX = (cellPixX < 0) ? (cellPixX + GameGrid.tileSizeFixed) : (cellPixX - GameGrid.tileSizeFixed);
            }
            if (cellPixY > GameGrid.tileSizeFixed || cellPixY < 0) {
                wrapX = true;
                cellY += signY;
                cellPixY = (cellPixY < 0) ? (cellPixY + GameGrid.tileSizeFixed) : (cellPixY - GameGrid.tileSizeFixed);
            }
            if (wrapX) {
                if (MapScene.getNibbleAt(this.terrainMap, cellX, cellY) == 1) return false;
                wrapX = false;
            }
        }
        // Reaching the end without meeting a cell of 1 means the line is clear.
        return true;
    }

    public final boolean isInViewCone(Sprite target, int tileRadius) {
        return isInViewCone(target.posX, target.posY, tileRadius);
    }

    /**
     * Within the tile radius (inclusive here, unlike isWithinRadius), a cardinal facing sees the
     * half-plane in front and a diagonal facing the quarter-plane between its two axes; offsets on
     * the dividing lines count as seen. Facing 2 with the target at dx -1 fails, while a target on
     * the sprite's own position is seen for any facing 0 to 7.
     */
    public final boolean isInViewCone(int targetPosX, int targetPosY, int tileRadius) {
        int testRadius = GameGrid.tileSize * GameGrid.tileSize * (tileRadius * tileRadius);
        int testX = targetPosX - this.posX;
        int testY = targetPosY - this.posY;
        distSq = testX * testX + testY * testY;
        if (distSq > testRadius) return false;
        switch (this.facing) {
            case 0:
                return (testY <= 0);
            case 1:
                return (testX >= 0 && testY <= 0);
            case 2:
                return (testX >= 0);
            case 3:
                return (testX >= 0 && testY >= 0);
            case 4:
                return (testY >= 0);
            case 5:
                return (testX <= 0 && testY >= 0);
            case 6:
                return (testX <= 0);
            case 7:
                return (testX <= 0 && testY <= 0);
        }
        return false;
    }

    public abstract void onSpawn();

    /**
     * Returns the sprite to an inactive default state: scripts stopped, link and owner dropped,
     * facing 4, maxSpeed 2, no animation, default hit box. facing is written directly, so no
     * animation restart happens, and cachedX/cachedY are static, so they are cleared for every
     * sprite.
     */
    public void reset() {
        this.active = this.useScreenCoords = this.visible = false;
        this.behaviorScript.stop();
        this.movementScript.stop();
        this.stateFlags = 0;
        this.lastCellY = this.lastCellX = -1;
        this.subState = this.state = 0;
        this.facing = 4;
        this.owner = this.linkedSprite = null;
        this.speedY = this.speedX = this.targetSpeedY = this.targetSpeedX = 0;
        this.maxSpeed = 2;
        this.health = this.maxHealth = 0;
        this.yOffset = this.blockFlags = 0;
        this.tileLayer = 0;
        this.terrainMap = 0;
        this.objectType = 0;
        this.animData = null;
        this.actionId = 0;
        resetHitBox();
        this.cachedY = this.cachedX = -1;
        this.defaultRect[3] = this.defaultRect[2] = this.defaultRect[1] = this.defaultRect[0] = 0;
        this.pendingTurn = 0;
        this.aiTimer = this.aiState = 0;
        this.aiDir = 0;
        this.retryCount = this.actionTimer = 0;
    }

    public final void checkOnScreen() {
        if (this.useScreenCoords) {
            this.visible = false;
            // For a short, this mask is non-zero exactly when bit 0x8000 is set.
            if ((this.stateFlags & 0xFFFF8000) != 0) {
                this.visible = true;
                return;
            }
            int screenX = 0;
            int screenY = this.posY - MapScene.getViewY() + this.yOffset;
            int screenBottom = screenY + this.hitBottom;
            byte tileIdx = -1;
            int flags = 1;
            if ((this.stateFlags & 0x10) != 0) flags |= 0x10;
            // Screen-coordinate sprites are visible only if MapScene.enqueueDraw accepts them
            // (does not return -1), keyed by tileLayer and the on-screen bottom of the hit box;
            // bit 0x10 of stateFlags adds 0x10 to the draw flags.
            if (MapScene.enqueueDraw(this.tileLayer, tileIdx, (short) screenBottom, -1, (byte) flags) != -1) this.visible = true;
            return;
        }
        int screenX = this.posX - MapScene.getViewX();
        int screenY = this.posY - MapScene.getViewY();
        short[] f = getFrameRects();
        int left = f[0];
        int top = f[1];
        int right = f[2];
        int bottom = f[3];
        // Flipped frames are mirrored about posX: bounds (-5, 9) become (-9, 5).
        if (this.flipped) {
            left = -f[2];
            right = -f[0];
        }
        // Visible when the frame box overlaps the area from the scroll offsets to the map pixel
        // size; touching its edge counts as overlapping.
        if (screenX + right < MapScene.scrollOffsetX || screenX + left > GameGrid.mapPixelWidth || screenY + bottom < MapScene.scrollOffsetY || screenY + top > GameGrid.mapPixelHeight) {
            this.visible = false;
        } else {
            this.visible = true;
        }
    }


    /**
     * render draws only sprites without bit 0x8000 and renderOverlay only those with it, so a
     * sprite is drawn by one pass, never both.
     */
    public void render(Graphics g) {
        if ((this.stateFlags & 0xFFFF8000) == 0) {
            renderAt(g, MapScene.getViewX(), MapScene.getViewY());
        }
    }

    /**
     * Draws the current frame at world position minus the given view origin; nothing is drawn
     * without animData.
     */
    private void renderAt(Graphics g, int isTrue, int h) {
        if (this.animData != null)
            this.animData.paint(g, this.frameNow, this.posX - isTrue, this.posY - h, this.flipped, false);
    }


    public void renderOverlay(Graphics g) {
        if ((this.stateFlags & 0xFFFF8000) != 0) {
            renderAt(g, MapScene.getViewX(), MapScene.getViewY());
        }
    }

    /**
     * True when other is in front along a cardinal facing and close: the front gap allowed is
     * where the two hit boxes meet plus minDY or minDX, and the sideways offset must be under
     * minFrontDist2 for vertical facings or minFrontDist for horizontal ones. Those two parameters
     * are then overwritten with the meeting distance, so their passed values serve only as the
     * sideways limit. Diagonal facings always return false.
     */
    public final boolean isBlockedAhead(Sprite other, int minDX, int minFrontDist, int minDY, int minFrontDist2) {
        int iin = 0, dy33 = 0;
        dy33 = this.posY - other.posY;
        int dx22 = this.posX - other.posX;
        if ((dy33 > 0 && getDirection() == 0) || (dy33 < 0 && getDirection() == 4)) {
            if (dy33 < 0) {
                dy33 = -dy33;
                iin = minFrontDist2;
                // Facing down, the boxes meet at hitBottom - other.hitTop; with 3 and -4 that is
                // 7, so minDY 2 reports others 1 to 8 pixels below.
                minFrontDist2 = this.hitBottom - other.hitTop;
            } else {
                iin = minFrontDist2;
                minFrontDist2 = -this.hitTop + other.hitBottom;
            }
            if (dy33 < minFrontDist2 + minDY) {
                if (dx22 < 0) dx22 = -dx22;
                if (dx22 < iin) return true;
            }
        } else if ((dx22 > 0 && getDirection() == 6) || (dx22 < 0 && getDirection() == 2)) {
            if (dx22 < 0) {
                dx22 = -dx22;
                iin = minFrontDist;
                minFrontDist = this.hitRight - other.hitLeft;
            } else {
                iin = minFrontDist;
                minFrontDist = -this.hitLeft + other.hitRight;
            }
            if (dx22 < minFrontDist + minDX) {
                if (dy33 < 0) dy33 = -dy33;
                if (dy33 < iin) return true;
            }
        }
        return false;
    }

    public abstract void onAction(byte type);

    /**
     * Restarts frame counting at frame 0 when the action changes or force is set; nothing happens
     * without animData.
     */
    public final void setAction(int action, boolean force) {
        if (this.animData == null) return;
        if (action != this.actionId || force) {
            this.animEnded = false;
            this.actionId = action;
            this.frameTick = this.frameIndex = 0;
            loadFrame();
        }
    }


    /**
     * Each frame stays for frameDuration calls: with a duration of 3, the first two calls return
     * the same frame and the third advances. Passing the last frame wraps to 0 and sets animEnded.
     * The frame count is looked up with the facing's offset, which also refreshes flipped.
     */
    public final int advanceFrame() {
        if (isRemoved()) return this.frameNow;
        if (this.frameTick >= 0) this.frameTick++;
        if (this.frameTick < this.frameDuration) return this.frameNow;
        this.frameIndex++;
        if (this.frameIndex >= this.animData.frameCounts[this.actionId + getAnimDirectionAdjust2(this.facing)]) {
            this.frameIndex = 0;
            this.animEnded = true;
        }
        this.frameTick = 0;
        loadFrame();
        return this.frameNow;
    }

    /**
     * Shows the last frame of the current action without changing animEnded.
     */
    public final void jumpToLastFrame() {
        this.frameIndex = this.animData.frameCounts[this.actionId + getAnimDirectionAdjust2(this.facing)] - 1;
        this.frameTick = 0;
        loadFrame();
    }


    /**
     * Frame lists hold an (image index, duration) pair per frame. An empty list only prints a
     * notice; the read below then throws ArrayIndexOutOfBoundsException.
     */
    private void loadFrame() {
        byte[] frame = this.animData.actionFrames[this.actionId + getAnimDirectionAdjust2(this.facing)];
        if (frame.length == 0) {
            System.out.println("m_actionData[m_actionIDNow + getAnimDirectionAdjust(m_nDirection)] is 0 ,check the Animation File,one Action is null");
        }
        this.frameNow = frame[this.frameIndex << 1];
        // The index byte is read as unsigned: -56 becomes 200.
        if (this.frameNow < 0) this.frameNow += 256;
        this.frameDuration = frame[(this.frameIndex << 1) + 1];
        updateHitRects();
    }


    public final short[] getFrameRects() {
        return (this.animData == null) ? this.defaultRect : this.animData.getFrameBounds(this.frameNow);
    }


    /**
     * frameExtra holds eight values per image: left, top, right, bottom of the current rectangle,
     * then the same for the next. Flipping mirrors x by swapping and negating left and right, cast
     * back to byte, and leaves y as it is. Without frameExtra the rectangles keep their old
     * values.
     */
    private void updateHitRects() {
        if (this.frameNow >= 0 && this.animData.frameExtra != null) {
            int rectInfoBase = this.frameNow << 3;
            this.currentRect[1] = (short) this.animData.frameExtra[rectInfoBase + 1];
            this.currentRect[3] = (short) this.animData.frameExtra[rectInfoBase + 3];

            this.nextRect[1] = (short) this.animData.frameExtra[rectInfoBase + 1 + 4];
            this.nextRect[3] = (short) this.animData.frameExtra[rectInfoBase + 3 + 4];

            if (this.flipped) {
                this.currentRect[0] = (short) (byte) -this.animData.frameExtra[rectInfoBase + 2];
                this.currentRect[2] = (short) (byte) -this.animData.frameExtra[rectInfoBase + 0];
                this.nextRect[0] = (short) (byte) -this.animData.frameExtra[rectInfoBase + 2 + 4];
                this.nextRect[2] = (short) (byte) -this.animData.frameExtra[rectInfoBase + 0 + 4];
            } else {
                this.currentRect[0] = (short) this.animData.frameExtra[rectInfoBase + 0];
                this.currentRect[2] = (short) this.animData.frameExtra[rectInfoBase + 2];
                this.nextRect[0] = (short) this.animData.frameExtra[rectInfoBase + 0 + 4];
                this.nextRect[2] = (short) this.animData.frameExtra[rectInfoBase + 2 + 4];
            }
        }
    }

    /**
     * Wander loop, one call per tick: choose an axis and a target, walk until bit 0x100 reports
     * arrival, then pause a random number of ticks. A step cut to zero (0x4000) picks a new target
     * on the other axis.
     */
    public final void updateAi() {
        if (this.aiState == 0) {
            chooseWanderDir(-1);
            this.aiState = 1;
        } else if (this.aiState == 1) {
            // 1 - aiDir swaps 0 and 1; chooseWanderDir clears 0x100, so the arrival test below
            // waits for the new target.
            if ((this.stateFlags & 0x4000) != 0) chooseWanderDir(1 - this.aiDir);
            if ((this.stateFlags & 0x100) != 0) {
                this.aiState = 2;
                this.aiTimer = (byte) UiUtil.randomInRange(0, 20);
            }
        } else if (this.aiState == 2) {
            if (this.aiTimer > 0) {
                this.aiTimer--;
            } else {
                this.aiState = 0;
            }
        }
    }

    /**
     * dirMode -1 picks the axis at random, 0 or 1 forces it, and any other value keeps the
     * previous axis. The offset from UiUtil.randomInRange(-50, 50) is pushed at least 20 away from
     * zero: -7 becomes -20, 13 becomes 20, 35 stays. The target is held 50 pixels inside the map
     * edges, and unlike setTarget the speeds are not zeroed.
     */
    public final void chooseWanderDir(int dirMode) {
        if (dirMode == -1) {
            boolean flag = (UiUtil.randomInRange(0, 100) < 50);
            this.aiDir = (byte) (flag ? 0 : 1);
        } else if (dirMode == 0 || dirMode == 1) {
            this.aiDir = (byte) dirMode;
        }
        int iii = 0;
        if ((iii = UiUtil.randomInRange(-50, 50)) < 0) {
            if (iii > -20) iii = -20;
        } else if (iii < 20) {
            iii = 20;
        }

        if (this.aiDir == 0) {
            this.targetX = this.posX + iii;
            if (this.targetX > MapScene.mapPixelWidth - 50) {
                this.targetX = MapScene.mapPixelWidth - 50;
            } else if (this.targetX < 50) {
                this.targetX = 50;
            }
            this.targetY = this.posY;
        } else {
            this.targetY = this.posY + iii;
            if (this.targetY > MapScene.mapPixelHeight - 50) {
                this.targetY = MapScene.mapPixelHeight - 50;
            } else if (this.targetY < 50) {
                this.targetY = 50;
            }
            this.targetX = this.posX;
        }
        // 0x80 starts steering, and clearing 0x100 forgets the previous arrival.
        this.stateFlags = (short) (this.stateFlags | 0x80);
        this.stateFlags = (short) (this.stateFlags & 0xFFFFFEFF);
    }

    public void updateBehavior(byte mode) {
        // In state 0, mode 0 only wanders, 1 wanders and may engage, and 2 may engage without
        // wandering; any other mode returns before actionTimer counts.
        if (mode != 0 && mode != 1 && mode != 2) {
            return;
        }


        int distX = this.posX - MapScene.hero.posX;
        if (distX < 0) distX = -distX;
        int distY = this.posY - MapScene.hero.posY;
        if (distY < 0) distY = -distY;
        // Manhattan distance in pixels to the hero.
        int manhattanDist = Math.abs(distX) + Math.abs(distY);
        switch (this.state) {
            case 0:
                if (mode != 2) {
                    updateAi();
                }
                // Seeing the hero within engageRange tiles saves the wander target and switches to
                // the chase state 1.
                if (mode != 0 && isInViewCone(MapScene.hero, engageRange)) {
                    saveTargetPos();
                    setBehavior((byte) 1);
                }
                break;

            case 1:
                // Within 25 pixels: stop steering and moving, face the hero, and after retryCount
                // + 1 such ticks switch to state 2; the test uses the value before the decrement,
                // so 3 waits four ticks.
                if (manhattanDist < 25) {
                    int blockedCounter = 0;
                    this.stateFlags = (short) (this.stateFlags & 0xFFFFFF7F);
                    moveForward(0);
                    steerTowards(MapScene.hero);
                    if (this.retryCount-- <= 0) setBehavior((byte) 2);
                } else {
                    // Farther away, the target is re-set to the hero every tick, restarting from
                    // zero speed; a step cut to zero last tick asks computeVelocity to try the
                    // other axis once.
                    setTarget(MapScene.hero.posX, MapScene.hero.posY);
                    if ((this.stateFlags & 0x4000) != 0) this.pendingTurn = 5;
                }
                break;

            case 2:
                // Waits for the animation to end, then chases again with a fresh random wait.
                if (this.animEnded) {
                    setBehavior((byte) 1);
                    this.retryCount = UiUtil.randomInRange(0, 20);
                }
                break;

            case 7:
                // Holds the last frame; once the animation has ended and at least 20 ticks have
                // passed, moves to state 8 at zero health or back to the chase.
                if (this.animEnded) jumpToLastFrame();
                if (this.animEnded && this.actionTimer >= 20) {
                    if (this.health == 0) {
                        setBehavior((byte) 8);
                    } else {
                        setBehavior((byte) 1);
                    }
                    break;
                }
                // Backs away with falling speed: 2560 (10 pixels per tick) for ticks 0 to 2, 1024
                // for 3 and 4, 512 for 5 and 6, then stops.
                if (this.actionTimer == 0 || this.actionTimer == 1 || this.actionTimer == 2) {
                    moveBackward(2560);
                } else if (this.actionTimer == 3 || this.actionTimer == 4) {
                    moveBackward(1024);
                } else if (this.actionTimer == 5 || this.actionTimer == 6) {
                    moveBackward(512);
                } else if (this.actionTimer >= 7) {
                    moveBackward(0);
                }
                break;
            // States 5 and 6 back off at 768 on tick 0, then stand until the animation ends and
            // return to the chase.
            case 5:
                if (this.animEnded) {
                    setBehavior((byte) 1);
                    moveForward(0);
                    break;
                }
                if (this.actionTimer == 0) {
                    moveBackward(768);
                    break;
                }
                moveForward(0);
                break;

            case 6:
                if (this.animEnded) {
                    setBehavior((byte) 1);
                    moveForward(0);
                    break;
                }
                if (this.actionTimer == 0) {
                    moveBackward(768);
                    break;
                }
                moveForward(0);
                break;
        }

        // setBehavior resets actionTimer to 0, so a state entered from outside this method sees 0
        // on its first call, while one entered here already starts at 1 because of this increment.
        this.actionTimer++;
    }


    /**
     * Changes state and restarts actionTimer; the animation is left untouched.
     */
    public final void setBehavior(byte nextBehaviour) {
        this.actionTimer = 0;
        this.state = nextBehaviour;
    }
}
