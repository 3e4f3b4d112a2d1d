package mn.gmobile.gphonev2.model;

/**
 * One conversation in the inbox: its number, the label shown (the number, or a contact name set
 * later), the newest text and date, the message count and whether it has been read.
 */
public class MmainChat {
  String img, name, number, lastText, date;
  int count;
  boolean read;

  public MmainChat(String img, String name, String number, String lastText, String date, int count, boolean read) {
    this.img = img;
    this.name = name;
    this.number = number;
    this.lastText = lastText;
    this.date = date;
    this.count = count;
    this.read = read;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNumber() {
    return number;
  }

  public String getLastText() {
    return lastText;
  }

  public String getDate() {
    return date;
  }

  public boolean isRead() {
    return read;
  }
}
