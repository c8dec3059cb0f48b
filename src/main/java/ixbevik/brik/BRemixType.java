/*
 * Declares 27 remix variants as plain enum constants with no fields or methods; their ordinals
 * follow the listed order.
 */
package ixbevik.brik;

public enum BRemixType {
	HalfWidth,
	HalfHeight,
	Pixelate,
	PixelateAllBut,
	TurnType,
	MirrorH,
	MirrorHBad,
	MirrorV,
	MirrorVReversed,
	LoadTopHalf,
	LoadBottomHalf,
	LoadLeftSide,
	LoadRightSide,
	JustLoad,
	Move,
	RemoveRotated,
	RemoveSmall,
	RemoveBig,
	RemoveBelow,
	RemoveAbove,
	RemoveLeft,
	RemoveRight,
	TopRotateRight,
	TopRotateLeft,
	GridA,
	GridB,
	Scale
}
