package mn.gmobile.gphonev2.model;

/**
 * One call log row. name is the dialled or calling number as stored, possibly with an "@host"
 * part; type 1 is dialled, 2 received and 3 missed.
 */
public class McallMain {
  int id;
  String img, name;
  int type;
  String date, number, duration;
  int count;

  public McallMain(int id, String img, String name, int type, String date, String number, String duration, int count) {
    this.id = id;
    this.img = img;
    this.name = name;
    this.type = type;
    this.date = date;
    this.number = number;
    this.duration = duration;
    this.count = count;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public String getDate() {
    return date;
  }

  public String getNumber() {
    return number;
  }
}
