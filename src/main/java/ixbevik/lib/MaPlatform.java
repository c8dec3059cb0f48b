package ixbevik.lib;

/** The platform MaApp talks to (AndPremium on Android): orders and their int answers. */
public interface MaPlatform {
	void order(String order);

	int getIAnswer();
}
