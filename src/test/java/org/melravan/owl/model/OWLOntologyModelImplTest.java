/*
 * Tests the reasoner-backed model the factory returns, over small ontologies from the test
 * resources. It covers loading with imports, listener events and failed loads. It also covers
 * reasoned answers for parents, children, restrictions, datatypes and annotations. The factory
 * hands out one shared model, so each test starts from Fixtures.load, which cleans it.
 */
package org.melravan.owl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.melravan.Fixtures.FACTORY;
import static org.melravan.Fixtures.load;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

public class OWLOntologyModelImplTest {

    private static final String PETS = "http://example.org/pets/";

    private static OWLClass pets(String name) {
        return FACTORY.getOWLClass(IRI.create(PETS + name));
    }

    @Test
    public void factoryFindsTheHermiTModel() {
        OWLOntologyModel model = OWLOntologyFactory.newInstance().getOWLOntologyModel();
        // Two factory instances must give the very same model, which is why state carries over
        // between tests unless cleaned.
        assertTrue(model instanceof OWLOntologyModelImpl);
        assertSame(model, OWLOntologyFactory.newInstance().getOWLOntologyModel());
    }

    @Test
    public void loadFollowsImportsAndNotifiesListeners() throws Exception {
        // zoo-imports-pets.owl imports the pets ontology, and BigCat's direct parent is the pets
        // Cat, so imported axioms take part in reasoning.
        OWLOntologyModel model = load("pets.owl", "zoo-imports-pets.owl");
        assertEquals(Collections.singleton(pets("Cat")),
                model.getParents(FACTORY.getOWLClass(IRI.create("http://example.org/zoo/BigCat")), true));
        final List<String> events = new ArrayList<String>();
        OWLModelListener<OWLOntology> listener = new OWLModelListener<OWLOntology>() {
            public void cleared() { events.add("cleared"); }
            public void inserted(OWLOntology ontology) { events.add(ontology.getOntologyID().getOntologyIRI().toString()); }
            public void removed(OWLOntology ontology) { events.add("removed"); }
        };
        // Adding a listener reports each ontology already loaded as inserted; the events are
        // sorted because the test does not fix their order.
        model.addListener(listener);
        Collections.sort(events);
        assertEquals(List.of("http://example.org/pets", "http://example.org/zoo"), events);
        events.clear();
        // clean reports cleared and leaves only the root ontology in its manager. Fixtures.load
        // then cleans again, which gives the second cleared, and inserts pets, all on this same
        // shared model.
        model.clean();
        assertEquals(Collections.singleton(model.getRootOntology()),
                model.getRootOntology().getOWLOntologyManager().getOntologies());
        load("pets.owl");
        assertEquals(List.of("cleared", "cleared", "http://example.org/pets"), events);
        // Reasoning after the reload sees the hierarchy of pets.owl.
        assertEquals(Collections.singleton(pets("Animal")), model.getParents(pets("Dog"), true));
    }

    @Test
    public void loadOfADocumentLoadedNowLeavesTheModelAsItWas() throws Exception {
        OWLOntologyModel model = load("pets.owl");
        Set<OWLOntology> ontologies = Set.copyOf(model.getRootOntology().getOWLOntologyManager().getOntologies());
        // A second load of pets.owl may throw or not; either way the manager's ontologies must
        // stay as they were.
        try {
            model.load(getClass().getResource("/pets.owl").toURI());
        } catch (OWLOntologyCreationException expected) {
        }
        assertEquals(ontologies, model.getRootOntology().getOWLOntologyManager().getOntologies());
    }

    @Test
    public void loadOfAMissingOrAnonymousDocumentWithAListener() throws Exception {
        OWLOntologyModel model = load("pets.owl");
        final List<OWLOntology> inserted = new ArrayList<OWLOntology>();
        OWLModelListener<OWLOntology> listener = new OWLModelListener<OWLOntology>() {
            public void cleared() { }
            public void inserted(OWLOntology ontology) { inserted.add(ontology); }
            public void removed(OWLOntology ontology) { }
        };
        model.addListener(listener);
        // Copied before the failing load so the root's imports can be compared afterwards.
        Set<OWLImportsDeclaration> imports = Set.copyOf(model.getRootOntology().getImportsDeclarations());
        try {
            model.load(new File("missing.owl").toURI());
            fail("a missing document must not load");
        } catch (OWLOntologyCreationException expected) {
        }
        // The failed load must leave no import of missing.owl in the root ontology.
        assertEquals(imports, model.getRootOntology().getImportsDeclarations());
        inserted.clear();
        // An ontology without an IRI still loads and is reported to listeners exactly once.
        model.load(getClass().getResource("/anonymous.owl").toURI());
        assertEquals(1, inserted.size());
        assertTrue(inserted.get(0).getOntologyID().isAnonymous());
    }

    @Test
    public void loadRejectsInconsistencyAndWipesUnsatisfiableClasses() throws Exception {
        try {
            // Loading an inconsistent ontology must throw OWLOntologyCreationException.
            load("inconsistent.owl");
            fail("an inconsistent ontology must not load");
        } catch (OWLOntologyCreationException expected) {
        }
        OWLOntologyModel model = load("shop.owl");
        OWLClass nothingness = FACTORY.getOWLClass(IRI.create("http://example.org/shop/Nothingness"));
        // Per the test's name, Nothingness is unsatisfiable in shop.owl; after loading, the model
        // reports owl:Thing as its only direct parent.
        assertEquals(Collections.singleton(FACTORY.getOWLThing()), model.getParents(nothingness, true));
    }

    @Test
    public void reasonedQueries() throws Exception {
        OWLOntologyModel model = load("pets.owl");
        OWLDataProperty name = FACTORY.getOWLDataProperty(IRI.create(PETS + "name"));
        OWLObjectProperty hasPet = FACTORY.getOWLObjectProperty(IRI.create(PETS + "hasPet"));
        assertEquals(Collections.singleton(pets("Animal")), model.getParents(pets("Dog"), true));
        // The one-argument getChildren gives Dog and Cat as the children of Animal.
        assertEquals(Set.of(pets("Dog"), pets("Cat")), model.getChildren(pets("Animal")));
        assertEquals(Collections.singleton(FACTORY.getOWLTopDataProperty()), model.getParents(name, true));
        // Asked with true, the children of hasPet include the bottom object property.
        assertTrue(model.getChildren(hasPet, true).contains(FACTORY.getOWLBottomObjectProperty()));
        // Three restrictions are expected among the answers: Person's universal hasPet only
        // Animal, and Animal's existential and universal restrictions on name with xsd:string.
        assertTrue(model.getUQObjectProperties(pets("Person")).contains(FACTORY.getOWLObjectAllValuesFrom(hasPet, pets("Animal"))));
        assertTrue(model.getEQDataProperties(pets("Animal")).contains(FACTORY.getOWLDataSomeValuesFrom(name, FACTORY.getOWLDatatype(OWL2Datatype.XSD_STRING.getIRI()))));
        assertTrue(model.getUQDataProperties(pets("Animal")).contains(FACTORY.getOWLDataAllValuesFrom(name, FACTORY.getOWLDatatype(OWL2Datatype.XSD_STRING.getIRI()))));
        OWLAnnotation comment = model.getAnnotations(pets("Person")).iterator().next();
        assertEquals("A human being", ((OWLLiteral) comment.getValue()).getLiteral());
    }

    @Test
    public void datatypeParents() throws Exception {
        OWLOntologyModel model = load("shop.owl");
        OWLDatatype xsdInt = FACTORY.getOWLDatatype(OWL2Datatype.XSD_INT.getIRI());
        // The parent of xsd:int follows the XSD type hierarchy, xsd:long, while the custom Code
        // datatype from shop.owl gives xsd:string.
        assertEquals(Collections.singleton(FACTORY.getOWLDatatype(OWL2Datatype.XSD_LONG.getIRI())), model.getParents(xsdInt, true));
        OWLDatatype code = FACTORY.getOWLDatatype(IRI.create("http://example.org/types/Code"));
        assertEquals(Collections.singleton(FACTORY.getOWLDatatype(OWL2Datatype.XSD_STRING.getIRI())), model.getParents(code, true));
    }

    @Test
    public void cardinalityRestrictions() throws Exception {
        OWLOntologyModel model = load("pets.owl");
        OWLDataProperty name = FACTORY.getOWLDataProperty(IRI.create(PETS + "name"));
        OWLObjectProperty hasPet = FACTORY.getOWLObjectProperty(IRI.create(PETS + "hasPet"));
        // Each lookup gives the single cardinality restriction stated for the pair: at most one
        // name for Animal, at least zero hasPet for Person.
        assertEquals(Collections.singleton(FACTORY.getOWLDataMaxCardinality(1, name)),
                model.getCardinalityRestrictions(pets("Animal"), name));
        assertEquals(Collections.singleton(FACTORY.getOWLObjectMinCardinality(0, hasPet)),
                model.getCardinalityRestrictions(pets("Person"), hasPet));
    }

}
