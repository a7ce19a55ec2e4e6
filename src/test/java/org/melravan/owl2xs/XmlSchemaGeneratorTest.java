/*
 * Tests XmlSchemaGenerator from loaded ontologies to written zip entries, mostly by matching
 * flattened complexType text. Subclasses show up as complexContent extensions or restrictions of
 * their parent's type. A subclass that both narrows and adds gets an extra _restriction type. With
 * false, false the three-argument constructor writes global elements joined by substitution
 * groups; with true, false it writes data properties as elements.
 */
package org.melravan.owl2xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.melravan.Fixtures.FACTORY;
import static org.melravan.Fixtures.load;
import static org.melravan.Fixtures.type;
import static org.melravan.Fixtures.write;

import java.util.Map;
import java.util.Set;

import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.junit.Test;
import org.semanticweb.owlapi.model.IRI;

public class XmlSchemaGeneratorTest {

    /**
     * Cat's narrowed eats as a local element: optional, unbounded, typed Meat.
     */
    private static final String MEAT = "<element maxOccurs=\"unbounded\" minOccurs=\"0\" name=\"eats\" type=\"tns:Meat\"/>";

    @Test
    public void typesForClasses() throws Exception {
        XmlSchemaGenerator generator = new XmlSchemaGenerator(load("pets.owl"));
        XmlSchemaComplexType dog = generator.getXmlSchemaType(FACTORY.getOWLClass(IRI.create("http://example.org/pets/Dog")));
        assertEquals("Dog", dog.getName());
        // Dog's single parent shows up as a complexContent extension of Animal.
        assertEquals("Animal", ((XmlSchemaComplexContentExtension) dog.getContentModel().getContent()).getBaseTypeName().getLocalPart());
        // Entries are named after the namespace's last segment, so the pets namespace gives
        // pets.xsd.
        String xsd = write(generator).get("pets.xsd");
        // pets.owl gives Animal at most one name and an existential string restriction on it,
        // which here becomes a required string attribute.
        assertTrue(type(xsd, "Animal").contains("<attribute name=\"name\" type=\"string\" use=\"required\"/>"));
        String person = type(xsd, "Person");
        // Person's comment becomes documentation, and hasPet only Animal becomes an element typed
        // tns:Animal.
        assertTrue(person.contains("<documentation>A human being</documentation>"));
        assertTrue(person.contains("name=\"hasPet\" type=\"tns:Animal\""));
    }

    @Test
    public void writeGivesOneEntryPerNamespaceWithImportsAtTheirNames() throws Exception {
        Map<String, String> entries = write(new XmlSchemaGenerator(load("shop.owl")));
        // shop.owl spans two namespaces, so there are two entries; shop.xsd imports types.xsd by
        // entry name, and Item refers to Code through the ns0 prefix.
        assertEquals(Set.of("shop.xsd", "types.xsd"), entries.keySet());
        // The simpleType for Code carries its IRI in sawsdl:modelReference.
        assertTrue(entries.get("types.xsd").contains("<simpleType name=\"Code\" sawsdl:modelReference=\"http://example.org/types/Code\">"));
        assertTrue(entries.get("shop.xsd").contains("<import namespace=\"http://example.org/types/\" schemaLocation=\"types.xsd\"/>"));
        assertTrue(type(entries.get("shop.xsd"), "Item").contains("<attribute name=\"code\" type=\"ns0:Code\"/>"));
    }

    @Test
    public void globalElementsWithoutAttributes() throws Exception {
        String xsd = write(new XmlSchemaGenerator(load("narrowing.owl"), false, false)).get("zoo.xsd");
        // Global elements are named property_filler; eats_Meat joins the eats_Food substitution
        // group, so Cat's restriction can narrow Animal's ref to it.
        assertTrue(xsd.contains("<element name=\"eats_Meat\" substitutionGroup=\"tns:eats_Food\" type=\"tns:Meat\"/>"));
        assertTrue(type(xsd, "Animal").contains("<element maxOccurs=\"unbounded\" minOccurs=\"0\" ref=\"tns:eats_Food\"/>"));
        assertTrue(type(xsd, "Cat").contains("<restriction base=\"tns:Animal\"><sequence>"
                + "<choice maxOccurs=\"unbounded\" minOccurs=\"0\"><element minOccurs=\"0\" ref=\"tns:eats_Meat\"/></choice>"));
    }

    @Test
    public void subclassNarrowingAnInheritedUniversalKeepsTheNarrowedElement() throws Exception {
        String cat = type(write(new XmlSchemaGenerator(load("narrowing.owl"))).get("zoo.xsd"), "Cat");
        // With default settings, Cat restricts Animal to the local eats element typed Meat; the
        // assertion message shows the whole type on failure.
        assertTrue(cat, cat.contains("<restriction base=\"tns:Animal\"><sequence>" + MEAT + "</sequence></restriction>"));
    }

    @Test
    public void subclassThatRestrictsAndAddsKeepsAllItsContent() throws Exception {
        // Each kennel dog both restricts inherited content and adds its own, and the checks expect
        // both kinds present in its type.
        String xsd = write(new XmlSchemaGenerator(load("kennel.owl"))).get("kennel.xsd");
        String restrictedId = "<attribute name=\"id\" type=\"int\"/>", chip = "<attribute name=\"chip\" type=\"string\"/>";
        String nick = "name=\"nick\" type=\"string\"", chases = "name=\"chases\" type=\"tns:Animal\"", meat = "name=\"eats\" type=\"tns:Meat\"";
        assertTrue(type(xsd, "Beagle").contains(restrictedId));
        assertTrue(type(xsd, "Beagle").contains("name=\"score\" type=\"int\""));
        assertTrue(type(xsd, "Collie").contains(nick));
        assertTrue(type(xsd, "Husky").contains(nick) && type(xsd, "Husky").contains(chases));
        assertTrue(type(xsd, "Poodle").contains(chip) && type(xsd, "Poodle").contains(nick));
        assertTrue(type(xsd, "Pug").contains(chip) && type(xsd, "Pug").contains(nick));
        assertTrue(type(xsd, "Boxer").contains(chip) && type(xsd, "Boxer").contains(chases));
        assertTrue(type(xsd, "Whippet").contains(chip) && type(xsd, "Whippet").contains(chases));
        // Corgi's restricted part goes to Corgi_restriction, which restricts Animal and which
        // Corgi then extends.
        assertTrue(type(xsd, "Corgi").contains("<extension base=\"tns:Corgi_restriction\">"));
        assertTrue(xsd.replaceAll(">\\s+<", "><").contains("name=\"Corgi_restriction\"><complexContent><restriction base=\"tns:Animal\"><sequence><element maxOccurs=\"unbounded\" minOccurs=\"0\" " + meat));
        assertTrue(type(xsd, "Terrier").contains(restrictedId) && type(xsd, "Terrier").contains(meat));
    }

    @Test
    public void withoutAttributesDataPropertiesBecomeElements() throws Exception {
        // With true, false, no attribute remains and name becomes an element.
        String animal = type(write(new XmlSchemaGenerator(load("pets.owl"), true, false)).get("pets.xsd"), "Animal");
        assertFalse(animal.contains("<attribute"));
        assertTrue(animal.contains("<element name=\"name\" type=\"string\"/>"));
    }

    @Test
    public void severalParentsCopyTheInheritedContent() throws Exception {
        String giftItem = type(write(new XmlSchemaGenerator(load("shop.owl"))).get("shop.xsd"), "GiftItem");
        // GiftItem has several parents, so it derives from none of them and copies price, wrapping
        // and code instead.
        assertFalse(giftItem.contains("complexContent"));
        assertTrue(giftItem.contains("name=\"price\" type=\"int\""));
        assertTrue(giftItem.contains("name=\"wrapping\" type=\"string\""));
        assertTrue(giftItem.contains("<attribute name=\"code\" type=\"ns0:Code\"/>"));
    }

    @Test
    public void classDeclaredInTwoOntologiesGetsNoType() throws Exception {
        XmlSchemaGenerator generator = new XmlSchemaGenerator(load("twice-a.owl", "twice-b.owl"));
        // A class declared in two ontologies gets no type, so the lookup gives null.
        assertNull(generator.getXmlSchemaType(FACTORY.getOWLClass(IRI.create("http://example.org/twice/Shared"))));
    }

    @Test
    public void classesReferringToAClassWithoutATypeAreStillWritten() throws Exception {
        // Pet is only referred to, so it gets no type, and write reaches it last
        String xsd = write(new XmlSchemaGenerator(load("strays.owl"))).get("strays.xsd");
        // Owner drops its hasPet element and Puppy derives from nothing, yet both types are
        // written.
        assertFalse(type(xsd, "Owner").contains("hasPet"));
        assertFalse(type(xsd, "Puppy").contains("complexContent"));
    }

    @Test
    public void subclassesOfImportedClassesDeriveFromTheirTypes() throws Exception {
        Map<String, String> entries = write(new XmlSchemaGenerator(load("pets.owl", "zoo-imports-pets.owl")));
        // The two namespaces give two entries; zoo.xsd binds ns0 to the pets namespace to refer to
        // imported types.
        assertEquals(Set.of("pets.xsd", "zoo.xsd"), entries.keySet());
        String zoo = entries.get("zoo.xsd");
        assertTrue(zoo.contains("xmlns:ns0=\"http://example.org/pets/\""));
        // BigCat extends the imported Cat unchanged, Keeper narrows hasPet to Dog in a restriction
        // of Person, and Lion restricts the zoo's own BigCat with an age element of type short.
        assertTrue(type(zoo, "BigCat").contains("<extension base=\"ns0:Cat\"/>"));
        assertTrue(type(zoo, "Keeper").contains("<restriction base=\"ns0:Person\"><sequence>"
                + "<element maxOccurs=\"unbounded\" minOccurs=\"0\" name=\"hasPet\" type=\"ns0:Dog\"/></sequence>"));
        assertTrue(type(zoo, "Lion").contains("<restriction base=\"tns:BigCat\"><sequence>"
                + "<element maxOccurs=\"unbounded\" minOccurs=\"0\" name=\"age\" type=\"short\"/></sequence>"));
        String global = write(new XmlSchemaGenerator(load("pets.owl", "zoo-imports-pets.owl"), false, false)).get("zoo.xsd");
        // In global mode the hasPet_Dog element belongs to the zoo's target namespace and is
        // referenced through tns.
        assertTrue(type(global, "Keeper").contains("<element minOccurs=\"0\" ref=\"tns:hasPet_Dog\"/>"));
    }

}
