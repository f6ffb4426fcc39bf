package com.Util.json;

import com.fh.hdutil.AppUtils;
import com.nortetix.bean.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Reads the drone's file descriptions. A description is a JSON object:
 * {"path": "/DCIM/front/IMG_0001.JPG", "size": 123456, "time": "2024-01-02 03:04:05", "duration": 12}
 * ("path" is required; "name" defaults to the path's last part; a path in a "rear" folder is the
 * rear camera's; .mp4/.mov/.avi are videos).
 */
public class JSonManager {

    /** The file, or null when the text is no description. */
    public static FileInfo parseFileInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws when "path" is missing, so such a description gives null.
            String path = obj.getString("path");
            String name = obj.optString("name", new File(path).getName());
            String lower = name.toLowerCase(Locale.US);
            // The type comes from name, not from path, so an explicit "name" decides whether the
            // file counts as a video.
            boolean isVideo = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".avi");
            FileInfo info = new FileInfo(name, path, isVideo, obj.optLong("size"), obj.optString("time", ""),
                    0, false, 0);
            info.setCameraType(AppUtils.getCameraType(path));
            info.setDuration(obj.optInt("duration"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
