/*
 * Declares an empty type, with no fields, constructors or methods.
 */
package com.obsavel.videoeditor.guide;

public class MaskModel {
}
