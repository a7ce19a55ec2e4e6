/*
 * The model found is kept in a static field shared by every factory instance. When no provider is
 * registered the result is null, and the lookup is repeated on the next call.
 */
package org.melravan.owl.model;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Looks up the first OWLOntologyModel provider via ServiceLoader and keeps it.
 */
public class OWLOntologyFactoryImpl extends OWLOntologyFactory {

    private static OWLOntologyModel model;

    @Override
    public OWLOntologyModel getOWLOntologyModel() {
        if (model==null) {
            ServiceLoader<OWLOntologyModel> loader = ServiceLoader.load(OWLOntologyModel.class);
            Iterator<OWLOntologyModel> iterator = loader.iterator();
            if (iterator.hasNext())
                model = iterator.next();
        }
        return model;
    }

}
