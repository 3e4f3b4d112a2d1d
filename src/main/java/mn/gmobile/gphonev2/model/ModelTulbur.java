/*
 * Plain record of six strings, all text, including the amount and day-count values, so any parsing
 * or arithmetic is up to callers. It can be built in one step with the full constructor or empty
 * and then filled through setters.
 */
package mn.gmobile.gphonev2.model;

public class ModelTulbur {

  String id,negj, honog, bagts, dun, type;

  public ModelTulbur(String id, String negj, String honog, String bagts, String dun, String type) {
    this.id = id;
    this.negj = negj;
    this.honog = honog;
    this.bagts = bagts;
    this.dun = dun;
    this.type = type;
  }

  /**
   * Every field stays null until a setter assigns it.
   */
  public ModelTulbur() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getNegj() {
    return negj;
  }

  public void setNegj(String negj) {
    this.negj = negj;
  }

  public String getHonog() {
    return honog;
  }

  public void setHonog(String honog) {
    this.honog = honog;
  }

  public String getBagts() {
    return bagts;
  }

  public void setBagts(String bagts) {
    this.bagts = bagts;
  }

  public String getDun() {
    return dun;
  }

  public void setDun(String dun) {
    this.dun = dun;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
