/* Stand-in for the Unity engine (the host game, not here): each message to the game's scripts is logged under "Unity". */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.d("Unity", gameObject + "." + method + "(" + argument + ")");
    }
}
