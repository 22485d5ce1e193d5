/*
 * Stand-in for the Crashlytics kit (not served by any registry): handed to Fabric.with, which
 * only logs it; crashes are reported by nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
