/*
 * Describes a source whose file is stored locally: it keeps the uri along with the file's name and
 * path, and builds a local uri from that path.
 */
package com.aldenor.orpheodroidmodel;

import com.aldenor.orpheodroidmodel.tourml.Source;

import java.io.File;

/**
 * A downloaded source: the name and the path of its local file.
 */
public final class SourceDB extends Source {
    private final String fileName;
    private final String filePath;

    public SourceDB(String uri, File file) {
        this.uri = uri;
        this.fileName = file.getName();
        this.filePath = file.getPath();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFullLocalUri(String separator, String prefix) {
        // Only the file separator is swapped, and the prefix is put in front as given.
        return prefix + filePath.replace(File.separator, separator);
    }
}
