/*
 * Finds the local name or namespace of a URI by asking each Resolver registered with
 * java.util.ServiceLoader in turn. The first non-empty answer is returned, or null if no resolver
 * gives one. A new loader is created on every call, so providers are looked up again each time, in
 * the loader's discovery order.
 */
package org.melravan.owl2xs;

import java.net.URI;
import java.util.Iterator;
import java.util.ServiceLoader;

public final class EntityNameResolver {

    public static String getName(URI uri) {
        ServiceLoader<EntityNameResolver.Resolver> loader = ServiceLoader.load(Resolver.class);
        Iterator<Resolver> iterator = loader.iterator();
        while (iterator.hasNext()) {
            Resolver resolver = iterator.next();
            String label = resolver.getName(uri);
            if (label != null && label.length() > 0) {
                return label;
            }
        }
        return null;
    }

    public static String getNamespace(URI uri) {
        ServiceLoader<EntityNameResolver.Resolver> loader = ServiceLoader.load(Resolver.class);
        Iterator<Resolver> iterator = loader.iterator();
        while (iterator.hasNext()) {
            Resolver resolver = iterator.next();
            String namespace = resolver.getNamespace(uri);
            if (namespace != null && namespace.length() > 0) {
                return namespace;
            }
        }
        return null;
    }

    /**
     * Implementations return null or an empty string to let the next provider answer.
     */
    public interface Resolver {

        String getName(URI uri);

        String getNamespace(URI uri);
    }
}
