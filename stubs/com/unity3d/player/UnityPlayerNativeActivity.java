// Stand-in for Unity's UnityPlayerNativeActivity.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
