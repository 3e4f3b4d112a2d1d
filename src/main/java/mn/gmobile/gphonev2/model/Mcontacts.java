package mn.gmobile.gphonev2.model;

import java.util.List;

/**
 * A contact row: a name with its numbers, or, when sect is true, a section header whose name is
 * the letter it stands for and whose numbers are null.
 */
public class Mcontacts {
  String name;
  List<String> numbers;
  boolean sect;

  public Mcontacts(String name, List<String> numbers, boolean sect) {
    this.name = name;
    this.numbers = numbers;
    this.sect = sect;
  }

  public String getName() {
    return name;
  }

  public List<String> getNumbers() {
    return numbers;
  }

  public boolean isSect() {
    return sect;
  }
}
