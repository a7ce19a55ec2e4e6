/*
 * Tests OWLOntologyModelCache, which stands between callers and a model. Repeated lookups with the
 * same key must reach the model once until the cache loads a document, and keys with equal hashes
 * must keep separate results. The first test wraps the model in a dynamic proxy that counts the
 * calls reaching it.
 */
package org.melravan.owl.model;

import static org.junit.Assert.assertEquals;
import static org.melravan.Fixtures.FACTORY;
import static org.melravan.Fixtures.load;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLObjectProperty;

public class OWLOntologyModelCacheTest {

    @Test
    public void repeatedLookupsAskTheModelOnceUntilItChanges() throws Exception {
        final OWLOntologyModel model = load("narrowing.owl");
        final AtomicInteger asked = new AtomicInteger();
        // the factory's model, counting the restriction lookups that reach it
        OWLOntologyModel counted = (OWLOntologyModel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OWLOntologyModel.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only methods whose names start with getUQ are counted; every call,
                        // counted or not, goes on to the real model.
                        if (method.getName().startsWith("getUQ"))
                            asked.incrementAndGet();
                        return method.invoke(model, args);
                    }
                });
        OWLOntologyModelCache cache = new OWLOntologyModelCache(counted);
        OWLClass cat = FACTORY.getOWLClass(IRI.create("http://example.org/zoo/Cat"));
        // Two object and two data lookups for Cat count 2: one miss per method, each kept as its
        // own cache entry.
        assertEquals(cache.getUQObjectProperties(cat), cache.getUQObjectProperties(cat));
        cache.getUQDataProperties(cat);
        cache.getUQDataProperties(cat);
        assertEquals(2, asked.get());
        // Loading through the cache must drop cached results, so the next lookup for Cat reaches
        // the model again and the count rises to 3.
        cache.load(getClass().getResource("/pets.owl").toURI());
        cache.getUQObjectProperties(cat);
        assertEquals(3, asked.get());
    }

    @Test
    public void cardinalityLookupsOfPairsWithTheSameHashStayApart() throws Exception {
        OWLOntologyModel model = load("pets.owl", "shop.owl");
        OWLOntologyModelCache cache = new OWLOntologyModelCache(model);
        OWLDataProperty name = FACTORY.getOWLDataProperty(IRI.create("http://example.org/pets/name"));
        OWLClass animal = FACTORY.getOWLClass(IRI.create("http://example.org/pets/Animal"));
        // "AnimbM" hashes as "Animal" does, and "OrdfS" as "Order"
        OWLClass animbM = FACTORY.getOWLClass(IRI.create("http://example.org/pets/AnimbM"));
        // This fills the cache for Animal and name; the lookup for the colliding AnimbM must then
        // give the model's own answer, not Animal's.
        cache.getCardinalityRestrictions(animal, name);
        assertEquals(model.getCardinalityRestrictions(animbM, name), cache.getCardinalityRestrictions(animbM, name));
        OWLObjectProperty contains = FACTORY.getOWLObjectProperty(IRI.create("http://example.org/shop/contains"));
        OWLClass order = FACTORY.getOWLClass(IRI.create("http://example.org/shop/Order"));
        OWLClass ordfS = FACTORY.getOWLClass(IRI.create("http://example.org/shop/OrdfS"));
        // Same check for an object property, with the colliding pair from shop.owl.
        cache.getCardinalityRestrictions(order, contains);
        assertEquals(model.getCardinalityRestrictions(ordfS, contains), cache.getCardinalityRestrictions(ordfS, contains));
    }

}
