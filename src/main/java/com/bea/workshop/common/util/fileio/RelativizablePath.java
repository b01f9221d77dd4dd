package com.bea.workshop.common.util.fileio;

import java.io.File;

/**
 * A path that can be relativized if it is on the same path drive
 * as one of the paths specified in a RelativizationContext.
 */
public final class RelativizablePath {

    private final File absolute;
    private String relative;

    public RelativizablePath(File absolute) {
        this.absolute = absolute;
        this.relative = null;
    }

    public File getAbsolutePath() {
        return absolute;
    }

    public String getRelativePath() {
        return relative;
    }

    /**
     * Kept only if the context resolved it against a named path whose name starts with "%";
     * otherwise cleared, so toString falls back to the absolute path.
     */
    public void relativize(RelativizationContext relcontext) {
        String rel = relcontext.relativize(absolute);
        if (rel.startsWith("%")) {
            relative = rel;
        } else {
            relative = null;
        }
    }

    @Override
    public String toString() {
        if (relative != null) return relative;
        // Always forward slashes, matching the relative form.
        return absolute.getPath().replace('\\', '/');
    }
}
