/*
 * Extends FileProvider without adding members, so all behavior is inherited.
 */
package com.galrotix.epicentrk.tools;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
