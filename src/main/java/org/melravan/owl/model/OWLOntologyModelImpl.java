/*
 * Keeps loaded OWL documents under one empty root ontology that imports each of them, and answers
 * questions about classes, properties and datatypes by asking a HermiT reasoner built on that
 * root. The manager is reached only through the reasoner's root ontology. This object is
 * registered as that manager's loader listener, so each successful load adds an import to the root
 * and informs any registered listeners. After loading, load checks consistency and strips the
 * axioms of unsatisfiable classes. Several queries build a restriction, its complement or a
 * conjunction and read entailment from unsatisfiability, recursing down class, property and
 * datatype hierarchies to keep the most specific restrictions that hold.
 */
package org.melravan.owl.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.semanticweb.HermiT.Reasoner;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AddImport;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLDataComplementOf;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataIntersectionOf;
import org.semanticweb.owlapi.model.OWLDataMaxCardinality;
import org.semanticweb.owlapi.model.OWLDataMinCardinality;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataRange;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.RemoveAxiom;
import org.semanticweb.owlapi.model.RemoveImport;
import org.semanticweb.owlapi.reasoner.NodeSet;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

/**
 * Acts as the model and as the loader listener of its own manager, so any loadOntology call on
 * that manager, not only load, imports the loaded document into the root.
 */
final public class OWLOntologyModelImpl
	implements OWLOntologyModel, OWLOntologyLoaderListener {

	/**
	 * Non-buffering, so changes applied through the manager are taken into account without a
	 * flush. It is null only when creating the root failed, a case the query methods answer with
	 * empty sets.
	 */
	final private OWLReasoner reasoner;
	/**
	 * Created by the first addListener call and null until then, so clean and
	 * finishedLoadingOntology test it before notifying.
	 */
	private OWLModelListenerQueue<OWLOntology> listeners;

	public OWLOntologyModelImpl() {
		// A local variable lets the final field be assigned exactly once after the try, whichever
		// branch ran.
		OWLReasoner reasoner;
		// Creates a manager with no axiom
		final OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
		try {
			// An anonymous root with no axioms; it only gathers the imports of loaded documents.
			OWLOntology root = manager.createOntology();
			reasoner = (new Reasoner.ReasonerFactory()).createNonBufferingReasoner(root);
		} catch (OWLOntologyCreationException ex) {
			// Imposible, no creamos el ontologia con un documentIRI.
			reasoner = null;
		}
		this.reasoner = reasoner;
		// Registered after the field is set, because finishedLoadingOntology reaches the root
		// through the reasoner.
		manager.addOntologyLoaderListener(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.melravan.owl.model.OWLOntologyModel#clean()
	 */
	@Override
	public void clean() {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		// This can be an extensy task
		for (final OWLOntology ontology : manager.getOntologies()) {
			// Reference comparison spares the root, which the reasoner stays bound to.
			if (ontology != reasoner.getRootOntology()) {
				manager.removeOntology(ontology);
			}
		}
		// Their imports are dropped too, so the reasoner sees the change and a document loaded
		// again is imported anew.
		for (final OWLImportsDeclaration declaration :
				reasoner.getRootOntology().getImportsDeclarations()) {
			manager.applyChange(new RemoveImport(reasoner.getRootOntology(), declaration));
		}
		if (listeners != null) {
			// Sent after both removals, so listeners see the model already emptied.
			listeners.notifyCleared();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.melravan.owl.model.OWLOntologyModel#load(java.net.URI)
	 */
	@Override
	public void load(URI uri)
			throws OWLOntologyCreationException {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		// Loading triggers finishedLoadingOntology, which imports the new document into the root.
		// That must happen before the consistency check below so the reasoner sees the new axioms.
		// An import request would be skipped for a document loaded before clean(); a document
		// loaded now throws OWLOntologyDocumentAlreadyExistsException before it is parsed again.
		manager.loadOntology(IRI.create(uri));

		// applies a second reasoning of the ontological structure
		if (reasoner.isConsistent() == false) {
			// Thrown without a message. The loaded document and its import stay in the manager, so
			// a caller that wants them gone must call clean.
			throw new OWLOntologyCreationException();
		}

		// Wipe inconsistencies
		for (final OWLClass clazz :
			reasoner.getRootOntology().getClassesInSignature(true)) {

			// Each unsatisfiable class loses every class axiom that each loaded ontology, the root
			// included, returns for it.
			if (reasoner.isSatisfiable(clazz) == false) {
				final List<RemoveAxiom> changes = new ArrayList<RemoveAxiom>();
				for (final OWLOntology ontology : manager.getOntologies()) {
					for (final OWLClassAxiom axiom : ontology.getAxioms(clazz)) {
						changes.add(new RemoveAxiom(ontology, axiom));
					}
				}
				// Applied once per class, so the non-buffering reasoner already sees these
				// removals when the loop tests the next class.
				manager.applyChanges(changes);
			}
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see org.melravan.owl.model.OWLOntologyModel#getRootOntology()
	 */
	@Override
	public OWLOntology getRootOntology() {
		return reasoner.getRootOntology();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#addListener(org.melravan.owl.model.OWLModelListener
	 * )
	 */
	@Override
	final public void addListener(OWLModelListener<OWLOntology> listener) {

		// Lazily created, so a model that never gets a listener never allocates the queue.
		if (listeners == null) {
			listeners = new OWLModelListenerQueue<OWLOntology>();
		}

		final OWLOntology root = reasoner.getRootOntology();
		final Set<OWLOntology> ontologies =
				root.getOWLOntologyManager().getOntologies();

		// Replays each document already loaded, but not the root, to the new listener before it
		// joins the queue. It therefore starts from the current state and then gets later inserts
		// and clears.
		for (final OWLOntology ontology : ontologies) {
			if (ontology != root) {
				listener.inserted(ontology);
			}
		}
		listeners.addListener(listener);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getAnnotations(java.net.URI)
	 */
	@Override
	public Set<OWLAnnotation> getAnnotations(URI uri) {

		final Set<OWLAnnotation> annotations = new HashSet<OWLAnnotation>();
		// Passing true searches the root's imports closure, which reaches every loaded document.
		// One IRI may name several entities, for example a class and a property, and the
		// annotations of all of them are merged.
		final Set<OWLEntity> entities =
				reasoner.getRootOntology()
					.getEntitiesInSignature(IRI.create(uri), true);
		for (final OWLEntity entity : entities) {
			getAnnotations(entity, annotations);
		}
		return annotations;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel
	 *	#getAnnotations(org.semanticweb.owlapi.model.OWLEntity)
	 */
	@Override
	public Set<OWLAnnotation> getAnnotations(OWLEntity entity) {

		final Set<OWLAnnotation> annotations = new HashSet<OWLAnnotation>();
		return getAnnotations(entity, annotations);
	}


	/**
	 * Adds into the caller's set and returns it, which lets the URI overload merge several
	 * entities. Annotations come from each ontology in the manager, and the set drops duplicates
	 * found in more than one ontology.
	 */
	final private Set<OWLAnnotation> getAnnotations(
			OWLEntity entity, Set<OWLAnnotation> annotations) {

		for (OWLOntology ontology :
				reasoner.getRootOntology().getOWLOntologyManager().getOntologies()) {
			annotations.addAll(entity.getAnnotations(ontology));
		}
		return annotations;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getParents(org.semanticweb.owlapi.model.OWLClass)
	 */
	@Override
	public Set<OWLClass> getParents(OWLClass clazz, boolean direct) {

		if (reasoner == null) {
			// The raw shared empty set is immutable, so callers must not add to any result of
			// these null branches.
			return Collections.EMPTY_SET;
		}
		// This is necessary to include last changes
		reasoner.flush();
		// getFlattened merges the reasoner's equivalence nodes into one set of classes. With
		// direct false, every inferred superclass is included.
		final NodeSet<OWLClass> superclasses = reasoner.getSuperClasses(clazz, direct);
		return superclasses.getFlattened();
	}

	@Override
	public Set<? extends OWLObjectPropertyExpression> getParents(OWLObjectProperty property, boolean direct) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		// Unlike the class overload, no flush is issued before asking.
		final NodeSet<OWLObjectPropertyExpression> superproperties = reasoner.getSuperObjectProperties(property, direct);
		return superproperties.getFlattened();
	}

	@Override
	public Set<OWLDataProperty> getParents(OWLDataProperty property, boolean direct) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		final NodeSet<OWLDataProperty> superproperties = reasoner.getSuperDataProperties(property, direct);
		return superproperties.getFlattened();
	}

	/**
	 * Orders datatypes by inclusion as decided by the reasoner: 0 for equal, 1 when the first
	 * contains the second, and -1 otherwise. Example: compare(xsd:decimal, xsd:integer) gives 1
	 * because no integer lies outside decimal, while compare(xsd:integer, xsd:decimal) gives -1.
	 */
	public static class OWLDatatypeComparator
		implements Comparator<OWLDatatype> {

		private OWLReasoner reasoner;

		public OWLDatatypeComparator(OWLReasoner reasoner) {
			this.reasoner = reasoner;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare
		 *	(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(OWLDatatype first, OWLDatatype second) {
			return this.compare(reasoner, first, second);
		}

		protected static int compare(OWLReasoner reasoner, OWLDatatype first, OWLDatatype second) {
			// Equality is tested first, so a datatype never counts as its own strict superset even
			// though the inclusion test alone would succeed.
			return first.equals(second) ? 0 :
				(isSuperset(reasoner, first, second)) ? 1 : -1;
		}

		/**
		 * #A some Datatype only #A some (Datatype and not superset)
		 */
		protected static boolean isSuperset(OWLReasoner reasoner, OWLDataRange superset, OWLDataRange subset) {

			final OWLOntology ontology = reasoner.getRootOntology();
			final OWLOntologyManager manager = ontology.getOWLOntologyManager();
			final OWLDataFactory factory = manager.getOWLDataFactory();
			// A fixed data property acts as a probe. Its values carry the data range under test,
			// so no axiom about it is needed.
			final OWLDataProperty p =
					factory.getOWLDataProperty(IRI.create("internal:property#A"));

			final OWLDataSomeValuesFrom someLiteral =
					factory.getOWLDataSomeValuesFrom(p, factory.getTopDatatype());
			final OWLDataComplementOf notRange =
					factory.getOWLDataComplementOf(superset);
			final OWLDataIntersectionOf datatypeAndNotRange =
					factory.getOWLDataIntersectionOf(subset, notRange);
			final OWLDataSomeValuesFrom some =
					factory.getOWLDataSomeValuesFrom(p, datatypeAndNotRange);

			// Describes something with a p value in subset but outside superset, plus some p
			// literal. If that is unsatisfiable, subset lies inside superset and true is returned.
			final OWLObjectIntersectionOf intersection =
					factory.getOWLObjectIntersectionOf(some, someLiteral);

			// Takes the same lock on the reasoner as the other static checks, so callers sharing
			// one reasoner run these probes one at a time.
			synchronized (reasoner) {
				return reasoner.isSatisfiable(intersection) == false;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getParents(org.semanticweb.owlapi.model.OWLDatatype)
	 */
	@Override
	public Set<OWLDatatype> getParents(OWLDatatype datatype, boolean direct) {

		// TreeSet orders by the natural order of OWL objects, not by inclusion, so the returned
		// order says nothing about the hierarchy.
		final Set<OWLDatatype> parents = new TreeSet<OWLDatatype>();

		if (reasoner != null) {

			final OWLOntologyManager manager =
					reasoner.getRootOntology().getOWLOntologyManager();
			final OWLDataFactory factory = manager.getOWLDataFactory();
			// get all values from concept
			final OWLDataProperty p =
					factory.getOWLDataProperty(IRI.create("internal:property#A"));
			// A class expression for things whose every p value lies in datatype. It serves as the
			// class side of the inclusion probe below.
			final OWLDataAllValuesFrom only =
					factory.getOWLDataAllValuesFrom(p, datatype);

			// take all datatypes
			final Set<OWLDatatype> datatypes = new TreeSet<OWLDatatype>();
			// Candidates are every OWL 2 built-in datatype plus each datatype in the signature of
			// any loaded ontology.
			for (OWL2Datatype builtIn : OWL2Datatype.values()) {
				datatypes.add(factory.getOWLDatatype(builtIn.getIRI()));
			}
			final Set<OWLOntology> ontologies = manager.getOntologies();
			for (final OWLOntology ontology : ontologies) {
				datatypes.addAll(ontology.getDatatypesInSignature());
			}
			// Find non satisfiable intersections
			for (final OWLDatatype range : datatypes) {

				// This succeeds when (p only datatype) and (p some not range) is unsatisfiable,
				// meaning every value of datatype is in range. The compare then rejects range when
				// it equals datatype. Example: for datatype xsd:integer, range xsd:decimal passes
				// both tests and becomes a parent.
				OWLDataAllValuesFrom restriction =
						getUQDataProperties(reasoner, only, p, range);
				if ((restriction != null)
					&& (OWLDatatypeComparator.compare(reasoner, range, datatype) > 0)) {
					parents.add(range);
				}
			}
			// Find direct parents
			if (direct == true) {
				// Drops each parent that contains another parent, keeping only the lowest ones.
				// Example: for parents {A, B} where A contains B, compare(A, B) is 1, so A is
				// removed and {B} is returned.
				final Iterator<OWLDatatype> iterator = parents.iterator();
				while (iterator.hasNext()) {
					final OWLDatatype parent = iterator.next();
					for (final OWLDatatype otherParent : parents) {
						if (OWLDatatypeComparator.compare(reasoner, parent, otherParent) > 0) {
							// Removal goes through the outer iterator. The inner loop starts a
							// fresh pass over parents each time, after any earlier removal.
							iterator.remove();
							break;
						}
					}
				}
			}
		}
		return parents;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel
	 *	#getChildren(org.semanticweb.owlapi.model.OWLClass)
	 */
	@Override
	public Set<OWLClass> getChildren(OWLClass clazz) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		// Always asks for direct subclasses, whatever the caller wants, and no flush is issued
		// first.
		final NodeSet<OWLClass> subclasses = reasoner.getSubClasses(clazz, true);
		return subclasses.getFlattened();
	}

	@Override
	public Set<? extends OWLObjectPropertyExpression> getChildren(OWLObjectPropertyExpression property, boolean direct) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		final NodeSet<OWLObjectPropertyExpression> subproperties = reasoner.getSubObjectProperties(property, direct);
		return subproperties.getFlattened();
	}

	@Override
	public Set<OWLDataProperty> getChildren(OWLDataProperty property, boolean direct) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		final NodeSet<OWLDataProperty> subproperties = reasoner.getSubDataProperties(property, direct);
		return subproperties.getFlattened();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getUQObjectProperties(org.semanticweb.owlapi.model
	 * .OWLClass)
	 */
	@Override
	public Set<OWLObjectAllValuesFrom> getUQObjectProperties(OWLClass clazz) {

		// An unsatisfiable class entails every restriction, so it is answered with an empty set
		// instead.
		if ((reasoner == null) || (reasoner.isSatisfiable(clazz) == false)) {
			return Collections.EMPTY_SET;
		}
		final Set<OWLObjectAllValuesFrom> properties = new HashSet<OWLObjectAllValuesFrom>();
		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		// Anything
		final OWLClass range = manager.getOWLDataFactory().getOWLThing();
		// The search starts at owl:Thing because (p only Thing) holds for any class, and
		// fillUniversalQuantifications narrows from there. A property found in several ontologies'
		// signatures is processed once per ontology, and the set absorbs the repeats.
		final Set<OWLOntology> ontologies = manager.getOntologies();
		for (final OWLOntology ontology : ontologies) {
			for (final OWLObjectPropertyExpression property :
				ontology.getObjectPropertiesInSignature()) {

				// Skips properties the class can never have a value for, since for those (p only
				// X) would hold for every X.
				if (isObjectPropertyDomain(reasoner, clazz, property)) {
					fillUniversalQuantifications
						(reasoner, clazz, property, range, properties);
				}
			}
		}
		return properties;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getEQObjectProperties(org.semanticweb.owlapi.model
	 * .OWLClass)
	 */
	@Override
	public Set<OWLObjectSomeValuesFrom> getEQObjectProperties(OWLClass clazz) {

		if ((reasoner == null) || (reasoner.isSatisfiable(clazz) == false)) {
			return Collections.EMPTY_SET;
		}

		final Set<OWLObjectSomeValuesFrom> properties =
				new HashSet<OWLObjectSomeValuesFrom>();
		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		// Anything
		final OWLClass range = manager.getOWLDataFactory().getOWLThing();
		final Set<OWLOntology> ontologies = manager.getOntologies();
		for (final OWLOntology ontology : ontologies) {
			for (final OWLObjectPropertyExpression property :
				ontology.getObjectPropertiesInSignature()) {
				// There is no domain check here: (p some Thing) holds only when every member must
				// have a p value, and otherwise nothing is added.
				fillExistentialQuantifications
					(reasoner, clazz, property, range, properties);
			}
		}
		return properties;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getUQDataProperties(org.semanticweb.owlapi.model
	 * .OWLClass)
	 */
	@Override
	public Set<OWLDataAllValuesFrom> getUQDataProperties(OWLClass clazz) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		final Set<OWLDataAllValuesFrom> properties = new HashSet<OWLDataAllValuesFrom>();
		final Set<OWLOntology> ontologies =
				reasoner.getRootOntology().getOWLOntologyManager().getOntologies();
		for (final OWLOntology ontology : ontologies) {
			for (final OWLDataPropertyExpression property :
				ontology.getDataPropertiesInSignature()) {
				// This is null when the class does not entail (p only top datatype), and then the
				// property contributes nothing.
				final OWLDataAllValuesFrom restriction =
						getUniversalQuantifications(reasoner, clazz, property);
				if (restriction != null) {
					properties.add(restriction);
				}
			}
		}
		return properties;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel#getEQDataProperties(org.semanticweb.owlapi.model
	 * .OWLClass)
	 */
	@Override
	public Set<OWLDataSomeValuesFrom> getEQDataProperties(OWLClass clazz) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}
		final Set<OWLDataSomeValuesFrom> properties = new HashSet<OWLDataSomeValuesFrom>();
		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		// The search starts from the top datatype and is narrowed by the recursive fill below.
		final OWLDatatype datatype =
				manager.getOWLDataFactory().getTopDatatype();
		final Set<OWLOntology> ontologies =
				reasoner.getRootOntology().getOWLOntologyManager().getOntologies();
		for (final OWLOntology ontology : ontologies) {
			for (final OWLDataPropertyExpression property : ontology.getDataPropertiesInSignature()) {
				fillExistentialQuantifications(reasoner, clazz, property, datatype, properties);
			}
		}
		return properties;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.melravan.owl.model.OWLOntologyModel
	 *	#getCardinalityRestrictions(org.semanticweb.owlapi.model.OWLClass,
	 *			org.semanticweb.owlapi.model.OWLDataPropertyExpression)
	 */
	@Override
	public Set<OWLDataCardinalityRestriction> getCardinalityRestrictions(
			OWLClass clazz,
			OWLDataPropertyExpression property) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}

		final Set<OWLDataCardinalityRestriction> restrictions =
				new HashSet<OWLDataCardinalityRestriction>();

		final OWLOntology ontology = reasoner.getRootOntology();
		final OWLOntologyManager manager = ontology.getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		// Max 1 is built up front and reused by both branches below that may add it.
		OWLDataMaxCardinality maxCardinality =
			dataFactory.getOWLDataMaxCardinality(1, property);

		// Looks for functional-property axioms in the loaded ontologies. The reasoner is not
		// consulted on this path.
		if (property.isFunctional(manager.getOntologies())) {
			// Functional properties has max cardinality equals to 1.
			restrictions.add(maxCardinality);
		}
		else {
			OWLDataMinCardinality minCardinality =
					dataFactory.getOWLDataMinCardinality(2, property);
			OWLObjectIntersectionOf intersection =
					dataFactory.getOWLObjectIntersectionOf(clazz, minCardinality);
			synchronized (reasoner) {
				// If no member of the class can hold two or more values, at most one is entailed,
				// which is treated the same as functional.
				if (reasoner.isSatisfiable(intersection) == false) {
					// Max cardinality: it does not accept 2 or more values
					restrictions.add(maxCardinality);
				}
			}
		}

		// Can it be empty?
		maxCardinality = dataFactory.getOWLDataMaxCardinality(0, property);
		// Satisfiable (class and max 0) means a member may have no value, which is reported as min
		// 0. When it is unsatisfiable, at least one value is required and no min entry is added.
		// Example: a functional, optional property gives {max 1, min 0}, while a required,
		// multi-valued one gives an empty set.
		final OWLObjectIntersectionOf intersection =
				dataFactory.getOWLObjectIntersectionOf(clazz, maxCardinality);

		synchronized (reasoner) {
			if (reasoner.isSatisfiable(intersection)) {
				// It can be empty (it does not have min cardinality)
				final OWLDataMinCardinality minCardinality =
						dataFactory.getOWLDataMinCardinality(0, property);
				restrictions.add(minCardinality);
			}
		}

		return restrictions;
	}

	/**
	 * Uses the same two probes as the data-property version, built with object cardinalities.
	 */
	@Override
	public Set<OWLObjectCardinalityRestriction> getCardinalityRestrictions(
			OWLClass clazz,
			OWLObjectPropertyExpression property) {

		if (reasoner == null) {
			return Collections.EMPTY_SET;
		}

		final Set<OWLObjectCardinalityRestriction> restrictions =
				new HashSet<OWLObjectCardinalityRestriction>();

		final OWLOntology ontology = reasoner.getRootOntology();
		final OWLOntologyManager manager = ontology.getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		OWLObjectMaxCardinality maxCardinality =
			dataFactory.getOWLObjectMaxCardinality(1, property);

		if (property.isFunctional(manager.getOntologies())) {
			// Functional properties has max cardinality equals to 1.
			restrictions.add(maxCardinality);
		}
		else {
			OWLObjectMinCardinality minCardinality =
					dataFactory.getOWLObjectMinCardinality(2, property);
			OWLObjectIntersectionOf intersection =
					dataFactory.getOWLObjectIntersectionOf(clazz, minCardinality);
			synchronized (reasoner) {
				if (reasoner.isSatisfiable(intersection) == false) {
					// Max cardinality: it does not accept 2 or more values
					restrictions.add(maxCardinality);
				}
			}
		}

		// Can it be empty?
		maxCardinality = dataFactory.getOWLObjectMaxCardinality(0, property);
		final OWLObjectIntersectionOf intersection =
				dataFactory.getOWLObjectIntersectionOf(clazz, maxCardinality);

		synchronized (reasoner) {
			if (reasoner.isSatisfiable(intersection)) {
				// It can be empty (it does not have min cardinality)
				final OWLObjectMinCardinality minCardinality =
						dataFactory.getOWLObjectMinCardinality(0, property);
				restrictions.add(minCardinality);
			}
		}

		return restrictions;
	}

	/**
	 * Adds the most specific existential restrictions
	 * #A some Range that the class satisfies.
	 */
	final static private boolean fillExistentialQuantifications(
		final OWLReasoner reasoner,
		final OWLClass clazz,
		final OWLObjectPropertyExpression property,
		final OWLClass range,
		final Set<OWLObjectSomeValuesFrom> properties) {

		final OWLObjectSomeValuesFrom restriction =
			getEQObjectProperties(reasoner, clazz, property, range);
		// Null means the class does not entail (property some range), so this whole branch is
		// abandoned.
		if (restriction == null) {
			return false;
		}
		boolean isPropertyInserted = false;

		// Subclasses of range
		NodeSet<OWLClass> subclasses = reasoner.getSubClasses(range, true);
		// A bottom singleton means range has only owl:Nothing below it, which ends range
		// narrowing.
		if (subclasses.isBottomSingleton() == false) {
			for (final OWLClass subclass : subclasses.getFlattened()) {
				// Each narrower range that still holds is explored and may add its own, more
				// specific restriction.
				isPropertyInserted |=
					fillExistentialQuantifications(reasoner, clazz, property, subclass, properties);
			}
		}
		// subclases of property
		if (isPropertyInserted == false) {

			// Subproperties are tried only when no narrower range held, and they keep range
			// unchanged.
			NodeSet<OWLObjectPropertyExpression> subproperties =
					reasoner.getSubObjectProperties(property, true);

			if (subproperties.isBottomSingleton() == false) {

				for (final OWLObjectPropertyExpression subproperty : subproperties.getFlattened()) {

					if (subproperty.isAnonymous() == false) {
						isPropertyInserted |=
							fillExistentialQuantifications(reasoner, clazz, subproperty, range, properties);
					}
				}
			}
		}
		// The restriction is added only when nothing below it was added. Example: a class entails
		// hasPart some Wheel, Wheel sits directly under Thing, and nothing lies below Wheel or
		// hasPart. At Thing, the Wheel call adds (hasPart some Wheel) and returns true, so
		// (hasPart some Thing) is skipped.
		if (isPropertyInserted == false) {

			properties.add(restriction);
		}
		// Returns true whenever this restriction holds, even when something narrower was added
		// instead, so the caller above does not add its broader restriction.
		return true;
	}

	final static private boolean fillExistentialQuantifications(
		final OWLReasoner reasoner,
		final OWLClass clazz,
		final OWLDataPropertyExpression property,
		final OWLDatatype datatype,
		final Set<OWLDataSomeValuesFrom> properties) {

		final OWLDataSomeValuesFrom restriction =
			getEQDataProperties(reasoner, clazz, property, datatype);
		// Null means the class does not entail (property some datatype), and the branch is
		// abandoned.
		if (restriction == null) {
			return false;
		}
		boolean isPropertyInserted = false;

		// subdatatypes
		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final Set<OWLOntology> ontologies = manager.getOntologies();
		for (final OWLOntology ontology : ontologies) {

			final Set<OWLDatatype> datatypes = ontology.getDatatypesInSignature();
			for (final OWLDatatype range : datatypes) {
				// Only datatypes in the loaded ontologies' signatures are tried, not the built-in
				// list that getParents uses. compare > 0 keeps those lying strictly inside
				// datatype.
				if (OWLDatatypeComparator.compare(reasoner, datatype, range) > 0) {

					final OWLDataSomeValuesFrom eqDataProperties =
							getEQDataProperties(reasoner, clazz, property, range);
					if (eqDataProperties != null) {
						// A restriction already in the set means this branch was reached before.
						// The method stops scanning and reports success without adding its own
						// restriction.
						if (properties.contains(eqDataProperties)) {
							return true;
						}
						isPropertyInserted |=
							fillExistentialQuantifications(reasoner, clazz, property, range, properties);
					}
				}
			}
		}
		// subproperties
		if (isPropertyInserted == false) {
			// asOWLDataProperty takes the named property, and its direct subproperties are tried
			// with the current datatype.
			NodeSet<OWLDataProperty> subproperties =
					reasoner.getSubDataProperties(property.asOWLDataProperty(), true);

			if (subproperties.isBottomSingleton() == false) {

				for (final OWLDataProperty subproperty : subproperties.getFlattened()) {

					if (subproperty.isAnonymous() == false) {

						isPropertyInserted |=
							fillExistentialQuantifications(reasoner, clazz, subproperty, datatype, properties);
					}
				}
			}
		}
		if (isPropertyInserted == false) {

			properties.add(restriction);
		}
		return true;
	}

	final static private boolean fillUniversalQuantifications(
		final OWLReasoner reasoner,
		final OWLClass clazz,
		final OWLObjectPropertyExpression property,
		final OWLClass range,
		final Set<OWLObjectAllValuesFrom> properties) {

		final OWLObjectAllValuesFrom restriction =
				getUQObjectProperties(reasoner, clazz, property, range);
		// The class does not entail (property only range), so nothing at or below this range is
		// added.
		if (restriction == null) {
			// Class does not satisfy restriction (property, range)
			return false;
		}
		boolean isPropertyInserted = false;

		// Subclasses of range
		final NodeSet<OWLClass> subclasses = reasoner.getSubClasses(range, true);
		// These are the direct subclasses of range, and a bottom singleton ends narrowing.
		if (subclasses.isBottomSingleton() == false) {
			for (final OWLClass subclass : subclasses.getFlattened()) {
				isPropertyInserted |=
					fillUniversalQuantifications(reasoner, clazz, property, subclass, properties);
			}

			// When no single subclass holds, the method tries a union of the subclasses that
			// values can still fall into.
			if (isPropertyInserted == false) {
				final Set<OWLClass> classes = new HashSet<OWLClass>();
				if (fillObjectUnionOf(reasoner, clazz, property, subclasses, classes)) {
					// Exclusive restriction
					final OWLOntologyManager manager =
							reasoner.getRootOntology().getOWLOntologyManager();
					final OWLDataFactory dataFactory = manager.getOWLDataFactory();
					// Wraps the classes gathered by fillObjectUnionOf as (property only union).
					final OWLObjectUnionOf owlObjectUnionOf =
							dataFactory.getOWLObjectUnionOf(classes);
					properties.add(
							dataFactory.getOWLObjectAllValuesFrom(property, owlObjectUnionOf));
				}
			}
		}
		// ::TODO:: Subproperties
		if (isPropertyInserted == false) {
			// The union branch leaves isPropertyInserted false, so the plain (property only range)
			// is still added next to the union.
			properties.add(restriction);
		}
		// Returns true whenever range held, which stops the caller one level up from adding its
		// broader restriction.
		return true;
	}

	final static private boolean fillObjectUnionOf(
		final OWLReasoner reasoner,
		final OWLClass clazz,
		final OWLObjectPropertyExpression property,
		final NodeSet<OWLClass> subclasses,
		final Set<OWLClass> classes) {

		// There are no subclasses to split range into.
		if (subclasses.isBottomSingleton()) {
			return false;
		}

		final Set<OWLClass> nodes = subclasses.getFlattened();
		final Set<OWLClass> applicable = new HashSet<OWLClass>();

		for (final OWLClass subclass : nodes) {
			// Keeps the subclasses the class may reach through property; the rest are ruled out
			// for its values.
			if (checkObjectPropertyRange(reasoner, clazz, property, subclass)) {
				applicable.add(subclass);
			}
		}
		// Proceeds only when some, but not all, subclasses remain: none leaves nothing to unite,
		// and all would rule nothing out. Example: range Vehicle has direct subclasses Car, Bike
		// and Boat, and only Car and Bike are reachable. Two of three apply, and with nothing
		// narrower below them, Car and Bike are added.
		if ((applicable.isEmpty() == false) && (applicable.size() != nodes.size())) {

			// Records the size before additions, because growth is the success signal, and classes
			// already put in by a sibling call do not count.
			final int size = classes.size();
			for (final OWLClass subclass : applicable) {
				// A subclass is replaced by its own narrower union when one exists; otherwise it
				// is added as it is.
				if (fillObjectUnionOf(
					reasoner, clazz, property,
					reasoner.getSubClasses(subclass, true), classes) == false) {
					classes.add(subclass);
				}
			}
			return (size != classes.size());
		}
		return false;
	}

	/**
	 * Find in ontology the most especific universal quantification
	 * #A only Range
	 */
	final static private OWLDataAllValuesFrom getUniversalQuantifications(
			final OWLReasoner reasoner,
			final OWLClass clazz,
			final OWLDataPropertyExpression property) {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory factory = manager.getOWLDataFactory();

		// Start with universal range
		OWLDatatype range = factory.getTopDatatype();

		// chech this most universal range
		OWLDataAllValuesFrom restriction =
				getUQDataProperties(reasoner, clazz, property, range);

		// Null is returned only when (property only top datatype) does not hold for the class.
		if (restriction != null) {

			// Find the most especific class restriction
			final Set<OWLOntology> ontologies = manager.getOntologies();
			for (final OWLOntology ontology : ontologies) {

				final Set<OWLDatatype> datatypes = ontology.getDatatypesInSignature();
				// A single pass narrows range whenever the class entails (property only datatype)
				// and datatype lies strictly inside range. Example: with xsd:decimal and
				// xsd:integer both entailed, the order decimal then integer goes top, decimal,
				// integer. The order integer then decimal stops at integer, because
				// compare(integer, decimal) is -1.
				for (final OWLDatatype datatype : datatypes) {
					restriction =
						getUQDataProperties(reasoner, clazz, property, datatype);
					if ((restriction != null)
						&& (OWLDatatypeComparator.compare(reasoner, range, datatype) > 0)) {
						range = datatype;
					}
				}
			}
			// The restriction from the loop is discarded, and the narrowed range is checked again
			// against direct subproperties.
			return getUniversalQuantifications(reasoner, clazz, property, range);
		}
		return null;
	}


	/**
	 * Find in ontology the most especific universal quantification
	 * #A only Range
	 */
	final static private OWLDataAllValuesFrom getUniversalQuantifications(
			final OWLReasoner reasoner,
			final OWLClass clazz,
			final OWLDataPropertyExpression property,
			final OWLDataRange range) {

		final OWLOntology ontology = reasoner.getRootOntology();
		final OWLOntologyManager manager = ontology.getOWLOntologyManager();
		final OWLDataFactory factory = manager.getOWLDataFactory();
		// check more especific subproperties
		NodeSet<OWLDataProperty> subproperties =
				reasoner.getSubDataProperties(property.asOWLDataProperty(), true);

		// Returns the first direct subproperty for which the class entails (subproperty only
		// range). When several pass, the order of the flattened set decides which one.
		if (subproperties.isBottomSingleton() == false) {

			for (final OWLDataProperty subproperty : subproperties.getFlattened()) {

				final OWLDataAllValuesFrom restriction =
						getUQDataProperties(reasoner, clazz, subproperty, range);
				if (restriction != null) {
					return restriction;
				}
			}
		}
		// Built without a reasoner check, because both paths from the caller reach here only after
		// (property only range) was established.
		return factory.getOWLDataAllValuesFrom(property, range);
	}

	/**
	 * #A some Range exists?
	 */
	final static private OWLObjectSomeValuesFrom getEQObjectProperties(
		final OWLReasoner reasoner,
		final OWLClassExpression cls,
		final OWLObjectPropertyExpression prop,
		final OWLClass range) {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		final OWLObjectSomeValuesFrom restriction =
			dataFactory.getOWLObjectSomeValuesFrom(prop, range);
		final OWLObjectComplementOf complement = dataFactory.getOWLObjectComplementOf(restriction);
		// (cls and not (prop some range)) unsatisfiable means every member of cls has a prop value
		// in range, so the restriction is returned. Satisfiable gives null.
		final OWLObjectIntersectionOf intersection =
			dataFactory.getOWLObjectIntersectionOf(cls, complement);

		synchronized (reasoner) {
			return (reasoner.isSatisfiable(intersection)) ? null : restriction;
		}
	}

	final static private boolean isObjectPropertyDomain(
		final OWLReasoner reasoner,
		final OWLClassExpression cls,
		final OWLObjectPropertyExpression prop) {

		final OWLOntologyManager manager = reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		final OWLObjectSomeValuesFrom some_range =
			dataFactory.getOWLObjectSomeValuesFrom(prop, dataFactory.getOWLThing());
		final OWLObjectIntersectionOf class_and_some_range =
			dataFactory.getOWLObjectIntersectionOf(cls, some_range);

		// True when a member of cls can have at least one prop value.
		return reasoner.isSatisfiable(class_and_some_range);
	}

	/**
	 * #A some Range exists?
	 */
	final static private OWLDataSomeValuesFrom getEQDataProperties(
		final OWLReasoner reasoner,
		final OWLClassExpression cls,
		final OWLDataPropertyExpression prop,
		final OWLDataRange range) {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		final OWLDataSomeValuesFrom restriction =
			dataFactory.getOWLDataSomeValuesFrom(prop, range);
		// The same test as the object version, using a data range. The complement is taken of the
		// whole data restriction, which is a class expression.
		final OWLObjectComplementOf complement = dataFactory.getOWLObjectComplementOf(restriction);
		final OWLObjectIntersectionOf intersection =
			dataFactory.getOWLObjectIntersectionOf(cls, complement);

		synchronized (reasoner) {
			return (reasoner.isSatisfiable(intersection)) ? null : restriction;
		}
	}
	/**
	 * #A only Range holds?
	 */
	final static private OWLObjectAllValuesFrom getUQObjectProperties(
		final OWLReasoner reasoner,
		final OWLClassExpression cls,
		final OWLObjectPropertyExpression prop,
		final OWLClass range) {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		final OWLObjectAllValuesFrom restriction =
			dataFactory.getOWLObjectAllValuesFrom(prop, range);
		final OWLObjectComplementOf complement = dataFactory.getOWLObjectComplementOf(range);
		// (cls and prop some not range) unsatisfiable means no member can have a value outside
		// range, so (prop only range) holds. Example: a class declared a subclass of (hasPart only
		// Wheel) makes (hasPart some not Wheel) impossible.
		final OWLObjectSomeValuesFrom some = dataFactory.getOWLObjectSomeValuesFrom(prop, complement);
		final OWLObjectIntersectionOf intersection =
			dataFactory.getOWLObjectIntersectionOf(cls, some);

		synchronized (reasoner) {
			return (reasoner.isSatisfiable(intersection)) ? null : restriction;
		}
	}

	/**
	 * #A only Range holds?
	 */
	final static private OWLDataAllValuesFrom getUQDataProperties(
		final OWLReasoner reasoner,
		final OWLClassExpression cls,
		final OWLDataPropertyExpression prop,
		final OWLDataRange range) {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		final OWLDataAllValuesFrom restriction =
			dataFactory.getOWLDataAllValuesFrom(prop, range);
		// The data complement of range makes the probe ask for a value outside range.
		final OWLDataComplementOf complement = dataFactory.getOWLDataComplementOf(range);
		final OWLDataSomeValuesFrom some = dataFactory.getOWLDataSomeValuesFrom(prop, complement);
		final OWLObjectIntersectionOf intersection =
			dataFactory.getOWLObjectIntersectionOf(cls, some);

		synchronized (reasoner) {
			return (reasoner.isSatisfiable(intersection)) ? null : restriction;
		}
	}

	/**
	 * #A some Range is possible?
	 */
	final static private boolean checkObjectPropertyRange(
		final OWLReasoner reasoner,
		final OWLClassExpression cls,
		final OWLObjectPropertyExpression prop,
		final OWLClass range) {

		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		final OWLDataFactory dataFactory = manager.getOWLDataFactory();
		final OWLObjectSomeValuesFrom some = dataFactory.getOWLObjectSomeValuesFrom(prop, range);
		final OWLObjectIntersectionOf intersection =
			dataFactory.getOWLObjectIntersectionOf(cls, some);

		synchronized (reasoner) {
			// Satisfiable means a member may have a prop value in range. This shows the value is
			// allowed, not that it is entailed.
			return reasoner.isSatisfiable(intersection);
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.semanticweb.owlapi.model.OWLOntologyLoaderListener
	 *	#startedLoadingOntology(org.semanticweb.owlapi.model
	 *			.OWLOntologyLoaderListener.LoadingStartedEvent)
	 */
	@Override
	public void startedLoadingOntology(final LoadingStartedEvent event) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.semanticweb.owlapi.model.OWLOntologyLoaderListener
	 *	#finishedLoadingOntology(org.semanticweb.owlapi.model.
	 * OWLOntologyLoaderListener.LoadingFinishedEvent)
	 */
	@Override
	public void finishedLoadingOntology(final LoadingFinishedEvent event) {

		// A document that failed to load is neither imported nor reported; load() throws its error.
		if (!event.isSuccessful()) {
			return;
		}
		final OWLOntologyManager manager =
				reasoner.getRootOntology().getOWLOntologyManager();
		// The import names the document IRI taken from the event, which the root's non-buffering
		// reasoner then sees.
		manager.applyChange(
			new AddImport(reasoner.getRootOntology(),
				manager.getOWLDataFactory().getOWLImportsDeclaration(event.getDocumentIRI())));

		if (listeners != null) {
			// Listeners receive the ontology looked up by its ontology ID, which also finds an
			// anonymous ontology and may differ from the document IRI imported above.
			final OWLOntology ontology =
				manager.getOntology(event.getOntologyID());
			listeners.notifyObjectInserted(ontology);
		}
	}
}
