/*
 * Subclasses FileProvider without adding code, so all behaviour is inherited.
 */
package com.jallazo.android.spo2.svgfileproviders;

import androidx.core.content.FileProvider;

public class MyCustomFileProvider extends FileProvider {
}
