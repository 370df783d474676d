/*
 * Declares a public class in this package with no fields or methods.
 */
package com.telnetia.app.db;

public class ListConverter {
}
