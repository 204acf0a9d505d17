package org.stagex.danmaku.player;

/** Stand-in for the libVLC player for newer devices; the editor only compares class names with it. */
public class VlcMediaPlayerv6 {
}
