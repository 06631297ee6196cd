package com.aldatia.toollist_three.tool;

/** The tool-list server's commands; each is the path of its request. */
public enum ToolListCommandType {
	/**
	 * name() is appended to the server URL, so renaming a constant changes the request path.
	 */
	GetToollistBanner,
	GetPreRegistration
}
