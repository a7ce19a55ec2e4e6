/*
 * Parses the URI string as an LSID, returning its object id as the name and its namespace part as
 * the namespace.
 */
package org.melravan.owl2xs;

import java.net.URI;

import org.melravan.lsid.LSID;

public class LSIDResolver implements EntityNameResolver.Resolver {

    @Override
    public String getName(URI uri) {
        return new LSID(uri.toString()).getObjectId();
    }

    @Override
    public String getNamespace(URI uri) {
        return new LSID(uri.toString()).getNamespace();
    }

}
