// Stand-in for the Unity engine's UnityPlayer: the SDK tells the game things through
// UnitySendMessage; here each message is printed and kept so a test or the start can read it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message sent, as "obj.method(msg)", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
