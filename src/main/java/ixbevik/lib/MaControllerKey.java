package ixbevik.lib;

/** Logical buttons and axes of a remote or gamepad. */
public enum MaControllerKey {
	A, B, Back, Left, Right, Up, Down, Axis1LR, Axis1UD, AxisDpadLR, AxisDpadUD
}
