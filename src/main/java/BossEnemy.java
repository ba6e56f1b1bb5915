import javax.microedition.lcdui.Graphics;

public final class BossEnemy extends GameObject
{
    public int timer = 0;
    public boolean ready = false;
    public short flashDuration = 100;
    public int flashTimer = -1;
    public int attackCount = 0;
    public int frame = 0;
    public int effectTimer = -1;

    public final void update()
    {
        super.update();
        if (type == -2 || type == -3 || type == -8)
        {
            timer++;
            if (timer <= 5)
                return;
        } else
        {
            if (type == -4)
            {
                timer++;
                if (timer <= 10)
                    return;
            } else
            if (type == -5)
            {
                timer++;
                setSpeed(2560);
                if (timer % 2 == 0)
                    Scene.spawn(-1, -1, 17, 0, 0, 16, 0, x, y);
                if (timer <= 9)
                    return;
                setSpeed(0);
            } else
            if (type == 9 || type == 14 || type == 16 || type == 24 || type == 25 || type == 26)
            {
                if (!animFinished)
                    return;
            } else
            if (type == 17)
            {
                if (animFinished)
                {
                    deactivate();
                    Scene.setLocked(false);
                    return;
                }
                if (animation == 0)
                {
                    if (animFrame == 0)
                    {
                        for (int index = 1; index < 48; index++)
                        {
                            if (Scene.objects[index].active)
                            {
                                BossEnemy monster = (BossEnemy)Scene.objects[index];
                                if (monster.isActiveEnemy() && isWithin(Scene.objects[index], 3))
                                {
                                    // push nearby enemies away from the player's facing
                                    Scene.objects[index].setDirection((byte)((Scene.player.getDirection() + 4) & 7));
                                    GameLogic.hitEnemy((BossEnemy)Scene.objects[index], 24);
                                }
                            }
                        }

                    }
                    return;
                }
                if (animation == 1)
                {
                    if (animFrame == 4)
                        Scene.setLocked(true);
                    return;
                }
                if (animation != 2)
                    return;
                if (animFrame == 0 && isWithin(Scene.player, 2))
                {
                    System.out.println((new StringBuffer()).append("BOSS fire state2 = ").append(variant).toString());
                    GameLogic.attackPlayer(this);
                    deactivate();
                }
                if ((flags & 0x4000) == 0)
                    return;
            } else
            if (type == 18 || type == 19 || type == 20)
            {
                if (animFinished)
                {
                    if (type == 19 && animation != 0)
                        return;
                    deactivate();
                    Scene.setLocked(false);
                    return;
                }
                if (type == 18)
                {
                    if (animFrame == 1)
                        Scene.setLocked(true);
                } else
                if (type == 19)
                {
                    if (animation == 0 && animFrame == 5)
                        Scene.setLocked(true);
                } else
                if (type == 20 && animFrame == 1)
                    Scene.setLocked(true);
                return;
            } else
            if (type == -6 || type == -7)
            {
                timer++;
                if (timer > 100)
                    deactivate();
                if (isWithin(Scene.player, 1))
                {
                    byte result;
                    boolean picked;
                    if (type == -6)
                    {
                        picked = GameLogic.inventory.addItem((byte)animation);
                        result = picked ? (byte)1 : 3;
                    } else
                    {
                        picked = GameLogic.addGear((byte)animation, false);
                        result = picked ? (byte)2 : 4;
                    }
                    GameLogic.showPickupMessage(result, animation);
                    if (picked)
                        deactivate();
                }
                return;
            } else
            if (type == 32)
            {
                setSpeed(1792);
                if (isWithin(Scene.player, 1))
                    GameLogic.attackPlayer(this);
                else
                if ((flags & 0x4000) == 0)
                    return;
            } else
            if (type == 33)
            {
                if (!animFinished)
                    return;
            } else
            {
                if (type != -9)
                    return;
                timer++;
                setSpeed(2560);
                if (timer % 2 == 0)
                    Scene.spawn(-1, -1, 17, 2, 0, 16, variant, x, y);
                if (timer <= 9)
                    return;
                setSpeed(0);
            }
        }
        deactivate();
    }

    public final boolean reactToPlayerAction()
    {
        if (Scene.player.animation == 36)
            if (isEnemy())
                return true;
            else
            if (type == 32)
            {
                deactivate();
                return true;
            }
        return false;
    }

    public final boolean isEnemy()
    {
        if (type != 15 && type != 27 && type != 28 && type != 29 && type != 30)
        {
            if (GameProgress.stage >= 12)
                return type == 31;
            else
                return false;
        } else
        {
            return true;
        }
    }

    public final boolean isActiveEnemy()
    {
        if (isEnemy())
            return animation == 15 ? false : true;
        else
            return false;
    }

    public final void onAction(byte action)
    {
        switch (action)
        {
        case 0: 
            if (variant == 0)
                flags |= 0x20;
            break;

        case 1: 
            if (Scene.player.isInRange(this, 27, 20, 27, 15) && Scene.player.animation == 15 && Scene.player.animFrame == 2)
                flags |= 0x20;
            break;

        case 2: 
            if (Scene.isBusy())
            {
                stopMoving();
                think((byte)0);
            } else
            {
                startChase();
            }
            break;

        case 3: 
            GameLogic.openScreen((byte)8);
            break;

        case 7: 
            int itemCount = GameLogic.inventory.getSize();
            int count8 = 0;
            int count9 = 0;
            int count10 = 0;
            int count11 = 0;
            for (int index = 0; index < itemCount; index++)
            {
                int itemId;
                if ((itemId = GameLogic.inventory.getItemId(index)) == 8)
                    count8 = GameLogic.inventory.getCount(index);
                else
                if (itemId == 9)
                    count9 = GameLogic.inventory.getCount(index);
                else
                if (itemId == 10)
                    count10 = GameLogic.inventory.getCount(index);
                else
                if (itemId == 11)
                    count11 = GameLogic.inventory.getCount(index);
            }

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
                for (int index = 1; index < 48; index++)
                    if (Scene.objects[index].type == 13)
                    {
                        Scene.objects[index].deactivate();
                        GameProgress.stage++;
                    }

            } else
            {
                System.out.println("myousiwang");
            }
            break;

        case 6: 
            if (GameLogic.checkCondition())
            {
                Scene.loadMap((byte)34, (byte)2, (byte)22, (byte)37, (byte)4, (byte)0, false, (byte)0);
                deactivate();
            }
            break;

        case 5: 
            GameLogic.triggerEvent((byte)10);
            break;

        case 4: 
            if (GameProgress.stage == 7)
            {
                GameObject monster;
                if ((monster = Scene.findByType((byte)29)) == null)
                    flags |= 0x20;
            } else
            if (GameProgress.stage >= 12)
            {
                GameObject monster1;
                if ((monster1 = Scene.findByType((byte)31)) == null)
                    flags |= 0x20;
            }
            break;

        default:
            System.out.println("callFunction: function is not define! ");
            break;
        }
    }

    public final void playNpcAnimation()
    {
        if (type == 0)
        {
            if (animation <= 6)
            {
                setSpeed(1536);
                setAnimation(6, false);
            } else
            {
                setAnimation(12, false);
                setSpeed(1536);
            }
        }
    }

    public final void initialize()
    {
        timer = 0;
        ready = false;
        if (type == 6)
            return;
        if (isEnemy())
        {
            byte kind = variant;
            hp = Tables.enemyStats[kind * 8 + 0];
            maxHp = hp;
            if (GameProgress.stage == 10 && type == 31)
            {
                System.out.println("init boss");
                timer = 20;
                aiState = 3;
            }
        } else
        if (type == -6 || type == -7)
        {
            bounds[0] = -7;
            bounds[1] = -6;
            bounds[2] = 7;
            bounds[3] = 7;
        }
    }

    public final void deactivate()
    {
        super.deactivate();
        timer = 0;
        ready = false;
        flashTimer = -1;
    }

    public final void render(Graphics graphics)
    {
        super.render(graphics);
        if (type == -6)
        {
            // blink before the dropped item disappears
            if (timer > 80 && (timer & 1) == 0)
                return;
            int screenX = x - Scene.getCameraX();
            int screenY = y - Scene.getCameraY();
            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
            graphics.drawImage(GameLogic.images[15], (screenX + -7) - 0, (screenY + 1) - 0, 20);
            Scene.spriteSets[12].paint(graphics, animation, screenX, screenY, false, false);
        } else
        if (type == -7)
        {
            if (timer > 80 && (timer & 1) == 0)
                return;
            int screenX = x - Scene.getCameraX();
            int screenY = y - Scene.getCameraY();
            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
            graphics.drawImage(GameLogic.images[15], (screenX + -7) - 0, (screenY + 1) - 0, 20);
            graphics.setClip((screenX + -6) - 0, (screenY + -6) - 0, 12, 12);
            graphics.drawImage(GameLogic.images[12], ((screenX + -6) - 0) - Tables.itemTable[animation * 7 + 0] * 12, (screenY + -6) - 0, 20);
        } else
        {
            return;
        }
        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
    }

    public final void renderOverlay(Graphics graphics)
    {
        super.renderOverlay(graphics);
        if (type == 0 || isEnemy())
        {
            if (flashTimer != -1)
            {
                flashTimer++;
                if (flashTimer > flashDuration)
                    flashTimer = -1;
                drawHealthBar(graphics);
            }
            if (type == 0)
                drawStatusIcon(graphics);
        } else
        if (type == -2 || type == -3 || type == -4 || type == -8)
        {
            // the popup rises a little further each tick
            int offset = 18;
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
            int screenX = x - Scene.getCameraX();
            int screenY = y - Scene.getCameraY() - offset;
            if (type == -4)
            {
                GameLogic.drawRegion(graphics, GameLogic.images[11], (screenX + -31) - 0, (screenY + -12) - 0, 0, 12, 63, 12);
            } else
            if (type == -8)
            {
                GameLogic.drawRegion(graphics, GameLogic.images[11], (screenX + -31) - 0, (screenY + -12) - 0, 0, 24, 63, 12);
            } else
            {
                GameLogic.drawBubble(graphics, screenX, screenY, animation, type == -2 ? 0 : 1);
                if (!ready)
                    return;
                GameLogic.drawRegion(graphics, GameLogic.images[11], (screenX + -31) - 0, ((screenY + -12) - 0) - 14, 0, 0, 63, 12);
            }
        }
    }

    public final void think(byte step)
    {
        int dx = x - Scene.player.x;
        if (dx < 0)
            dx = -dx;
        int dy = y - Scene.player.y;
        if (dy < 0)
            dy = -dy;
        int distance = Math.abs(dx) + Math.abs(dy);
        if (isEnemy() && type != 31)
        {
            if (aiState == 0)
            {
                patrol();
                int range = GameObject.sightRange;
                if (type == 29)
                    range += 2;
                if (canSee(Scene.player, range))
                {
                    startChase();
                    aiState = 3;
                }
                return;
            }
            if (aiState == 1)
            {
                if (isWithin(Scene.player, GameObject.sightRange))
                {
                    moveToward(Scene.player.x, Scene.player.y);
                    aiState = 3;
                    setAnimation(3, false);
                    return;
                }
                moveToward(GameObject.targetX, GameObject.targetY);
                setAnimation(3, false);
                if ((flags & 0x100) != 0)
                {
                    aiState = 2;
                    setAnimation(0, false);
                }
                return;
            }
            if (aiState == 2)
            {
                stopMoving();
                setAnimation(3, false);
            } else
            if (aiState == 3)
            {
                int attackRange = 25;
                if (type == 29)
                    attackRange += 35;
                if (distance < attackRange)
                {
                    if (type == 29)
                    {
                        // ranged attacker lines up on one axis before firing
                        boolean aligned = false;
                        if (dx < dy)
                            if (dx < 6)
                                aligned = true;
                            else
                                moveToward(Scene.player.x, y);
                        else
                        if (dy < 6)
                            aligned = true;
                        else
                            moveToward(x, Scene.player.y);
                        if (aligned)
                        {
                            flags &= -129;
                            setSpeed(0);
                            face(Scene.player);
                            if (attackCount-- <= 0)
                            {
                                aiState = 4;
                                setAnimation(6, false);
                            }
                        }
                    } else
                    {
                        flags &= -129;
                        setSpeed(0);
                        face(Scene.player);
                        if (attackCount-- <= 0)
                        {
                            aiState = 4;
                            setAnimation(6, false);
                        }
                    }
                } else
                {
                    moveToward(Scene.player.x, Scene.player.y);
                    setAnimation(3, false);
                }
                return;
            } else
            if (aiState == 4)
            {
                if (animFinished)
                {
                    aiState = 3;
                    setAnimation(0, false);
                    attackCount = Randomizer.nextInt(0, 20);
                } else
                if (animFrame == 1 && frameTick == 0)
                {
                    if (type == 29)
                        Scene.spawn(-1, -1, 32, 0, getDirection(), 8, variant, x, y);
                    else
                    {
                        GameLogic.attackPlayer(this);
                    }
                }
                return;
            } else
            if (aiState == 5 || aiState == 6)
            {
                if (animFinished)
                {
                    aiState = 3;
                    setAnimation(0, false);
                    setSpeed(0);
                } else
                if (animFrame == 0)
                    if (frameTick == 0)
                        setLungeSpeed(768);
                    else
                        setSpeed(0);
                return;
            } else
            {
                if (aiState == 7)
                {
                    if (animFinished)
                    {
                        if (hp == 0)
                            GameLogic.onEnemyKilled(this);
                        else
                        {
                            aiState = 3;
                            setAnimation(0, false);
                        }
                    } else
                    if (animFrame == 0 || animFrame == 1 || animFrame == 2)
                        setLungeSpeed(1536);
                    else
                    if (animFrame == 3 || animFrame == 4)
                        setLungeSpeed(1536);
                    else
                    if (animFrame == 5 || animFrame == 6)
                        setLungeSpeed(512);
                    else
                    if (animFrame >= 7)
                        setLungeSpeed(0);
                }
                return;
            }
        } else
        {
            // boss: appear at a random spot, spin, summon minions, then hide
            if (aiState == 0)
            {
                timer--;
                if (timer <= 0)
                {
                    int tileX = Randomizer.nextInt(11, 48);
                    int tileY = Randomizer.nextInt(11, 50);
                    setX(tileX * GameScreen.tileSize);
                    setY(tileY * GameScreen.tileSize);
                    Scene.spawn(-1, -1, 33, 0, 0, 0, 0, x, y);
                    visible = true;
                    timer = Randomizer.nextInt(50, 100);
                    setAnimation(0, false);
                    setDirection((byte)4);
                    aiState = 3;
                    System.out.println("view");
                }
                return;
            }
            if (aiState == 1)
                return;
            if (aiState != 3)
                return;
            timer--;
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
            Scene.spawn(1, 2, 29, 0, 4, 14, 25, x, y);
            Scene.spawn(-1, -1, -9, 0, 0, 8, 27, x, y);
            Scene.spawn(-1, -1, -9, 0, 2, 8, 27, x, y);
            Scene.spawn(-1, -1, -9, 0, 4, 8, 27, x, y);
            Scene.spawn(-1, -1, -9, 0, 6, 8, 27, x, y);
            Scene.spawn(-1, -1, 33, 0, 0, 0, 0, x, y);
            visible = false;
            setX(61 * GameScreen.tileSize);
            setY(61 * GameScreen.tileSize);
            timer = Randomizer.nextInt(100, 200);
        }
        aiState = 0;
    }

    private void drawHealthBar(Graphics graphics)
    {
        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
        int screenX = x - Scene.getCameraX();
        int screenY = y - Scene.getCameraY() - 34;
        graphics.setColor(0xff0000);
        graphics.fillRect(screenX + -8, screenY, 16, 2);
        int barWidth = hp * 16 / maxHp;
        graphics.setColor(65280);
        graphics.fillRect(screenX + -8, screenY, barWidth, 2);
        graphics.setColor(0xffffff);
        graphics.drawRect(screenX + -8, screenY, 16, 2);
    }

    private void drawStatusIcon(Graphics graphics)
    {
        if (effectTimer != -1)
        {
            effectTimer++;
            if (effectTimer > 600)
                effectTimer = -1;
            int screenX = x - Scene.getCameraX();
            int screenY = y - Scene.getCameraY() - 41;
            // blink when the icon appears and before it goes away
            if ((effectTimer < 5 || effectTimer > 550) && (effectTimer & 1) == 0)
                return;
            GameLogic.drawRegion(graphics, GameLogic.images[13], (screenX + -7) - 0, (screenY + -7) - 0, frame * 14, 0, 14, 14);
        }
    }
}
