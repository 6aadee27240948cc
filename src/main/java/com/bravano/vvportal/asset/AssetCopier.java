/*
 * Copies a bundled asset into dir under the same name, closing the asset stream through
 * try-with-resources even when the write fails.
 */
package com.bravano.vvportal.asset;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.LocalFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    public static void copy(File dir, String assetName) throws IOException {
        try (InputStream in = BaseApplication.instance.getAssets().open(assetName)) {
            LocalFileUtil.writeStreamToFile(in, new File(dir, assetName).getPath());
        }
    }
}
