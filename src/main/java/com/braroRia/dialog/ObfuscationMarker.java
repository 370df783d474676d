/*
 * Annotation with no elements; it carries nothing beyond its presence.
 */
package com.braroRia.dialog;

public @interface ObfuscationMarker {

}
