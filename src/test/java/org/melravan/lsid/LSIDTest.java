/*
 * Checks that LSID splits a urn:lsid:authority:namespace:object:revision string into its parts,
 * rebuilds the string, and compares and hashes instances.
 */
package org.melravan.lsid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LSIDTest {

    @Test
    public void parsesBuildsPrintsAndCompares() {
        LSID lsid = new LSID("urn:lsid:example.org:pets:Dog:2");
        assertEquals("example.org", lsid.getAuthority());
        assertEquals("pets", lsid.getNamespace());
        assertEquals("Dog", lsid.getObjectId());
        assertEquals("2", lsid.getRevision());
        assertEquals("urn:lsid:example.org:pets:Dog:2", lsid.getLSID());
        // Built without a revision, so getRevision gives null; the equality below expects an
        // upper-case authority and scheme to match the lower-case parse, with equal hash codes.
        LSID built = new LSID("EXAMPLE.org", "pets", "Dog");
        assertNull(built.getRevision());
        assertEquals(new LSID("URN:LSID:example.org:pets:Dog"), built);
        assertEquals(new LSID("urn:lsid:example.org:pets:Dog").hashCode(), built.hashCode());
    }

    @Test
    public void tooFewPartsOrAnotherSchemeChangeNothing() {
        LSID lsid = new LSID("a", "b", "c");
        // Neither a string with too few parts nor one of another URN scheme replaces the parts set
        // by the constructor.
        lsid.setLSID("urn:lsid");
        lsid.setLSID("urn:isbn:x:y:z");
        assertEquals("urn:lsid:a:b:c", lsid.getLSID());
    }

    @Test
    public void nullPartsPrintEmptyAndEqualityIsExactButForAuthority() {
        // A null namespace prints as an empty part, yet equals tells null from empty and Pets from
        // pets.
        assertEquals("urn:lsid:a::1", new LSID("a", null, "1").getLSID());
        assertFalse(new LSID("a", "Pets", "1").equals(new LSID("a", "pets", "1")));
        assertFalse(new LSID("a", null, "1").equals(new LSID("a", "", "1")));
    }

}
