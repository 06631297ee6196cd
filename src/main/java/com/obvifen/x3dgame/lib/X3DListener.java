package com.obvifen.x3dgame.lib;

/**
 * What a dialog's button runs.
 */
public interface X3DListener {
	void x3dCallback();
}
