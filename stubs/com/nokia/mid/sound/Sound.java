/*
 * Stand-in for the phone maker's sound API, which no registry serves: the game only declares a
 * field of this type and plays its music through MIDP 2.0's media API.
 */
package com.nokia.mid.sound;

/**
 * Empty, unlike the real Sound class, which plays tones.
 */
public class Sound {
}
