package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * The game's side of the common SDK: every answer of the SDK arrives here.
 */
public interface ICommonCallback {
	/**
	 * type is the one given to callBack, such as 110 for login or 130 for pay.
	 */
	void commonCallFunc(int type, int status, String desc, Bundle b);
}
