import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {

	public static byte pendingAction = -1;
	public static int counter = 0;
	public static Image[] images = new Image[16];
	public static int tick = 0;
	public static byte cursorY = 0;
	public static int cheatIndex = 0;
	public static int money = 0;
	public static short currentHealth = 0;
	public static short maxHealth = 0;
	public static IdCountTable buffer = new IdCountTable(10);

	public byte direction = -1;
	public static int hoverIndex = -1;
	public static byte flag = 0;

	public static byte lastKey2 = 0;
	public static byte animating = 0;
	public static int animFrame2 = 0;
	public static String[] itemNames = null;
	public static String[] menuLabels = null;
	public static byte fontSize = 0;
	public static byte choiceResult = -1;
	public static int menuArg = 0;

	public static String[] hints = null;
	public static short flashTimer = 0;
	public static boolean hasMoreBelow = false;
	public static boolean canScrollUp = false;

	public static boolean sfxEnabled = true;
	public static int volume = 50;

	// Dialog states: 1 opening, 2 waiting for input, 3 confirmed (blinking), 4 closing.
	private void updateState() {
		animFrame2++;
		if (animating == 1) {
			if (animFrame2 <= 2) {
				return;
			}
			animating = 2;
			animFrame2 = 0;
		} else if (animating == 2) {
			if (lastKey2 == 0 || lastKey2 == 1 || lastKey2 == 2) {
				if (GameView.isKeyPressed(2)) {
					fontSize = (byte)1;
				} else if (GameView.isKeyPressed(1)) {
					fontSize = (byte)0;
				}
			} else if (lastKey2 == 3) {
				if (GameView.isKeyPressed(2)) {
					++fontSize;
					if (fontSize >= itemNames.length) {
						fontSize = (byte)(itemNames.length - 1);
					}
				} else if (GameView.isKeyPressed(1)) {
					--fontSize;
					if (fontSize < 0) {
						fontSize = (byte)0;
					}
				}
			} else if (lastKey2 == 4 || lastKey2 == 5 || lastKey2 == 6) {
				if (GameView.isKeyPressed(2)) {
					--fontSize;
					if (fontSize < 1) {
						fontSize = (byte)1;
					}
				} else if (GameView.isKeyPressed(1)) {
					int maxQuantity = 1;
					if (lastKey2 == 4) {
						maxQuantity = money / GameData.bonusValues[menuArg * 3 + 2];
						int quantityIndex = buffer.indexOf(menuArg);
						int quantityCount = 0;
						if (quantityIndex >= 0) {
							quantityCount = buffer.getCount(quantityIndex);
						}

						if (maxQuantity > 99 - quantityCount) {
							maxQuantity = 99 - quantityCount;
						}
					} else if (lastKey2 == 5) {
						int sellIndex = buffer.indexOf(menuArg);
						maxQuantity = buffer.getCount(sellIndex);
					}

					++fontSize;
					if (fontSize >= maxQuantity) {
						fontSize = (byte)maxQuantity;
					}
				}
			}

			if (GameView.isLeftSoftPressed()) {
				if (lastKey2 == 0) {
					animating = 4;
					animFrame2 = 0;
				} else {
					animating = 3;
					animFrame2 = 0;
					choiceResult = fontSize;
				}
			} else if (GameView.isRightSoftPressed()) {
				animating = 4;
				animFrame2 = 0;
				choiceResult = -1;
			}
		} else if (animating == 3) {
			if (animFrame2 <= 4) {
				return;
			}
			animating = 4;
			animFrame2 = 0;
		} else if (animating == 4 && animFrame2 > 2) {
			animating = 0;
			animFrame2 = 0;
			clearMessages();
		}

	}

	private static void paintMenu(Graphics g) {
		if (animating != 1 && animating != 4) {
			if (animating == 2 || animating == 3) {
				int height = 10;
				if (lastKey2 != 0 && lastKey2 != 1) {
					if (lastKey2 == 2) {
						int statHeight = height + Ui.spacing + Ui.fontHeight;
						int currentStatsHeight = statHeight + Ui.spacing;
						currentStatsHeight += 30;
						height = currentStatsHeight + Ui.spacing;
						if (menuLabels != null) {
							height += Ui.spacing + (2 + menuLabels.length) * (Ui.spacing + Ui.fontHeight);
						}
					} else if (lastKey2 == 3) {
						if (itemNames != null) {
							height += Ui.spacing + itemNames.length * (Ui.spacing + Ui.fontHeight);
						}

					} else if (lastKey2 == 4 || lastKey2 == 5 || lastKey2 == 6) {
						height = height + Ui.spacing + Ui.fontHeight + Ui.spacing + Ui.spacing + Ui.fontHeight + Ui.spacing + Ui.spacing + Ui.fontHeight + Ui.spacing + Ui.spacing + Ui.fontHeight;
					}
				} else {
					if (itemNames != null) {
						height += Ui.spacing + itemNames.length * (Ui.spacing + Ui.fontHeight);
					}

					if (menuLabels != null) {
						height += Ui.spacing + (2 + menuLabels.length) * (Ui.spacing + Ui.fontHeight);
					}

					if (itemNames != null && menuLabels != null) {
						height += Ui.spacing;
					}
				}

				int panelX = Viewport.scrollX - 200 >> 1;
				int rowY = Viewport.scrollY - height >> 1;
				Ui.drawFramedPanel(g, panelX, rowY, 200, height);
				if (animFrame2 > 0 || animating == 3) {
					if (lastKey2 != 0 && lastKey2 != 1) {
						if (lastKey2 == 2) {
							rowY += 5 + Ui.spacing;
							int itemId = buffer.getId(menuArg);
							int itemCount = buffer.getCount(menuArg);
							drawIconButton(g, panelX + 5 + Ui.spacing, rowY + (Ui.fontHeight - 14 >> 1), itemId);
							drawCenteredText(g, GameData.itemNames[itemId << 1], panelX + 5 + Ui.spacing + 14 + 2, rowY, 20, false);
							drawAlignedText(g, panelX + 200 - 5 - 5, rowY + 6, (new StringBuffer()).append("* ").append(itemCount).toString(), -1, 0);
							rowY += Ui.spacing + Ui.fontHeight;
							drawDivider(g, panelX + 10, rowY - 1, 180);
							rowY += Ui.spacing;
							short hpBonus = GameData.bonusValues[itemId * 3 + 0];
							short mpBonus = GameData.bonusValues[itemId * 3 + 1];
							if (hpBonus != 0) {
								drawUpperText(g, panelX + 5 + Ui.spacing + 10, rowY + 2, "HP");
								drawAlignedText(g, panelX + 100 + 10, rowY + 1, (new StringBuffer()).append(World.hero.health).append("/").append(World.hero.maxHealth).toString(), 0, 0);
								drawAlignedText(g, panelX + 100 + 10 - 4, rowY + 9, (new StringBuffer()).append("+").append(hpBonus).toString(), -1, 1);
								drawRangeBar(g, panelX + 100 + 10 - 31, rowY + 17, 16259096, 56, World.hero.health, World.hero.maxHealth);
							} else if (mpBonus != 0) {
								drawUpperText(g, panelX + 5 + Ui.spacing + 10, rowY + 2, "MP");
								drawAlignedText(g, panelX + 100 + 10, rowY + 1, (new StringBuffer()).append(currentHealth).append("/").append(maxHealth).toString(), 0, 0);
								drawAlignedText(g, panelX + 100 + 10 - 4, rowY + 9, (new StringBuffer()).append("+").append(mpBonus).toString(), -1, 1);
								drawRangeBar(g, panelX + 100 + 10 - 31, rowY + 17, 1579256, 56, currentHealth, maxHealth);
							}

							rowY += 30;
							drawDivider(g, panelX + 10, rowY - 1, 180);
						} else if (lastKey2 == 3) {
							rowY += 5 + Ui.spacing;
							if (itemNames != null) {
								for (int row = 0; row < itemNames.length; ++row) {
									g.setClip(0, 0, Viewport.scrollX, Viewport.scrollY);
									if (animating == 3 && fontSize == row) {
										if ((animFrame2 & 1) == 1) {
											drawCenteredText(g, itemNames[row], panelX + 100, rowY, 17, false);
										}
									} else {
										drawCenteredText(g, itemNames[row], panelX + 100, rowY, 17, false);
										if (fontSize == row) {
											drawArrowButton(g, panelX + 100 - 50, rowY + 9, true);
										}
									}

									rowY += Ui.spacing + Ui.fontHeight;
								}
							}
						} else if (lastKey2 == 4 || lastKey2 == 5 || lastKey2 == 6) {
							rowY += 5 + Ui.spacing;
							int itemId = menuArg;
							int unitPrice = GameData.bonusValues[itemId * 3 + 2];
							if (lastKey2 == 5) {
								unitPrice >>= 1;
							}

							drawIconButton(g, panelX + 5 + Ui.spacing, rowY + (Ui.fontHeight - 14 >> 1), itemId);
							drawCenteredText(g, GameData.itemNames[itemId << 1], panelX + 5 + Ui.spacing + 14 + 2, rowY, 20, false);
							rowY += Ui.spacing + Ui.fontHeight;
							drawDivider(g, panelX + 10, rowY - 1, 180);
							rowY += Ui.spacing;
							g.setClip(0, 0, Viewport.scrollX, Viewport.scrollY);
							drawCenteredText(g, GameData.menuLabels[53], panelX + 5 + Ui.spacing, rowY, 20, false);
							drawAlignedText(g, panelX + 5 + Ui.spacing + Ui.hanCharWidth * GameData.menuLabels[53].length(), rowY + (Ui.fontHeight >> 1) - 3, String.valueOf(money), 1, 0);
							rowY += Ui.spacing + Ui.fontHeight;
							drawDivider(g, panelX + 10, rowY - 1, 180);
							rowY += Ui.spacing;
							g.setClip(0, 0, Viewport.scrollX, Viewport.scrollY);
							drawCenteredText(g, itemNames[0], panelX + 5 + Ui.spacing + 14 + 2, rowY, 20, false);
							int maxQuantity = 1;
							if (lastKey2 == 4) {
								maxQuantity = money / GameData.bonusValues[menuArg * 3 + 2];
								int quantityIndex = buffer.indexOf(menuArg);
								int quantityCount = 0;
								if (quantityIndex >= 0) {
									quantityCount = buffer.getCount(quantityIndex);
								}

								if (maxQuantity > 99 - quantityCount) {
									maxQuantity = 99 - quantityCount;
								}
							} else if (lastKey2 == 5) {
								int sellIndex = buffer.indexOf(menuArg);
								maxQuantity = buffer.getCount(sellIndex);
							}

							drawAlignedText(g, panelX + 200 - 10, rowY + (Ui.fontHeight >> 1) - 3, (new StringBuffer()).append(fontSize).append("/").append(maxQuantity).toString(), -1, 0);
							g.setClip(0, 0, Viewport.scrollX, Viewport.scrollY);
							int arrowX = panelX + 200 - 10 - 7 * String.valueOf(maxQuantity).length() - 21;
							if (animating != 3) {
								if (fontSize < maxQuantity) {
									GameView.drawTransformedRegion(g, images[4], 21, 0, 10, 6, 0, arrowX, rowY + (Ui.fontHeight >> 1) - 3 - 7, 20);
								}

								if (fontSize > 1) {
									GameView.drawTransformedRegion(g, images[4], 21, 0, 10, 6, 1, arrowX, rowY + (Ui.fontHeight >> 1) - 3 + 8, 20);
								}
							}

							if (animating != 3) {
								drawArrowButton(g, arrowX - 22, rowY + (Ui.fontHeight >> 1) - 1, true);
							} else if ((animFrame2 & 1) == 1) {
								drawArrowButton(g, arrowX - 22, rowY + (Ui.fontHeight >> 1) - 1, false);
							}

							rowY += Ui.spacing + Ui.fontHeight;
							drawDivider(g, panelX + 10, rowY - 1, 180);
							rowY += Ui.spacing;
							g.setClip(0, 0, Viewport.scrollX, Viewport.scrollY);
							drawCenteredText(g, GameData.menuLabels[58], panelX + 5 + Ui.spacing + 14 + 2, rowY, 20, false);
							drawAlignedText(g, panelX + 200 - 5 - 5, rowY + (Ui.fontHeight >> 1) - 3, String.valueOf(fontSize * unitPrice), -1, 0);
						}
					} else {
						rowY += 5 + Ui.spacing;
						if (itemNames != null) {
							for (int i = 0; i < itemNames.length; ++i) {
								drawCenteredText(g, itemNames[i], panelX + 100, rowY, 17, false);
								rowY += Ui.spacing + Ui.fontHeight;
							}
						}

						if (itemNames != null && menuLabels != null) {
							drawDivider(g, panelX + 10, rowY - 1, 180);
							rowY += Ui.spacing;
						}
					}

					if (menuLabels != null) {
						for (int i = 0; i < menuLabels.length; ++i) {
							drawCenteredText(g, menuLabels[i], panelX + 100, rowY, 17, false);
							rowY += Ui.spacing + Ui.fontHeight;
						}

						if (animating != 3 || fontSize != 0 || (animFrame2 & 1) == 1) {
							drawCenteredText(g, GameData.menuLabels[16], panelX + 100, rowY, 17, false);
						}

						int secondOptionY = rowY + (Ui.spacing + Ui.fontHeight);
						if (animating != 3 || fontSize != 1 || (animFrame2 & 1) == 1) {
							drawCenteredText(g, GameData.menuLabels[17], panelX + 100, secondOptionY, 17, false);
						}

						int arrowY = secondOptionY + (Ui.fontHeight >> 1);
						if (fontSize == 0) {
							arrowY -= Ui.spacing + Ui.fontHeight;
						}

						if (animating != 3) {
							drawArrowButton(g, panelX + 100 - Ui.hanCharWidth - 16, arrowY, true);
						}
					}
				}
			}
		} else {
			int panelWidth = animFrame2 * 100;
			if (animating == 4) {
				panelWidth = (2 - animFrame2) * 100;
			}

			Ui.drawFramedPanel(g, Viewport.scrollX - panelWidth >> 1, Viewport.scrollY - 20 >> 1, panelWidth, 20);
		}

	}

	public static void setText(String txt, int maxWidth) {
		hints = Ui.wrapText(txt, null, maxWidth - 6 - Ui.hanCharWidth);
		flashTimer = 0;
		canScrollUp = false;
		hasMoreBelow = false;
	}

	public static void beginFrame() {
		if (GameView.isKeyPressed(2)) {
			if (!hasMoreBelow) {
				return;
			}

			++flashTimer;
		} else {
			if (!GameView.isKeyPressed(1) || !canScrollUp) {
				return;
			}

			flashTimer--;
			if (flashTimer < 0) {
				flashTimer = 0;
			}
		}

	}

	public static void paintTextArea(Graphics g, int centerX, int centerY, int scrollWidth, int containerHeight) {
		g.setClip(0, 0, Viewport.scrollX, Viewport.scrollY);
		short maxLines = (short)(containerHeight / (Ui.fontHeight + Ui.spacing));
		short offsetY = (short)(containerHeight % (Ui.fontHeight + Ui.spacing) >> 1);
		int currentX = centerX + (Ui.hanCharWidth >> 1);
		int currentY = centerY + offsetY;
		hasMoreBelow = false;

		for (int i = flashTimer; i < hints.length; ++i) {
			if (i - flashTimer >= maxLines) {
				hasMoreBelow = true;
				break;
			}

			drawCenteredText(g, hints[i], currentX, currentY, 20, false);
			currentY += Ui.fontHeight + Ui.spacing;
		}

		canScrollUp = flashTimer > 0;
		drawProgressBar(g, centerX + scrollWidth - 6, centerY + offsetY, 4, containerHeight - (offsetY << 1), maxLines, hints.length, flashTimer);
	}

	public static boolean processInput() {
		if (hasMoreBelow) {
			++flashTimer;
		}

		return hasMoreBelow;
	}

	private static void drawArrow(Graphics g, int x, int y, int dir, int color, int altColor) {
		g.setColor(color);
		int i;
		switch (dir) {
			case 0:
				for (i = 0; i < 6; ++i) {
					g.drawLine(x - i, y + i, x + i, y + i);
				}

				if (color != altColor) {
					g.setColor(altColor);

					for (i = 0; i < 4; ++i) {
						g.drawLine(x - i, y + 1 + i, x + i, y + 1 + i);
					}
				}
				break;
			case 1:
			case 3:
			case 5:
			default:
				break;
			case 2:
				for (i = 0; i < 6; ++i) {
					g.drawLine(x - i, y - i, x - i, y + i);
				}

				if (color != altColor) {
					g.setColor(altColor);

					for (i = 0; i < 4; ++i) {
						g.drawLine(x - 1 - i, y - i, x - 1 - i, y + i);
					}
				}
				break;
			case 4:
				for (i = 0; i < 6; ++i) {
					g.drawLine(x - i, y - i, x + i, y - i);
				}

				if (color != altColor) {
					g.setColor(altColor);

					for (i = 0; i < 4; ++i) {
						g.drawLine(x - i, y - 1 - i, x + i, y - 1 - i);
					}
				}
				break;
			case 6:
				for (i = 0; i < 6; ++i) {
					g.drawLine(x + i, y - i, x + i, y + i);
				}

				if (color != altColor) {
					g.setColor(altColor);

					for (i = 0; i < 4; ++i) {
						g.drawLine(x + 1 + i, y - i, x + 1 + i, y + i);
					}
				}
		}

	}

	private static void adjustSlider() {
		if (GameView.isKeyPressed(4)) {
			if (sfxEnabled) {
				volume -= 10;
				if (volume < 0) {
					volume = 0;
				}

				setVolume(volume);
			} else {
				volume = volume != 0 ? 0 : 80;
				setVolume(volume);
			}
		} else if (GameView.isKeyPressed(8)) {
			if (sfxEnabled) {
				volume += 10;
				if (volume > 100) {
					volume = 100;
				}

				setVolume(volume);
			} else {
				volume = volume != 0 ? 0 : 80;
				setVolume(volume);
			}
		}

	}
}
