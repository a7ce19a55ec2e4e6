/*
 * Tests how names and namespaces come from IRIs. The last path segment names an entity, slash and
 * LSID IRIs give a namespace, and opaque IRIs give none. Classes whose IRI gives no name fall back
 * on other sources and on numbered schema files.
 */
package org.melravan.owl2xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.melravan.Fixtures.FACTORY;
import static org.melravan.Fixtures.load;
import static org.melravan.Fixtures.write;

import java.net.URI;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.melravan.owl.model.OWLOntologyModelUtil;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;

public class EntityNameResolverTest {

    @Test
    public void namesOfEntities() throws Exception {
        load("pets.owl");
        URI dog = URI.create("http://example.org/pets/Dog");
        assertEquals("Dog", EntityNameResolver.getName(dog));
        // With an entity segment the namespace is the rest of the path, /pets, leading slash kept;
        // the trailing-slash IRI in the next test gives pets.
        assertEquals("/pets", EntityNameResolver.getNamespace(dog));
        OWLClass person = FACTORY.getOWLClass(IRI.create("http://example.org/pets/Person"));
        // The QName's namespace is the IRI up to and including the last slash.
        assertEquals(new QName("http://example.org/pets/", "Person"), OWLOntologyModelUtil.getQName(person));
        assertEquals("A human being", OWLOntologyModelUtil.getComment(person));
        assertNull(OWLOntologyModelUtil.getLabel(person));
    }

    @Test
    public void slashLsidAndOpaqueIris() {
        assertEquals("pets", EntityNameResolver.getNamespace(URI.create("http://example.org/pets/")));
        URI lsid = URI.create("urn:lsid:example.org:pets:Dog");
        assertEquals("Dog", EntityNameResolver.getName(lsid));
        assertEquals("pets", EntityNameResolver.getNamespace(lsid));
        URI opaque = URI.create("mailto:keeper@example.org");
        // A mailto URI is opaque, with no path, so neither name nor namespace resolves.
        assertNull(EntityNameResolver.getName(opaque));
        assertNull(EntityNameResolver.getNamespace(opaque));
    }

    @Test
    public void unresolvedNamesFallBackToLabelTypeNameAndNumberedFiles() throws Exception {
        XmlSchemaGenerator generator = new XmlSchemaGenerator();
        load("opaque.owl");
        // The widget IRI yields no name, so, per the test's name, Widget comes from its label, and
        // gadget falls back to Class, the entity type's name.
        assertEquals(new QName("urn:x-shop:widget", "Widget"), OWLOntologyModelUtil.getQName(FACTORY.getOWLClass(IRI.create("urn:x-shop:widget"))));
        assertEquals("Class", OWLOntologyModelUtil.getQName(FACTORY.getOWLClass(IRI.create("urn:x-shop:gadget"))).getLocalPart());
        // Schemas whose namespace gives no name are written as schema0.xsd and schema1.xsd.
        assertEquals(Set.of("schema0.xsd", "schema1.xsd"), write(generator).keySet());
    }

}
