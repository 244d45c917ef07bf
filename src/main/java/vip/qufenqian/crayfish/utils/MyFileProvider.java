/*
 * A FileProvider subclass that adds nothing, so it behaves as the androidx FileProvider.
 */
package vip.qufenqian.crayfish.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
