package ixbevik.lib;

/** Kind of an MaOption: a plain button, or a switch that cycles its labels and stores a pref. */
public enum MaFieldType {
	Button, Switch
}
