/*
 * Callback contract for model changes; OWLOntologyModelCache implements it to drop its caches.
 */
package org.melravan.owl.model;

public interface OWLModelListener<T> {

    void cleared();

    void inserted   (T object);

    void removed    (T object);

}
