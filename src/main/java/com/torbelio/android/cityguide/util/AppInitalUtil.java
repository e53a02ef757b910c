/*
 * Installs the city-guide database shipped in the app's assets into the app's database directory
 * under a name made of a version prefix, an underscore and the asset name, and removes files left
 * by older versions. The check and copy methods build that name the same way, so a file the check
 * finds is the one the copy would write. The copy runs only when that file is absent, and older
 * database files are deleted only after it succeeds. Map zip files on external storage are pruned
 * by a separate call that uses the same version numbering.
 */
package com.torbelio.android.cityguide.util;

import android.content.Context;

import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.lib.util.EnvironmentUtil;
import com.torbelio.lib.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppInitalUtil {

    public static boolean checkCityGuideDBFileExists(Context context,String version){
        File file = context.getDatabasePath(version + "_" + CityGuideConfig.ASSETS_DB_CITYGUIDE);
        return file.exists();
    }

    /**
     * An existing file is kept as it is, so a changed asset is only copied again under a new
     * version.
     */
    public static boolean copyCityGuideDatabase(Context context, String version) {
        String dbName = version + "_" + CityGuideConfig.ASSETS_DB_CITYGUIDE;
        File file = context.getDatabasePath(dbName);
        boolean result = true;
        if (!file.exists()) {
            result = copyDataBaseFromAssetsToAppDir(context, CityGuideConfig.ASSETS_DB_CITYGUIDE, dbName);
            if (result) {//删除老的版本数据库
                // The version must parse as an int or this throws NumberFormatException after the
                // copy is already in place; e.g. "3" deletes the 2_ and 1_ files, while "1"
                // deletes none.
                int cur = Integer.parseInt(version);
                for (int i = cur - 1; i > 0; i--) {
                    file = context.getDatabasePath(i+"_"+CityGuideConfig.ASSETS_DB_CITYGUIDE);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        return result;
    }

    private static boolean copyDataBaseFromAssetsToAppDir(Context context, String assetName, String dbName) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File file = context.getDatabasePath(dbName);
            file.getParentFile().mkdirs();
            is = context.getAssets().open(assetName);
            os = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A part-written copy would pass for the database on the next start.
            context.getDatabasePath(dbName).delete();
            return false;
        } finally {
            IOUtil.closeInStream(is);
            IOUtil.closeOutStream(os);
        }
        return true;
    }

    /**
     * Deletes map zips named 1_ up to (version - 1)_ plus the city name; the current version's zip
     * is kept, and a failed delete is ignored.
     */
    public static void deleteUnuseMapFile(String version) {
        int cur = Integer.parseInt(version);
        for (int i = cur - 1; i > 0; i--) {
            File file = new File(EnvironmentUtil.getSdcardDir(CityGuideConfig.MAP_DIR), i + "_"+CityGuideConfig.CITY_NAME+".zip");
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
