package com.zalbenex.ezguard_android;

import com.mirenix.ezguard.activities.LauncherActivity;

/**
 * The older main screen. It adds nothing to LauncherActivity, so every path that opens it lands on
 * the program's start.
 */
public class EzguardMain extends LauncherActivity {

}
