package com.ralretec.kittvoice;

import java.util.ArrayList;

/**
 * Sentences kitt speaks without being asked.
 */
public class KittOffLine {

    public static void playRand(String type, MainActivity mn, String code, boolean b, int i) {
        if (type.equals("def")) speakRand(mn, Memory.StartUps, R.string.wake_up, code);
    }

    // A random sentence of the list. With none, or when GlobalDetails.eng is false, the fixed
    // resource string is spoken, as AIActions does.
    public static void speakRand(MainActivity mn, ArrayList<String> l, int res, String code) {
        if (l.size() < 1 || !GlobalDetails.eng) mn.speechThis(mn.getString(res) + " " + GlobalDetails.myname + ".", code);
        else mn.speechThis(l.get(MainActivity.random.nextInt(l.size())), code);
    }
}
