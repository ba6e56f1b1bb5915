/*
 * Drives a modal purchase dialog through a state machine kept in static fields. showPurchasePrompt
 * records the item index, fills GameCanvas's text area and enters state 0. update, called once per
 * tick, moves between confirm (0), sending (1), trial wait (2), result (3), retry (4) and continue
 * (5), and closing the dialog sets state back to -1. paint draws the screen for the current state.
 * A send builds a payload and destination from the a_2 helpers and counts each success toward the
 * number the item needs; once enough have gone out, GameCanvas grants the reward.
 */
import com.qq.sms.a_2;

import javax.microedition.lcdui.Graphics;

public final class SmsPurchasePrompt {
    public static String targetPort = "10661098";
    public static String payloadCode = "X880001040101";
    public static byte unitPrice = 2;
    /**
     * Static initialisers run in textual order when the class first loads, so GameCanvas.midlet
     * must already be set by then; both this line and smsSender dereference it.
     */
    public static String gameUrl = GameCanvas.midlet.getAppProperty("QQGameUrl");
    public static boolean trialMode = false;
    public static String sendPort = "1066638892";
    public static String orderCode = "8syw1310814";
    public static String suffix = "";
    public static a_2 smsSender = new a_2(GameCanvas.midlet);
    public static String serviceType = "142";
    public static String channelCode = "001";
    /**
     * feeCodes and feeTypes are indexed by selectedIndex, as are the prompt texts; each of these
     * has eleven entries, so valid item indexes are 0 to 10.
     */
    static String[] feeCodes = new String[]{"10", "13", "10", "06", "04", "04", "04", "04", "10", "02", "09"};
    static byte[] feeTypes = new byte[]{2, 5, 2, 3, 1, 1, 1, 1, 2, 2, 2};
    public static boolean forceSend = false;
    /**
     * -1 means the dialog is closed; every exit path resets selectedIndex to -1 along with it.
     */
    public static int state;
    /**
     * Reset to 0 on every state change, so it counts the update calls spent in the current state.
     */
    public static int stateTicks;
    public static int selectedIndex;
    /**
     * sentCount is zeroed only when a reward is granted. Cancelling from state 4 or 5 leaves it as
     * is, and the next showPurchasePrompt counts it toward whatever index it is given.
     */
    public static byte successCount, sentCount, requiredCount;

    static {
        SmsPurchasePrompt.state = -1;
        SmsPurchasePrompt.stateTicks = 0;
        SmsPurchasePrompt.selectedIndex = -1;
        SmsPurchasePrompt.successCount = 0;
        SmsPurchasePrompt.sentCount = 0;
        SmsPurchasePrompt.requiredCount = 1;
    }

    public static final byte[] prices = new byte[]{2,2,2,2,2,2,2,2,2,2,2,2,2,2,
                                            2,2,2,2,2,2,2,2,2,2,2,2,2};

    public static final String[] promptTexts = new String[]{
            "想让自己的技能树无比强大吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可增加5点技能点给您自由分配，是否发送？",
            "想更快的让自己提高等级吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可将人物获得经验提升3倍。继续或新游戏都将保留3倍经验，是否发送？",
            "想立刻提高人物各项属性吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可获得10点人物属性点给您自由分配，是否发送？",
            "想购买更多的道具和装备吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可获得获得30000金币(提示：道具商店在村子左下角)，是否发送？",
            "想获得最强攻击和最强防御套装吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可获得游戏中最高攻击的冥王神剑和最高防御的冥王铠甲两件套，是否发送？",
            "想获得最高敏捷和加全属性套装吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可获得游戏中最高敏捷的苍穹之靴和全属性增强的苍穹戒指两件套，是否发送？",
            "想获得终极装备冥王之靴吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可获得游戏中最强的靴子冥王之靴，是否发送？",
            "想尝试其他属性分配方式带来的巨大变化么?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可将人物属性点全部重制，您可以重新分配给您想升的属性，是否发送？",
            "走错路了，不想绕回去?忘记买药了?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可立即回到村子(本功能只需开通一次可不限次使用)，是否发送？",
            "英雄岂能如此倒下?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，就可原地复活继续征程，同时在复活后满血满蓝，并能将周围普通敌人秒杀（BOSS损血999点），是否发送？",
            "想在关键时刻保存游戏进度吗?仅需支付信息费2元，发送1条短信，2元/条(不含通信费)，可永久开启即时存储功能，在任何地点都能随意的存储，是否发送？",};
    public static final String[] resultTexts = new String[]{
            "portal.example激活分享，已增加5个技能点，可以在技能菜单中进行升级。并已自动保存了游戏进度。",
            "恭喜您，已永久将人物获得的经验提升了3倍。并已自动保存了游戏进度。",
            "portal.example激活分享，已增加10点属性点，可以在状态菜单中进行分配。并已自动保存了游戏进度。",
            "恭喜您，获得了30000金币。并已自动保存了游戏进度。",
            "恭喜您，获得了冥王套装（冥王神剑，冥王铠甲）。并已自动保存了游戏进度。",
            "portal.example激活分享，获得了苍穹套装（苍穹之靴，苍穹戒指）。并已自动保存了游戏进度。",
            "恭喜您，获得了冥王之靴。并已自动保存了游戏进度。",
            "恭喜您，获得了冥王戒指。并已自动保存了游戏进度。",
            "portal.example激活分享，您将立刻回到村子。并已自动保存了游戏进度。",
            "恭喜您，您将立刻原地复活。并已自动保存了游戏进度。",
            "恭喜您，永久开启了即时存储功能。以后可以方便的选择即时存储来进行存储。",};
    public static void showPurchasePrompt(int index) {
        String prompt;
        selectedIndex = index;

        // Without forceSend, trial mode shows the free-message text instead of the price prompt.
        // forceSend is set in state 2 and never cleared in this class, so later prompts take the
        // paid branch.
        if (!trialMode || forceSend) {
            // 计算需要发送的次数
            requiredCount = (byte)(prices[selectedIndex] / unitPrice);
            if (requiredCount < 1) requiredCount = 1;
            // 根据已发送次数显示不同的提示
            prompt = promptTexts[index];
            prompt += "|" + suffix;
            if (sentCount > 0) {
                // Messages already sent, for example a success in state 1 followed by a cancel in
                // state 5, are enough here. The reward is granted without showing the prompt, and
                // the dialog jumps straight to the result screen.
                if (sentCount >= requiredCount) {
                    String chatInfo = GameCanvas.grantPurchaseReward(selectedIndex);
                    GameCanvas.setText("您已发送过了" + sentCount + "条扣费短信，本扣费点已满足扣费要求，" + chatInfo, GameGrid.screenWidth - 10);
                    state = 3;
                    stateTicks = 0;
                    selectedIndex = -1;
                    sentCount = 0;
                    return;
                } else if (requiredCount > 1) {
                    prompt += "(您已发送过了" + sentCount + "条扣费短信，还需发送" + (requiredCount - sentCount) + "条就可开通此功能，请点击确认继续发送第" + (sentCount + 1) + "条)";
                }
            }
        } else {
            prompt = "为了您能更好的体验到游戏的精彩,欢迎您发送免费短信,体验游戏极品道具和服务";
        }
        GameCanvas.setText(prompt, GameGrid.screenWidth - 10);
        state = 0;
        stateTicks = 0;
    }

    public static void update() {
        stateTicks++;
        if (state == 0) {
            // leftSoftFirst chooses which of the two key codes counts as the left soft key. States
            // 4 and 5 use the same test.
            if ((GameCanvas.leftSoftFirst && GameCanvas.isKeyPressed(65536)) ||
                    (!GameCanvas.leftSoftFirst && GameCanvas.isKeyPressed(131072))) { // Left soft key
                // The left key pages through the prompt first. Sending starts only once
                // nextTextPage reports no further page.
                boolean hasMessages = GameCanvas.nextTextPage();
                if (!hasMessages) {
                    state = 1;
                    stateTicks = 0;
                }
            } else if (GameCanvas.isRightSoftPressed()) { // Right soft key
                state = -1;
                stateTicks = 0;
                selectedIndex = -1;
            }
            // Runs on every tick in state 0, including ticks where a soft key was handled.
            GameCanvas.scrollTextByKeys();
            return;
        } else if (state == 1) {
            // stateTicks is 1 on the first update after entering state 1, so the send happens on
            // the second update.
            if (stateTicks > 1) {
                if (!trialMode || forceSend) {
                    int feeModeType = a_2.f();
                    // Example: selectedIndex 3 ends the payload with " 06 04 Z600", taking "06"
                    // from feeCodes[3] and zero-padding index 4. Index 9 gives " 09 10 Z600" with
                    // no padding.
                    StringBuffer fullPayload = new StringBuffer(" ").append(serviceType).append(" ").append(channelCode)
                            .append(" Z600 ").append(a_2.a()).append(" ").append(a_2.b())
                            .append(" ").append(a_2.d()).append(" ").append(a_2.c())
                            .append(" ").append(a_2.e()).append(" ").append(feeCodes[selectedIndex])
                            .append(" ").append((selectedIndex + 1) < 10 ? "0" : "").append(selectedIndex + 1)
                            .append(" Z600");
                    System.out.println("feemode=" + feeModeType);
                    // In mode 0 a null result leaves targetPort and payloadCode at their previous
                    // values, and the send still goes ahead. Any mode other than 0 or 1 also sends
                    // those stored values unchanged.
                    if (feeModeType == 0) {
                        // Get dynamic feeCode from SMS marketing provider if needed
                        String[] smsFeeData = a_2.a(2);
                        if (smsFeeData != null) {
                            // Update target port from marketing provider
                            targetPort = smsFeeData[1];
                            // Build full payload
                            payloadCode = smsFeeData[0];
                            // Overwrites the static payloadCode, so later sends in mode 1 or other
                            // modes start from this value.
                            payloadCode = payloadCode + fullPayload.toString();
                        }
                    } else if (feeModeType == 1) {
                        // Get dynamic feeCode from SMS marketing provider if needed
                        String[] smsFeeData = smsSender.a(feeTypes[selectedIndex], 142);
                        if (smsFeeData == null) {
                            GameCanvas.setText("发送失败，是否重新发送?", GameGrid.screenWidth - 10);
                            state = 4;
                            stateTicks = 0;
                            return;
                        }
                        // Update target port from marketing provider
                        targetPort = smsFeeData[1];
                        payloadCode = smsFeeData[0];
                    }
                    long startMillis = System.currentTimeMillis();
                    long startTime = 0;
                    // Runs on the update thread, so the tick doesn't finish until the call
                    // returns.
                    boolean sendSuccess = sendMessage(payloadCode, targetPort);
                    long endMillis = System.currentTimeMillis();

                    // Check send result
                    if (sendSuccess) {
                        successCount++;
                        // 更新已发送次数
                        sentCount++;
                        // 检查是否达到要求的次数
                        if (sentCount >= requiredCount) {
                            // 达到要求次数，执行购买操作
                            sentCount = 0;
                            String resultText = GameCanvas.grantPurchaseReward(selectedIndex);
                            GameCanvas.setText(resultText, GameGrid.screenWidth - 10);
                            state = 3;
                            stateTicks = 0;
                            selectedIndex = -1;
                        } else {
                            // 继续等待发送下一条短信
                            String promptText = "您已发送了" + sentCount + "条扣费短信，还需发送"
                                    + (requiredCount - sentCount) + "条就可开通此功能，请点击确认继续发送第" + (sentCount + 1) + "条。|";
                            String promptText2 = promptText + suffix;
                            GameCanvas.setText(promptText2, GameGrid.screenWidth - 10);
                            // State 5 waits for the left key to send the next message, or the
                            // right key to cancel.
                            state = 5;
                            stateTicks = 0;
                        }
                    } else {
                        GameCanvas.setText("发送失败，是否重新发送?", GameGrid.screenWidth - 10);
                        state = 4;
                        stateTicks = 0;
                    }
                } else {
                    // Send the free trial message
                    boolean sendSuccess = sendMessage(orderCode, sendPort);
                    if (!sendSuccess) {
                        state = 4;
                        stateTicks = 0;
                        GameCanvas.setText("发送失败，是否重新发送?", GameGrid.screenWidth - 10);
                        return;
                    }
                    // After a successful trial send the dialog waits in state 2 and then reopens
                    // the same item's prompt.
                    state = 2;
                    stateTicks = 0;
                }
            }
        } else if (state == 3) {
            // Purchased, wait for soft key to continue
            if (GameCanvas.isLeftSoftPressed() || GameCanvas.isRightSoftPressed()) {
                state = -1;
                stateTicks = 0;
                selectedIndex = -1;
            }
        } else if (state == 4) {
            // Retry confirm
            if ((GameCanvas.leftSoftFirst && GameCanvas.isKeyPressed(65536)) ||
                    (!GameCanvas.leftSoftFirst && GameCanvas.isKeyPressed(131072))) { // Left soft key
                state = 1; // Retry
                stateTicks = 0;
                return;
            } else if (GameCanvas.isRightSoftPressed()) { // Right soft key
                state = -1;
                stateTicks = 0;
                // Options are saved on cancel from states 4 and 5, but not when closing from state
                // 0 or 3.
                GameCanvas.saveOptions();
                selectedIndex = -1;
            }
        } else if (state == 2) {
            // Wait for trial mode completion
            if (stateTicks > 100) {
                forceSend = true;
                showPurchasePrompt(selectedIndex);
                return;
            }
            return;
        } else if (state == 5) {
            // 等待继续发送确认
            if ((GameCanvas.leftSoftFirst && GameCanvas.isKeyPressed(65536)) ||
                    (!GameCanvas.leftSoftFirst && GameCanvas.isKeyPressed(131072))) { // Left soft key
                state = 1; // Retry/Continue sending
                stateTicks = 0;
                return;
            } else if (GameCanvas.isRightSoftPressed()) { // Right soft key
                state = -1;
                stateTicks = 0;
                GameCanvas.saveOptions();
                selectedIndex = -1;
            }
        }
    }

    public static void paint(Graphics graphics) {
        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        graphics.setColor(0xa88840);
        graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        UiUtil.drawShadowedPanel(graphics, 4, 4, GameGrid.screenWidth - 8, GameGrid.screenHeight - 8);

        if (state == 0 || state == 3 || state == 4 || state == 5) {
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);

            int lineHeight = UiUtil.fontHeight + UiUtil.spacing;
            // Example: screenHeight 208, fontHeight 16 and spacing 2 give lineHeight 18, available
            // height 186 and 10 visible lines. A 4-line hint list clamps this to 4, and textAreaY
            // becomes (208 - 16 - 72) >> 1 = 60.
            int availableHeight = GameGrid.screenHeight - UiUtil.fontHeight - 6;
            int visibleLines = availableHeight / lineHeight;

            // Clamping to the number of text lines keeps short messages vertically centred instead
            // of leaving a tall box.
            if (GameCanvas.hints.length < visibleLines) {
                visibleLines = GameCanvas.hints.length;
            }

            int textAreaY = (GameGrid.screenHeight - UiUtil.fontHeight - visibleLines * lineHeight) >> 1;

            GameCanvas.paintTextArea(graphics, 5, textAreaY,
                    GameGrid.screenWidth - 10, visibleLines * lineHeight);
            GameCanvas.drawSoftKeys(graphics, 0, 1, true);
        } else if (state == 1 || state == 2) {
            // Sending message
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            graphics.setColor(0x003abd);
            // The anchor 1|16 is Graphics.HCENTER | Graphics.TOP, so the string is centred
            // horizontally on screenWidth/2.
            graphics.drawString("发送中，请稍候...", GameGrid.screenWidth >> 1, (GameGrid.screenHeight - UiUtil.fontHeight) >> 1,
                    1 | 16);
            GameCanvas.drawSoftKeys(graphics, -1, -1, false);
        }
    }

    private static boolean sendMessage(String payloadCode, String targetPort) {
        // The result of UiUtil.matches is used unchanged as the send result, and a false return
        // takes the caller to the retry state.
        boolean success = UiUtil.matches(payloadCode, targetPort);
        return success;
    }
}
