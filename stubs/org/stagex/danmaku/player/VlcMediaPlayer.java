package org.stagex.danmaku.player;

/** Stand-in for the libVLC player; the editor only compares class names with it. */
public class VlcMediaPlayer {
}
