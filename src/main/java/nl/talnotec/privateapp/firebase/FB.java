/*
 * Empty subclass, so BaseFB members can be reached as FB.
 */
package nl.talnotec.privateapp.firebase;

public class FB extends BaseFB {
}
