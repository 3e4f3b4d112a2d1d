/*
 * Mutable holder of three strings given to the constructor and read or replaced through getters
 * and setters; nothing is checked, so any of them may be null.
 */
package mn.gmobile.gphonev2.model;

public class Mbagts {
  String ner, une, bagts;

  public Mbagts(String ner, String une, String bagts) {
    this.ner = ner;
    this.une = une;
    this.bagts = bagts;
  }

  public String getNer() {
    return ner;
  }

  public void setNer(String ner) {
    this.ner = ner;
  }

  public String getUne() {
    return une;
  }

  public void setUne(String une) {
    this.une = une;
  }

  public String getBagts() {
    return bagts;
  }

  public void setBagts(String bagts) {
    this.bagts = bagts;
  }
}
