/*
 * Represents a Life Science Identifier of the form urn:lsid:authority:namespace:object[:revision],
 * built from its parts or parsed from the full string, and rendered back by getLSID. The four
 * parts are mutable fields that may be null. The getters for authority, namespace and object id
 * turn null into an empty string, while getRevision returns null as is. Equality ignores case in
 * the authority only, and hashCode folds the authority's case to match.
 */
package org.melravan.lsid;

import java.util.Locale;

public final class LSID implements org.omg.lsid.LSID {

    private String id;
    private String namespace;
    private String authority;
    private String revision;

    /**
     * A string that does not start with urn:lsid leaves all four parts null, and a null argument
     * throws NullPointerException from split.
     */
    public LSID (String lsid) {
        setLSID(lsid);
    }

    /**
     * The revision stays null, so getLSID emits only three parts.
     */
    public LSID (String authority, String namespace, String id) {
        this.id = id;
        this.namespace = namespace;
        this.authority = authority;
    }

    @Override
    public String getAuthority () {
        return (authority==null)?"":authority;
    }

    public void setAuthority (String authority) {
        this.authority = authority;
    }

    @Override
    public String getNamespace() {
        return (namespace==null)?"":namespace;
    }

    public void setNamespace (String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String getObjectId() {
        return (id==null)?"":id;
    }

    public void setObjectId (String id) {
        this.id = id;
    }

    @Override
    public String getRevision() {
        return revision;
    }

    public void setRevision (String revision) {
        this.revision = revision;
    }

    @Override
    public String getLSID () {
        StringBuilder sb = new StringBuilder();
        // Null parts become empty segments: authority a.b, a null namespace and id 7 give
        // urn:lsid:a.b::7.
        sb.append("urn:lsid:").append((authority!=null)?authority:"")
            .append(':').append((namespace!=null)?namespace:"")
            .append(':').append((id!=null)?id:"");
        if (revision!=null)
            sb.append(':').append(revision);
        return sb.toString();
    }

    public void setLSID (String lsid) {
        // split drops trailing empty tokens, so urn:lsid:a.b:ns: yields four tokens and leaves id
        // unassigned. Tokens after the sixth are ignored, and parts with no token keep their
        // earlier values.
        String[] tokens = lsid.split(":");
        if (tokens.length>2) {
            if ("urn".equalsIgnoreCase(tokens[0]) && "lsid".equalsIgnoreCase(tokens[1])) {
                authority = tokens[2];
                if (tokens.length>3) {
                    namespace = tokens[3];
                    if (tokens.length>4) {
                        id = tokens[4];
                        if (tokens.length>5) {
                            revision = tokens[5];
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean equals (Object object) {
        if (object==this)
            return true;
        // instanceof here names this class, not the org.omg.lsid.LSID interface, so other
        // implementations of that interface are never equal to it.
        if ((object==null) || !(object instanceof LSID))
            return false;
        LSID lsid = (LSID)object;
        return ((authority!=null && authority.equalsIgnoreCase(lsid.authority)) || (authority==null && lsid.authority==null))
                && ((namespace!=null && namespace.equals(lsid.namespace)) || (namespace==null && lsid.namespace==null))
                && ((id!=null && id.equals(lsid.id)) || (id==null && lsid.id==null))
                && ((revision!=null && revision.equals(lsid.revision)) || (revision==null && lsid.revision==null));
    }

    @Override
    public int hashCode () {
        // the authority is compared case-insensitively in equals()
        String normalizedAuthority = (authority!=null)?authority.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT):null;
        return (normalizedAuthority + ":" + namespace + ":" + id + ":" + revision).hashCode();
    }

}
