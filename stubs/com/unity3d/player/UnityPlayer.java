// Stand-in for Unity's UnityPlayer, the engine that hosts this plug-in; Unity itself is not rebuilt.
// It holds only the member that the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
