/*
 * Final, empty class with no fields, methods or constructors declared here.
 */
package com.eltario.dfnapp;

public final class EmptyHolder {
}
