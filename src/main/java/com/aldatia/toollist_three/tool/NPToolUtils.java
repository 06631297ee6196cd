package com.aldatia.toollist_three.tool;

import android.content.Context;

public class NPToolUtils {
	public static int getIDFromDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
