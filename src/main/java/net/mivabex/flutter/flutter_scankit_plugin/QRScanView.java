/*
 * Declares an empty class with no fields or methods.
 */
package net.mivabex.flutter.flutter_scankit_plugin;

public class QRScanView {}
