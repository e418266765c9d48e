/* Stand-in for the Unity engine (the host game, not here): the game's activity, which the plugin recognises by name. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
