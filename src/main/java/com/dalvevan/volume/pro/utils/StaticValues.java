package com.dalvevan.volume.pro.utils;

/**
 * Values shared by every screen for the life of the process.
 */
public class StaticValues {

    /** MainActivity sets it to 1 on start, PlaylistActivity back to 0 when it opens the player. */
    public static int ADD_COUNTER = 0;
}
