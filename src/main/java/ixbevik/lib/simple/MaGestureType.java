/*
 * Six gesture kinds: none, a tap, or a swipe in one of four directions.
 */
package ixbevik.lib.simple;

public enum MaGestureType {
	None, Tap, SwipeUp, SwipeDown, SwipeLeft, SwipeRight
}
