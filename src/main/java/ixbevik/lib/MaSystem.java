package ixbevik.lib;

/** Store or platform (MaApp.system) and device class (MaApp.subsystem). */
public enum MaSystem {
	GooglePlay, Amazon, NokiaX, OUYA, iOS, TV, PhoneTablet
}
