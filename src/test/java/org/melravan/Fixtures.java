/*
 * Test helpers. load empties the model the factory hands out and fills it from classpath
 * resources. write runs a generator into an in-memory zip and reads every entry back as UTF-8
 * text. type cuts one complexType out of that text so tests can make string assertions on it.
 */
package org.melravan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.melravan.owl.model.OWLOntologyFactory;
import org.melravan.owl.model.OWLOntologyModel;
import org.melravan.owl2xs.XmlSchemaGenerator;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;

/**
 * The factory's model, cleaned and loaded with test ontologies, and the schemas a generator writes.
 */
public final class Fixtures {

    public static final OWLDataFactory FACTORY = OWLManager.getOWLDataFactory();

    /**
     * Each name is looked up from the classpath root; a name with no resource makes getResource
     * return null, and toURI then throws NullPointerException.
     */
    public static OWLOntologyModel load(String... resources) throws OWLOntologyCreationException, URISyntaxException {
        OWLOntologyModel model = OWLOntologyFactory.newInstance().getOWLOntologyModel();
        // Cleaning first keeps ontologies loaded by an earlier test out of the returned model.
        model.clean();
        for (String resource : resources)
            model.load(Fixtures.class.getResource("/" + resource).toURI());
        return model;
    }

    /** Entry name to content of each schema that write puts in the zip. */
    public static Map<String, String> write(XmlSchemaGenerator generator) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            generator.write(zip);
        }
        Map<String, String> entries = new TreeMap<String, String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            entries.put(entry.getName(), new String(in.readAllBytes(), "UTF-8"));
        return entries;
    }

    /** The text of the named complexType of a written schema, whitespace between tags removed. */
    public static String type(String xsd, String name) {
        // Removing whitespace between tags makes matches independent of the writer's indentation,
        // so tests can match runs of adjacent tags.
        String flat = xsd.replaceAll(">\\s+<", "><");
        int start = flat.indexOf("<complexType name=\"" + name + "\"");
        if (start < 0)
            return null;
        int selfClosed = flat.indexOf("/>", start);
        int open = flat.indexOf('>', start);
        // If the first "/>" ends the opening tag, as in <complexType name="X"/> where selfClosed
        // is open - 1, the type ends there; otherwise the cut runs through the next closing
        // complexType tag.
        int end = (selfClosed + 1 == open) ? open + 1 : flat.indexOf("</complexType>", start) + "</complexType>".length();
        return flat.substring(start, end);
    }

}
