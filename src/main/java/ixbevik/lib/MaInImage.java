package ixbevik.lib;

/** An image read from an interface SVG; a non-empty click makes it a button. */
public class MaInImage extends MaImage {
	public String title = "", click = "", focusin = "";
	public int value;
}
