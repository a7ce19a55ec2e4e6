/*
 * Loads the ontology file named by the first argument into the factory's model, then writes the
 * XML Schemas generated from it into the zip file named by the second argument.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.melravan.owl.model.OWLOntologyFactory;
import org.melravan.owl.model.OWLOntologyModel;
import org.melravan.owl2xs.XmlSchemaGenerator;

/**
 * Generates the XML Schemas of an ontology: GenerateSchemas ontology.owl schemas.zip
 */
public class GenerateSchemas {

    public static void main(String[] args) throws Exception {
        OWLOntologyModel model = OWLOntologyFactory.newInstance().getOWLOntologyModel();
        model.load(new File(args[0]).toURI());
        XmlSchemaGenerator generator = new XmlSchemaGenerator(model);
        // Closing the zip finishes it even when write throws.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[1]))) {
            generator.write(zip);
        }
    }

}
