/*
 * Static helpers that turn OWL entities and restrictions into names and short text, and that prune
 * the restriction sets of a class. Labels and comments come from the annotations of the model
 * obtained through OWLOntologyFactory. QNames split an entity IRI using the names that
 * EntityNameResolver supplies, falling back first to the label and then to the entity type name.
 * The clean methods each copy the given set, remove restrictions that a parent already states, and
 * return the copy. For data universals they also drop top-typed restrictions that a child
 * restricts. The toString overloads render restrictions as text from QName local parts.
 */
package org.melravan.owl.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

import org.melravan.owl2xs.EntityNameResolver;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataRange;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;

public abstract class OWLOntologyModelUtil {

    public static String getLabel(OWLEntity entity) {
        // The model is looked up through OWLOntologyFactory.newInstance() on each call. The loop
        // returns the first label it meets, and a Set has no fixed order, so an entity with
        // several labels may yield any one of them.
        Set<OWLAnnotation> annotations = OWLOntologyFactory.newInstance().getOWLOntologyModel().getAnnotations(entity);
        //search for rdfs:label
        for (OWLAnnotation annotation : annotations) {
            OWLAnnotationProperty property = annotation.getProperty();
            if (property.isLabel()) {
                // Label values are expected to be literals; an IRI or anonymous value would make
                // this cast throw ClassCastException.
                OWLLiteral val = (OWLLiteral) annotation.getValue();
                return val.getLiteral();
            }
        }
        // Null means no rdfs:label annotation was found, which makes getQName fall through to the
        // entity type name.
        return null;
    }

    /**
     * Same lookup as getLabel but for rdfs:comment; the first match wins and null means none was
     * found.
     */
    public static String getComment(OWLEntity entity) {
        Set<OWLAnnotation> annotations = OWLOntologyFactory.newInstance().getOWLOntologyModel().getAnnotations(entity);
        //search for rdfs:comment
        for (OWLAnnotation annotation : annotations) {
            OWLAnnotationProperty property = annotation.getProperty();
            if (property.isComment()) {
                OWLLiteral val = (OWLLiteral) annotation.getValue();
                return val.getLiteral();
            }
        }
        return null;
    }

    /**
     * Creates a QName for specified object.
     *
     * @param entity ObjectProperty or DataProperty or Class
     */
    public static QName getQName(OWLEntity entity) {
        // The namespace starts as the whole IRI string and is only shortened when a resolver
        // supplies a name.
        String namespace = entity.getIRI().toURI().toString();
        String name = EntityNameResolver.getName(entity.getIRI().toURI());
        if (name != null && name.length() > 0) {
            namespace = namespace.substring(0, namespace.length() - name.length());
        } else {
            // Without a resolved name, the namespace stays the full IRI and the label becomes the
            // local part.
            name = getLabel(entity);
            if (name == null || name.length() == 0) {
                //fall back to the entity type name
                name = entity.getEntityType().getName();
            }
        }


        return new QName(namespace, name);
    }

    /**
     * Removes universal quantifications that exist for a parent class.
     *
     * @param clazz              child class
     * @param allObjectProperties univeral quantified object property expressions
     */
    public static Set<OWLObjectAllValuesFrom> cleanObjectUniversalQuantifications(OWLOntologyModel model, OWLClass clazz, Set<OWLObjectAllValuesFrom> allObjectProperties) {
        // The work is done on a copy, so the caller's set is left unchanged; both removal steps
        // below mutate only this copy.
        Set<OWLObjectAllValuesFrom> all = new HashSet<OWLObjectAllValuesFrom>(allObjectProperties);

        // Restrictions filled with owl:Thing are dropped first, whether or not a parent repeats
        // them.
        cleanParasiteObjectUniversalQuantifications(all);

        Set<OWLClass> parents = model.getParents(clazz, true);

        for (Iterator<OWLObjectAllValuesFrom> iter = all.iterator(); iter.hasNext();) {
            OWLObjectAllValuesFrom owlObjectAllValuesFrom = iter.next();
            for (OWLClass parent : parents) {
                Set<OWLObjectAllValuesFrom> allParentObjectProperties = model.getUQObjectProperties(parent);
                //check if this child uni. qunatified object property already EXISTS for ONE OF the parent classes
                if (allParentObjectProperties.contains(owlObjectAllValuesFrom)) {
                    // Removing through the iterator lets the set shrink during the loop. The break
                    // stops checking further parents, because a second remove of the same element
                    // would throw IllegalStateException.
                    iter.remove();
                    break;
                }
            }
        }

        // Example: for {only p Thing, only q A, only r B}, with a parent stating only q A, the
        // result is {only r B}.
        return all;
    }

    /**
     * Removes parasite universal quntifications, like
     * <code>
     * <subClassOf>
     *  <Class IRI="#Protein"/>
     *  <ObjectAllValuesFrom>
     *      <ObjectProperty IRI="#mediatedBy"/>
     *      <Class IRI="owl:Thing"/>
     *  </ObjectAllValuesFrom>
     * </subClassOf>
     * </code>
     */
    private static void cleanParasiteObjectUniversalQuantifications(Set<OWLObjectAllValuesFrom> allObjectProperties){
        for (Iterator<OWLObjectAllValuesFrom> iter = allObjectProperties.iterator(); iter.hasNext();) {
            OWLObjectAllValuesFrom owlObjectAllValuesFrom = iter.next();
            OWLClassExpression range = owlObjectAllValuesFrom.getFiller();

            // isTopEntity is true for owl:Thing, which every individual satisfies, so such a
            // restriction constrains nothing.
            if (range.isTopEntity()) {
                //remove the statement since it does not add any information
                iter.remove();
            }
        }
    }

    /**
     * Removes existential quantifications that exist for a parent class.
     *
     * @param clazz                child class
     * @param someObjectProperties existential quantified object property expressions
     */
    public static Set<OWLObjectSomeValuesFrom> cleanObjectExistentialQuantifications(OWLOntologyModel model, OWLClass clazz, Set<OWLObjectSomeValuesFrom> someObjectProperties) {
        // A copy is made so the caller's set stays intact; a restriction is removed only when it
        // equals one that some parent states.
        Set<OWLObjectSomeValuesFrom> some = new HashSet<OWLObjectSomeValuesFrom>(someObjectProperties);

        Set<OWLClass> parents = model.getParents(clazz, true);

        for (Iterator<OWLObjectSomeValuesFrom> iter = some.iterator(); iter.hasNext();) {
            OWLObjectSomeValuesFrom owlObjectSomeValuesFrom = iter.next();
            for (OWLClass parent : parents) {
                Set<OWLObjectSomeValuesFrom> someParentObjectProperties = model.getEQObjectProperties(parent);
                //check if this child existential qunatified object property already EXISTS for ONE OF the parent classes
                if (someParentObjectProperties.contains(owlObjectSomeValuesFrom)) {
                    iter.remove();
                    break;
                }
            }
        }

        return some;
    }

    /**
     * Two passes run over a copy. The first drops top-datatype restrictions that a child restricts
     * on the same property. The second drops restrictions that a parent already states.
     */
    public static Set<OWLDataAllValuesFrom> cleanDataUniversalQuantifications(OWLOntologyModel model, OWLClass clazz, Set<OWLDataAllValuesFrom> allDataProperties) {
        Set<OWLDataAllValuesFrom> all = new HashSet<OWLDataAllValuesFrom>(allDataProperties);

        //the following part removes top datatype ranged uni. qunatif. data properties of the current class
        //for which the same properties exists (down the hierachy)

        Set<OWLClass> children = model.getChildren(clazz);

        nextProperty:
        for (Iterator<OWLDataAllValuesFrom> iter = all.iterator(); iter.hasNext();) {
            OWLDataAllValuesFrom owlDataAllValuesFrom = iter.next();
            OWLDataPropertyExpression owlDataPropertyExpression = owlDataAllValuesFrom.getProperty();
            // asOWLDataProperty requires a named data property here, not some other property
            // expression.
            OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
            OWLDataRange range = owlDataAllValuesFrom.getFiller();

            // Only top-datatype fillers are checked against children. For example, only hasMass
            // rdfs:Literal is removed if any child has only hasMass with any filler, since only
            // the property is compared.
            if (range.isTopDatatype()) {
                for (OWLClass child : children) {
                    Set<OWLDataAllValuesFrom> allChildDataProperties = model.getUQDataProperties(child);
                    for (OWLDataAllValuesFrom dataAllValuesFrom : allChildDataProperties) {
                        if (owlDataProperty.equals(dataAllValuesFrom.getProperty())) {
                            //the property is already defined by a child,
                            //so the top datatype ranged one adds nothing
                            iter.remove();
                            // The labeled continue leaves both inner loops at once, so the same
                            // element is never removed twice.
                            continue nextProperty;
                        }
                    }
                }
            }

        }


        //this part removes uni quantif. data properties of the current class
        //for which the same properties exists (up the hierarchy)

        Set<OWLClass> parents = model.getParents(clazz, true);

        // This pass runs after the child pass, so only the survivors are compared with each
        // parent's set, by equality of both property and filler.
        for (Iterator<OWLDataAllValuesFrom> iter = all.iterator(); iter.hasNext();) {
            OWLDataAllValuesFrom owlDataAllValuesFrom = iter.next();
            for (OWLClass parent : parents) {
                Set<OWLDataAllValuesFrom> allParentDataProperties = model.getUQDataProperties(parent);
                //check if this child uni. qunatified data property already EXISTS for ONE OF the parent classes
                if (allParentDataProperties.contains(owlDataAllValuesFrom)) {
                    iter.remove();
                    break;
                }
            }
        }

        return all;

    }

    public static Set<OWLDataSomeValuesFrom> cleanDataExistentialQuantifications(OWLOntologyModel model, OWLClass clazz, Set<OWLDataSomeValuesFrom> someDataProperties) {
        // A copy is used, and the rule matches the object existential case: drop any restriction
        // equal to one that a parent states.
        Set<OWLDataSomeValuesFrom> some = new HashSet<OWLDataSomeValuesFrom>(someDataProperties);

        Set<OWLClass> parents = model.getParents(clazz, true);
        for (Iterator<OWLDataSomeValuesFrom> iter = some.iterator(); iter.hasNext();) {
            OWLDataSomeValuesFrom owlDataSomeValuesFrom = iter.next();
            for (OWLClass parent : parents) {
                Set<OWLDataSomeValuesFrom> someParentDataProperties = model.getEQDataProperties(parent);
                //check if this child existential qunatified data property already EXISTS for ONE OF the parent classes
                if (someParentDataProperties.contains(owlDataSomeValuesFrom)) {
                    iter.remove();
                    break;
                }
            }
        }

        return some;
    }

    public static String toString(OWLObjectAllValuesFrom owlObjectAllValuesFrom) {
        // Output looks like "only hasPart Protein (object)" for a named filler, or "only hasPart
        // union ( A B )" for a union. Any other anonymous filler leaves just "only ".
        StringBuilder sb = new StringBuilder("only ");

        OWLObjectProperty property = owlObjectAllValuesFrom.getProperty().asOWLObjectProperty();
        OWLClassExpression range = owlObjectAllValuesFrom.getFiller();

        if (!range.isAnonymous()) {
            OWLClass object = range.asOWLClass();
            sb.append(getQName(property).getLocalPart()).append(' ').append(getQName(object).getLocalPart());
            sb.append(" (object)");
        } else if (ClassExpressionType.OBJECT_UNION_OF == range.getClassExpressionType()) {
            sb.append(getQName(property).getLocalPart());
            sb.append(" union ( ");
            for (OWLClassExpression classExpression : range.asDisjunctSet()) {
                // Each disjunct must be a named class, since asOWLClass throws on a nested
                // expression.
                OWLClass object = classExpression.asOWLClass();
                sb.append(getQName(object).getLocalPart()).append(' ');
            }
            sb.append(')');
        }

        return sb.toString();
    }

    public static String toString(OWLObjectSomeValuesFrom owlObjectSomeValuesFrom) {
        OWLObjectProperty property = owlObjectSomeValuesFrom.getProperty().asOWLObjectProperty();
        // The filler must be a named class; an anonymous one makes asOWLClass throw.
        OWLClass object = owlObjectSomeValuesFrom.getFiller().asOWLClass();

        StringBuilder sb = new StringBuilder("some ");
        sb.append(getQName(property).getLocalPart()).append(' ').append(getQName(object).getLocalPart());
        sb.append(" (object)");

        return sb.toString();
    }

    public static String toString(OWLDataAllValuesFrom owlDataAllValuesFrom) {
        OWLDataProperty property = owlDataAllValuesFrom.getProperty().asOWLDataProperty();
        // The filler must be a named datatype; a restricted or combined data range fails at
        // asOWLDatatype.
        OWLDatatype datatype = owlDataAllValuesFrom.getFiller().asOWLDatatype();

        StringBuilder sb = new StringBuilder("only ");
        sb.append(getQName(property).getLocalPart()).append(' ').append(getQName(datatype).getLocalPart());
        sb.append(" (data)");

        return sb.toString();
    }

    public static String toString(OWLDataSomeValuesFrom owlDataSomeValuesFrom) {
        OWLDataProperty property = owlDataSomeValuesFrom.getProperty().asOWLDataProperty();
        OWLDatatype datatype = owlDataSomeValuesFrom.getFiller().asOWLDatatype();

        // This gives, for example, "some hasMass float (data)", with both names taken from
        // getQName local parts.
        StringBuilder sb = new StringBuilder("some ");
        sb.append(getQName(property).getLocalPart()).append(' ').append(getQName(datatype).getLocalPart());
        sb.append(" (data)");

        return sb.toString();
    }
}
