/*
 * Empty FileProvider subclass; all file-sharing behavior comes from the support library class.
 */
package com.telvivo.anxincircle.android.provider;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
