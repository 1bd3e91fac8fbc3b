// Stand-in for the Spirobank Smart SDK's Connection2 (com.zalsaren.spirobanksmartsdk): the
// Bluetooth link a Device talks over. No spirometer can be connected here, so it carries nothing.
package com.zalsaren.spirobanksmartsdk;

/** Stand-in: the link to one spirometer. */
public class Connection2 {
}
