package mn.gmobile.gphonev2.model;

/**
 * Element type of Amain's chat list. Nothing fills or reads that list yet, so this class carries
 * no members.
 */
public class MchatContacts {
}
