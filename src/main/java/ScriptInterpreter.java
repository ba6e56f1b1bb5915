/**
 * Interprets the byte-coded behaviour scripts that drive sprites.
 */
public final class ScriptInterpreter{
	public static byte flagValue = 2;
	public static byte startValue = 0;
	/**
	 * One buffer of 4096 bytes holds every loaded page back to back; pageOffsets gives each page's
	 * start, and dataOffset is the next free byte.
	 */
	private static byte[] scriptData;
	private static short[] pageOffsets;
	private static short pageCount;
	private static short dataOffset;
	private static boolean running;
	/**
	 * Scratch registers shared by every instance and valid only during one execute call; execute
	 * copies the resume point back into the instance fields before it returns.
	 */
	private static short scriptId;
	private static short scriptPos;
	private static short scriptStart;
	private static short opcode;
	private static short tempValue;
	/**
	 * Added to each page number an opcode names, so page operands are relative to it; start sets
	 * it to 0.
	 */
	public byte baseOffset;
	public byte currentPage;
	public byte subPos;
	public byte loopCounter;
	/**
	 * Single-level call frame filled by opcode 20 and read by opcode 21; a nested call overwrites
	 * it.
	 */
	public byte savedPage;
	public byte savedPos;
	public byte savedCounter;
	public boolean active = false;
	public boolean stopped = false;
	private static short hiByte;
	private static short loByte;

	/**
	 * Drops all loaded pages; the arrays start out null, so this must run before the first
	 * loadScript.
	 */
	public static void reset(){
		scriptData = null;
		pageOffsets = null;
		System.gc();
		scriptData = new byte[4096];
		pageOffsets = new short[255];
		dataOffset = 0;
		pageCount = 0;
	}

	public static void restart(){
		reset();
	}

	// Appends the pages in data (count byte, then length-prefixed pages); returns the index of its first page.
	public static byte loadScript(final byte[] data){
		short pos = 1;
		// Page count and page lengths are read as unsigned bytes, so a page holds at most 255
		// bytes.
		final int pages = data[0] & 0xFF;
		for(int page = 0; page < pages; ++page){
			final int len = data[pos++] & 0xFF;
			pageOffsets[pageCount] = dataOffset;
			for(int j = 0; j < len; ++j){
				scriptData[dataOffset++] = data[pos++];
			}
			++pageCount;
		}
		System.gc();
		// Index of the first page just added, e.g. 3 pages already loaded plus 2 new gives
		// pageCount 5 and returns 3.
		return (byte)(pageCount - pages);
	}

	public ScriptInterpreter(final int id){}

	/**
	 * Resumes nothing: execution begins at byte 0 of the given absolute page.
	 */
	public final void start(final byte page){
		currentPage = page;
		baseOffset = 0;
		active = true;
		stopped = false;
		subPos = 0;
	}

	/**
	 * Runs opcodes in a loop until one clears running, then saves page and position so the next
	 * call resumes there. Waiting opcodes step scriptPos back onto themselves, so the same test
	 * runs again on each call until it passes.
	 */
	public final void execute(Sprite sprite){
		if(!active || stopped){return;}
		running = true;
		scriptStart = 0;
		// Page sum is masked to 0..255 to index pageOffsets.
		scriptId = (short)(currentPage + baseOffset & 0xFF);
		scriptPos = (short)(subPos & 0xFF);
		scriptStart = pageOffsets[scriptId];
		do{
			opcode = scriptData[scriptStart + scriptPos++];
			opcode &= 0xFF;
			switch(opcode){
				case 0:{
					int value;
					// Operand 255 turns off screen coordinates instead of setting an action; other
					// values are scaled by 3 when the sprite has animation.
					if((value = scriptData[scriptStart + scriptPos++] & 0xFF) == 255){
						sprite.useScreenCoords = false;
						break;
					}
					sprite.setAction(value * (sprite.hasAnimation() ? 3 : 1), true);
					break;
				}
				// Sets flag 64, clears flag 2, removes the sprite and returns without saving the
				// resume point.
				case 29:{
					sprite.stateFlags |= 64;
					sprite.stateFlags &= -3;
					MapScene.removeObject(sprite);
					return;
				}
				case 27:{
					sprite.useScreenCoords = scriptData[scriptStart + scriptPos++] == 1;
					break;
				}
				case 19:{
					// Jump to page and position; the operands need not be skipped because
					// scriptPos is overwritten.
					scriptId = (short)((byte)(scriptData[scriptStart + scriptPos] + baseOffset) & 0xFF);
					scriptPos = (short)(scriptData[scriptStart + scriptPos + 1] & 0xFF);
					scriptStart = pageOffsets[scriptId];
					break;
				}
				case 18:{
					scriptId = (short)((byte)(scriptData[scriptStart + scriptPos] + baseOffset) & 0xFF);
					scriptPos = 0;
					scriptStart = pageOffsets[scriptId];
					break;
				}
				case 12:{
					sprite.stateFlags &= -33;
					break;
				}
				case 13:{
					sprite.stateFlags |= 32;
					break;
				}
				// Loop: with the counter at 0 it skips the offset byte and falls through;
				// otherwise it counts down and adds the signed offset from the offset byte, e.g.
				// offset -5 read at position 10 goes to 5.
				case 11:{
					if(loopCounter == 0){++scriptPos;}
					else{
						--loopCounter;
						scriptPos += scriptData[scriptStart + scriptPos];
					}
					break;
				}
				case 10:{
					// Only the low byte of the value from opcode 23 or 24 becomes the count.
					loopCounter = (byte)(tempValue & 0xFF);
					break;
				}
				case 9:{
					loopCounter = scriptData[scriptStart + scriptPos++];
					break;
				}
				// Waits for the animation to end by stepping back onto this opcode.
				case 1:{
					if(!sprite.animEnded){
						--scriptPos;
						running = false;
					}
					break;
				}
				// Call: records the return page relative to baseOffset, the position after the
				// operand and the loop counter, then enters the new page at byte 0.
				case 20:{
					savedPage = (byte)(scriptId - baseOffset);
					scriptId = (short)((byte)(scriptData[scriptStart + scriptPos++] + baseOffset) & 0xFF);
					savedPos = (byte)(scriptPos & 0xFF);
					scriptPos = 0;
					savedCounter = loopCounter;
					scriptStart = pageOffsets[scriptId];
					break;
				}
				// Return to the frame saved by opcode 20, restoring the loop counter as well.
				case 21:{
					scriptId = (short)((byte)(savedPage + baseOffset) & 0xFF);
					scriptPos = (short)(savedPos & 0xFF);
					loopCounter = savedCounter;
					scriptStart = pageOffsets[scriptId];
					break;
				}
				case 22:{
					running = false;
					break;
				}
				case 6:{
					sprite.steerTowards(MapScene.hero);
					break;
				}
				case 2:{
					sprite.objectType = scriptData[scriptStart + scriptPos++] & 0xFF;
					if(sprite.objectType != 255){
						sprite.animData = MapScene.animations[sprite.objectType];
						break;
					}
					break;
				}
				case 3:{
					sprite.state = scriptData[scriptStart + scriptPos++];
					break;
				}
				case 4:{
					sprite.turnBy((byte)(-1));
					break;
				}
				case 5:{
					sprite.turnBy((byte)1);
					break;
				}
				case 7:{
					sprite.setDirection(scriptData[scriptStart + scriptPos++]);
					break;
				}
				case 8:{
					// Relative jump by the signed operand, counted from the operand's own
					// position.
					scriptPos += scriptData[scriptStart + scriptPos];
					break;
				}
				case 23:{
					tempValue = readShort();
					break;
				}
				case 24:{
					// The two shorts are read in order, first then second, as the arguments for
					// the random value.
					tempValue = (short)(UiUtil.randomInRange(readShort(), readShort()) & 0xFFFF);
					break;
				}
				case 25:{
					// Bounds are signed bytes; all four zero clears flag 4, any other box sets it.
					final short left = scriptData[scriptStart + scriptPos++];
					short top = scriptData[scriptStart + scriptPos++];
					short right = scriptData[scriptStart + scriptPos++];
					short bottom = scriptData[scriptStart + scriptPos++];
					sprite.setHitBox(left, top, right, bottom);
					if(left == 0 && top == 0 && right == 0 && bottom == 0){
						sprite.stateFlags &= -5;
						break;
					}
					sprite.stateFlags |= 4;
					break;
				}
				case 26:{
					sprite.resetHitBox();
					sprite.stateFlags |= 4;
					break;
				}
				case 28:{
					final byte mapId = scriptData[scriptStart + scriptPos++];
					byte mapVariant = scriptData[scriptStart + scriptPos++];
					byte tileX = scriptData[scriptStart + scriptPos++];
					byte tileY = scriptData[scriptStart + scriptPos++];
					byte direction = scriptData[scriptStart + scriptPos++];
					final byte terrainMap = scriptData[scriptStart + scriptPos++];
					System.out.println("change map");
					MapScene.startScene(mapId, mapVariant, tileX, tileY, direction, terrainMap, false, (byte)(-1));
					break;
				}
				case 30:{
					// Random roll against an unsigned threshold; the outcome lands in flag 32,
					// which opcodes 14 to 17 test.
					if(UiUtil.randomInRange(0, 255) <= (scriptData[scriptStart + scriptPos++] & 0xFF)){sprite.stateFlags |= 32;}else{sprite.stateFlags &= -33;}
					break;
				}
				case 32:{
					sprite.onAction(scriptData[scriptStart + scriptPos++]);
					// onAction may have stopped this interpreter; returning then skips the save at
					// the end, so the position reset by stop holds.
					if(!active){return;}
					break;
				}
				case 33:{
					final byte action = scriptData[scriptStart + scriptPos++];
					++scriptPos;
					sprite.onAction(action);
					if(!active){return;}
					break;
				}
				case 34:{
					final byte action = scriptData[scriptStart + scriptPos++];
					// Opcodes 33 to 36 carry one to four extra operand bytes that are skipped
					// unread.
					++scriptPos;
					++scriptPos;
					sprite.onAction(action);
					if(!active){return;}
					break;
				}
				case 35:{
					final byte action = scriptData[scriptStart + scriptPos++];
					++scriptPos;
					++scriptPos;
					++scriptPos;
					sprite.onAction(action);
					if(!active){return;}
					break;
				}
				case 36:{
					final byte action = scriptData[scriptStart + scriptPos++];
					++scriptPos;
					++scriptPos;
					++scriptPos;
					++scriptPos;
					sprite.onAction(action);
					if(!active){return;}
					break;
				}
				case 37:{
					// Flag 512 is cleared here and awaited by opcodes 39 (until set) and 40 (until
					// clear).
					sprite.stateFlags &= -513;
					break;
				}
				case 38:{
					sprite.subState = scriptData[scriptStart + scriptPos++];
					break;
				}
				case 39:{
					if((sprite.stateFlags & 512) == 0){
						running = false;
						--scriptPos;
						break;
					}
					break;
				}
				case 40:{
					if((sprite.stateFlags & 512) != 0){
						running = false;
						--scriptPos;
						break;
					}
					break;
				}
				case 41:{
					// Tile coordinate to pixels, centred only for tiles of 16 or more, e.g. tile 3
					// gives 24 with size 8 and 56 with size 16.
					sprite.targetX = scriptData[scriptStart + scriptPos++] * GameGrid.tileSize + ((GameGrid.tileSize < 16) ? 0 : GameGrid.halfTileSize);
					sprite.targetY = scriptData[scriptStart + scriptPos++] * GameGrid.tileSize + ((GameGrid.tileSize < 16) ? 0 : GameGrid.halfTileSize);
					// Clears arrival flag 256 and sets flag 128; opcode 42 then waits until 256 is
					// set again.
					sprite.stateFlags &= -257;
					sprite.stateFlags |= 128;
					break;
				}
				case 42:{
					if((sprite.stateFlags & 256) == 0){
						running = false;
						--scriptPos;
						break;
					}
					break;
				}
				case 43:{
					sprite.saveTargetPos();
					break;
				}
				case 44:{
					sprite.restoreTargetPos();
					break;
				}
				case 45:{
					sprite.stateFlags |= readShort();
					break;
				}
				case 46:{
					sprite.stateFlags &= ~readShort();
					break;
				}
				case 16:{
					// Opcodes 16 and 17 are conditional relative jumps on flag 0x20, skipping the
					// offset byte when not taken.
					if((sprite.stateFlags & 0x20) == 0x0){
						++scriptPos;
						break;
					}
					scriptPos += scriptData[scriptStart + scriptPos];
					break;
				}
				case 17:{
					if((sprite.stateFlags & 0x20) != 0x0){
						++scriptPos;
						break;
					}
					scriptPos += scriptData[scriptStart + scriptPos];
					break;
				}
				case 14:{
					// Opcodes 14 and 15 wait while flag 0x20 is set or clear, respectively.
					if((sprite.stateFlags & 0x20) != 0x0){
						--scriptPos;
						running = false;
						break;
					}
					break;
				}
				case 15:{
					if((sprite.stateFlags & 0x20) == 0x0){
						--scriptPos;
						running = false;
						break;
					}
					break;
				}
				case 47:{
					// Operands are read left to right: script number, then a byte where 1 means
					// true.
					MapScene.startSceneScript(scriptData[scriptStart + scriptPos++], scriptData[scriptStart + scriptPos++] == 1);
					break;
				}
				case 48:{
					// Hero presses the action key while facing this sprite and standing less than 6 pixels away.
					boolean hit = false;
					if(MapScene.isControlsEnabled()){
						if(GameView.isKeyPressed(0x100000)){
							final int heroX = MapScene.hero.posX + MapScene.hero.hitLeft;
							final int heroY = MapScene.hero.posY + MapScene.hero.hitTop;
							final int heroW = MapScene.hero.hitRight - MapScene.hero.hitLeft;
							final int heroH = MapScene.hero.hitBottom - MapScene.hero.hitTop;
							final int selfX = sprite.posX + sprite.hitLeft;
							final int selfY = sprite.posY + sprite.hitTop;
							final int selfW = sprite.hitRight - sprite.hitLeft;
							final int selfH = sprite.hitBottom - sprite.hitTop;
							// Rows overlap: only left or right facing is tested; the vertical
							// branch runs only when the rows do not overlap.
							if(heroY < selfY + selfH && selfY < heroY + heroH){
								if(MapScene.hero.getDirection() == 6){
									// Facing 6, the gap is from the sprite's right edge to the
									// hero's left, e.g. 50 - 46 = 4, under 6 so it counts.
									final int gap = heroX - (selfX + selfW);
									if(gap >= 0 && gap < 6){hit = true;}
								}else if(MapScene.hero.getDirection() == 2){
									final int gap = selfX - (heroX + heroW);
									if(gap >= 0 && gap < 6){hit = true;}
								}
							}else if(heroX < selfX + selfW && selfX < heroX + heroW){
								if(MapScene.hero.getDirection() == 0){
									final int gap = heroY - (selfY + selfH);
									if(gap >= 0 && gap < 6){hit = true;}
								}else if(MapScene.hero.getDirection() == 4){
									final int gap = selfY - (heroY + heroH);
									if(gap >= 0 && gap < 6){hit = true;}
								}
							}
						}
					}
					if(hit){
						sprite.steerTowards(MapScene.hero);
						break;
					}
					// No interaction yet: wait on this opcode.
					running = false;
					--scriptPos;
					break;
				}
				case 49:{
					System.out.println("SCRIPT_PLAYER_CONTINUE_MOVE");
					MapScene.hero.onStart();
					break;
				}
				case 50:{
					final int tileX = (sprite.posX + sprite.hitLeft) / GameGrid.tileSize;
					final int tileY = (sprite.posY + sprite.hitTop) / GameGrid.tileSize;
					// Hitbox size in whole tiles, rounded up, e.g. width 20 with tileSize 8 is 2
					// rest 4, so 3 tiles.
					int tilesWide = (sprite.hitRight - sprite.hitLeft) / GameGrid.tileSize;
					int tilesHigh = (sprite.hitBottom - sprite.hitTop) / GameGrid.tileSize;
					int restW = (sprite.hitRight - sprite.hitLeft) % GameGrid.tileSize;
					int restH = (sprite.hitBottom - sprite.hitTop) % GameGrid.tileSize;
					if(restW != 0){++tilesWide;}
					if(restH != 0){++tilesHigh;}
					// Marks the covered tiles with 1; opcode 51 writes -1 over the same area.
					MapScene.fillNibbles(sprite.terrainMap, tileX, tileY, tilesWide, tilesHigh, (byte)1);
					break;
				}
				case 51:{
					final int tileX = (sprite.posX + sprite.hitLeft) / GameGrid.tileSize;
					final int tileY = (sprite.posY + sprite.hitTop) / GameGrid.tileSize;
					int tilesWide = (sprite.hitRight - sprite.hitLeft) / GameGrid.tileSize;
					int tilesHigh = (sprite.hitBottom - sprite.hitTop) / GameGrid.tileSize;
					int restW = (sprite.hitRight - sprite.hitLeft) % GameGrid.tileSize;
					int restH = (sprite.hitBottom - sprite.hitTop) % GameGrid.tileSize;
					if(restW != 0){++tilesWide;}
					if(restH != 0){++tilesHigh;}
					MapScene.fillNibbles(sprite.terrainMap, tileX, tileY, tilesWide, tilesHigh, (byte)(-1));
					break;
				}
				case 52:{
					// Four operand bytes are skipped unread.
					++scriptPos;
					++scriptPos;
					++scriptPos;
					++scriptPos;
					sprite.updateAi();
					break;
				}
				case 53:{
					sprite.maxSpeed = scriptData[scriptStart + scriptPos++];
					break;
				}
				case 54:{
					if(sprite.isInViewCone(MapScene.hero, Sprite.engageRange)){
						sprite.stateFlags |= 0x20;
						break;
					}
					sprite.stateFlags &= -33;
					break;
				}
				case 55:{
					if(sprite.isPathClearTo(MapScene.hero)){
						sprite.stateFlags |= 0x20;
						break;
					}
					sprite.stateFlags &= -33;
					break;
				}
				case 56:{
					sprite.stateFlags |= 128;
					// Within two tiles by Manhattan distance, the existing target is kept.
					if(Math.abs(MapScene.hero.posX - sprite.posX) + Math.abs(MapScene.hero.posY - sprite.posY) < GameGrid.tileSize << 1){break;}
					sprite.targetX = MapScene.hero.posX;
					sprite.targetY = MapScene.hero.posY;
					break;
				}
				case 57:{
					// Waits until sceneMode is 0.
					if(MapScene.sceneMode == 0){break;}
					running = false;
					--scriptPos;
					break;
				}
				case 59:{
					sprite.yOffset = scriptData[scriptStart + scriptPos++];
					System.out.println("setZoffset = " + sprite.yOffset);
					break;
				}
				case 60:{
					final byte behaviorMode = scriptData[scriptStart + scriptPos++];
					if(MapScene.isControlsEnabled()){sprite.updateBehavior(behaviorMode);}
					running = false;
					// Steps back over opcode and operand, so this stays the current opcode and
					// calls updateBehavior each time while controls are enabled.
					scriptPos -= 2;
					break;
				}
				case 58:{
					final byte shakeFrames = scriptData[scriptStart + scriptPos++];
					MapScene.setShake(shakeFrames, true);
					break;
				}
				case 61:{
					++scriptPos;
					break;
				}
				default:{
					// Unknown opcode: prints its state and halts on the same byte, so every later
					// call stops there again.
					System.out.println("Script: it's all gone wrong! " + scriptData[scriptStart + scriptPos] + " " + opcode + " " + scriptPos + " " + (scriptId - baseOffset));
					--scriptPos;
					running = false;
					break;
				}
			}
		}while(running);
		// Resume point is stored relative to baseOffset, matching how page operands are read.
		currentPage = (byte)(scriptId - baseOffset);
		subPos = (byte)(scriptPos & 0xFF);
	}

	private static short readShort(){
		hiByte = scriptData[scriptStart + scriptPos++];
		loByte = scriptData[scriptStart + scriptPos++];
		// Big-endian: the first byte is high, e.g. 0x01 then 0x2C gives 300.
		return (short)((short)(hiByte & 0xFF) << 8 | (short)(loByte & 0xFF));
	}

	/**
	 * execute returns at once until start is called again.
	 */
	public final void stop(){
		active = false;
		currentPage = 0;
		subPos = 0;
	}
}
