package com.ralretec.kittvoice;

/**
 * Sentences kitt speaks without being asked.
 */
public class KittOffLine {

    public static void playRand(String type, MainActivity mn, String code, boolean b, int i) {
        if (type.equals("def")) {
            // With no StartUps sentences, or when GlobalDetails.eng is false, the fixed resource
            // string is spoken, as AIActions does.
            if (Memory.StartUps.size() < 1) {
                mn.speechThis(mn.getString(R.string.wake_up) + " " + GlobalDetails.myname + ".", code);
            } else {
                if (GlobalDetails.eng) mn.speechThis(Memory.StartUps.get(MainActivity.w.nextInt(Memory.StartUps.size())), code);
                else mn.speechThis(mn.getString(R.string.wake_up) + " " + GlobalDetails.myname + ".", code);
            }
        }
    }
}
