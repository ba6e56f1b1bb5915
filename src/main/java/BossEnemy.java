/*
 * Runs each tick's logic, scripted triggers and drawing for one map object whose role depends on
 * objectType: number and banner popups, moving effects (-5, -9), pickup drops (-6, -7), attack
 * effects (17 to 20), projectiles (32), enemies and the boss (31). update() advances timers and
 * animation checks and calls reset() once an effect is done. updateBehavior() steps the enemy and
 * boss state machines through the state field. onAction() carries out numbered script calls.
 * Shared data comes from MapScene (the object slots, hero and view), GameCanvas (inventory buffer,
 * images and combat) and GameView.storyStage. The timers count ticks, and -1 in flashTimer or
 * effectTimer means that overlay is off.
 */
import javax.microedition.lcdui.Graphics;

public final class BossEnemy extends Sprite
{
    /**
     * Tick counter whose meaning depends on the type: it counts up for popups and drops, and
     * counts down between phases for the boss.
     */
    public int timer = 0;
    /**
     * When true, renderOverlay draws an extra banner 14 pixels above a -2 or -3 number popup;
     * spawn and reset clear it.
     */
    public boolean ready = false;
    /**
     * Number of rendered frames the health bar stays visible after flashTimer is started.
     */
    public short flashDuration = 100;
    /**
     * -1 hides the health bar; any other value is advanced once per renderOverlay call until it
     * passes flashDuration.
     */
    public int flashTimer = -1;
    /**
     * In-range ticks an enemy waits in state 3 before attacking; it is rerolled after each attack.
     */
    public int attackCount = 0;
    /**
     * Selects the 14-pixel column of images[13] used for the status icon.
     */
    public int frame = 0;
    /**
     * -1 hides the status icon; otherwise it counts rendered frames up to 600.
     */
    public int effectTimer = -1;

    public final void update()
    {
        super.update();
        // Popups -2, -3 and -8 last six ticks: timer reaches 6 on the sixth call and falls through
        // to reset at the end.
        if (objectType == -2 || objectType == -3 || objectType == -8)
        {
            timer++;
            if (timer <= 5)
                return;
        } else
        {
            // A -4 popup lasts eleven ticks.
            if (objectType == -4)
            {
                timer++;
                if (timer <= 10)
                    return;
            } else
            if (objectType == -5)
            {
                timer++;
                // Type -5 moves at 2560 and drops a type-17 object on even ticks (2, 4, 6, 8 and
                // 10), then stops and retires at tick 10.
                moveForward(2560);
                if (timer % 2 == 0)
                    MapScene.spawnObject(-1, -1, 17, 0, 0, 16, 0, posX, posY);
                if (timer <= 9)
                    return;
                moveForward(0);
            } else
            if (objectType == 9 || objectType == 14 || objectType == 16 || objectType == 24 || objectType == 25 || objectType == 26)
            {
                // These types retire as soon as their animation ends.
                if (!animEnded)
                    return;
            } else
            if (objectType == 17)
            {
                // A finished type-17 effect turns auto-scroll back off.
                if (animEnded)
                {
                    reset();
                    MapScene.setAutoScroll(false);
                    return;
                }
                if (actionId == 0)
                {
                    if (frameIndex == 0)
                    {
                        // Slot 0 is skipped, and every other slot is cast to BossEnemy, so this
                        // code expects every slot to hold one. Adding 4 and masking with 7 turns
                        // the hero's direction to the opposite of eight: 2 gives 6, and 6 gives 10
                        // & 7 = 2.
                        for (int index = 1; index < 48; index++)
                        {
                            if (MapScene.objects[index].active)
                            {
                                BossEnemy monster = (BossEnemy)MapScene.objects[index];
                                if (monster.isActiveEnemy() && isWithinRadius(MapScene.objects[index], 3))
                                {
                                    // push nearby enemies away from the player's facing
                                    MapScene.objects[index].setDirection((byte)((MapScene.hero.getDirection() + 4) & 7));
                                    GameCanvas.resolveAttack((BossEnemy)MapScene.objects[index], 24);
                                }
                            }
                        }

                    }
                    return;
                }
                // actionId 1 only turns auto-scroll on at frame 4 and then waits for the animation
                // to end.
                if (actionId == 1)
                {
                    if (frameIndex == 4)
                        MapScene.setAutoScroll(true);
                    return;
                }
                // Other actionIds simply wait for the animation; actionId 2 can hit the hero
                // below.
                if (actionId != 2)
                    return;
                // The hit happens only on frame 0 and only within radius 2, and the effect retires
                // straight after, so it lands at most once.
                if (frameIndex == 0 && isWithinRadius(MapScene.hero, 2))
                {
                    System.out.println((new StringBuffer()).append("BOSS fire state2 = ").append(subState).toString());
                    GameCanvas.monsterAttack(this);
                    reset();
                }
                // Without bit 0x4000 the effect stays alive; with it, control falls through to
                // reset.
                if ((stateFlags & 0x4000) == 0)
                    return;
            } else
            if (objectType == 18 || objectType == 19 || objectType == 20)
            {
                if (animEnded)
                {
                    // A type-19 effect with a nonzero actionId stays in place after its animation
                    // ends, returning here every tick.
                    if (objectType == 19 && actionId != 0)
                        return;
                    reset();
                    MapScene.setAutoScroll(false);
                    return;
                }
                // Each type turns auto-scroll on at its own frame: type 18 at frame 1, type 19
                // with actionId 0 at frame 5, type 20 at frame 1.
                if (objectType == 18)
                {
                    if (frameIndex == 1)
                        MapScene.setAutoScroll(true);
                } else
                if (objectType == 19)
                {
                    if (actionId == 0 && frameIndex == 5)
                        MapScene.setAutoScroll(true);
                } else
                if (objectType == 20 && frameIndex == 1)
                    MapScene.setAutoScroll(true);
                return;
            } else
            if (objectType == -6 || objectType == -7)
            {
                // Drops retire after 101 ticks; render starts blinking them after tick 80.
                timer++;
                if (timer > 100)
                    reset();
                if (isWithinRadius(MapScene.hero, 1))
                {
                    byte result;
                    boolean picked;
                    // -6 drops go to the inventory buffer and -7 drops to equipment. Message codes
                    // are 1 or 2 on success and 3 or 4 on refusal, and a refused drop stays on the
                    // map.
                    if (objectType == -6)
                    {
                        picked = GameCanvas.buffer.add((byte)actionId);
                        result = picked ? (byte)1 : 3;
                    } else
                    {
                        picked = GameCanvas.addEquipment((byte)actionId, false);
                        result = picked ? (byte)2 : 4;
                    }
                    GameCanvas.showMessage(result, actionId);
                    if (picked)
                        reset();
                }
                return;
            } else
            if (objectType == 32)
            {
                // Type 32 flies at 1792. It is retired after hitting the hero within radius 1,
                // otherwise only once bit 0x4000 is set.
                moveForward(1792);
                if (isWithinRadius(MapScene.hero, 1))
                    GameCanvas.monsterAttack(this);
                else
                if ((stateFlags & 0x4000) == 0)
                    return;
            } else
            if (objectType == 33)
            {
                if (!animEnded)
                    return;
            } else
            {
                // Any type not matched above returns without ever being retired here.
                if (objectType != -9)
                    return;
                timer++;
                moveForward(2560);
                // Type -9 works like -5, but its trails use action 2 and carry this object's
                // subState.
                if (timer % 2 == 0)
                    MapScene.spawnObject(-1, -1, 17, 2, 0, 16, subState, posX, posY);
                if (timer <= 9)
                    return;
                moveForward(0);
            }
        }
        // Common exit for every branch that has finished its effect.
        reset();
    }

    public final boolean isRemoved()
    {
        // While the hero plays action 36, enemies report removed without a reset, type-32
        // projectiles are reset and removed, and all other objects stay.
        if (MapScene.hero.actionId == 36)
            if (isEnemy())
                return true;
            else
            if (objectType == 32)
            {
                reset();
                return true;
            }
        return false;
    }

    public final boolean isEnemy()
    {
        // Types 15 and 27 to 30 are always enemies; type 31 counts as one only from story stage 12
        // onward.
        if (objectType != 15 && objectType != 27 && objectType != 28 && objectType != 29 && objectType != 30)
        {
            if (GameView.storyStage >= 12)
                return objectType == 31;
            else
                return false;
        } else
        {
            return true;
        }
    }

    public final boolean isActiveEnemy()
    {
        // An enemy playing action 15 is left out of area hits.
        if (isEnemy())
            return actionId == 15 ? false : true;
        else
            return false;
    }

    public final void onAction(byte action)
    {
        switch (action)
        {
        case 0: 
            // Sets bit 0x20 only when subState is 0.
            if (subState == 0)
                stateFlags |= 0x20;
            break;

        case 1: 
            // All three must hold: the hero is blocked ahead by this object with the given box
            // values, is playing action 15, and is on frame 2.
            if (MapScene.hero.isBlockedAhead(this, 27, 20, 27, 15) && MapScene.hero.actionId == 15 && MapScene.hero.frameIndex == 2)
                stateFlags |= 0x20;
            break;

        case 2: 
            // With controls disabled, the saved target is restored and one behavior step is run;
            // otherwise the current target is saved for later.
            if (!MapScene.isControlsEnabled())
            {
                restoreTargetPos();
                updateBehavior((byte)0);
            } else
            {
                saveTargetPos();
            }
            break;

        case 3: 
            GameCanvas.setScreenState((byte)8);
            break;

        case 7: 
            // Tallies item ids 8 to 11 in the buffer. If an id appears twice, the later entry's
            // count wins.
            int itemCount = GameCanvas.buffer.count();
            int count8 = 0;
            int count9 = 0;
            int count10 = 0;
            int count11 = 0;
            for (int index = 0; index < itemCount; index++)
            {
                int itemId;
                if ((itemId = GameCanvas.buffer.getId(index)) == 8)
                    count8 = GameCanvas.buffer.getCount(index);
                else
                if (itemId == 9)
                    count9 = GameCanvas.buffer.getCount(index);
                else
                if (itemId == 10)
                    count10 = GameCanvas.buffer.getCount(index);
                else
                if (itemId == 11)
                    count11 = GameCanvas.buffer.getCount(index);
            }

            // All four ids need at least 4 each. For example, counts 4, 5, 4 and 3 give fulfilled
            // = 3, so nothing happens.
            int fulfilled = 0;
            if (count8 >= 4)
                fulfilled = 1;
            if (count9 >= 4)
                fulfilled++;
            if (count10 >= 4)
                fulfilled++;
            if (count11 >= 4)
                fulfilled++;
            if (fulfilled >= 4)
            {
                // Every type-13 object in slots 1 to 47 is reset, and the story stage goes up once
                // per such object, so two of them would advance it by two.
                for (int index = 1; index < 48; index++)
                    if (MapScene.objects[index].objectType == 13)
                    {
                        MapScene.objects[index].reset();
                        GameView.storyStage++;
                    }

            } else
            {
                System.out.println("myousiwang");
            }
            break;

        case 6: 
            // Only once every enemy is defeated does the fixed scene start and this trigger
            // retire.
            if (GameCanvas.areAllEnemiesDefeated())
            {
                MapScene.startScene((byte)34, (byte)2, (byte)22, (byte)37, (byte)4, (byte)0, false, (byte)0);
                reset();
            }
            break;

        case 5: 
            GameCanvas.setNextState((byte)10);
            break;

        case 4: 
            // At stage 7 the flag is set once no type-29 object is left; from stage 12 it waits
            // for no type-31 object instead.
            if (GameView.storyStage == 7)
            {
                Sprite monster;
                if ((monster = MapScene.findObjectByType((byte)29)) == null)
                    stateFlags |= 0x20;
            } else
            if (GameView.storyStage >= 12)
            {
                Sprite monster1;
                if ((monster1 = MapScene.findObjectByType((byte)31)) == null)
                    stateFlags |= 0x20;
            }
            break;

        default:
            System.out.println("callFunction: function is not define! ");
            break;
        }
    }

    public final void onStart()
    {
        // Only type 0 reacts. actionId up to 6 picks action 6, higher values pick action 12, and
        // both move forward at 1536.
        if (objectType == 0)
        {
            if (actionId <= 6)
            {
                moveForward(1536);
                setAction(6, false);
            } else
            {
                setAction(12, false);
                moveForward(1536);
            }
        }
    }

    public final void onSpawn()
    {
        timer = 0;
        ready = false;
        // Type 6 skips all setup except the cleared timer and flag.
        if (objectType == 6)
            return;
        if (isEnemy())
        {
            byte kind = subState;
            // monsterStats holds 8 values per kind, and value 0 is starting health; for example,
            // subState 3 reads index 24. maxHealth keeps that value for the health bar ratio.
            health = GameData.monsterStats[kind * 8 + 0];
            maxHealth = health;
            if (GameView.storyStage == 10 && objectType == 31)
            {
                System.out.println("init boss");
                timer = 20;
                state = 3;
            }
        } else
        if (objectType == -6 || objectType == -7)
        {
            // Pickup drops get the fixed box values -7, -6, 7 and 7 around their position.
            defaultRect[0] = -7;
            defaultRect[1] = -6;
            defaultRect[2] = 7;
            defaultRect[3] = 7;
        }
    }

    public final void reset()
    {
        super.reset();
        // Clears the timer, the ready flag and the health bar; attackCount, frame and effectTimer
        // keep their values.
        timer = 0;
        ready = false;
        flashTimer = -1;
    }

    public final void render(Graphics graphics)
    {
        super.render(graphics);
        if (objectType == -6)
        {
            // blink before the dropped item disappears
            if (timer > 80 && (timer & 1) == 0)
                return;
            // Converts world position to screen position by subtracting the view origin.
            int screenX = posX - MapScene.getViewX();
            int screenY = posY - MapScene.getViewY();
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            // Anchor 20 is TOP|LEFT, so the image's top-left corner sits at 7 left of and 1 below
            // the drop.
            graphics.drawImage(GameCanvas.images[15], (screenX + -7) - 0, (screenY + 1) - 0, 20);
            // A -6 drop shows frame actionId of animation 12 at the drop's position.
            MapScene.animations[12].paint(graphics, actionId, screenX, screenY, false, false);
        } else
        if (objectType == -7)
        {
            if (timer > 80 && (timer & 1) == 0)
                return;
            int screenX = posX - MapScene.getViewX();
            int screenY = posY - MapScene.getViewY();
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            graphics.drawImage(GameCanvas.images[15], (screenX + -7) - 0, (screenY + 1) - 0, 20);
            // The 12x12 clip shows one icon of the images[12] strip. The strip is shifted left by
            // rewardTable[actionId * 7] times 12, so column 3 shifts it 36 pixels.
            graphics.setClip((screenX + -6) - 0, (screenY + -6) - 0, 12, 12);
            graphics.drawImage(GameCanvas.images[12], ((screenX + -6) - 0) - GameData.rewardTable[actionId * 7 + 0] * 12, (screenY + -6) - 0, 20);
        } else
        {
            return;
        }
        // Restores the full-screen clip so later drawing is not cut to the icon window.
        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
    }

    public final void renderOverlay(Graphics graphics)
    {
        super.renderOverlay(graphics);
        if (objectType == 0 || isEnemy())
        {
            // flashTimer advances here, while drawing, so the bar's lifetime is counted in
            // rendered frames.
            if (flashTimer != -1)
            {
                flashTimer++;
                if (flashTimer > flashDuration)
                    flashTimer = -1;
                drawHealthBar(graphics);
            }
            if (objectType == 0)
                drawStatusIcon(graphics);
        } else
        if (objectType == -2 || objectType == -3 || objectType == -4 || objectType == -8)
        {
            // the popup rises a little further each tick
            int offset = 18;
            // Heights by timer: 0 gives 18, 1 gives 21, 2 gives 24, 3 gives 26, 4 gives 28, 5
            // gives 29, then one more per tick, so timer 8 gives 32.
            if (timer == 1)
                offset += 3;
            else
            if (timer == 2)
                offset += 6;
            else
            if (timer == 3)
                offset += 8;
            else
            if (timer == 4)
                offset += 10;
            else
            if (timer == 5)
                offset += 11;
            else
            if (timer > 5)
                offset += 11 + 1 * (timer - 5);
            int screenX = posX - MapScene.getViewX();
            int screenY = posY - MapScene.getViewY() - offset;
            // -4 and -8 draw rows 12 and 24 of the 63-pixel-wide images[11] strip. -2 and -3 draw
            // a number in style 0 or 1, and ready adds row 0 above it.
            if (objectType == -4)
            {
                GameCanvas.drawImageClipped(graphics, GameCanvas.images[11], (screenX + -31) - 0, (screenY + -12) - 0, 0, 12, 63, 12);
            } else
            if (objectType == -8)
            {
                GameCanvas.drawImageClipped(graphics, GameCanvas.images[11], (screenX + -31) - 0, (screenY + -12) - 0, 0, 24, 63, 12);
            } else
            {
                GameCanvas.drawNumberLarge(graphics, screenX, screenY, actionId, objectType == -2 ? 0 : 1);
                if (!ready)
                    return;
                GameCanvas.drawImageClipped(graphics, GameCanvas.images[11], (screenX + -31) - 0, ((screenY + -12) - 0) - 14, 0, 0, 63, 12);
            }
        }
    }

    public final void updateBehavior(byte step)
    {
        // dx and dy are already absolute, so distance is their Manhattan sum; for example, dx 10
        // and dy 12 give 22.
        int dx = posX - MapScene.hero.posX;
        if (dx < 0)
            dx = -dx;
        int dy = posY - MapScene.hero.posY;
        if (dy < 0)
            dy = -dy;
        int distance = Math.abs(dx) + Math.abs(dy);
        // Ordinary enemies use states 0 to 7 below; type 31 and any other caller take the boss
        // branch.
        if (isEnemy() && objectType != 31)
        {
            // In state 0 the AI step runs, and seeing the hero in the view cone within engageRange
            // (plus 2 for type 29) switches to chasing.
            if (state == 0)
            {
                updateAi();
                int range = Sprite.engageRange;
                if (objectType == 29)
                    range += 2;
                if (isInViewCone(MapScene.hero, range))
                {
                    saveTargetPos();
                    state = 3;
                }
                return;
            }
            // State 1 chases the hero when in range, otherwise heads for the cached position, and
            // drops to state 2 once bit 0x100 is set.
            if (state == 1)
            {
                if (isWithinRadius(MapScene.hero, Sprite.engageRange))
                {
                    setTarget(MapScene.hero.posX, MapScene.hero.posY);
                    state = 3;
                    setAction(3, false);
                    return;
                }
                setTarget(Sprite.cachedX, Sprite.cachedY);
                setAction(3, false);
                if ((stateFlags & 0x100) != 0)
                {
                    state = 2;
                    setAction(0, false);
                }
                return;
            }
            if (state == 2)
            {
                // State 2 restores the saved target and then falls through to the state = 0 at the
                // end.
                restoreTargetPos();
                setAction(3, false);
            } else
            if (state == 3)
            {
                // Type 29 attacks from a distance under 60, all others under 25.
                int attackRange = 25;
                if (objectType == 29)
                    attackRange += 35;
                if (distance < attackRange)
                {
                    if (objectType == 29)
                    {
                        // ranged attacker lines up on one axis before firing
                        boolean aligned = false;
                        // Aligns on the axis with the smaller gap: a gap under 6 counts as
                        // aligned, otherwise the target is set to close it. For example, dx 3 and
                        // dy 40 is aligned.
                        if (dx < dy)
                            if (dx < 6)
                                aligned = true;
                            else
                                setTarget(MapScene.hero.posX, posY);
                        else
                        if (dy < 6)
                            aligned = true;
                        else
                            setTarget(posX, MapScene.hero.posY);
                        if (aligned)
                        {
                            // -129 clears bit 0x80 (128); the enemy then stops and turns to the
                            // hero.
                            stateFlags &= -129;
                            moveForward(0);
                            steerTowards(MapScene.hero);
                            // The post-decrement means a value of n waits n + 1 in-range ticks
                            // before the attack.
                            if (attackCount-- <= 0)
                            {
                                state = 4;
                                setAction(6, false);
                            }
                        }
                    } else
                    {
                        stateFlags &= -129;
                        moveForward(0);
                        steerTowards(MapScene.hero);
                        if (attackCount-- <= 0)
                        {
                            state = 4;
                            setAction(6, false);
                        }
                    }
                } else
                {
                    setTarget(MapScene.hero.posX, MapScene.hero.posY);
                    setAction(3, false);
                }
                return;
            } else
            if (state == 4)
            {
                // The hit comes on frame 1 at frame tick 0, so it happens once per attack
                // animation; type 29 fires a type-32 projectile instead of striking.
                if (animEnded)
                {
                    state = 3;
                    setAction(0, false);
                    // The next attack waits a random 0 to 20 count, rerolled after each attack.
                    attackCount = UiUtil.randomInRange(0, 20);
                } else
                if (frameIndex == 1 && frameTick == 0)
                {
                    if (objectType == 29)
                        MapScene.spawnObject(-1, -1, 32, 0, getDirection(), 8, subState, posX, posY);
                    else
                    {
                        GameCanvas.monsterAttack(this);
                    }
                }
                return;
            } else
            if (state == 5 || state == 6)
            {
                // States 5 and 6 step back at 768 for the first tick of frame 0, then hold still
                // until the animation ends.
                if (animEnded)
                {
                    state = 3;
                    setAction(0, false);
                    moveForward(0);
                } else
                if (frameIndex == 0)
                    if (frameTick == 0)
                        moveBackward(768);
                    else
                        moveForward(0);
                return;
            } else
            {
                if (state == 7)
                {
                    if (animEnded)
                    {
                        // A knocked-back enemy with zero health drops loot; otherwise it resumes
                        // chasing.
                        if (health == 0)
                            GameCanvas.collectLoot(this);
                        else
                        {
                            state = 3;
                            setAction(0, false);
                        }
                    } else
                    if (frameIndex == 0 || frameIndex == 1 || frameIndex == 2)
                        moveBackward(1536);
                    else
                    if (frameIndex == 3 || frameIndex == 4)
                        moveBackward(1536);
                    else
                    if (frameIndex == 5 || frameIndex == 6)
                        moveBackward(512);
                    else
                    if (frameIndex >= 7)
                        moveBackward(0);
                }
                return;
            }
        } else
        {
            // boss: appear at a random spot, spin, summon minions, then hide
            if (state == 0)
            {
                // While hidden, the boss counts down, then appears on a random tile between 11 and
                // 48 across and 11 and 50 down, with a type-33 effect, for 50 to 100 ticks.
                timer--;
                if (timer <= 0)
                {
                    int tileX = UiUtil.randomInRange(11, 48);
                    int tileY = UiUtil.randomInRange(11, 50);
                    setPosX(tileX * GameGrid.tileSize);
                    setPosY(tileY * GameGrid.tileSize);
                    MapScene.spawnObject(-1, -1, 33, 0, 0, 0, 0, posX, posY);
                    visible = true;
                    timer = UiUtil.randomInRange(50, 100);
                    setAction(0, false);
                    setDirection((byte)4);
                    state = 3;
                    System.out.println("view");
                }
                return;
            }
            // Only states 0 and 3 do anything for the boss.
            if (state == 1)
                return;
            if (state != 3)
                return;
            timer--;
            // Nothing happens until the timer drops below 10. From then on each tick turns the
            // boss: 9 gives 6, 8 gives 0, 7 gives 2, 6 gives 4, and so on down to 0.
            if (timer >= 10)
                return;
            if (timer == 9 || timer == 5 || timer == 1)
                setDirection((byte)6);
            else
            if (timer == 8 || timer == 4 || timer == 0)
                setDirection((byte)0);
            else
            if (timer == 7 || timer == 3)
                setDirection((byte)2);
            else
            if (timer == 6 || timer == 2)
                setDirection((byte)4);
            if (timer > 0)
                return;
            // At 0 the boss summons one type-29 minion and four -9 trails in directions 0, 2, 4
            // and 6, then hides at tile 61,61 for 100 to 200 ticks.
            MapScene.spawnObject(1, 2, 29, 0, 4, 14, 25, posX, posY);
            MapScene.spawnObject(-1, -1, -9, 0, 0, 8, 27, posX, posY);
            MapScene.spawnObject(-1, -1, -9, 0, 2, 8, 27, posX, posY);
            MapScene.spawnObject(-1, -1, -9, 0, 4, 8, 27, posX, posY);
            MapScene.spawnObject(-1, -1, -9, 0, 6, 8, 27, posX, posY);
            MapScene.spawnObject(-1, -1, 33, 0, 0, 0, 0, posX, posY);
            visible = false;
            setPosX(61 * GameGrid.tileSize);
            setPosY(61 * GameGrid.tileSize);
            timer = UiUtil.randomInRange(100, 200);
        }
        // Reached by the boss after hiding and by enemies leaving state 2.
        state = 0;
    }

    private void drawHealthBar(Graphics graphics)
    {
        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        int screenX = posX - MapScene.getViewX();
        // The bar sits 34 pixels above the object, 16 pixels wide and centred on it.
        int screenY = posY - MapScene.getViewY() - 34;
        graphics.setColor(0xff0000);
        graphics.fillRect(screenX + -8, screenY, 16, 2);
        // Green width is scaled to health; for example, 30 of 120 gives 4 pixels over the red
        // base.
        int barWidth = health * 16 / maxHealth;
        graphics.setColor(65280);
        graphics.fillRect(screenX + -8, screenY, barWidth, 2);
        graphics.setColor(0xffffff);
        graphics.drawRect(screenX + -8, screenY, 16, 2);
    }

    private void drawStatusIcon(Graphics graphics)
    {
        if (effectTimer != -1)
        {
            // The icon lasts 600 rendered frames and then switches itself off.
            effectTimer++;
            if (effectTimer > 600)
                effectTimer = -1;
            int screenX = posX - MapScene.getViewX();
            int screenY = posY - MapScene.getViewY() - 41;
            // blink when the icon appears and before it goes away
            if ((effectTimer < 5 || effectTimer > 550) && (effectTimer & 1) == 0)
                return;
            GameCanvas.drawImageClipped(graphics, GameCanvas.images[13], (screenX + -7) - 0, (screenY + -7) - 0, frame * 14, 0, 14, 14);
        }
    }
}
