/*
 * Holds the QName of the SAWSDL modelReference attribute, bound to the sawsdl prefix.
 */
package org.melravan.owl2xs;

import javax.xml.namespace.QName;

public interface SAWSDL {

    static final QName MODEL_REFERENCE = new QName("http://www.w3.org/ns/sawsdl", "modelReference", "sawsdl");

}
