/*
 * Subclass of EzguardMain that adds no members, so it behaves exactly like its parent.
 */
package com.zalbenex.ezguard.rondas;

import com.zalbenex.ezguard_android.EzguardMain;

public class RondasMain extends EzguardMain
{
	 
	
}
