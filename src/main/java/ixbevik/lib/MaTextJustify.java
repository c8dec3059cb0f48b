/*
 * Three constants naming a text alignment: left, centre or right.
 */
package ixbevik.lib;

public enum MaTextJustify {
	Left, Center, Right
}
