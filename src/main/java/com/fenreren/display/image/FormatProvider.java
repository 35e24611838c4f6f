/*
 * Reports a format code as a byte.
 */
package com.fenreren.display.image;

public interface FormatProvider {

   byte getFormat();
}
