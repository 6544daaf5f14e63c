package org.xmlvm.iphone;

/**
 * Stand-in for XMLVM's marker annotation: on the device it keeps XMLVM from wrapping the class's
 * methods in an autorelease pool. It has no effect on the JVM.
 */
public @interface XMLVMNoAutoReleasePool {
}
