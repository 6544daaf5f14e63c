package org.xmlvm.iphone;

/**
 * Stand-in for the UIKit event that comes with a set of touches.
 */
public class UIEvent {
}
