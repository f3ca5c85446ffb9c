/*
 * Adds no members; every behaviour comes from GeminiApplication.
 */
package nl.talnotec.privateapp.core;

public class Application extends GeminiApplication {
}
