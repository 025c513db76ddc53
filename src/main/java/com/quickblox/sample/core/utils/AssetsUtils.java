/*
 * Reads a whole asset file as UTF-8 text and returns it as one string; a missing asset throws
 * IOException from open to the caller.
 */
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    public static String getJsonAsString(String fileName, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        StringBuilder buf = new StringBuilder();

        InputStream json = manager.open(fileName);

        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));

        String str;
        while ((str = in.readLine()) != null) buf.append(str);
        in.close();

        return buf.toString();
    }
}
