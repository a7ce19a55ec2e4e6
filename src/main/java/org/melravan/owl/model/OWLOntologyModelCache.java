/*
 * Decorates another OWLOntologyModel. Loading, clearing, annotation and hierarchy calls go
 * straight to the wrapped model. The four per-class restriction getters and the two cardinality
 * getters each keep a map of earlier answers, created on first use. The constructor registers the
 * instance as a listener on the wrapped model. Each of the three callbacks sets every map back to
 * null, so the next lookup asks the model again and rebuilds it.
 */
package org.melravan.owl.model;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;

/**
 * Wraps a model and caches its restriction lookups; all caches are dropped
 * whenever the wrapped model changes.
 */
public class OWLOntologyModelCache implements OWLOntologyModel, OWLModelListener<OWLOntology> {

    /**
     * The delegate that answers every call and every cache miss.
     */
    private final OWLOntologyModel model;

    /**
     * Keyed by the class IRI converted to a URI; TreeMap orders and matches keys by URI's
     * compareTo. Each of these maps stays null until its getter first runs, and again after any
     * listener event.
     */
    private Map<URI, Set<OWLObjectAllValuesFrom>>  uqObjectProperties;
    private Map<URI, Set<OWLObjectSomeValuesFrom>> eqObjectProperties;
    private Map<URI, Set<OWLDataAllValuesFrom>>    uqDataProperties;
    private Map<URI, Set<OWLDataSomeValuesFrom>>   eqDataProperties;

    /**
     * Keyed by Arrays.asList(class, property). List equality and hashing follow the elements, so
     * the list built fresh on each call finds the entry stored earlier for an equal class and
     * property.
     */
    private Map<List<OWLObject>, Set<OWLDataCardinalityRestriction>>   dataCardinalityRestrictions;
    private Map<List<OWLObject>, Set<OWLObjectCardinalityRestriction>> objectCardinalityRestrictions;

    /**
     * Registration happens here, so the cache sees only changes made after it is built. A null
     * model throws NullPointerException on addListener.
     */
    public OWLOntologyModelCache (OWLOntologyModel model) {
        this.model = model;
        this.model.addListener(this);
    }

    @Override
    public void clean() {
        model.clean();
    }

    @Override
    public void load(URI ontologyURI) throws OWLOntologyCreationException {
        model.load(ontologyURI);
    }

    @Override
    public OWLOntology getRootOntology() {
        return model.getRootOntology();
    }

    @Override
    public void addListener(OWLModelListener<OWLOntology> listener) {
        // Listeners go to the wrapped model, not to this object, so they receive the same events
        // that invalidate this cache.
        model.addListener(listener);
    }

    @Override
    public Set<OWLAnnotation> getAnnotations(URI uri) {
        return model.getAnnotations(uri);
    }

    @Override
    public Set<OWLAnnotation> getAnnotations(OWLEntity entity) {
        return model.getAnnotations(entity);
    }

    @Override
    public Set<OWLClass> getParents(OWLClass c, boolean direct) {
        return model.getParents(c, direct);
    }

    @Override
    public Set<OWLDatatype> getParents(OWLDatatype c, boolean direct) {
        return model.getParents(c, direct);
    }

    @Override
    public Set<? extends OWLObjectPropertyExpression> getParents(OWLObjectProperty property, boolean direct) {
        return model.getParents(property, direct);
    }

    @Override
    public Set<OWLDataProperty> getParents(OWLDataProperty property, boolean direct) {
        return model.getParents(property, direct);
    }

    @Override
    public Set<? extends OWLObjectPropertyExpression> getChildren(OWLObjectPropertyExpression property, boolean direct) {
        return model.getChildren(property, direct);
    }

    @Override
    public Set<OWLDataProperty> getChildren(OWLDataProperty property, boolean direct) {
        return model.getChildren(property, direct);
    }

    @Override
    public Set<OWLClass> getChildren(OWLClass pClass) {
        return model.getChildren(pClass);
    }

    @Override
    public Set<OWLObjectAllValuesFrom> getUQObjectProperties(OWLClass pClass) {
        // Distinct OWLClass objects with the same IRI share one entry; a null class throws
        // NullPointerException here.
        URI uri = pClass.getIRI().toURI();
        Set<OWLObjectAllValuesFrom> all;
        if (uqObjectProperties!=null) {
            all = uqObjectProperties.get(uri);
            if (all!=null) {
                // A hit returns the stored read-only wrapper, while the first call for a class
                // returns the delegate's own set below. Only later calls see the unmodifiable
                // view.
                return all;
            }
        } else {
            // Created on the first miss after construction or after a listener event reset it to
            // null.
            uqObjectProperties = new TreeMap<URI, Set<OWLObjectAllValuesFrom>>();
        }
        all = model.getUQObjectProperties(pClass);
        // Collections.unmodifiableSet throws NullPointerException if the delegate returns null, so
        // nothing is cached in that case and the exception reaches the caller.
        uqObjectProperties.put(uri, Collections.unmodifiableSet(all));
        return all;
    }

    @Override
    public Set<OWLObjectSomeValuesFrom> getEQObjectProperties(OWLClass pClass) {
        URI uri = pClass.getIRI().toURI();
        Set<OWLObjectSomeValuesFrom> some;
        if (eqObjectProperties!=null) {
            some = eqObjectProperties.get(uri);
            if (some!=null) {
                return some;
            }
        } else {
            eqObjectProperties = new TreeMap<URI, Set<OWLObjectSomeValuesFrom>>();
        }
        some = model.getEQObjectProperties(pClass);
        // Same scheme as the universal getter above: the URI key, the read-only wrapper on later
        // hits, and the raw set on this first call.
        eqObjectProperties.put(uri, Collections.unmodifiableSet(some));
        return some;
    }

    @Override
    public Set<OWLDataAllValuesFrom> getUQDataProperties(OWLClass pClass) {
        URI uri = pClass.getIRI().toURI();
        Set<OWLDataAllValuesFrom> all;
        if (uqDataProperties!=null) {
            all = uqDataProperties.get(uri);
            if (all!=null) {
                return all;
            }
        } else {
            uqDataProperties = new TreeMap<URI, Set<OWLDataAllValuesFrom>>();
        }
        // A miss goes to the delegate once per class URI until the next listener event.
        all = model.getUQDataProperties(pClass);
        uqDataProperties.put(uri, Collections.unmodifiableSet(all));
        return all;
    }

    @Override
    public Set<OWLDataSomeValuesFrom> getEQDataProperties(OWLClass pClass) {
        URI uri = pClass.getIRI().toURI();
        Set<OWLDataSomeValuesFrom> some;
        if (eqDataProperties!=null) {
            some = eqDataProperties.get(uri);
            if (some!=null) {
                return some;
            }
        } else {
            eqDataProperties = new TreeMap<URI, Set<OWLDataSomeValuesFrom>>();
        }
        some = model.getEQDataProperties(pClass);
        // Later calls for this class return this wrapper without reaching the delegate.
        eqDataProperties.put(uri, Collections.unmodifiableSet(some));
        return some;
    }

    @Override
    public Set<OWLDataCardinalityRestriction> getCardinalityRestrictions(OWLClass pClass, OWLDataPropertyExpression property) {
        // Arrays.asList accepts the two different element types because the type argument is fixed
        // to OWLObject.
        List<OWLObject> key = Arrays.<OWLObject>asList(pClass, property);
        Set<OWLDataCardinalityRestriction> restrictions;
        if (dataCardinalityRestrictions!=null) {
            restrictions = dataCardinalityRestrictions.get(key);
        } else {
            // Nothing can be cached in a map that did not exist, so this counts as a miss and the
            // new map is filled below.
            restrictions = null;
            dataCardinalityRestrictions = new HashMap<List<OWLObject>, Set<OWLDataCardinalityRestriction>>();
        }
        if (restrictions==null)
            dataCardinalityRestrictions.put(key, restrictions = model.getCardinalityRestrictions(pClass, property));
        return restrictions;
    }

    @Override
    public Set<OWLObjectCardinalityRestriction> getCardinalityRestrictions(OWLClass owlClass, OWLObjectPropertyExpression property) {
        List<OWLObject> key = Arrays.<OWLObject>asList(owlClass, property);
        Set<OWLObjectCardinalityRestriction> restrictions;
        if (objectCardinalityRestrictions!=null) {
            restrictions = objectCardinalityRestrictions.get(key);
        } else {
            restrictions = null;
            objectCardinalityRestrictions = new HashMap<List<OWLObject>, Set<OWLObjectCardinalityRestriction>>();
        }
        // Mirrors the data-property overload: same key shape, same handling of null results and no
        // wrapper.
        if (restrictions==null)
            objectCardinalityRestrictions.put(key, restrictions = model.getCardinalityRestrictions(owlClass, property));
        return restrictions;
    }

    @Override
    public void cleared() {
        // Setting each map to null is enough, because every getter recreates its map on the next
        // miss.
        uqObjectProperties = null;
        eqObjectProperties = null;
        uqDataProperties = null;
        eqDataProperties = null;
        dataCardinalityRestrictions = null;
        objectCardinalityRestrictions = null;
    }

    @Override
    public void inserted(OWLOntology object) {
        // An added ontology can bring new restrictions for any class, so no cached answer is kept.
        uqObjectProperties = null;
        eqObjectProperties = null;
        uqDataProperties = null;
        eqDataProperties = null;
        dataCardinalityRestrictions = null;
        objectCardinalityRestrictions = null;
    }

    @Override
    public void removed(OWLOntology object) {
        // Removal drops every cached answer as well, including those for classes the removed
        // ontology never mentioned.
        uqObjectProperties = null;
        eqObjectProperties = null;
        uqDataProperties = null;
        eqDataProperties = null;
        dataCardinalityRestrictions = null;
        objectCardinalityRestrictions = null;
    }

}
