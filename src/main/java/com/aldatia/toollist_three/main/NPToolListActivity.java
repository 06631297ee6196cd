/*
 * Shares one image loader that both banner adapters use.
 */
package com.aldatia.toollist_three.main;

import android.app.Activity;

import com.aldatia.toollist_three.tool.NPBitmapUtils;

public class NPToolListActivity extends Activity {
	public static NPBitmapUtils npBitmapUtils = new NPBitmapUtils();
}
