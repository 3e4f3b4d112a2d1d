package mn.gmobile.gphonev2.model;

/**
 * One message of a conversation. type 1 is sent and 2 is received; status 0 is sending, 1 sent
 * and 2 failed.
 */
public class Mmsg {
  int id, type;
  String msg, number, date;
  int status;

  public Mmsg(int id, int type, String msg, String number, String date, int status) {
    this.id = id;
    this.type = type;
    this.msg = msg;
    this.number = number;
    this.date = date;
    this.status = status;
  }

  public int getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  public String getMsg() {
    return msg;
  }

  public String getNumber() {
    return number;
  }

  public String getDate() {
    return date;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
