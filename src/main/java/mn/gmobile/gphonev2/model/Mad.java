package mn.gmobile.gphonev2.model;

/**
 * An ad banner: its id, title, image path, video address and creation time.
 */
public class Mad {
  int id;
  String title, img, video, created;

  public Mad() {
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public String getVideo() {
    return video;
  }

  public void setVideo(String video) {
    this.video = video;
  }

  public void setCreated(String created) {
    this.created = created;
  }
}
