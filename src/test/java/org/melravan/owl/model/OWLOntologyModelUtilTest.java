/*
 * Tests OWLOntologyModelUtil. Its clean methods take a class and the restrictions the model
 * reports for it. They must drop those a parent already states, as the test's name puts it, and
 * those that restrict nothing, such as a filler of owl:Thing or the top datatype. toString renders
 * restrictions as short text.
 */
package org.melravan.owl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.melravan.Fixtures.FACTORY;
import static org.melravan.Fixtures.load;

import java.util.Collections;

import org.junit.Test;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

public class OWLOntologyModelUtilTest {

    private static final String VEHICLES = "http://example.org/vehicles/";

    private static OWLClass vehicles(String name) {
        return FACTORY.getOWLClass(IRI.create(VEHICLES + name));
    }

    @Test
    public void cleaningDropsWhatParentsStateAndWhatRestrictsNothing() throws Exception {
        OWLOntologyModel model = load("vehicles.owl");
        OWLObjectProperty hasPart = FACTORY.getOWLObjectProperty(IRI.create(VEHICLES + "hasPart"));
        OWLDataProperty weight = FACTORY.getOWLDataProperty(IRI.create(VEHICLES + "weight"));
        OWLDatatype xsdInt = FACTORY.getOWLDatatype(OWL2Datatype.XSD_INT.getIRI());
        OWLClass truck = vehicles("Truck");
        // Truck's hasPart only Part is in the model's answer, yet cleaning leaves nothing, for the
        // universal and existential object restrictions alike.
        assertTrue(model.getUQObjectProperties(truck).contains(FACTORY.getOWLObjectAllValuesFrom(hasPart, vehicles("Part"))));
        assertEquals(Collections.emptySet(), OWLOntologyModelUtil.cleanObjectUniversalQuantifications(model, truck, model.getUQObjectProperties(truck)));
        assertEquals(Collections.emptySet(), OWLOntologyModelUtil.cleanObjectExistentialQuantifications(model, truck, model.getEQObjectProperties(truck)));
        OWLClass wheel = vehicles("Wheel");
        // A filler of owl:Thing allows any value, so Wheel's universal restriction is dropped.
        assertTrue(model.getUQObjectProperties(wheel).contains(FACTORY.getOWLObjectAllValuesFrom(hasPart, FACTORY.getOWLThing())));
        assertEquals(Collections.emptySet(), OWLOntologyModelUtil.cleanObjectUniversalQuantifications(model, wheel, model.getUQObjectProperties(wheel)));
        OWLClass vehicle = vehicles("Vehicle");
        // Vehicle's only universal data restriction has the top datatype as range and cleans to
        // nothing.
        assertEquals(Collections.singleton(FACTORY.getOWLDataAllValuesFrom(weight, FACTORY.getTopDatatype())), model.getUQDataProperties(vehicle));
        assertEquals(Collections.emptySet(), OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, vehicle, model.getUQDataProperties(vehicle)));
        OWLClass car = vehicles("Car");
        // Car narrows weight to xsd:int, and both its universal and its existential restriction on
        // it survive cleaning.
        assertEquals(Collections.singleton(FACTORY.getOWLDataAllValuesFrom(weight, xsdInt)),
                OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, car, model.getUQDataProperties(car)));
        assertEquals(Collections.singleton(FACTORY.getOWLDataSomeValuesFrom(weight, xsdInt)),
                OWLOntologyModelUtil.cleanDataExistentialQuantifications(model, car, model.getEQDataProperties(car)));
    }

    @Test
    public void renderings() throws Exception {
        // Called for its effect on the shared model; the restrictions below are built from factory
        // objects.
        load("shop.owl");
        OWLObjectProperty contains = FACTORY.getOWLObjectProperty(IRI.create("http://example.org/shop/contains"));
        OWLClass item = FACTORY.getOWLClass(IRI.create("http://example.org/shop/Item"));
        OWLDataProperty code = FACTORY.getOWLDataProperty(IRI.create("http://example.org/shop/code"));
        OWLDatatype codeType = FACTORY.getOWLDatatype(IRI.create("http://example.org/types/Code"));
        // A rendering reads quantifier, property short name and filler short name, then (object)
        // or (data) for a named filler. A union filler prints as union ( ... ) with no suffix.
        assertEquals("only contains Item (object)", OWLOntologyModelUtil.toString(FACTORY.getOWLObjectAllValuesFrom(contains, item)));
        assertEquals("only contains union ( Item )", OWLOntologyModelUtil.toString(FACTORY.getOWLObjectAllValuesFrom(contains, FACTORY.getOWLObjectUnionOf(item))));
        assertEquals("some contains Item (object)", OWLOntologyModelUtil.toString(FACTORY.getOWLObjectSomeValuesFrom(contains, item)));
        assertEquals("only code Code (data)", OWLOntologyModelUtil.toString(FACTORY.getOWLDataAllValuesFrom(code, codeType)));
        assertEquals("some code Code (data)", OWLOntologyModelUtil.toString(FACTORY.getOWLDataSomeValuesFrom(code, codeType)));
    }

}
