package com.ixrotor.unity.utils;

import android.app.Activity;

/**
 * Stand-in for the game's Unity activity, which the Unity export holds.
 */
public class jnwActivity extends Activity {
}
