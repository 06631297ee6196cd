package com.aldatia.auth.util;

import com.aldatia.toollist_three.view.NPPreRegistrationPage;

/**
 * The game's hooks for the tool-list pages, kept as static state.
 */
public class NPGameInfo {
    /** The game's listener for the pre-registration page: told (1, PreAppID) when the player asks to pre-register. */
    public static NPPreRegistrationPage.OnPreRegListener toollistPreListener = null;
}
