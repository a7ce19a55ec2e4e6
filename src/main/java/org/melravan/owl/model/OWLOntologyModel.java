/*
 * Declares the ontology access the program relies on: loading and clearing ontologies, reading
 * annotations, walking class, datatype and property hierarchies, and collecting the restrictions
 * that apply to a class. OWLOntologyFactoryImpl finds an implementation through ServiceLoader.
 * OWLOntologyModelCache wraps one, passing most calls through and remembering restriction lookups
 * until a listener event arrives.
 */
package org.melravan.owl.model;

import java.net.URI;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;

public interface OWLOntologyModel {

    void clean ();

    void load (URI ontologyURI) throws OWLOntologyCreationException;

    OWLOntology getRootOntology();

    /**
     * OWLOntologyModelCache registers itself here and empties every cache on cleared, inserted or
     * removed. An implementation must send those events on each change, or the cache keeps serving
     * earlier restriction sets.
     */
    void addListener(OWLModelListener<OWLOntology> listener);

    Set<OWLAnnotation> getAnnotations(URI uri);

    Set<OWLAnnotation> getAnnotations(OWLEntity entity);

    Set<OWLClass> getParents(OWLClass c, boolean direct);

    Set<OWLDatatype> getParents(OWLDatatype c, boolean direct);

    Set<? extends OWLObjectPropertyExpression> getParents (OWLObjectProperty property, boolean direct);

    Set<OWLDataProperty> getParents (OWLDataProperty property, boolean direct);

    /**
     * Unlike the other getChildren overloads, this one takes no direct flag.
     */
    Set<OWLClass> getChildren (OWLClass pClass);

    Set<? extends OWLObjectPropertyExpression> getChildren (OWLObjectPropertyExpression property, boolean direct);

    Set<OWLDataProperty> getChildren (OWLDataProperty property, boolean direct);

    /**
     * This and the next three getters must not return null when used behind OWLOntologyModelCache,
     * because it wraps their results with Collections.unmodifiableSet.
     */
    Set<OWLObjectAllValuesFrom> getUQObjectProperties (OWLClass pClass);

    Set<OWLObjectSomeValuesFrom> getEQObjectProperties (OWLClass pClass);

    Set<OWLDataAllValuesFrom> getUQDataProperties (OWLClass pClass);

    Set<OWLDataSomeValuesFrom> getEQDataProperties (OWLClass pClass);

    Set<OWLDataCardinalityRestriction> getCardinalityRestrictions (OWLClass pClass, OWLDataPropertyExpression property);

    /**
     * OWLOntologyModelCache keys results of both cardinality overloads by the pair of class and
     * property.
     */
    Set<OWLObjectCardinalityRestriction> getCardinalityRestrictions(OWLClass owlClass, OWLObjectPropertyExpression property);

}
