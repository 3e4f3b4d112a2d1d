/*
 * Payment-style record that repeats the six string fields of ModelTulbur and adds a bonus flag
 * plus two further strings, without extending that class. Either the full constructor fills every
 * field at once, or the empty constructor is used and fields are set one by one through the
 * setters. No field is validated or converted, so amounts and day counts stay as whatever text the
 * caller supplied.
 */
package mn.gmobile.gphonev2.model;

public class MmodelTulburBonus {
  String id, negj, honog, bagts, dun, type;

  boolean bonus;
  String newUne;

  public MmodelTulburBonus(String id, String negj, String honog, String bagts, String dun, String type, boolean bonus, String newUne, String newBagts) {
    this.id = id;
    this.negj = negj;
    this.honog = honog;
    this.bagts = bagts;
    this.dun = dun;
    this.type = type;
    this.bonus = bonus;
    this.newUne = newUne;
    this.newBagts = newBagts;
  }

  /**
   * Leaves every string null and bonus false until the setters are called.
   */
  public MmodelTulburBonus() {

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

  public boolean isBonus() {
    return bonus;
  }

  public void setBonus(boolean bonus) {
    this.bonus = bonus;
  }

  public String getNewUne() {
    return newUne;
  }

  public void setNewUne(String newUne) {
    this.newUne = newUne;
  }

  public String getNewBagts() {
    return newBagts;
  }

  public void setNewBagts(String newBagts) {
    this.newBagts = newBagts;
  }

  /**
   * Declared after the accessors but still a normal field: the full constructor assigns it, and it
   * starts as null otherwise.
   */
  String newBagts;


}
