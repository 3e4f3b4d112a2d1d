/*
 * Subclass of Fmodel that declares no members of its own.
 */
package mn.gmobile.gphonev2.fragment;

public class Fchat extends Fmodel {
}
