package com.example.XVideo.IceCream;

/** Stand-in for the RenderScript filter engine; the editor only holds a field of this type. */
public class InstaCamRS {
}
