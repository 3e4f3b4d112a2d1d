package mn.gmobile.gphonev2.model;

/**
 * One chat in the chat list: its name, last text, date ("yyyy-MM-dd HH:mm:ss") and read flag.
 */
public class Mchat {
  String name, text, date;
  boolean read;

  public Mchat(String name, String text, String date, boolean read) {
    this.name = name;
    this.text = text;
    this.date = date;
    this.read = read;
  }

  public String getName() {
    return name;
  }

  public String getText() {
    return text;
  }

  public String getDate() {
    return date;
  }

  public boolean isRead() {
    return read;
  }
}
