package org.melravan.owl2xs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAnnotated;
import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAnnotationItem;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContent;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaDocumentation;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaExternal;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaGroupParticle;
import org.apache.ws.commons.schema.XmlSchemaGroupRef;
import org.apache.ws.commons.schema.XmlSchemaImport;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSequenceMember;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeList;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeUnion;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.apache.ws.commons.schema.XmlSchemaUse;
import org.apache.ws.commons.schema.constants.Constants;
import org.apache.ws.commons.schema.utils.NamespaceMap;
import org.apache.ws.commons.schema.utils.NamespacePrefixList;
import org.apache.ws.commons.schema.utils.XmlSchemaObjectBase;
import org.apache.ws.commons.schema.utils.XmlSchemaRef;
import org.melravan.owl.model.OWLOntologyFactory;
import org.melravan.owl.model.OWLOntologyModel;
import org.melravan.owl.model.OWLOntologyModelCache;
import org.melravan.owl.model.OWLOntologyModelUtil;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLDataMaxCardinality;
import org.semanticweb.owlapi.model.OWLDataMinCardinality;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataRange;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectCardinalityRestriction;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLQuantifiedDataRestriction;
import org.semanticweb.owlapi.model.OWLQuantifiedRestriction;
import org.semanticweb.owlapi.vocab.OWL2Datatype;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>A class to generate XML Schemata from an OWL/2 model.</p>
 * <p>Each OWLClass results in an XSD complex type, OWLObjectProperties result in XSD elements and OWLDataProperties result in XSD elements or XSD attributes of simple types.</p>
 */
public class XmlSchemaGenerator  {

	/**
	 * A logger of class-related activity
	 */
	private static final Logger logger = Logger.getLogger(XmlSchemaGenerator.class.getCanonicalName());
	/**
	 * An OWL model to generate schemes from
	 */
	private final OWLOntologyModel model;
	/**
	 * A holder of generated schemes from OWL model
	 */
	private final XmlSchemaCollection schemas;
	/**
	 * A cache of checked properties not to do double ckecking (true if a global element, false otherwise)
	 */
	private Map<String,Boolean> globalElementProperties;
	/**
	 * A cache of checked datatype properties not to do double ckecking (true if an attribute, false otherwise)
	 */
	private Map<String,Boolean> attributeProperties;
	/**
	 * An empty document which nodes can be borrowed for any added comments and maintenances (null if cannot be created)
	 */
	private Document document;
	
	/**
	 * <p>Creates an instance of the class attached to an empty OWL model</p>
	 */
	public XmlSchemaGenerator() {
		this(OWLOntologyFactory.newInstance().getOWLOntologyModel());
	}
	
	/**
	 * <p>Creates an instance of the class attached to an incoming OWL model</p>
	 * @param model an OWL model to generated schemes start from
	 */
	public XmlSchemaGenerator(OWLOntologyModel model) {
		// Local elements and attributes are both enabled by default.
		this(model, true, true);
	}
	
	/**
	 * <p>Creates an instance of the class attached to an incoming OWL model</p>
	 * @param model an OWL model to generated schemes start from
	 * @param useLocalElements a flag whether to use local DataProperties (elements) if possible
	 * @param useAttributes a flag whether to use attributes instead of DataProperties (elements) if possible
	 */
	public XmlSchemaGenerator(OWLOntologyModel model, boolean useLocalElements, boolean useAttributes) {
		// All model queries of the generator go through this wrapper.
		this.model = new OWLOntologyModelCache(model);
		// Every generated schema lives in this collection, which also supplies the predefined XSD
		// types.
		this.schemas = new XmlSchemaCollection();
		// ordered cache of data properties which nodes should be created as XSD attributes
		this.attributeProperties = useAttributes ? new TreeMap<String,Boolean>() : null;
		// ordered cache of properties which nodes should be created as global elements
		this.globalElementProperties = useLocalElements ? new TreeMap<String,Boolean>() : null;
		// a default DOM document builder is used
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The document only serves as a factory for annotation and attribute nodes and is never
		// serialized itself.
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			this.document = builder.newDocument();
		} catch(ParserConfigurationException ex) {
			this.document = null;
		}
	}
		
	/**
	 * <p>Writes the current content of the schemas to an output stream</p>
	 * @param zip a stream for the schemas to be written at; does not close the stream
	 * @throws IOException if an IO failure occurs
	 */
	public void write(ZipOutputStream zip) throws IOException {
		OWLOntology root = model.getRootOntology();
		// iterate over local classes and datatypes both of which result in generation of the schema
		XmlSchemaComplexType type = null;
		// Classes and datatypes of the root ontology and its imports are generated; built-in ones
		// are skipped.
		for(OWLClass clazz : root.getClassesInSignature(true)) {
			if(clazz.isBuiltIn()) continue;
			// type keeps the last type that a class yields. It is used below to reach the schema
			// collection, so nothing is written when no class yields a type.
			XmlSchemaComplexType classType = getXmlSchemaType(clazz);
			if(classType != null) type = classType;
		}
		for(OWLDatatype datatype : root.getDatatypesInSignature(true)) {
			if(datatype.isBuiltIn()) continue;
			XmlSchema xmlSchema = getXmlSchema(datatype);
			// A datatype is added to its own namespace's schema, so no import is created for it
			// here.
			addDatatype(xmlSchema, datatype);
		}
		if(type != null) {
			// collect imports if any not to replicate content as well as assign default naming scheme to them
			XmlSchema xmlSchema = type.getParent();
			XmlSchemaCollection xmlSchemas = xmlSchema.getParent();
			// The TreeMap keeps namespaces sorted, which fixes the order in which fallback file
			// names are numbered.
			Map<String, String> imports = new TreeMap<String, String>();
			for(XmlSchema schema : xmlSchemas.getXmlSchemas()) {
				String targetNamespace = schema.getTargetNamespace();
				// The predefined XSD schema is never written.
				if(Constants.URI_2001_SCHEMA_XSD.equals(schema.getTargetNamespace())) continue;
				// A namespace enters with a null location unless it already has one.
				if(imports.get(targetNamespace) == null)
					imports.put(targetNamespace, null);
				List<XmlSchemaExternal> externals = schema.getExternals();
				for(XmlSchemaExternal external : externals) {
					targetNamespace = external.getSchema().getTargetNamespace();
					String schemaLocation = external.getSchemaLocation();
					// The first non-null location seen for a namespace is kept; a later one, or a
					// null, never replaces it.
					if(imports.get(targetNamespace) == null) 
						imports.put(targetNamespace, schemaLocation);
				}
			}
			// Each namespace without a location gets a file name from its namespace, or
			// schemaN.xsd when none can be derived. n counts only the fallbacks, so two such
			// namespaces give schema0.xsd and schema1.xsd.
			int n = 0;
			for(Entry<String, String> entry : imports.entrySet()) {
				if(entry.getValue() == null) {
					String targetNamespace = entry.getKey();
					String namespace = EntityNameResolver.getNamespace(URI.create(targetNamespace));
					if((namespace == null) || (namespace.length() == 0)) namespace = "schema" + (n++);
					entry.setValue(namespace + ".xsd");
				}
			}
			// loop over all schemes not including constant ones
			for(XmlSchema schema : xmlSchemas.getXmlSchemas()) {
				String targetNamespace = schema.getTargetNamespace();
				if(Constants.URI_2001_SCHEMA_XSD.equals(targetNamespace)) continue;
				// Imports receive their file names before serializing, so each written import
				// points at the zip entry of its target.
				List<XmlSchemaExternal> externals = schema.getExternals();
				for(XmlSchemaExternal external : externals) 
					if(external.getSchemaLocation() == null) external.setSchemaLocation(imports.get(external.getSchema().getTargetNamespace()));
				// The schema is serialized to memory first, so a serialization failure throws
				// before any zip entry is opened.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				schema.write(out);
				// The entry name is the location chosen above, so schemas and the imports that
				// refer to them use the same names.
				String schemaLocation =  imports.get(targetNamespace);
				ZipEntry entry = new ZipEntry(schemaLocation);
				try {
					zip.putNextEntry(entry);
					zip.write(out.toByteArray());
				} finally {
					// The entry is closed even when writing fails; the zip stream itself stays
					// open for the caller.
					zip.flush();
					zip.closeEntry();
				}
			}
		}
	}
	
	
	/**
	 * <p>Gets an associated with an OWL class XSD complex type, created or retreived from the scheme obtained</p>
	 * <p>Creates a new type without content if no type associated with the class already exists</p>
	 * <p>Generated type is marked as abstract to make difference with the one with the content initialized</p>
	 * @param clazz an OWL class to take a type for
	 * @return an end associated complex type (without content), null if the class has no unambiguous ontology
	 */
	public XmlSchemaComplexType addXmlSchemaType(OWLClass clazz) {
		// only named classes are acceptable
		IRI ontologyIRI = getOntologyIRI(clazz);
		// A class found in no non-root ontology, or in more than one, gets no type, and callers
		// receive null.
		if(ontologyIRI == null) return null;
		// namespace and name are taken from OWL while default schema for this namespace taken (or created)
		XmlSchema schema = getXmlSchema(clazz);
		// try to find a previously registered given OWL class
		String localName = OWLOntologyModelUtil.getQName(clazz).getLocalPart();
		// The type is registered under its local name before it has content. Later lookups for the
		// same class, including recursive ones through parents or property ranges, find it here
		// instead of creating a duplicate. The cast assumes that any type with this name in the
		// schema is complex.
		XmlSchemaComplexType complexType = (XmlSchemaComplexType)schema.getTypeByName(localName);
		// schema type registration without initialization if there is no one there
		if(complexType == null) {
			// create an empty complex type and make necessary initializations if any
			complexType = new XmlSchemaComplexType(schema, true);
			// bound a semantic model to the XML complex type
			addModelReference(complexType, clazz);
			// attach the class comment as documentation
			addDocumentation(complexType, clazz);
			// type is named anyway as global in XML Schema
			complexType.setName(localName);
			// it is marked 'abstract' for further signaling about that it needs to be initilized
			complexType.setAbstract(true);
		}
		// A newly created type comes back abstract and empty. The abstract flag is the marker
		// getXmlSchemaType reads to tell that content is still to be built.
		return complexType;
	}
	
	
	/**
	 * <p>Gets an associated with an OWL class XSD complex type with its content initialized</p>
	 * <p>Creates a new type and initializes its content if no type associated with the class already exists</p>
	 * <p>Notice that already considered classes get no further modifications with their types</p>
	 * <p>An initialized type is no longer marked as abstract</p>
	 * @param clazz an OWL class to generate complex type for
	 * @return an end associated and fully initialized complex type
	 */
	public XmlSchemaComplexType getXmlSchemaType(OWLClass clazz) {
		// get associated or create a new XML complex type in schema collection
		XmlSchemaComplexType complexType = addXmlSchemaType(clazz);
		// Only a type still marked abstract gets content, so each class is filled at most once per
		// generator, whichever call reaches it first.
		if((complexType != null) && complexType.isAbstract()) {
			// Clearing the abstract flag before any content is built is what stops endless
			// recursion. Building this type calls getXmlSchemaType for the parent, and range
			// classes can lead back to this class. Those nested calls now get this type back
			// unfilled instead of filling it a second time.
			logger.info("generating schema for " + clazz.getIRI());
			// the complex type exists but uninitialialized content
			complexType.setAbstract(false);
			Set<OWLClass> parents = model.getParents(clazz, true);
			// properties are taken with clean of inhereted ones, i.e. 'uncumulative'
			Set<OWLObjectAllValuesFrom> allObjectProperties = model.getUQObjectProperties(clazz);
			Set<OWLObjectSomeValuesFrom> someObjectProperties = model.getEQObjectProperties(clazz);
			Set<OWLDataAllValuesFrom> allDataProperties = model.getUQDataProperties(clazz);
			Set<OWLDataSomeValuesFrom> someDataProperties = model.getEQDataProperties(clazz);
			allObjectProperties = OWLOntologyModelUtil.cleanObjectUniversalQuantifications(model, clazz, allObjectProperties);
			someObjectProperties = OWLOntologyModelUtil.cleanObjectExistentialQuantifications(model, clazz, someObjectProperties);
			allDataProperties = OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, clazz, allDataProperties);
			someDataProperties = OWLOntologyModelUtil.cleanDataExistentialQuantifications(model, clazz, someDataProperties);
			// debug/info printout
			if(logger.isLoggable(Level.FINEST)) {
				if(parents.size() > 0) {
					StringBuilder sb = new StringBuilder("is a ( ");
					for(OWLClass parent : parents) sb.append(OWLOntologyModelUtil.getQName(parent).getLocalPart()).append(' ');
					sb.append(')');
					logger.finest(sb.toString());
				}
				for(OWLObjectAllValuesFrom owlObjectAllValuesFrom : allObjectProperties) logger.finest(OWLOntologyModelUtil.toString(owlObjectAllValuesFrom));
				for(OWLObjectSomeValuesFrom owlObjectSomeValuesFrom : someObjectProperties) logger.finest(OWLOntologyModelUtil.toString(owlObjectSomeValuesFrom));
				for(OWLDataAllValuesFrom owlDataAllValuesFrom : allDataProperties) logger.finest(OWLOntologyModelUtil.toString(owlDataAllValuesFrom));
				for(OWLDataSomeValuesFrom owlDataSomeValuesFrom : someDataProperties) logger.finest(OWLOntologyModelUtil.toString(owlDataSomeValuesFrom));
			}
			// extract prospective attributes from data property list and remains them as elements
			Set<OWLDataAllValuesFrom> allAttributeDataProperties = getAttributeProperties(allDataProperties);
			Set<OWLDataSomeValuesFrom> someAttributeDataProperties = getAttributeProperties(someDataProperties);
			Set<OWLDataAllValuesFrom> allElementDataProperties = getElementProperties(allDataProperties);
			Set<OWLDataSomeValuesFrom> someElementDataProperties = getElementProperties(someDataProperties);
			// get single parent as it is for verious following actions
			OWLClass parent = parents.size() == 1 ? parents.iterator().next() : null; // null for either no parent or multiple inheritance
			// Only exactly one named parent with a type is mapped to XSD derivation, since an XSD
			// type has a single base. Types with no parent, with several parents or with a parent
			// that gets no type carry all inherited attributes and elements themselves.
			if((parent == null) || (!parent.isOWLThing() && (addXmlSchemaType(parent) == null))) {
				// the type has either no parents, multiple ones or one without a type, so inherited properties are copied explicitly
				Map<String, XmlSchemaAttribute> dataAttributeProperties = getDataAttributeProperties(clazz, allAttributeDataProperties, someAttributeDataProperties);
				// using data properties inheritance explicitly
				fillInheretedDataAttributeProperties(clazz, dataAttributeProperties);
				// add attributes being created (if any)
				if(dataAttributeProperties.size() > 0) {
					List<XmlSchemaAttributeOrGroupRef> attributes = complexType.getAttributes();
					for(XmlSchemaAttribute attribute : dataAttributeProperties.values())
						attributes.add(attribute);
				}
				// collect data properties grouped by names of being data properties themself as their prospective elements without inheretance
				XmlSchemaSequence sequence = null;
				// Own data elements are collected first. The inherited fill only adds names that
				// are not yet present, so an own declaration shadows an inherited one of the same
				// property name.
				Map<String, List<XmlSchemaElement>> dataElementProperties = getDataElementProperties(clazz, allElementDataProperties, someElementDataProperties);
				// using data properties inheritance explicitly
				fillInheretedDataElementProperties(clazz, dataElementProperties);
				// assert sequence if data elements present (they will be reused to include other elements if applicable)
				if(dataElementProperties.size() > 0) {
					sequence = createSequence(dataElementProperties);
				}
				// Inherited object elements are merged rather than shadowed. An inherited element
				// is dropped only when it matches, substitutes or is a supertype of one already
				// present; the rest are appended under the same name.
				Map<String, List<XmlSchemaElement>> objectProperties = getObjectElementProperties(clazz, allObjectProperties, someObjectProperties);
				// using object properties inheritance explicitly
				fillInheretedObjectProperties(clazz, objectProperties);
				if(objectProperties.size() > 0) {
					// preallocate the sequence to put elements to it
					if(sequence == null) 
						// as at that time data properties are empty then sequence is to be created anyway if there are object properties
						sequence = createSequence(objectProperties);
					else {
						// collect object properties grouped by their prospective elements' names with folowing elements' sequence creation with common restrictions if any
						List<XmlSchemaSequenceMember> items = sequence.getItems();
						// Object elements are appended after the data elements, so the sequence
						// lists every data element before any object element.
						for(XmlSchemaSequenceMember item : createSequence(objectProperties).getItems())
							items.add(item);
					}
				} 
				// sequence is the content of the type compiled already
				if(sequence != null) complexType.setParticle(sequence);
				// the same as above but without inherited properties
			} else if(parent.isOWLThing()) {
				// A class whose only parent is owl:Thing has nothing to inherit and no base type,
				// so only its own properties are used.
				XmlSchemaSequence sequence = null;
				// attributes are collected from the own properties of the class
				if((allAttributeDataProperties.size() > 0) || (someAttributeDataProperties.size() > 0)) {
					Map<String, XmlSchemaAttribute> properties = getDataAttributeProperties(clazz, allAttributeDataProperties, someAttributeDataProperties);
					List<XmlSchemaAttributeOrGroupRef> attributes = complexType.getAttributes();
					for(XmlSchemaAttribute attribute : properties.values())
						attributes.add(attribute);
				}
				if((allElementDataProperties.size() > 0) || (someElementDataProperties.size() > 0)) {
					Map<String, List<XmlSchemaElement>> properties = getDataElementProperties(clazz, allElementDataProperties, someElementDataProperties);
					sequence = createSequence(properties);
				}
				if((allObjectProperties.size() > 0) || (someObjectProperties.size() > 0)) {
					Map<String, List<XmlSchemaElement>> properties = getObjectElementProperties(clazz, allObjectProperties, someObjectProperties);
					// preallocate the sequence to put elements to it
					if(sequence == null) 
						sequence = createSequence(properties);
					else {
						// collect object properties grouped by their prospective elements' names with folowing elements' sequence creation with common restrictions if any
						List<XmlSchemaSequenceMember> items = sequence.getItems();
						for(XmlSchemaSequenceMember item : createSequence(properties).getItems())
							items.add(item);
					}
				} 
				// sequence is the content of the type compiled already
				if(sequence != null) complexType.setParticle(sequence);
			} else {
				// there is inheritance from the single parent which is the super type for the type being generated
				XmlSchemaComplexType dummyType = null;
				XmlSchemaComplexContentRestriction complexContentRestriction = null;
				XmlSchemaComplexContentExtension complexContentExtension = null;
				// The parent's type is filled first because createRestrictionSequence below reads
				// the parent's content model to find which inherited elements may be restricted.
				XmlSchemaComplexType parentType = getXmlSchemaType(parent);
				// start from data attributes (genuine ones via 'extension', restricted ones via 'restriction')
				if((allAttributeDataProperties.size() > 0) || (someAttributeDataProperties.size() > 0)) {
					Map<String, XmlSchemaAttribute> genuineAttributes = getGenuineDataAttributeProperties(clazz, allAttributeDataProperties, someAttributeDataProperties);
					Map<String, XmlSchemaAttribute> restrictedAttributes = getRestrictedDataAttributeProperties(clazz, allAttributeDataProperties, someAttributeDataProperties);
					// An XSD complex content holds either a restriction or an extension, never
					// both. If no own attribute overrides an inherited one, a plain extension of
					// the parent is enough. Otherwise the parent is restricted in a synthetic
					// abstract type, and the new attributes extend that type.
					if(restrictedAttributes.isEmpty()) {
						complexContentExtension = new XmlSchemaComplexContentExtension();
						complexContentExtension.setBaseTypeName(parentType.getQName());
						List<XmlSchemaAttributeOrGroupRef> attributes = complexContentExtension.getAttributes();
						for(XmlSchemaAttribute attribute : genuineAttributes.values())
							attributes.add(attribute);
					} else {
						complexContentRestriction = new XmlSchemaComplexContentRestriction();
						complexContentRestriction.setBaseTypeName(parentType.getQName());
						// restrictions of the terminal parent go without additional declaration of a sibling type to derive from
						List<XmlSchemaAttributeOrGroupRef> attributes = complexContentRestriction.getAttributes();
						for(XmlSchemaAttribute attribute : restrictedAttributes.values())
							attributes.add(attribute);
						// 'extension' of the intermediate 'restricted' type goes through declaration of a sibling type (is the parent one for restrictions)
						if(genuineAttributes.size() > 0) {
							XmlSchemaComplexContent dummyContent = new XmlSchemaComplexContent();
							dummyContent.setContent(complexContentRestriction);
							dummyType = new XmlSchemaComplexType(complexType.getParent(), true);
							dummyType.setAbstract(true);
							// The synthetic type takes the class name plus a suffix in the same
							// schema; for example, class Person gives Person_restriction.
							dummyType.setName(complexType.getName() + "_restriction");
							dummyType.setContentModel(dummyContent);
							complexContentExtension = new XmlSchemaComplexContentExtension();
							complexContentExtension.setBaseTypeName(dummyType.getQName());
							attributes = complexContentExtension.getAttributes();
							for(XmlSchemaAttribute attribute : genuineAttributes.values())
								attributes.add(attribute);
						}
					}
				}
				if((allElementDataProperties.size() > 0) || (someElementDataProperties.size() > 0)) { // elements with restrictions or ommited
					// collect all data properties grouped by their prospective element's names with folowing elements' sequence creation
					Map<String, List<XmlSchemaElement>> all_data_properties = getDataElementProperties(clazz, allElementDataProperties);
					// collect some data properties grouped by prospective element's names with folowing elements' sequence creation
					Map<String, List<XmlSchemaElement>> some_data_properties = getDataElementProperties(clazz, someElementDataProperties);
					// get inhereted data properties collected within prospective elements
					Map<String, List<XmlSchemaElement>> inhereted_data_properties = getInheretedElementDataProperties(clazz);
					// restricted properties are ones cleaned from the inheriting all ones
					Map<String, List<XmlSchemaElement>> restricted_data_properties = getRestrictedElementProperties(all_data_properties, some_data_properties, inhereted_data_properties);
					// clean from restricted properties used (genuine properties are joining some ones with uncluded restrcted)
					Map<String, List<XmlSchemaElement>> genuine_data_properties = getGenuineElementProperties(all_data_properties, some_data_properties, restricted_data_properties);
					if(restricted_data_properties.isEmpty()) {
						if(complexContentRestriction == null) {
							// no restrictions and extension not created, or holding attributes only
							if((complexContentExtension == null) || (complexContentExtension.getParticle() == null)) {
								// extended properties are generated to enrich inheritance with some impacting domain
								if(complexContentExtension == null) complexContentExtension = new XmlSchemaComplexContentExtension();
								complexContentExtension.setBaseTypeName(parentType.getQName());
								XmlSchemaSequence sequence = createSequence(genuine_data_properties);
								complexContentExtension.setParticle(sequence);
							} else {
								// this case may be practically for data and object properties mixed, so attributes and restrictions for them are separated, as well
								XmlSchemaSequence sequence = (XmlSchemaSequence)complexContentExtension.getParticle();
								List<XmlSchemaSequenceMember> items = sequence.getItems();
								for(XmlSchemaSequenceMember item : createSequence(genuine_data_properties).getItems()) items.add(item);
							}
						} else {
							// no element restrictions but attribute restriction already created
							if(complexContentExtension == null) {
								// extended properties are generated to enrich inheritance with some impacting domain
								XmlSchemaComplexContent dummyContent = new XmlSchemaComplexContent();
								dummyContent.setContent(complexContentRestriction);
								dummyType = new XmlSchemaComplexType(complexType.getParent(), true);
								dummyType.setAbstract(true);
								dummyType.setName(complexType.getName() + "_restriction");
								dummyType.setContentModel(dummyContent);
								complexContentExtension = new XmlSchemaComplexContentExtension();
								complexContentExtension.setBaseTypeName(dummyType.getQName());
								XmlSchemaSequence sequence = createSequence(genuine_data_properties);
								complexContentExtension.setParticle(sequence);
							} else {
								// an extension holding attributes only has no sequence yet
								if(complexContentExtension.getParticle() == null) complexContentExtension.setParticle(new XmlSchemaSequence());
								XmlSchemaSequence sequence = (XmlSchemaSequence)complexContentExtension.getParticle();
								List<XmlSchemaSequenceMember> items = sequence.getItems();
								for(XmlSchemaSequenceMember item : createSequence(genuine_data_properties).getItems()) items.add(item);
							}
						}
					} else {
						if((complexContentRestriction == null) || (complexContentRestriction.getParticle() == null)) {
							// a restriction holding restricted attributes only is kept
							if(complexContentRestriction == null) complexContentRestriction = new XmlSchemaComplexContentRestriction();
							// only the parent type is considered as the base of the restriction
							complexContentRestriction.setBaseTypeName(parentType.getQName());
							// the first data are collected as restrictions
							XmlSchemaSequence sequence = createRestrictionSequence(parentType, restricted_data_properties);
							complexContentRestriction.setParticle(sequence);
						} else {
							XmlSchemaSequence sequence = (XmlSchemaSequence)complexContentRestriction.getParticle();
							List<XmlSchemaSequenceMember> items = sequence.getItems();
							for(XmlSchemaSequenceMember item : createRestrictionSequence(parentType, restricted_data_properties).getItems()) items.add(item);
						}
						if((complexContentExtension != null) || (genuine_data_properties.size() > 0)) {
							// the remaining ones included to extension rather than restiction
							if(dummyType == null) {
								XmlSchemaComplexContent dummyContent = new XmlSchemaComplexContent();
								dummyContent.setContent(complexContentRestriction);
								dummyType = new XmlSchemaComplexType(complexType.getParent(), true);
								dummyType.setAbstract(true);
								dummyType.setName(complexType.getName() + "_restriction");
								dummyType.setContentModel(dummyContent);
							}
							// the intermediate restriction for the not restricted ones is created for all being properly encompasulated under the real top parent 
							if(complexContentExtension == null) complexContentExtension = new XmlSchemaComplexContentExtension();
							complexContentExtension.setBaseTypeName(dummyType.getQName());
							complexContentExtension.setParticle(createSequence(genuine_data_properties));
						}
					}
				}
				if((allObjectProperties.size() > 0) || (someObjectProperties.size() > 0)) { // elements with restrictions or ommited
					Map<String, List<XmlSchemaElement>> all_object_properties = getObjectElementProperties(clazz, allObjectProperties);
					Map<String, List<XmlSchemaElement>> some_object_properties = getObjectElementProperties(clazz, someObjectProperties);
					Map<String, List<XmlSchemaElement>> inhereted_object_properties = getInheretedObjectProperties(clazz);
					// restricted properties are ones cleaned from the inheriting all ones
					Map<String, List<XmlSchemaElement>> restricted_object_properties = getRestrictedElementProperties(all_object_properties, some_object_properties, inhereted_object_properties);
					// clean from restricted properties used (genuine properties are joining some ones with uncluded restrcted)
					Map<String, List<XmlSchemaElement>> genuine_object_properties = getGenuineElementProperties(all_object_properties, some_object_properties, restricted_object_properties);
					if(restricted_object_properties.isEmpty()) {
						if(complexContentRestriction == null) {
							// no restrictions and extension not created, or holding attributes only
							if((complexContentExtension == null) || (complexContentExtension.getParticle() == null)) {
								// extended properties are generated to enrich inheritance with some impacting domain
								if(complexContentExtension == null) complexContentExtension = new XmlSchemaComplexContentExtension();
								complexContentExtension.setBaseTypeName(parentType.getQName());
								XmlSchemaSequence sequence = createSequence(genuine_object_properties);
								complexContentExtension.setParticle(sequence);
							} else {
								// this case may be practically for data and object properties mixed, so attributes and restrictions for them are separated, as well
								XmlSchemaSequence sequence = (XmlSchemaSequence)complexContentExtension.getParticle();
								List<XmlSchemaSequenceMember> items = sequence.getItems();
								for(XmlSchemaSequenceMember item : createSequence(genuine_object_properties).getItems()) items.add(item);
							}
						} else {
							// no element restrictions but a restriction already created
							if(complexContentExtension == null) {
								// extended properties are generated to enrich inheritance with some impacting domain
								XmlSchemaComplexContent dummyContent = new XmlSchemaComplexContent();
								dummyContent.setContent(complexContentRestriction);
								dummyType = new XmlSchemaComplexType(complexType.getParent(), true);
								dummyType.setAbstract(true);
								dummyType.setName(complexType.getName() + "_restriction");
								dummyType.setContentModel(dummyContent);
								complexContentExtension = new XmlSchemaComplexContentExtension();
								complexContentExtension.setBaseTypeName(dummyType.getQName());
								XmlSchemaSequence sequence = createSequence(genuine_object_properties);
								complexContentExtension.setParticle(sequence);
							} else {
								// an extension holding attributes only has no sequence yet
								if(complexContentExtension.getParticle() == null) complexContentExtension.setParticle(new XmlSchemaSequence());
								XmlSchemaSequence sequence = (XmlSchemaSequence)complexContentExtension.getParticle();
								List<XmlSchemaSequenceMember> items = sequence.getItems();
								for(XmlSchemaSequenceMember item : createSequence(genuine_object_properties).getItems()) items.add(item);
							}
						}
					} else {
						if((complexContentRestriction == null) || (complexContentRestriction.getParticle() == null)) {
							// a restriction holding restricted attributes only is kept
							if(complexContentRestriction == null) complexContentRestriction = new XmlSchemaComplexContentRestriction();
							// only the parent type is considered as the base of the restriction
							complexContentRestriction.setBaseTypeName(parentType.getQName());
							// the first data are collected as restrictions
							XmlSchemaSequence sequence = createRestrictionSequence(parentType, restricted_object_properties);
							complexContentRestriction.setParticle(sequence);
						} else {
							XmlSchemaSequence sequence = (XmlSchemaSequence)complexContentRestriction.getParticle();
							List<XmlSchemaSequenceMember> items = sequence.getItems();
							for(XmlSchemaSequenceMember item : createRestrictionSequence(parentType, restricted_object_properties).getItems()) items.add(item);
						}
						if((complexContentExtension != null) || (genuine_object_properties.size() > 0)) {
							if(dummyType == null) {
								XmlSchemaComplexContent dummyContent = new XmlSchemaComplexContent();
								dummyContent.setContent(complexContentRestriction);
								dummyType = new XmlSchemaComplexType(complexType.getParent(), true);
								dummyType.setAbstract(true);
								dummyType.setName(complexType.getName() + "_restriction");
								dummyType.setContentModel(dummyContent);
							}
							if(complexContentExtension == null) complexContentExtension = new XmlSchemaComplexContentExtension();
							// the extended properties join the data elements already extended, if any
							complexContentExtension.setBaseTypeName(dummyType.getQName());
							if(complexContentExtension.getParticle() == null) complexContentExtension.setParticle(new XmlSchemaSequence());
							((XmlSchemaSequence)complexContentExtension.getParticle()).getItems().addAll(createSequence(genuine_object_properties).getItems());
						}
					}
				}
				// The extension takes precedence. Where a synthetic restriction type was made, the
				// extension is based on it, so the restriction stays reachable through the
				// extension's base.
				XmlSchemaComplexContent complexContent = new XmlSchemaComplexContent();
				if(complexContentExtension != null) {
					complexContent.setContent(complexContentExtension);
				} else if(complexContentRestriction != null) {
					complexContent.setContent(complexContentRestriction);
				} else {
					// provide at least native 'extension'
					complexContentExtension = new XmlSchemaComplexContentExtension();
					// A subclass with no own properties still derives from its parent through an
					// empty extension, which keeps it usable wherever the parent type is expected.
					complexContentExtension.setBaseTypeName(parentType.getQName());
					complexContent.setContent(complexContentExtension);
				}
				complexType.setContentModel(complexContent);
			}
		}
		return complexType;
	}
	
	/**
	 * <p>Makes dependence of a substitutions from a global element with a detection of a return one to avoid generating any cyclic reference</p>
	 * <p>A resulting action is done if the type of substituted element is a subtype of the substitution</p>
	 * @param element a global element to bound substitutions
	 * @param substitution a superclass for a substituted element
	 * @return true if a classes correlate (then a resulting substitution has been bound) false otherwise
	 */
	private boolean setSubstitutionGroup(XmlSchemaElement element, XmlSchemaElement substitution) {
		// the second argument is expected to be the parent of the first one
		QName substitutionQName = substitution.getQName();
		// Types are looked up across the whole collection, so the two elements may come from
		// schemas of different namespaces.
		QName substitutionTypeQName = substitution.getSchemaTypeName();
		XmlSchemaType substitutionType = schemas.getTypeByQName(substitutionTypeQName);
		// get corresponding OWL association
		QName elementTypeQName = element.getSchemaTypeName();
		XmlSchemaType elementType = schemas.getTypeByQName(elementTypeQName);
		// Only two complex types or two simple types can correlate; a mixed pair returns false.
		if((elementType instanceof XmlSchemaComplexType) && (substitutionType instanceof XmlSchemaComplexType)) {
			OWLClass substitutionClass = (OWLClass)getModelReference(substitutionType);
			OWLClass elementTypeClass = (OWLClass)getModelReference(elementType);
			// get all the inheritance for the element type to check for an indirect multiple inheritance
			Set<OWLClass> parents = model.getParents(elementTypeClass, true);
			// With several parents no group is set. A substitution that is one of those parents
			// still counts as correlated, and the caller treats the pair as matched.
			if(parents.size() > 1) {
				logger.warning("multiple inheritance for substitution type (" + elementType.getName() + ") detected.");
				logger.fine("no substitutionGroup for a global element '" + element.getName() + "' has been set");
				// in case of multiple inheritance, the substitution is accepted if it is a direct parent, otherwise ignored
				if(parents.contains(substitutionClass)) return true;
			} else if(model.getParents(elementTypeClass, false).contains(substitutionClass)) {			
				QName substitutionGroupName = element.getSubstitutionGroup();
				// With no group yet, the given substitution becomes the head. With a group already
				// set, the head moves only when the new head's class has the current head's class
				// as an ancestor, so the most specific head wins. For example, with head
				// hasPet_Animal, a new hasPet_Dog where Dog is under Animal moves the group to
				// hasPet_Dog.
				if(substitutionGroupName == null) {
					// the second argument is a terminal super type in this case
					element.setSubstitutionGroup(substitutionQName);
				} else {
					/* a substitution group is already set, so check the inheritance between them */
					XmlSchemaElement parentElement = schemas.getElementByQName(substitutionGroupName);
					XmlSchemaType parentElementType = schemas.getTypeByQName(parentElement.getSchemaTypeName());
					OWLClass parentElementTypeClass = (OWLClass)getModelReference(parentElementType);
					if(model.getParents(substitutionClass, false).contains(parentElementTypeClass)) {
						// an incomming type is more specific than the type in the group
						element.setSubstitutionGroup(substitutionQName);
					}
				}
				// True is returned whenever the classes correlate, even when the existing group
				// was kept.
				return true;
			}
		} else if((elementType instanceof XmlSchemaSimpleType) && (substitutionType instanceof XmlSchemaSimpleType)) {
			OWLDatatype substitutionDatatype = (OWLDatatype)getModelReference(substitutionType);
			OWLDatatype elementTypeDatatype = (OWLDatatype)getModelReference(elementType);
			// get all the inheritance for the element type to check for an indirect multiple inheritance
			Set<OWLDatatype> parents = model.getParents(elementTypeDatatype, true);
			// The same rules as for classes above, applied to the datatype hierarchy.
			if(parents.size() > 1) {
				logger.warning("multiple inheritance for substitution type (" + elementType.getName() + ") detected.");
				logger.fine("no substitutionGroup for a global element '" + element.getName() + "' has been set");
				// in case of multiple inheritance, the substitution is accepted if it is a direct parent, otherwise ignored
				if(parents.contains(substitutionDatatype)) return true;
			} else if(model.getParents(elementTypeDatatype, false).contains(substitutionDatatype)) {
				QName substitutionGroupName = element.getSubstitutionGroup();
				if(substitutionGroupName == null) {
					// the second argument is a terminal super type in this case
					element.setSubstitutionGroup(substitutionQName);
				} else {
					/* a substitution group is already set, so check the inheritance between them */
					XmlSchemaElement parentElement = schemas.getElementByQName(substitutionGroupName);
					XmlSchemaType parentElementType = schemas.getTypeByQName(parentElement.getSchemaTypeName());
					OWLDatatype parentElementTypeDatatype = (OWLDatatype)getModelReference(parentElementType);
					if(model.getParents(substitutionDatatype, false).contains(parentElementTypeDatatype)) {
						// an incomming type is more specific than the type in the group
						element.setSubstitutionGroup(substitutionQName);
					}
				}
				return true;
			}
		}
		return false;
 	}
	
	/**
	 * <p>Getting both from owl:allValuesFrom and owl:someValuesFrom both local properties and inherited ones from the previous calls</p>
	 * @param clazz class to get object properties of
	 * @param allObjectProperties universal object properties
	 * @param someObjectProperties complement on the set of universal object properties
	 * @return a map of either universal or complemental properties to be associated with given class attributes
	 */
	private Map<String, List<XmlSchemaElement>> getProperObjectProperties(OWLClass clazz, Set<OWLObjectAllValuesFrom> allObjectProperties, Set<OWLObjectSomeValuesFrom> someObjectProperties) {
		// get object properties taking into account all possible existential quantifications
		Map<String, List<XmlSchemaElement>> properties = getObjectElementProperties(clazz, allObjectProperties, someObjectProperties);
		// get type elements collected from subclassing
		Map<String, List<XmlSchemaElement>> inheretedProperties = getInheretedObjectProperties(clazz);
		// visit all the mandatory properties by the type to clean up hierarchical inheretance
		Iterator<Entry<String, List<XmlSchemaElement>>> iterator = properties.entrySet().iterator();
		// An own element that equals, substitutes or subtypes an inherited element of the same
		// name is removed, together with that inherited element; a name whose own list empties is
		// dropped.
		while(iterator.hasNext()) {
			Entry<String, List<XmlSchemaElement>> entry = iterator.next();
			String eName = entry.getKey();
			List<XmlSchemaElement> substitutions = inheretedProperties.get(eName);
			if(substitutions != null) {
				List<XmlSchemaElement> elements = entry.getValue();
				Iterator<XmlSchemaElement> iterElements = elements.iterator();
				while(iterElements.hasNext()) {
					XmlSchemaElement element = iterElements.next();
					// if there is a global element, it is considered as global type if the type is not null
					XmlSchemaRef<XmlSchemaElement> eRef = element.getRef();
					XmlSchemaElement target = (eRef != null) ? eRef.getTarget() : null;
					QName eTypeName = element.getSchemaTypeName();
					XmlSchemaType eType = (eTypeName != null) ? element.getParent().getParent().getTypeByQName(eTypeName) : null;
					Iterator<XmlSchemaElement> iterSubstitutions = substitutions.iterator();
					while(iterSubstitutions.hasNext()) {
						XmlSchemaElement substitution = iterSubstitutions.next();
						if(target != null) {
							XmlSchemaRef<XmlSchemaElement> sRef = substitution.getRef();
							assert(sRef != null) : "ERROR: property must be either global or local";
							// A matched pair is consumed, so each inherited element cancels at
							// most one own element.
							if(setSubstitutionGroup(eRef.getTarget(), target)) {
								iterElements.remove();
								iterSubstitutions.remove();
								break;
							}
						} else {
							// property restrictes the substitution name
							QName sTypeName = substitution.getSchemaTypeName();
							assert(sTypeName != null) : "ERROR: element must refer to a global one or has a type defined";
							XmlSchemaType sType = (sTypeName != null) ? substitution.getParent().getParent().getTypeByQName(sTypeName) : null;
							if(isDerivedType(eType, sType)) {
								// local elements inherits global one
								iterElements.remove();
								iterSubstitutions.remove();
								break;
							}
						}
					}
				}
				if(elements.isEmpty()) iterator.remove();
			}
		}
		return properties;
	}

	
	/**
	 * <p>Getting  properties from classes this class subclasses while expanding inherited global elements in local ones as well as adding the last ones to the previous elements</p>
	 * @param clazz (sub)class to create properties of
	 * @return a map of created properties from superclasses
	 */
	private Map<String, List<XmlSchemaElement>> getInheretedObjectProperties(OWLClass clazz) {
		Map<String, List<XmlSchemaElement>> properties = new TreeMap<String, List<XmlSchemaElement>>();
		fillInheretedObjectProperties(clazz, properties);
		return properties;
	}
	
	/**
	 * <p>Filling  properties inherited from classes this class subclasses while expanding inherited global elements in local ones as well as adding the last ones to the previous elements</p>
	 * @param clazz (sub)class to set properties of
	 * @param properties a map of properties to be amended
	 */
	private void fillInheretedObjectProperties(OWLClass clazz, Map<String, List<XmlSchemaElement>> properties) {
		// get all the classes the given one subclasses and create a map of recommended properties
		Set<OWLClass> parents = model.getParents(clazz, true);
		// Parents are walked depth first, each parent's own restrictions before its ancestors', so
		// a nearer class's elements are already in the map when a farther one is merged.
		for(OWLClass parent : parents) {
			if(parent.isOWLThing()) continue;
			// get both (any) global elements assigned as substitutions and non-global elements for the parent
			Set<OWLObjectAllValuesFrom> all = model.getUQObjectProperties(parent);
			Set<OWLObjectSomeValuesFrom> some = model.getEQObjectProperties(parent);
			// as parent may inherit from grandparent, leave only those elements which do not relate to the grandparent
			all = OWLOntologyModelUtil.cleanObjectUniversalQuantifications(model, parent, all);
			some = OWLOntologyModelUtil.cleanObjectExistentialQuantifications(model, parent, some);
			// get local elements or substitutions for global ones
			Map<String, List<XmlSchemaElement>> parentProperties = getObjectElementProperties(parent, all, some);
			for(Entry<String, List<XmlSchemaElement>> entry : parentProperties.entrySet()) {
				String name = entry.getKey();
				List<XmlSchemaElement> substitutions = entry.getValue();
				List<XmlSchemaElement> elements = properties.get(name);
				// The parent's list is stored as is and may later be extended with addAll; it is a
				// fresh list from getObjectElementProperties, so no other map shares it.
				if(elements == null) {
					// strictly added to the map as it is taken from the map being created
					properties.put(name, substitutions);
				} else {
					Iterator<XmlSchemaElement> iterator = substitutions.iterator();
					while(iterator.hasNext()) {
						XmlSchemaElement substitution = iterator.next();
						XmlSchemaRef<XmlSchemaElement> sRef = substitution.getRef();
						XmlSchemaElement globalSubstitutionElement = (sRef != null) ? sRef.getTarget() : null;
						QName sTypeName = substitution.getSchemaTypeName();
						XmlSchemaType sType = (sTypeName != null) ? substitution.getParent().getParent().getTypeByQName(sTypeName) : null;
						for(XmlSchemaElement element : elements) {
							if(globalSubstitutionElement != null) {
								// substitution is represented by a global element
								XmlSchemaRef<XmlSchemaElement> eRef = element.getRef();
								assert(eRef != null) : "ERROR: property must be either global or local";
								XmlSchemaElement globalElement = eRef.getTarget();
								// This is not a pure test: when the types correlate,
								// setSubstitutionGroup may set the substitution group of the
								// global element, so merging inherited properties also shapes the
								// emitted substitution groups. The candidate is then nulled so a
								// later element of the same list cannot remove it a second time
								// through the iterator.
								if((globalElement.getQName().equals(globalSubstitutionElement.getQName()) || setSubstitutionGroup(globalElement, globalSubstitutionElement)) && (substitution != null)) {
									// substitution has already been established
									substitution = null;
									iterator.remove();
								}
							} else if(substitution != null) {
								// local element specifies type hierarchical substitutions
								QName eTypeName = element.getSchemaTypeName();
								assert(eTypeName != null) : "ERROR: element must refer to a global one or has a type defined";
								XmlSchemaType eType = (eTypeName != null) ? element.getParent().getParent().getTypeByQName(eTypeName) : null;
								// The equal-type case is checked on its own, in addition to
								// derivation.
								if(eType.equals(sType) || isDerivedType(eType, sType)) {
									// local elements inherits global one
									substitution = null;
									iterator.remove();
								}
							}
						}
					}
					// add the rest of elements to the ones created before
					elements.addAll(substitutions);
				}
			}					
			// use further inheritance once again
			fillInheretedObjectProperties(parent, properties);
		}
	}
	
	/**
	 * <p>Gets object properties as union of all universal and some existential quantifications</p>
	 * @param clazz class to get object properties of
	 * @param allObjectProperties universal object properties
	 * @param someObjectProperties complement on the set of universal object properties
	 * @return a unified collection of the properties
	 */
	private Map<String, List<XmlSchemaElement>> getObjectElementProperties(OWLClass clazz, Set<OWLObjectAllValuesFrom> allObjectProperties, Set<OWLObjectSomeValuesFrom> someObjectProperties) {
		Map<String, List<XmlSchemaElement>> all = getObjectElementProperties(clazz, allObjectProperties);
		Map<String, List<XmlSchemaElement>> some = getObjectElementProperties(clazz, someObjectProperties);
		// Existential entries come first, and a universal element joins a name only when no
		// existential one already has its type or target.
		return getElementProperties(all, some);
	}
	
	/**
	 * <p>Gets object properties as elements grouped by the property names</p>
	 * @param clazz class to get object properties of
	 * @param objectProperties a universal or complemental set of object properties
	 * @return a collection of the properties
	 */
	private Map<String, List<XmlSchemaElement>> getObjectElementProperties(OWLClass clazz, Set<? extends OWLQuantifiedRestriction<OWLClassExpression, OWLObjectPropertyExpression, OWLClassExpression>> objectProperties) {
		// Elements are created in the schema of the class, while their types may live in another
		// namespace's schema.
		XmlSchema schema = getXmlSchema(clazz);
		Map<String, List<XmlSchemaElement>> properties = new TreeMap<String, List<XmlSchemaElement>>();
		for(OWLQuantifiedRestriction<OWLClassExpression, OWLObjectPropertyExpression, OWLClassExpression> owlQuantifiedRestriction : objectProperties) {
			OWLObjectPropertyExpression owlObjectPropertyExpression = owlQuantifiedRestriction.getProperty();
			OWLObjectProperty owlObjectProperty = owlObjectPropertyExpression.asOWLObjectProperty();
			boolean isGlobal = isGlobalElement(owlObjectProperty);
			String propertyName = OWLOntologyModelUtil.getQName(owlObjectProperty).getLocalPart(); // OWL property name is used as a name for XSD property
			OWLClassExpression range = owlQuantifiedRestriction.getFiller();
			// Only named classes become elements; a union or any other anonymous filler yields
			// nothing.
			if(!range.isAnonymous()) {
				OWLClass owlClass = range.asOWLClass();
				// The range type is only registered here. Its content is filled when write or a
				// subclass reaches that class, which keeps ranges from recursing.
				XmlSchemaComplexType eType = addXmlSchemaType(owlClass);
				// A range class that gets no type yields no element either.
				if(eType == null) continue;
				List<XmlSchemaElement> elements = properties.get(propertyName);
				if(elements == null) {
					elements = new ArrayList<XmlSchemaElement>();
					properties.put(propertyName, elements);
				}
				XmlSchemaElement element = new XmlSchemaElement(schema, false);
				// object property range is assumed a model-predefined class
				element.setMaxOccurs(Long.MAX_VALUE); // could be a possible substitution
				if(isGlobal) {
					// Global elements are named property_Type; for example, hasPart with range
					// Wheel gives hasPart_Wheel. One property with several ranges thus yields
					// distinct global elements, and an existing one of that name is reused.
					String elementName = propertyName + '_' + eType.getName();
					XmlSchemaElement global = schema.getElementByName(elementName);
					if(global == null) {
						global = new XmlSchemaElement(schema, true);
						global.setName(elementName);
						global.setSchemaTypeName(eType.getQName());
					}
					// The local particle refers to the global element by QName and has no name or
					// type of its own.
					XmlSchemaRef<XmlSchemaElement> ref = element.getRef();
					ref.setTargetQName(global.getQName());
				} else {
					element.setName(propertyName);
					element.setSchemaTypeName(eType.getQName());
				}
				elements.add(element);
				// When several min or max cardinalities exist, the last one iterated wins.
				Set<OWLObjectCardinalityRestriction> restrictions = model.getCardinalityRestrictions(clazz, owlObjectPropertyExpression);
				for(OWLObjectCardinalityRestriction restriction : restrictions) {
					if(restriction instanceof OWLObjectMinCardinality) {
						OWLObjectMinCardinality objectMinCardinality = (OWLObjectMinCardinality)restriction;
						element.setMinOccurs(objectMinCardinality.getCardinality());
					} else if(restriction instanceof OWLObjectMaxCardinality) {
						OWLObjectMaxCardinality objectMaxCardinality = (OWLObjectMaxCardinality)restriction;
						element.setMaxOccurs(objectMaxCardinality.getCardinality());
					}
				}
			} else if(ClassExpressionType.OBJECT_UNION_OF == range.getClassExpressionType()) {
				
			}
		}
		return properties;
	}
	
	/**
	 * <p>Creates a single element properties name-array map to be a sequence of type declaration</p>
	 * @param properties a source map of properties to create the sequence from
	 * @return a specific sequence of the elements grouped by names
	 */
	private XmlSchemaSequence createSequence(Map<String, List<XmlSchemaElement>> properties) {
		// The maps passed in are TreeMaps, so elements come out sorted by property local name, and
		// in list order within one name.
		XmlSchemaSequence sequence = new XmlSchemaSequence();
		List<XmlSchemaSequenceMember> items = sequence.getItems();
		for(List<XmlSchemaElement> elements : properties.values())
			for(XmlSchemaElement element : elements) items.add(element);
		return sequence;
	}

	/**
	 * <p>Creates a single element properties name-array map to be a 'restriction' sequence of type declaration</p>
 	 * @param complexType a complex type to provide inheretance of sequence element it may also contain its own restrictions for
	 * @param properties a source map of properties to create the sequence from
	 * @return a specific sequence of the elements grouped by names
	 */
	private XmlSchemaSequence createRestrictionSequence(XmlSchemaComplexType complexType, Map<String, List<XmlSchemaElement>> properties) {
		XmlSchemaSequence sequence = new XmlSchemaSequence();
		List<XmlSchemaSequenceMember> list = sequence.getItems();
		// collect the inherited elements considering them some substitutions by themselves not to be doubled
		ArrayList<XmlSchemaElement> elements = getInheritedElements(complexType);
		// Only the parent's inherited elements drive the output. An own element is emitted once
		// for each inherited element it matches, and not at all if it matches none.
		int n = elements.size();
		// if there are any inherited elements, possibly some restrictions are required
		for(int i = 0; i < n; i++) {
			XmlSchemaElement element = elements.get(i);
			// for a local element, use a referenced element as subject for search, as well as its named type also present in prospective substitutions
			XmlSchemaElement substitution = element.getRef().getTarget();
			if(substitution != null) {
				for(List<XmlSchemaElement> restrictions : properties.values()) {
					for(XmlSchemaElement restriction : restrictions) {
						// A restriction may be a global element or a local reference. Either way
						// its global element is compared with the inherited one, directly or along
						// the substitution chain.
						XmlSchemaElement globalElement = restriction.isTopLevel() ? restriction : restriction.getRef().getTarget();
						if((substitution == globalElement) || isSubstitution(globalElement, substitution)) {
							// An unbounded element is wrapped, and the element object itself is
							// changed. The choice takes the min and max occurrences, and the
							// element inside is set to one; for example, min 1 unbounded becomes a
							// choice of 1 to unbounded around an element of exactly one.
							if(restriction.getMaxOccurs() == Long.MAX_VALUE) {
								// unbounded elements are wrapped into a choice carrying the occurrences
								XmlSchemaChoice choice = new XmlSchemaChoice();
								choice.setMinOccurs(restriction.getMinOccurs());
								choice.setMaxOccurs(restriction.getMaxOccurs());
								restriction.setMaxOccurs(1); // initial element to be like local
								choice.getItems().add(restriction);
								list.add(choice);
							} else list.add(restriction);
						}
					}
				}
			} else {
				// in this case, for a local element only explicit name matching is used
				String name = element.getName();
				// Local inherited elements match by exact name and then by OWL derivation of the
				// own type from the inherited type.
				List<XmlSchemaElement> restrictions = properties.get(name);
				if(restrictions != null) {
					QName substitutionTypeQName = element.getSchemaTypeName();
					XmlSchemaType substitutionType = schemas.getTypeByQName(substitutionTypeQName);
					for(XmlSchemaElement restriction : restrictions) {
						QName elementTypeQName = restriction.getSchemaTypeName();
						XmlSchemaType elementType = schemas.getTypeByQName(elementTypeQName);
						if(isDerivedType(elementType, substitutionType))
							list.add(restriction);
					}
				}
			}
		}
		return sequence;
	}
	
	
	/**
	 * <p>Repeatedly checks if a first element is a substitution of the second one</p>
	 * <p>The first element is assumed a global one</p>
	 * @param element1 a postulated substitution element
	 * @param element2 a postulated substituting element
	 * @return true of the structure of substitutions has the first one included the second one as composite
	 */
	private boolean isSubstitution(XmlSchemaElement element1, XmlSchemaElement element2) {
		// Walks the substitution group chain of element1 upward and returns false at the first
		// element without a group. The head is looked up across the whole collection, so the chain
		// may cross schemas. For example, if a is in group b and b in group c, the
		// result is true when element2 has the type of b or of c.
		QName substitutionGroup = element1.getSubstitutionGroup();
		if(substitutionGroup == null) return false;
		XmlSchemaElement substitutionElement = schemas.getElementByQName(substitutionGroup);
		QName substitutionTypeName = substitutionElement.getSchemaTypeName();
		return element2.getSchemaTypeName().equals(substitutionTypeName) || isSubstitution(substitutionElement, element2);
	}

	/**
	 * <p>Collects recursively inherited elements from the parent complex type</p>
	 * @param complexType a container of elements to extract them from
	 * @return a collection of the elements being inherited
	 */
	private ArrayList<XmlSchemaElement> getInheritedElements(XmlSchemaComplexType complexType) {
		ArrayList<XmlSchemaElement> elements = new ArrayList<XmlSchemaElement>();
		addInheritedElements(complexType, elements);
		return elements;		
	}

	/**
	 * <p>Recursively collects the inherited elements from the parent complex type</p>
	 * @param complexType a container of elements to extract them from
	 * @param elements a collection of elements to add additional elements
	 */
	private void addInheritedElements(XmlSchemaComplexType complexType, List<XmlSchemaElement> elements) {
		XmlSchemaParticle particle = null;
		XmlSchemaContentModel xmlSchemaContentModel = complexType.getContentModel();
		if(xmlSchemaContentModel != null) {
			XmlSchemaContent content = xmlSchemaContentModel.getContent();
			// For an extension, the base type's elements are collected before the extension's own,
			// which matches the order of XSD extension content.
			if(content instanceof XmlSchemaComplexContentExtension) {
				XmlSchemaComplexContentExtension complexContentExtension = (XmlSchemaComplexContentExtension)content;
				QName baseTypeName = complexContentExtension.getBaseTypeName();
				XmlSchema extXmlSchema = complexType.getParent(); // the base type may live in another schema of the collection
				XmlSchemaComplexType parentType = (XmlSchemaComplexType)extXmlSchema.getParent().getTypeByQName(baseTypeName);
				addInheritedElements(parentType, elements);
				particle = complexContentExtension.getParticle();
			} else if(content instanceof XmlSchemaComplexContentRestriction) {
				XmlSchemaComplexContentRestriction complexContentRestriction = (XmlSchemaComplexContentRestriction)content;
				// A restriction restates all the content it keeps, so its particle is complete and
				// the base type is not visited.
				particle = complexContentRestriction.getParticle();
			}
		} else
			// no restriction/extension clause means the complex type is not a subject of them
			particle = complexType.getParticle();
		if(particle != null) addElements(particle, elements);
	}

	/**
	 * <p>Gets elements of an XML schema particle adding to the elements previously collected</p>
	 * @param particle a particle to collect associated elements from
	 * @param elements a list of elements to add details about the particle
	 */
	private void addElements(XmlSchemaParticle particle, List<XmlSchemaElement> elements) {
		// Only elements are collected; wildcards and other particles add nothing.
		if(particle instanceof XmlSchemaElement) {
			XmlSchemaElement element = (XmlSchemaElement)particle;
			elements.add(element);
		}else if(particle instanceof XmlSchemaAll) {
			addElements((XmlSchemaAll)particle, elements);
		}else if(particle instanceof XmlSchemaSequence) {
			addElements((XmlSchemaSequence)particle, elements);
		}else if(particle instanceof XmlSchemaChoice) {
			addElements((XmlSchemaChoice)particle, elements);
		}
	}

	/**
	 * <p>Gets elements of any structure which may include any element adding to the previous collection</p>
	 * @param all a container element which may enclose any descendants
	 * @param elements a list of elements to add details about any held element
	 */
	private void addElements(XmlSchemaAll all, List<XmlSchemaElement> elements) {
		for(XmlSchemaElement element : all.getItems()) elements.add(element);
	}

	/**
	 * <p>Gets elements of any structure which may include only ordered elements adding to the previous collection</p>
	 * @param sequence a container element which may enclose any elements sequence
	 * @param elements a list of elements to add details about any held element
	 */
	private void addElements(XmlSchemaSequence sequence, List<XmlSchemaElement> elements) {
		List<XmlSchemaSequenceMember> items = sequence.getItems();
		addElements(items, elements);
	}

	/**
	 * <p>Gets elements of a choice adding to the previous collection</p>
	 * @param choice a container element which may contain any elements
	 * @param elements a list of elements to add details about any held element
	 */
	private void addElements(XmlSchemaChoice choice, List<XmlSchemaElement> elements) {
		List<XmlSchemaObject> items = choice.getItems();
		addElements(items, elements);
	}

	/**
	 * <p>Gets elements of an unknown type unifying to the previous collection</p>
	 * @param items a collection of items to collect elements of
	 * @param elements a list of elements to add details about any element of them
	 */
	private void addElements(List<? extends XmlSchemaObjectBase> items, List<XmlSchemaElement> elements) {
		for(XmlSchemaObjectBase item : items) {
			if(item instanceof XmlSchemaElement) {
				XmlSchemaElement element = (XmlSchemaElement)item;
				elements.add(element);
			} else if(item instanceof XmlSchemaSequence) {
				addElements((XmlSchemaSequence)item, elements);
			} else if(item instanceof XmlSchemaChoice) {
				addElements((XmlSchemaChoice)item, elements);
			} else if(item instanceof XmlSchemaGroup) {
				// Group definitions and group references are flattened into their particles.
				XmlSchemaGroup group = (XmlSchemaGroup)item;
				XmlSchemaGroupParticle groupParticle = group.getParticle();
				addElements(groupParticle, elements);
			} else if(item instanceof XmlSchemaGroupRef) {
				XmlSchemaGroupRef groupRef = (XmlSchemaGroupRef)item;
				XmlSchemaGroupParticle groupParticle = groupRef.getParticle();
				addElements(groupParticle, elements);
			}
		}
	}

	/**
	 * <p>Getting both from owl:allValuesFrom and owl:someValuesFrom local data properties as elements</p>
	 * @param clazz class to get data properties of
	 * @param allDataProperties universal data properties
	 * @param someDataProperties complement on the set of universal data properties
	 * @return a map of either universal or complemental properties to be associated with given class attributes
	 */
	private Map<String, List<XmlSchemaElement>> getDataElementProperties(OWLClass clazz, Set<OWLDataAllValuesFrom> allDataProperties, Set<OWLDataSomeValuesFrom> someDataProperties) {
		// get data properties taking into account all possible existential quantifications
		Map<String, List<XmlSchemaElement>> allProperties = getDataElementProperties(clazz, allDataProperties);
		Map<String, List<XmlSchemaElement>> someProperties = getDataElementProperties(clazz, someDataProperties);
		return getElementProperties(allProperties, someProperties);
	}
	
	/**
	 * <p>Gets data properties as elements grouped by the property names</p>
	 * @param clazz class to get data properties of
	 * @param dataProperties data properties collection analyze
	 * @return a map of either universal or complemental properties to be associated with given class attributes
	 */ 
	private Map<String, List<XmlSchemaElement>> getDataElementProperties(OWLClass clazz, Set<? extends OWLQuantifiedRestriction<OWLDataRange, OWLDataPropertyExpression, OWLDataRange>> dataProperties) {
		XmlSchema schema = getXmlSchema(clazz);
		Map<String, List<XmlSchemaElement>> properties = new TreeMap<String, List<XmlSchemaElement>>();
		for(OWLQuantifiedRestriction<OWLDataRange, OWLDataPropertyExpression, OWLDataRange> owlQuantifiedRestriction : dataProperties) {
			OWLDataPropertyExpression owlDataPropertyExpression = owlQuantifiedRestriction.getProperty();
			OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
			boolean isTopLevel = isGlobalElement(owlDataProperty);
			OWLDataRange range = owlQuantifiedRestriction.getFiller();
			// Only named datatypes become elements; enumerations, facet restrictions and other
			// data ranges are skipped.
			if(range.isDatatype()) {
				// simple data type is created only
				OWLDatatype owlDatatype = range.asOWLDatatype();
				XmlSchemaSimpleType eType = addDatatype(schema, owlDatatype);
				String propertyName = OWLOntologyModelUtil.getQName(owlDataProperty).getLocalPart(); // OWL data property name is used as a name for XSD property
				QName eTypeQName = eType.getQName();
				List<XmlSchemaElement> elements = properties.get(propertyName);
				if(elements == null) {
					elements = new ArrayList<XmlSchemaElement>();
					properties.put(propertyName, elements);
				}
				XmlSchemaElement element = new XmlSchemaElement(schema, false);
				if(isTopLevel) {
					// Global data elements are named property_type; for example, age with xsd:int
					// gives age_int.
					String elementName = propertyName + '_' + eTypeQName.getLocalPart();
					XmlSchemaElement global = schema.getElementByName(elementName);
					if(global == null) {
						global = new XmlSchemaElement(schema, true);
						global.setName(elementName);
						global.setSchemaTypeName(eTypeQName);
					}
					XmlSchemaRef<XmlSchemaElement> ref = element.getRef();
					ref.setTargetQName(global.getQName());
				} else {
					element.setName(propertyName);
					element.setSchemaTypeName(eTypeQName);
				}
				// This is set before the cardinality loop so an explicit max can lower it. Without
				// a max cardinality the element stays unbounded, which isAttribute reads as not
				// single-valued.
				element.setMaxOccurs(Long.MAX_VALUE); // could be a possible substitution
				Set<OWLDataCardinalityRestriction> restrictions = model.getCardinalityRestrictions(clazz, owlDataPropertyExpression);
				for(OWLDataCardinalityRestriction restriction : restrictions) {
					if(restriction instanceof OWLDataMinCardinality) {
						OWLDataMinCardinality dataMinCardinality = (OWLDataMinCardinality)restriction;
						element.setMinOccurs(dataMinCardinality.getCardinality());
					} else if(restriction instanceof OWLDataMaxCardinality) {
						OWLDataMaxCardinality dataMaxCardinality = (OWLDataMaxCardinality)restriction;
						element.setMaxOccurs(dataMaxCardinality.getCardinality());
					}
				}
				elements.add(element);
			}
		}
		return properties;
	}
	
	/**
	 * <p>Getting genuine elements from the two property sets (universal and existential)</p>
	 * @param all a collection of universally quantified properties
	 * @param some a collection of existentally quantified properties
	 * @param restricted a collection of restrictive quantified properties
	 * @return a map of genuine properties to be associated with given class attributes
	 */
	private Map<String, List<XmlSchemaElement>> getGenuineElementProperties(Map<String, List<XmlSchemaElement>> all, Map<String, List<XmlSchemaElement>> some, Map<String, List<XmlSchemaElement>> restricted) {
		// Removal is by identity. It works because the restricted map was built from the same all
		// and some maps, so both hold the very same element objects.
		Map<String, List<XmlSchemaElement>> properties = getElementProperties(all, some);
		Iterator<Entry<String, List<XmlSchemaElement>>> iterator = properties.entrySet().iterator();
		while(iterator.hasNext()) {
			// restricted ones are removed
			Entry<String, List<XmlSchemaElement>> entry = iterator.next();
			String name = entry.getKey();
			List<XmlSchemaElement> restrictedElements = restricted.get(name);
			if(restrictedElements != null) {
				List<XmlSchemaElement> properElements = entry.getValue();
				// Walking backwards keeps indexes valid while removing.
				for(int i = properElements.size() - 1; i >= 0; i--) {
					XmlSchemaElement element = properElements.get(i);
					for(XmlSchemaElement restrictedElement : restrictedElements) {
						if(element == restrictedElement) {
							properElements.remove(i);
							break;
						}
					}
				}
				if(properElements.isEmpty()) iterator.remove();
			}
		}
		return properties;
	}

	/**
	 * <p>Getting  datatype local properties from classes this class subclasses</p>
	 * @param clazz (sub)class to create properties of
	 * @return a map of additional created properties
	 */
	private Map<String, List<XmlSchemaElement>> getInheretedElementDataProperties(OWLClass clazz) {
		Map<String, List<XmlSchemaElement>> properties = new TreeMap<String, List<XmlSchemaElement>>();
		fillInheretedDataElementProperties(clazz, properties);
		return properties;
	}
	
	/**
	 * <p>Filling data element properties taken from classes this class subclasses</p>
	 * @param clazz (sub)class to create properties of
	 * @param properties a predefined map of inhereted properties tobe modified
	 */
	private void fillInheretedDataElementProperties(OWLClass clazz, Map<String, List<XmlSchemaElement>> properties) {
		// get all the classes the given one subclasses and create a map of recommended properties
		Set<OWLClass> parents = model.getParents(clazz, true);
		// Data elements are not merged like object elements. The first class to supply a property
		// name, nearest parent first, owns that name.
		for(OWLClass parent : parents) {
			if(parent.isOWLThing()) continue;
			Set<OWLDataAllValuesFrom> all = model.getUQDataProperties(parent);
			Set<OWLDataSomeValuesFrom> some = model.getEQDataProperties(parent);
			// as parent may inherit from grandparent, leave only those elements which do not relate to the grandparent
			all = OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, parent, all);
			some = OWLOntologyModelUtil.cleanDataExistentialQuantifications(model, parent, some);
			// Properties that isAttribute assigns to attributes are left out here and handled by
			// the attribute fill.
			Set<OWLDataAllValuesFrom> allElementDataProperties = getElementProperties(all);
			Set<OWLDataSomeValuesFrom> someElementDataProperties = getElementProperties(some);
			Map<String, List<XmlSchemaElement>> parentProperties = getDataElementProperties(parent, allElementDataProperties, someElementDataProperties);
			for(Entry<String, List<XmlSchemaElement>> entry : parentProperties.entrySet()) {
				// properties already present from a more specific class are kept
				String name = entry.getKey();
				List<XmlSchemaElement> elements = properties.get(name);
				if(elements == null) properties.put(name, entry.getValue());
			}
			// iterate over superclasses
			fillInheretedDataElementProperties(parent, properties);
		}
	}
	
	
	/**
	 * <p>Getting both from owl:allValuesFrom and owl:someValuesFrom local attributes</p>
	 * @param clazz class to get data properties of
	 * @param allDataProperties universal data valued properties
	 * @param someDataProperties complement on the set of universal data valued properties
 	 * @return a map of either universal or complemental attributes to be associated with given class
	 */
	private Map<String, XmlSchemaAttribute> getDataAttributeProperties(OWLClass clazz, Set<OWLDataAllValuesFrom> allDataProperties, Set<OWLDataSomeValuesFrom> someDataProperties) {
		XmlSchema schema = getXmlSchema(clazz);
		// Only universal restrictions create attributes. An existential restriction on its own
		// yields none and only marks an attribute created from the universal set as required.
		Map<String, XmlSchemaAttribute> attributes = new TreeMap<String, XmlSchemaAttribute>();
		// only valued attributes are mapped to this opportunity of XSD
		for(OWLDataAllValuesFrom owlDataAllValuesFrom : allDataProperties) {
			OWLDataPropertyExpression owlDataPropertyExpression = owlDataAllValuesFrom.getProperty();
			OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
			OWLDataRange range = owlDataAllValuesFrom.getFiller();
			if(range.isDatatype()) {
				OWLDatatype owlDatatype = range.asOWLDatatype();
				XmlSchemaSimpleType xmlSchemaSimpleType = addDatatype(schema, owlDatatype);
				QName aTypeQName = xmlSchemaSimpleType.getQName();
				XmlSchemaAttribute attribute = new XmlSchemaAttribute(schema, false);
				String aName = OWLOntologyModelUtil.getQName(owlDataProperty).getLocalPart();
				attribute.setName(aName);
				// the type is set only for a maximum cardinality of one
				Set<OWLDataCardinalityRestriction> restrictions = model.getCardinalityRestrictions(clazz, owlDataPropertyExpression);
				// The attribute gets a type only when some max cardinality is exactly one; for
				// example, a max of 2, or none at all, leaves it without a type.
				for(OWLDataCardinalityRestriction restriction : restrictions) {
					if(!(restriction instanceof OWLDataMaxCardinality)) continue;
					OWLDataMaxCardinality dataMaxCardinality = (OWLDataMaxCardinality)restriction;
					int max = dataMaxCardinality.getCardinality();
					if(max == 1) {
						attribute.setSchemaTypeName(aTypeQName);
						break;
					}
				}
				// Attributes are keyed by local name, so a second universal restriction on the
				// same property replaces the first attribute.
				attributes.put(aName, attribute);
			}
		}
		for(OWLDataSomeValuesFrom owlDataSomeValuesFrom : someDataProperties) {
			OWLDataPropertyExpression owlDataPropertyExpression = owlDataSomeValuesFrom.getProperty();
			OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
			OWLDataRange range = owlDataSomeValuesFrom.getFiller();
			if(range.isDatatype()) {
				OWLDatatype owlDatatype = range.asOWLDatatype();
				XmlSchemaSimpleType xmlSchemaSimpleType = addDatatype(schema, owlDatatype);
				QName itemTypeQName = xmlSchemaSimpleType.getQName();
				String aName = OWLOntologyModelUtil.getQName(owlDataProperty).getLocalPart();
				XmlSchemaAttribute attribute = attributes.get(aName);
				if(attribute != null) {
					itemTypeQName = attribute.getSchemaTypeName();
					// A typed attribute that also has an existential restriction becomes required.
					// For example, all age int, some age int and max 1 give a required attribute
					// age of xsd:int.
					if(itemTypeQName != null) {
						// no prospective union after this so use the attribute type without extension
						attribute.setUse(XmlSchemaUse.REQUIRED);
					} else {
						XmlSchemaSimpleType listSimpleType = attribute.getSchemaType();
						XmlSchemaSimpleTypeContent simpleTypeContent = listSimpleType.getContent();
						XmlSchemaSimpleTypeList simpleTypeList = (XmlSchemaSimpleTypeList)simpleTypeContent;
						itemTypeQName = simpleTypeList.getItemTypeName();
						if(itemTypeQName == null) {
							XmlSchemaSimpleType unionSimpleType = simpleTypeList.getItemType();
							simpleTypeContent = unionSimpleType.getContent();
							XmlSchemaSimpleTypeUnion simpleTypeUnion = (XmlSchemaSimpleTypeUnion)simpleTypeContent;
							QName[] aTypesQNames = simpleTypeUnion.getMemberTypesQNames();
							QName[] extendedMemberTypesQNames = new QName[aTypesQNames.length + 1];
							System.arraycopy(aTypesQNames, 0, extendedMemberTypesQNames, 0, aTypesQNames.length);
							extendedMemberTypesQNames[aTypesQNames.length] = itemTypeQName;
							simpleTypeUnion.setMemberTypesQNames(extendedMemberTypesQNames);
						}
					}
				}
			}
		}
		return attributes;
	}

	
	/**
	 * <p>Getting genuine attributes from the two property sets (universal and existential)</p>
	 * @param clazz class to get data properties of
	 * @param allDataProperties universal data valued properties
	 * @param someDataProperties complement on the set of universal data valued properties
 	 * @return a map of the attributes not inherited from the superclasses
	 */
	private Map<String, XmlSchemaAttribute> getGenuineDataAttributeProperties(OWLClass clazz, Set<OWLDataAllValuesFrom> allDataProperties, Set<OWLDataSomeValuesFrom> someDataProperties) {
		// Genuine and restricted attributes split the own attributes by whether an ancestor
		// declares the same name. Each call builds its own attribute objects.
		Map<String, XmlSchemaAttribute> properties = getDataAttributeProperties(clazz, allDataProperties, someDataProperties);
		// get attributes inherited from the superclasses
		Map<String, XmlSchemaAttribute> inheretedProperties = getInheretedAttributeDataProperties(clazz);
		// remove the inherited ones
		Iterator<Entry<String, XmlSchemaAttribute>> iterator = properties.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, XmlSchemaAttribute> entry = iterator.next();
			if(inheretedProperties.containsKey(entry.getKey()))
				iterator.remove();
		}
		return properties;
	}
	
	/**
	 * <p>Getting restricted attributes from the two property sets (universal and existential)</p>
	 * @param clazz class to get data properties of
	 * @param allDataProperties universal data valued properties
	 * @param someDataProperties complement on the set of universal data valued properties
 	 * @return a map of the attributes also inherited from the superclasses
	 */
	private Map<String, XmlSchemaAttribute> getRestrictedDataAttributeProperties(OWLClass clazz, Set<OWLDataAllValuesFrom> allDataProperties, Set<OWLDataSomeValuesFrom> someDataProperties) {
		// This is the complement of getGenuineDataAttributeProperties: only names an ancestor also
		// declares survive.
		Map<String, XmlSchemaAttribute> properties = getDataAttributeProperties(clazz, allDataProperties, someDataProperties);
		// get attributes inherited from the superclasses
		Map<String, XmlSchemaAttribute> inheretedProperties = getInheretedAttributeDataProperties(clazz);
		// keep only the inherited ones
		Iterator<Entry<String, XmlSchemaAttribute>> iterator = properties.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, XmlSchemaAttribute> entry = iterator.next();
			String eName = entry.getKey();
			XmlSchemaAttribute substitution = inheretedProperties.get(eName);
			if(substitution == null) iterator.remove();
		}
		return properties;
	}


	/**
	 * <p>Getting  inherited attributes from classes this class subclasses</p>
	 * @param clazz (sub)class to create properties of
	 * @return a map of additional created properties
	 */
	private Map<String, XmlSchemaAttribute> getInheretedAttributeDataProperties(OWLClass clazz) {
		Map<String, XmlSchemaAttribute> properties = new TreeMap<String, XmlSchemaAttribute>();
		fillInheretedDataAttributeProperties(clazz, properties);
		return properties;
	}
	
	
	
	/**
	 * <p>Getting  attribute properties from classes this class subclasses</p>
	 * @param clazz (sub)class to create properties of
	 * @param properties map to expand with superclass ones
	 */
	private void fillInheretedDataAttributeProperties(OWLClass clazz, Map<String, XmlSchemaAttribute> properties) {
		// get all the classes the given one subclasses and create a map of recommended properties
		Set<OWLClass> parents = model.getParents(clazz, true);
		// Nearest parent first, and a name already in the map is kept, so an attribute of a nearer
		// class shadows the same name further up. With several parents, set iteration order
		// decides.
		for(OWLClass parent : parents) {
			if(parent.isOWLThing()) continue;
			Set<OWLDataAllValuesFrom> all = model.getUQDataProperties(parent);
			Set<OWLDataSomeValuesFrom> some = model.getEQDataProperties(parent);
			// as a parent may inherit from a grandparent, the attributes inherited from the grandparent must be left out of account
			all = OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, parent, all);
			some = OWLOntologyModelUtil.cleanDataExistentialQuantifications(model, parent, some);
			Set<OWLDataAllValuesFrom> allAttributeDataProperties = getAttributeProperties(all);
			Set<OWLDataSomeValuesFrom> someAttributeDataProperties = getAttributeProperties(some);
			Map<String, XmlSchemaAttribute> parentProperties = getDataAttributeProperties(parent, allAttributeDataProperties, someAttributeDataProperties);
			for(Entry<String, XmlSchemaAttribute> entry : parentProperties.entrySet()) {
				// attributes already present from a more specific class are kept
				String name = entry.getKey();
				XmlSchemaAttribute attribute = properties.get(name);
				if(attribute == null) properties.put(name, entry.getValue());
			}
			// iterate over superclasses
			fillInheretedDataAttributeProperties(parent, properties);
		}
	}
	
	/**
	 * <p>Generating or marshaling simple schema type (represents OWL DataType) from OWL model</p>
	 * @param schema a schema to create a type within
	 * @param owlDatatype an OWL XSD datatype to create a simple type for
	 * @return a generating or a bound to a model data type
	 */
	private XmlSchemaSimpleType addDatatype(XmlSchema schema, OWLDatatype owlDatatype) {
		// predefined or user defined simple schema type
		if(owlDatatype.isBuiltIn()) {
			OWL2Datatype owl2Datatype = owlDatatype.getBuiltInDatatype();
			QName aTypeName;
			// Built-ins without a same-named XSD type are mapped by hand. The top datatype becomes
			// anySimpleType, rdf:PlainLiteral and rdf:XMLLiteral become string, owl:rational
			// becomes decimal and owl:real becomes double. Any other built-in takes the XSD type
			// of its short name, for example xsd:int.
			if(owlDatatype.isTopDatatype()) {
				aTypeName = Constants.XSD_ANYSIMPLETYPE;
			} else if(owlDatatype.isRDFPlainLiteral()) {
				aTypeName = Constants.XSD_STRING;
			} else if(OWL2Datatype.RDF_XML_LITERAL == owl2Datatype) {
				aTypeName = Constants.XSD_STRING;
			} else if(OWL2Datatype.OWL_RATIONAL == owl2Datatype) {
				aTypeName = Constants.XSD_DECIMAL;
			} else if(OWL2Datatype.OWL_REAL == owl2Datatype) {
				aTypeName = Constants.XSD_DOUBLE;
			} else {				
				aTypeName = new QName(Constants.URI_2001_SCHEMA_XSD, owl2Datatype.getShortName());
			}
			// Built-in types come from the collection's predefined XSD schema and are never
			// created. That schema is skipped on write.
			XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType)schema.getParent().getTypeByQName(aTypeName);
			return simpleType;
		}
		// the schema of the datatype namespace is imported into the incoming schema if they differ
		XmlSchema xmlSchema = getXmlSchema(schema, owlDatatype);
		// try to find a previously registered simple type to the given datatype
		String localName = OWLOntologyModelUtil.getQName(owlDatatype).getLocalPart();
		XmlSchemaType type = xmlSchema.getTypeByName(localName);
		if(type != null) return (XmlSchemaSimpleType)type; // simple types must not be named the same in the same namespace
		// The type is registered and named before its parents are visited, so a recursive call
		// that reaches this datatype again returns it instead of creating a second one.
		XmlSchemaSimpleType simpleType = new XmlSchemaSimpleType(xmlSchema, true);
		simpleType.setName(localName);
		Set<OWLDatatype> parents = model.getParents(owlDatatype, true);
		int nParents = parents.size();
		// A single parent becomes an XSD restriction base.
		if(nParents == 1) {
			OWLDatatype parent = parents.iterator().next();
			// A top-datatype parent becomes a union whose only member is anySimpleType.
			if(parent.isTopDatatype()) {
				// in this case, the parent is the scheme anySimpleType
				QName[] memberTypesQNames = new QName[]{Constants.XSD_ANYSIMPLETYPE};
				XmlSchemaSimpleTypeUnion simpleTypeUnion = new XmlSchemaSimpleTypeUnion();
				simpleTypeUnion.setMemberTypesQNames(memberTypesQNames);
				simpleType.setContent(simpleTypeUnion);
			} else {
				// simple datatypes do their inheritance with 'restriction' elements of correspondent supertypes
				XmlSchemaSimpleType xmlSchemaSimpleType = addDatatype(xmlSchema, parent);
				QName qName = xmlSchemaSimpleType.getQName();
				XmlSchemaSimpleTypeRestriction simpleTypeRestriction = new XmlSchemaSimpleTypeRestriction();
				simpleTypeRestriction.setBaseTypeName(qName);
				simpleType.setContent(simpleTypeRestriction);
			}
		} else {
			// No parent also yields a union of anySimpleType alone. Several parents yield a union
			// of their types in set iteration order; for example, parents A and B give member
			// types A and B.
			QName[] memberTypesQNames;
			// no or multiple parents result in a union
			if(nParents == 0) {
				memberTypesQNames = new QName[]{Constants.XSD_ANYSIMPLETYPE};
			} else {
				memberTypesQNames = new QName[nParents];
				Iterator<OWLDatatype> iterator = parents.iterator();
				for(int i = 0; i < nParents; i++) {
					OWLDatatype parent = iterator.next();
					XmlSchemaSimpleType xmlSchemaSimpleType = addDatatype(xmlSchema, parent);
					QName qName = xmlSchemaSimpleType.getQName();
					memberTypesQNames[i] = qName;
				}
			}
			XmlSchemaSimpleTypeUnion simpleTypeUnion = new XmlSchemaSimpleTypeUnion();
			simpleTypeUnion.setMemberTypesQNames(memberTypesQNames);
			simpleType.setContent(simpleTypeUnion);
		}					
		// The model reference is attached last; getModelReference needs it to map this type back
		// to its OWL datatype.
		addModelReference(simpleType, owlDatatype);
		addDocumentation(simpleType, owlDatatype);
		return simpleType;
	}
	
	/**
	 * <p>Getting restricted properties from the two property sets (universal and existential)</p>
	 * @param all a collection of universally quantified properties
	 * @param some a collection of existentally quantified properties
	 * @param inhereted a collection of properties inherited from ancestors
	 * @return a map of restricted properties to be associated with given class attributes
	 */
	private Map<String, List<XmlSchemaElement>> getRestrictedElementProperties(Map<String, List<XmlSchemaElement>> all, Map<String, List<XmlSchemaElement>> some, Map<String, List<XmlSchemaElement>> inhereted) {
		// Keeps only own elements whose names an ancestor also declares and that match an
		// inherited element; every other own element is removed here and left to
		// getGenuineElementProperties. The inherited map passed in is modified: matched inherited
		// elements may be consumed, and names whose list empties are removed.
		Map<String, List<XmlSchemaElement>> properties = getElementProperties(all, some);
		Iterator<Entry<String, List<XmlSchemaElement>>> iterator = properties.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, List<XmlSchemaElement>> entry = iterator.next();
			String eName = entry.getKey();
			List<XmlSchemaElement> substitutions = inhereted.get(eName);
			// only properties also inherited may be restricted
			if(substitutions != null) {
				List<XmlSchemaElement> elements = entry.getValue();
				for(int i = elements.size() - 1; i >= 0; i--) {
					XmlSchemaElement element = elements.get(i);
					// if there is a global element, it is considered as global type if the type is not null
					XmlSchemaRef<XmlSchemaElement> eRef = element.getRef();
					XmlSchemaElement target = (eRef != null) ? eRef.getTarget() : null;
					QName eTypeName = element.getSchemaTypeName();
					XmlSchemaType eType = (eTypeName != null) ? element.getParent().getParent().getTypeByQName(eTypeName) : null;
					Iterator<XmlSchemaElement> iterSubstitutions = substitutions.iterator();
					restrictionLoop:
					while(iterSubstitutions.hasNext()) {
						XmlSchemaElement substitution = iterSubstitutions.next();
						if(target != null) {
							XmlSchemaRef<XmlSchemaElement> sRef = substitution.getRef();
							assert(sRef != null) : "ERROR: property must be either global or local";
							if(setSubstitutionGroup(target, sRef.getTarget())) {
								List<XmlSchemaElement> universals = all.get(eName);
								if(universals != null) {
									for(XmlSchemaElement e : universals) {
										// a universally quantified reference to the same global element is kept as a restriction
										if(target == e.getRef().getTarget()) {
											// Setting element to null keeps it in the restricted
											// list. Leaving it non-null makes the check after the
											// loop remove it.
											element = null;
											break restrictionLoop;
										}
									}
								}
								// the reference is replaced by a local element of the global element's name and type
								element.getRef().setTargetQName(null);
								// The element object is shared with the all and some maps the
								// caller holds. The conversion into a local element therefore also
								// reaches the genuine set built from those maps. maxOccurs is then
								// bound to minOccurs, so a minimum of 2 gives exactly two
								// occurrences.
								element.setName(target.getName());
								element.setSchemaTypeName(target.getSchemaTypeName());
								// maxOccurs is bound to minOccurs
								element.setMaxOccurs(element.getMinOccurs());
								break restrictionLoop;
							}
						} else {
							// property restrictes the substitution name
							QName sTypeName = substitution.getSchemaTypeName();
							assert(sTypeName != null) : "ERROR: element must refer to a global one or has a type defined";
							XmlSchemaType sType = (sTypeName != null) ? substitution.getParent().getParent().getTypeByQName(sTypeName) : null;
							if(isDerivedType(eType, sType)) {
								List<XmlSchemaElement> universals = all.get(eName);
								if(universals != null) {
									for(XmlSchemaElement e : universals) {
										// a universally quantified counterpart keeps the element as a restriction
										if(target == e.getRef().getTarget()) {
											// The matched inherited element is consumed so it
											// cannot match a second own element of the same name.
											iterSubstitutions.remove();
											element = null;
											break restrictionLoop;
										}
									}
								}
								break restrictionLoop;
							}
						}
					}
					// Walking the list backwards keeps index i valid after a removal.
					if(element != null) elements.remove(i);
				}
				if(elements.isEmpty()) 
					iterator.remove();
				if(substitutions.isEmpty()) 
					inhereted.remove(eName);
			} else
				iterator.remove();
		}
		return properties;
	}

	/**
	 * <p>Getting properties from two sets (universal and existential) considering the latter one base</p>
	 * @param all a collection of universally quantified properties
	 * @param some a collection of existentally quantified properties
	 * @return a map of universal properties to be associated with given class attributes
	 */
	private Map<String, List<XmlSchemaElement>> getElementProperties(final Map<String, List<XmlSchemaElement>> all, final Map<String, List<XmlSchemaElement>> some) {
		// copy the lists of the existential map to avoid modifying them
		Map<String, List<XmlSchemaElement>> properties = new TreeMap<String, List<XmlSchemaElement>>();
		// Both existential and universal lists are copied, so the result can be edited without
		// touching some or all.
		for(Entry<String, List<XmlSchemaElement>> entry : some.entrySet()) {
			properties.put(entry.getKey(), new ArrayList<XmlSchemaElement>(entry.getValue()));
		}
		// now add universal elements not yet present among existential ones
		for(Entry<String, List<XmlSchemaElement>> entry : all.entrySet()) {
			String propertyName = entry.getKey();
			List<XmlSchemaElement> allElements = entry.getValue();
			List<XmlSchemaElement> elements = properties.get(propertyName);
			if(elements == null) {
				// there is no existential information concerning the universally quantified element
				properties.put(propertyName, new ArrayList<XmlSchemaElement>(allElements));
			} else {
				uqLoop:
				for(XmlSchemaElement uqElement : allElements) {
					// universal quantifier may point to an element with unspecified type (a reference to a global element)
					QName uqName = uqElement.getSchemaTypeName();
					// A universal element is skipped when an existential element of the same name
					// already has its schema type, or, for a reference, the same target QName;
					// otherwise both are kept under the name.
					if(uqName == null) {
						// in this case references are compared
						XmlSchemaRef<XmlSchemaElement> uqRef = uqElement.getRef();
						for(XmlSchemaElement element : elements) {
							XmlSchemaRef<XmlSchemaElement> ref = element.getRef();
							if(uqRef.getTargetQName().equals(ref.getTargetQName())) {
								continue uqLoop;
							}
						}
					} else {
						for(XmlSchemaElement element : elements) {
							QName name = element.getSchemaTypeName();
							if(uqName.equals(name)) {
								continue uqLoop;
							}
						}
					}
					elements.add(uqElement);
				}
			}
		}
		return properties;
	}
	
	/**
	 * <p>Gets model bond reference for an XML Schema type</p>
	 * @param item a schema item to get bond reference for
	 * @return a bond OWL entity
	 */
	private OWLEntity getModelReference(XmlSchemaType item) {
		// Built-in XSD types carry no model reference. They map to the OWL datatype whose IRI is
		// the XSD namespace, then '#', then the type name, so xsd:int gives the XSD namespace
		// followed by #int.
		if(Constants.URI_2001_SCHEMA_XSD.equals(item.getParent().getTargetNamespace()))
			return model.getRootOntology().getOWLOntologyManager().getOWLDataFactory().getOWLDatatype(IRI.create(Constants.URI_2001_SCHEMA_XSD + "#" + item.getName()));
		// otherwise it is internally made schema object with an internally created reference
		Map<Object, Object> meta = item.getMetaInfoMap();
		// Any other type must have been bound by addModelReference. Its stored IRI is resolved in
		// the root ontology and its imports, and the first entity found is taken.
		@SuppressWarnings("unchecked")
		Map<QName,Attr> attributes = (Map<QName,Attr>)meta.get(Constants.MetaDataConstants.EXTERNAL_ATTRIBUTES);
		Attr attribute = attributes.get(SAWSDL.MODEL_REFERENCE);
		String iri = attribute.getNodeValue();
		return model.getRootOntology().getEntitiesInSignature(IRI.create(iri), true).iterator().next();
	}

	/**
	 * <p>Adds model bond reference for an XML Schema item</p>
	 * @param item a schema item to bind with
	 * @param entity an OWL entility to be bound with
	 */
	private void addModelReference(XmlSchemaAnnotated item, OWLEntity entity) {
		Map<QName,Attr> attributes = null;
		// The 'EXTERNAL_ATTRIBUTES' metadata entry holds extra attributes of the item keyed by
		// QName. An existing map is reused so attributes already there survive.
		Map<Object, Object> meta = item.getMetaInfoMap();
		if(meta != null) {
			@SuppressWarnings("unchecked")
			Map<QName,Attr> attribsMap = (Map<QName,Attr>)meta.get(Constants.MetaDataConstants.EXTERNAL_ATTRIBUTES);
			attributes = attribsMap;
		}
		if(attributes == null) {
			attributes = new HashMap<QName,Attr>();
			item.addMetaInfo(Constants.MetaDataConstants.EXTERNAL_ATTRIBUTES, attributes);
		}
		// The node comes from the shared DOM document and has a prefixed name.
		// getXmlSchema(OWLEntity) declares the same prefix in each schema's namespace context.
		Attr attribute = document.createAttributeNS(SAWSDL.MODEL_REFERENCE.getNamespaceURI(), SAWSDL.MODEL_REFERENCE.getPrefix() + ":" + SAWSDL.MODEL_REFERENCE.getLocalPart());
		attribute.setValue(entity.getIRI().toString());
		// Attributes are keyed by QName, so binding an item again replaces its earlier reference.
		attributes.put(SAWSDL.MODEL_REFERENCE, attribute);
	}
	
	/**
	 * <p>Adding documentation to an XML Schema type provided incoming OWL entity has comments</p>
	 * @param item a schema item to bind with
	 * @param entity an OWL entility with specified comment to be bound
	 */
	private void addDocumentation(XmlSchemaAnnotated item, OWLEntity entity) {
		String comment = OWLOntologyModelUtil.getComment(entity);
		// An absent or empty comment adds no annotation at all.
		if((comment != null) && (comment.length() > 0)) {
			addDocumentation(item, comment);
		}
	}
	
	/**
	 * <p>Add specifed documentation to a schema item</p>
	 * @param annotated an XML Schema item to add comment to
	 * @param comment a comment to be added to it
	 */
	private void addDocumentation(XmlSchemaAnnotated annotated, String comment) {
		// Fragment and text nodes come from the document created in the constructor.
		DocumentFragment fragment = document.createDocumentFragment();
		XmlSchemaDocumentation documentation = null;
		XmlSchemaAnnotation annotation = annotated.getAnnotation();
		// the first existing documentation is reused keeping its content
		documentationSearch:
		if(annotation != null) {
			List<XmlSchemaAnnotationItem> items = annotation.getItems();
			for(XmlSchemaAnnotationItem item : items) {
				if(item instanceof XmlSchemaDocumentation) {
					documentation = (XmlSchemaDocumentation)item;
					NodeList nodes = documentation.getMarkup();
					int n = nodes.getLength();
					for(int i = 0; i < n; i++) fragment.appendChild(nodes.item(i));
					// The labeled break leaves the whole if block after the first documentation
					// item; later documentation items are not touched.
					break documentationSearch;
				}
			}
		} else {
			annotation = new XmlSchemaAnnotation();
			annotated.setAnnotation(annotation);
		}
		if(documentation == null) {
			documentation = new XmlSchemaDocumentation();
			annotation.getItems().add(documentation);
		}
		Text node = document.createTextNode(comment);
		fragment.appendChild(node);
		// The markup becomes the earlier content followed by the new text.
		documentation.setMarkup(fragment.getChildNodes());
	}

	/**
	 * <p>Gets appropriate XSD schema for a given entity importing it into the schema provided</p>
	 * @param schema schema for the entity to make reference from
	 * @param entity entity underuse to return an assiciated schema for
	 * @return a schema attached to the entity according to its namesake (if any) or a newly created one
	 */
	private XmlSchema getXmlSchema(XmlSchema schema, OWLEntity entity) {
		XmlSchema xmlSchema = getXmlSchema(entity);
		// a different schema is imported unless it already is
		if(schema != xmlSchema) {
			// Schemas are compared by identity. An import is added only when none of the existing
			// externals already points at the same schema object.
			String targetNamespace = xmlSchema.getTargetNamespace();
			List<XmlSchemaExternal> externals = schema.getExternals();
			for(XmlSchemaExternal external : externals) {
				if(external.getSchema() == xmlSchema) {
					targetNamespace = null;
					break;
				}
			}
			if(targetNamespace != null) {
				// The import is attached to schema through this constructor. Its location stays
				// unset until write assigns file names.
				XmlSchemaImport xmlSchemaImport = new XmlSchemaImport(schema);
				xmlSchemaImport.setSchema(xmlSchema);
				xmlSchemaImport.setNamespace(xmlSchema.getTargetNamespace());
			}
			return xmlSchema;
		}
		return xmlSchema;
	}

	/**
	 * <p>Gets appropriate XSD schema attached to the entity provided by its namespace</p>
	 * @param entity an OWL entity to get XSD schema for
	 * @return a schema attached to the entity according to its namesake (if any) or a newly created one
	 */
	private XmlSchema getXmlSchema(OWLEntity entity) {
		// types are unified by namespace keeping all the types in a single schema of namespace
		String namespace = OWLOntologyModelUtil.getQName(entity).getNamespaceURI();
		// There is one schema per namespace, so every entity of a namespace lands in the same
		// schema.
		XmlSchema schema = null;
		// If several schemas share the namespace, the last one found wins.
		for(XmlSchema xsd : schemas.getXmlSchemas()) {
			if(namespace.equals(xsd.getTargetNamespace())) {
				schema = xsd;
			}
		}
		// create a new one only for not existing namespace
		if(schema == null) {
			// The constructor registers the new schema in the collection, which is how later
			// lookups and write find it.
			schema = new XmlSchema(namespace, schemas);
			NamespaceMap prefixes = new NamespaceMap();
			// The modelReference prefix is declared first and the default prefixes are copied
			// after it, so serialized schemas can write the prefixed attribute.
			prefixes.add(SAWSDL.MODEL_REFERENCE.getPrefix(), SAWSDL.MODEL_REFERENCE.getNamespaceURI());
			NamespacePrefixList prefixList = schema.getNamespaceContext();
			if(prefixList != null) {
				for(String prefix : prefixList.getDeclaredPrefixes()) {
					String namespaceURI = prefixList.getNamespaceURI(prefix);
					prefixes.add(prefix, namespaceURI);
				}
			}
			schema.setNamespaceContext(prefixes);
		}
		return schema;
	}
	
	/**
	 * <p>Gets an associating ontology IRI for the class which can unambiguously define a namespace for a given class</p>
	 * <p>Only a single non-root ontology declaring the class defines it</p>
	 * @param clazz a class to find namespace for
	 * @return an ontology IRI if exactly one ontology (except the root one) declares the class, null otherwise
	 */
	private IRI getOntologyIRI(OWLClass clazz) {
		IRI ontologyIRI = null;
		OWLOntology root = model.getRootOntology();
		// All ontologies of the root's manager are searched, and the root itself never counts. For
		// example, a class declared in two non-root ontologies gives null, and so does a class
		// declared only in the root or only referred to.
		Set<OWLOntology> ontologies = root.getOWLOntologyManager().getOntologies();
		for(OWLOntology ontology : ontologies) {
			if(ontology == root) continue;
			if(ontology.isDeclared(clazz)) {
				if(ontologyIRI != null) {
					ontologyIRI = null;
					break;
				}
				ontologyIRI = ontology.getOntologyID().getOntologyIRI();
			}
		}
		return ontologyIRI;
	}
	
	
	/**
	 * <p>Gets properties to be generated as XSD attributes</p>
	 * @param <T> a data restriction type given thorugh a data property set
	 */
	private <T extends OWLQuantifiedDataRestriction> Set<T> getAttributeProperties(Set<T> dataProperties) {
		// This filter and the next split a set by isAttribute, so each restriction lands in
		// exactly one of them. With attributes disabled, every restriction is an element.
		Set<T> attributes = new HashSet<T>();
		for(T owlDataValuesFrom : dataProperties) {
			OWLDataPropertyExpression owlDataPropertyExpression = owlDataValuesFrom.getProperty();
			OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
			if(isAttribute(owlDataProperty)) attributes.add(owlDataValuesFrom);
		}
		return attributes;
	}

	/**
	 * <p>Gets properties to be generated as XSD elements</p>
	 * @param <T> a data restriction type given thorugh a data property set
	 */
	private <T extends OWLQuantifiedDataRestriction> Set<T> getElementProperties(Set<T> dataProperties) {
		Set<T> elements = new HashSet<T>();
		for(T owlDataValuesFrom : dataProperties) {
			OWLDataPropertyExpression owlDataPropertyExpression = owlDataValuesFrom.getProperty();
			OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
			if(!isAttribute(owlDataProperty)) elements.add(owlDataValuesFrom);
		}
		return elements;
	}

	/**
	 * <p>Defines if a given property is used everywhere in the class hierarchy with at most a single value</p>
	 * @param property a DataProperty desired to be generated
	 * @return true if the DataProperty has a single object, false otherwise
	 */
	private boolean isAttribute(OWLDataProperty property) {
		// Attributes were disabled in the constructor, so every data property becomes an element.
		if(attributeProperties == null) return false;
		// Decisions are cached by local name, so data properties with the same local name in
		// different namespaces share one answer.
		String name = OWLOntologyModelUtil.getQName(property).getLocalPart();
		Boolean isAttribute = attributeProperties.get(name);
		if(isAttribute != null) return isAttribute;
		// Deciding builds element maps through getDataElementProperties and isGlobalElement, which
		// can ask isAttribute about this same property. Those nested calls see the provisional
		// value set below.
		OWLClass clazz = model.getRootOntology().getOWLOntologyManager().getOWLDataFactory().getOWLThing();
		// pre-established value stops recursion for the same property
		attributeProperties.put(name, false);
		// The walk starts at owl:Thing, so every class in the hierarchy is checked.
		isAttribute = isAttribute(clazz, property);
		attributeProperties.put(name,  isAttribute);
		return isAttribute;
	}

	/**
	 * <p>Defines if a given property is used in subclasses of a given class with at most a single value</p>
	 * @param clazz a class to check property for
	 * @param property a DataProperty to check
	 * @return true if the DataProperty has a single object, false otherwise
	 */
	private boolean isAttribute(OWLClass clazz, OWLDataProperty property) {
		// A property is an attribute only if every class below clazz that restricts it yields a
		// single element with maxOccurs of at most one. Since maxOccurs defaults to unbounded,
		// only an explicit max cardinality of 0 or 1 qualifies. For example, all age int with max
		// 1 passes, while all age int without a max fails.
		Set<OWLClass> children = model.getChildren(clazz);
		for(OWLClass child : children) {
			// owl:Nothing, the only child of a leaf class, is skipped.
			if(child.isBottomEntity()) continue;
			Set<OWLDataAllValuesFrom> allDataProperties = model.getUQDataProperties(child);
			Set<OWLDataSomeValuesFrom> someDataProperties = model.getEQDataProperties(child);
			allDataProperties = OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, clazz, allDataProperties);
			someDataProperties = OWLOntologyModelUtil.cleanDataExistentialQuantifications(model, clazz, someDataProperties);
			for(Iterator<OWLDataAllValuesFrom> iterator = allDataProperties.iterator(); iterator.hasNext(); ) {
				OWLDataAllValuesFrom owlDataAllValuesFrom = iterator.next();
				OWLDataPropertyExpression owlDataPropertyExpression = owlDataAllValuesFrom.getProperty();
				if(!property.equals(owlDataPropertyExpression)) iterator.remove();
			}
			for(Iterator<OWLDataSomeValuesFrom> iterator = someDataProperties.iterator(); iterator.hasNext(); ) {
				OWLDataSomeValuesFrom owlDataSomeValuesFrom = iterator.next();
				OWLDataPropertyExpression owlDataPropertyExpression = owlDataSomeValuesFrom.getProperty();
				if(!property.equals(owlDataPropertyExpression)) iterator.remove();
			}
			if((allDataProperties.size() > 0) || (someDataProperties.size() > 0)) {
				Map<String, List<XmlSchemaElement>> properties = getDataElementProperties(child, allDataProperties, someDataProperties);
				assert(properties.size() == 1) : "ERROR: there must be only one property " + property.getIRI();
				List<XmlSchemaElement> elements = properties.values().iterator().next();
				if(elements.size() > 1) return false;
				XmlSchemaElement element = elements.get(0);
				if(element.getMaxOccurs() > 1) return false;
			}
			// Each child is searched recursively, and the first failing descendant ends the walk
			// with false.
			if(!isAttribute(child, property)) return false;
		}
		return true;
	}
	
	/**
	 * <p>Gets true if a data property must be generated as global element declared instead of an inline local element</p>
	 * @param property DataProperty desired to be generated
	 * @return true for global element, false for a local one
	 */
	private boolean isGlobalElement(OWLDataProperty property) {
		// Local elements were disabled in the constructor, so every property becomes a global
		// element.
		if(globalElementProperties == null) return true;
		String name = OWLOntologyModelUtil.getQName(property).getLocalPart();
		Boolean isGlobalElement = globalElementProperties.get(name);
		if(isGlobalElement != null) return isGlobalElement;
		// A property with more than one super-property or sub-property under the false flag is
		// always global, and the decision is cached.
		if((model.getParents(property, false).size() > 1) || (model.getChildren(property, false).size() > 1)) {
			// for property hierarchies, reusable elements are declared
			globalElementProperties.put(name, true);
			return true;
		}
		// Otherwise the leaf classes decide.
		return isGlobalElement(name);
	}
	
	
	/**
	 * <p>Gets true if an object property must be generated as global element declared instead of an inline local element</p>
	 * @param property an ObjectProperty desired to be generated
	 * @return true for global element, false for a local one
	 */
	private boolean isGlobalElement(OWLObjectProperty property) {
		// The same rules as for data properties above; both kinds share one cache keyed by local
		// name.
		if(globalElementProperties == null) return true;
		String name = OWLOntologyModelUtil.getQName(property).getLocalPart();
		Boolean isGlobalElement = globalElementProperties.get(name);
		if(isGlobalElement != null) return isGlobalElement;
		if((model.getParents(property, false).size() > 1) || (model.getChildren(property, false).size() > 1)) {
			// for property hierarchies, reusable elements are declared
			globalElementProperties.put(name, true);
			return true;
		}
		return isGlobalElement(name);
	}

	/**
	 * <p>Gets true if a property, both object one or data one, must be generated as global element declared instead of an inline local element</p>
	 * <p>All the leaf classes of the model are checked for the property</p>
	 * @param name a name of the property desired to be generated
	 * @return true for global element, false for a local one
	 */
	private boolean isGlobalElement(String name) {
		// pre-establishing to avoid endless reentry of supplementary calls
		globalElementProperties.put(name, false);
		OWLOntology root = model.getRootOntology();
		// Only leaf classes, whose sole child is owl:Nothing, are checked. Any one leaf whose
		// elements for the name have differing types makes the property global.
		for(OWLClass clazz : root.getClassesInSignature(true)) {
			if(clazz.isBuiltIn()) continue;
			Set<OWLClass> children = model.getChildren(clazz);
			if((children.size() == 1) && children.iterator().next().isBottomEntity() && isGlobalElement(clazz, name)) {
				globalElementProperties.put(name, true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * <p>Gets true if a property is present in a class with elements of different types, so the property should be assigned as global element</p>
	 * @param clazz (inherited) class to check the property in
	 * @param name a name of the property to be checked
	 * @return true of the property should be marked as global element
	 */
	private boolean isGlobalElement(OWLClass clazz, String name) {
		// Collects the elements the name produces in this class, inherited data elements plus own
		// object and data elements. It returns true when two of them carry different schema type
		// names, for example hasPart typed Wheel and Engine.
		Map<String, List<XmlSchemaElement>> inhereted_object_properties = getInheretedElementDataProperties(clazz);
		List<XmlSchemaElement> elements = inhereted_object_properties.get(name);
		Set<OWLObjectAllValuesFrom> allObjectProperties = model.getUQObjectProperties(clazz);
		Set<OWLObjectSomeValuesFrom> someObjectProperties = model.getEQObjectProperties(clazz);
		// keep only the quantifications of the named property
		Set<OWLObjectAllValuesFrom> uqObjectProperty = new HashSet<OWLObjectAllValuesFrom>();
		Set<OWLObjectSomeValuesFrom> eqObjectProperty = new HashSet<OWLObjectSomeValuesFrom>();
		for(OWLObjectAllValuesFrom owlObjectAllValuesFrom : allObjectProperties) {
			OWLObjectPropertyExpression owlObjectPropertyExpression = owlObjectAllValuesFrom.getProperty();
			OWLObjectProperty owlObjectProperty = owlObjectPropertyExpression.asOWLObjectProperty();
			if(name.equals(OWLOntologyModelUtil.getQName(owlObjectProperty).getLocalPart())) uqObjectProperty.add(owlObjectAllValuesFrom);
		}
		for(OWLObjectSomeValuesFrom owlObjectSomeValuesFrom : someObjectProperties) {
			OWLObjectPropertyExpression owlObjectPropertyExpression = owlObjectSomeValuesFrom.getProperty();
			OWLObjectProperty owlObjectProperty = owlObjectPropertyExpression.asOWLObjectProperty();
			if(name.equals(OWLOntologyModelUtil.getQName(owlObjectProperty).getLocalPart())) eqObjectProperty.add(owlObjectSomeValuesFrom);
		}
		allObjectProperties = OWLOntologyModelUtil.cleanObjectUniversalQuantifications(model, clazz, uqObjectProperty);
		someObjectProperties = OWLOntologyModelUtil.cleanObjectExistentialQuantifications(model, clazz, eqObjectProperty);
		Map<String, List<XmlSchemaElement>> all_object_properties = getObjectElementProperties(clazz, allObjectProperties);
		Map<String, List<XmlSchemaElement>> some_object_properties = getObjectElementProperties(clazz, someObjectProperties);
		Map<String, List<XmlSchemaElement>> restricted_object_properties = getRestrictedElementProperties(all_object_properties, some_object_properties, inhereted_object_properties);
		Map<String, List<XmlSchemaElement>> genuine_object_properties = getGenuineElementProperties(all_object_properties, some_object_properties, restricted_object_properties);
		List<XmlSchemaElement> genuine_object_elements = genuine_object_properties.get(name);
		// The lists come from maps built only for this call, so appending to them changes nothing
		// outside this method.
		if(elements == null)
			elements = genuine_object_elements;
		else if(genuine_object_elements != null)
			elements.addAll(genuine_object_elements);
		// Data elements are considered only when attributes are enabled.
		if(attributeProperties != null) {
			// the same is performed for possible data elements
			Map<String, List<XmlSchemaElement>> inhereted_data_properties = getInheretedElementDataProperties(clazz);
			List<XmlSchemaElement> inhereted_data_elements = inhereted_data_properties.get(name);
			if(elements == null) 
				elements = inhereted_data_elements;
			else if(inhereted_data_elements != null)
				elements.addAll(inhereted_data_elements);
			Set<OWLDataAllValuesFrom> allDataProperties = model.getUQDataProperties(clazz);
			Set<OWLDataSomeValuesFrom> someDataProperties = model.getEQDataProperties(clazz);
			Set<OWLDataAllValuesFrom> uqDataProperty = new HashSet<OWLDataAllValuesFrom>();
			Set<OWLDataSomeValuesFrom> eqDataProperty = new HashSet<OWLDataSomeValuesFrom>();
			for(OWLDataAllValuesFrom owlDataAllValuesFrom : allDataProperties) {
				OWLDataPropertyExpression owlDataPropertyExpression = owlDataAllValuesFrom.getProperty();
				OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
				if(name.equals(OWLOntologyModelUtil.getQName(owlDataProperty).getLocalPart())) uqDataProperty.add(owlDataAllValuesFrom);
			}
			for(OWLDataSomeValuesFrom owlDataSomeValuesFrom : someDataProperties) {
				OWLDataPropertyExpression owlDataPropertyExpression = owlDataSomeValuesFrom.getProperty();
				OWLDataProperty owlDataProperty = owlDataPropertyExpression.asOWLDataProperty();
				if(name.equals(OWLOntologyModelUtil.getQName(owlDataProperty).getLocalPart())) eqDataProperty.add(owlDataSomeValuesFrom);
			}
			allDataProperties = OWLOntologyModelUtil.cleanDataUniversalQuantifications(model, clazz, uqDataProperty);
			someDataProperties = OWLOntologyModelUtil.cleanDataExistentialQuantifications(model, clazz, eqDataProperty);
			Map<String, List<XmlSchemaElement>> all_data_properties = getDataElementProperties(clazz, allDataProperties);
			Map<String, List<XmlSchemaElement>> some_data_properties = getDataElementProperties(clazz, someDataProperties);
			Map<String, List<XmlSchemaElement>> restricted_data_properties = getRestrictedElementProperties(all_data_properties, some_data_properties, inhereted_data_properties);
			Map<String, List<XmlSchemaElement>> genuine_data_properties = getGenuineElementProperties(all_data_properties, some_data_properties, restricted_data_properties);
			List<XmlSchemaElement> genuine_data_elements = genuine_data_properties.get(name);
			if(elements == null) 
				elements = genuine_data_elements;
			else if(genuine_data_elements != null)
				elements.addAll(genuine_data_elements);
		}
		// A single type, or no element at all, keeps the property local.
		if(elements != null) {
			QName typeName = null;
			for(XmlSchemaElement element : elements) {
				if(typeName == null)
					typeName = element.getSchemaTypeName();
				else if(!typeName.equals(element.getSchemaTypeName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * <p>Decides if a given type is in inhetitance chain of another type comparing two according OWL entities</p>
	 * @param type1 first type to compare
	 * @param type2 second type to compare
	 * @return true if the entity of the second type is an ancestor of the entity of the first one
	 */
	private boolean isDerivedType(XmlSchemaType type1, XmlSchemaType type2) {
		// Both types must be built-in XSD types or carry a model reference. Derivation is read
		// from the OWL hierarchy, not from the XSD content.
		OWLEntity entity1 = getModelReference(type1);
		OWLEntity entity2 = getModelReference(type2);
		if(entity1.isOWLClass() && entity2.isOWLClass()) {
			return model.getParents(entity1.asOWLClass(), false).contains(entity2.asOWLClass());
		} else if(entity1.isOWLDatatype() && entity2.isOWLDatatype()) {
			return model.getParents(entity1.asOWLDatatype(), false).contains(entity2.asOWLDatatype());
		}
		// Comparing a class with a datatype throws.
		throw new IllegalArgumentException("comparable types must be both either classes or datatypes " + entity1.toString() + " " + entity2.toString());
	}
	
}
