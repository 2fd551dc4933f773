// Stand-in for the NetEase IM (Yunxin) SDK's file attachment: a local file sent with a message. There is
// no upload server here, so the url stays empty and the local path is what shows the file.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String displayName;
    protected String extension;
    protected String url;

    public FileAttachment() {
    }

    public FileAttachment(File file, String displayName) {
        this.path = file.getPath();
        this.size = file.length();
        this.displayName = displayName;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.extension = dot < 0 ? "" : name.substring(dot + 1);
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    public String getUrl() {
        return url;
    }

    protected JSONObject json() throws JSONException {
        return new JSONObject().put("path", path).put("size", size).put("name", displayName)
                .put("ext", extension).put("url", url);
    }

    @Override
    public String toJson(boolean send) {
        try {
            return json().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
