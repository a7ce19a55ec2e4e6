/*
 * Stand-in for the OMG LSID interface (Life Science Identifiers specification), which no package
 * registry serves: only the members that org.melravan.lsid.LSID implements.
 */
package org.omg.lsid;

public interface LSID {

    String getAuthority();

    String getNamespace();

    String getObjectId();

    String getRevision();

    String getLSID();

}
