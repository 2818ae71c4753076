/*
 * Turns user-picked files into paths and text. getPath resolves a Uri to a filesystem path with
 * the stored Context, and the static readFromPath opens the path named inside a JSON notice and
 * concatenates its lines.
 */
package com.caldarel.uav.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Files the user picks. readAsset is AssetReader's.
 */
public class FileUtils extends AssetReader {
    private final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * The file path behind a picked Uri: a file Uri's own path, or the data column of a content
     * Uri; null when the provider gives none.
     */
    public String getPath(Uri uri) {
        // A file Uri already carries its path, so no provider query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the data column is requested, so index 0 below is that column.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed on every non-null cursor, whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    /**
     * Reads the file a picked-file notice ({"filePath": path}, as the bus carries it) names. Lines
     * are joined with their line breaks dropped, as readAsset does. Any failure is logged and
     * returns what was read so far.
     */
    public static String readFromPath(Context context, String path) {
        StringBuilder result = new StringBuilder();
        // The path argument is JSON, not a path; bad JSON or a missing filePath key throws before
        // reading, so the result is an empty string.
        try (BufferedReader reader = new BufferedReader(new FileReader(new JSONObject(path).getString("filePath")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
