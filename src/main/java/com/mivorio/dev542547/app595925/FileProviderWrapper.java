/*
 * Subclasses the support library FileProvider without adding or changing any behavior.
 */
package com.mivorio.dev542547.app595925;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
