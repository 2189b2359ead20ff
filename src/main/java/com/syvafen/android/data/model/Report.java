package com.syvafen.android.data.model;

import java.io.File;

/** A device report sent to support: its text (device, app and account details) and the zipped files joined to it. */
public class Report {

    private String content;
    private File file;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
