package mn.gmobile.gphonev2.model;

/**
 * A bank offered for paying: its name, logo path, payment page address, whether it is active and
 * its order. isQPay marks the built-in QPay entry, which shows a bundled logo.
 */
public class ModelBank {
  String name, img, url;
  boolean status;
  int orderId;
  public boolean isQPay = false;

  public ModelBank(String name, String img, String url, boolean status, int orderId) {
    this.name = name;
    this.img = img;
    this.url = url;
    this.status = status;
    this.orderId = orderId;
  }

  public String getName() {
    return name;
  }

  public String getImg() {
    return img;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isStatus() {
    return status;
  }
}
