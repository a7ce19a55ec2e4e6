/*
 * Treats the URI path as a file path: the last segment is the name, and the parent is the
 * namespace, or that segment itself when the path ends with a slash.
 */
package org.melravan.owl2xs;

import java.io.File;
import java.net.URI;

public class FileNameResolver implements EntityNameResolver.Resolver {

    @Override
    public String getName(URI uri) {
        String path = uri.getPath();
        // For example, "/onto/Protein" gives "Protein", while an opaque URI has no path and yields
        // null, deferring to other resolvers.
        return path == null ? null : new File(path).getName();
    }

    @Override
    public String getNamespace(URI uri) {
        String path = uri.getPath();
        if (path != null) {
            File file = new File(path);
            path = path.endsWith("/") ? file.getName() : file.getParent();
        }
        return path;
    }

}
