package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the QQ SMS billing SDK, which is outside code not shipped with
 * this source. Written only from its callers in SmsPurchasePrompt. It answers
 * unpaid: fee mode 1 and no fee data, so a purchase ends in "发送失败，是否重新发送?".
 * Only a test may set {@link #paid}; then the fee lookups return a code and port
 * and the purchase goes on to be granted.
 */
public final class a_2 {
    /** Test switch: true = answer paid. Default unpaid; nothing in the game sets it. */
    public static boolean paid = false;

    public a_2(MIDlet midlet) {
    }

    /** Fee mode: 1 = ask the instance lookup a(byte,int) for the fee data. */
    public static int f() {
        return 1;
    }

    /** Fields of the fee payload text; placeholders. */
    public static String a() { return "0"; }
    public static String b() { return "0"; }
    public static String c() { return "0"; }
    public static String d() { return "0"; }
    public static String e() { return "0"; }

    /** Fee mode 0 lookup: {payload code, port}, or null (none). */
    public static String[] a(int kind) {
        return paid ? new String[]{"X880001040101", "10661098"} : null;
    }

    /** Fee mode 1 lookup: {payload code, port}, or null = sending failed. */
    public String[] a(byte feeType, int service) {
        return paid ? new String[]{"X880001040101", "10661098"} : null;
    }
}
