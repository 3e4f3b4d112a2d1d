/*
 * A raw list whose contains check goes through indexOf, so element equals decides membership.
 */
package mn.gmobile.gphonev2.util;

import java.util.ArrayList;

public class ContactList extends ArrayList{

  @Override
  public boolean contains(Object o) {
    return indexOf(o)>=0;
  }
}
