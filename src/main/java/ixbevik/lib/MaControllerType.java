/*
 * Remote kinds for MaControllerMapping, whose constructor gives both of them the same key codes.
 */
package ixbevik.lib;

public enum MaControllerType {
	FireTVRemote, AndroidTVRemote
}
