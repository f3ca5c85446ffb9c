/*
 * Declares an empty class with no fields or methods.
 */
package nl.talnotec.privateapp.core;

public class SSLUtil
{
}
