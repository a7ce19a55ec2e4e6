/*
 * Abstract entry point; newInstance always returns an OWLOntologyFactoryImpl, which supplies the
 * model.
 */
package org.melravan.owl.model;

public abstract class OWLOntologyFactory {

    protected OWLOntologyFactory () {
    }

    public abstract OWLOntologyModel getOWLOntologyModel();

    public static OWLOntologyFactory newInstance() {
        return new OWLOntologyFactoryImpl();
    }

}
