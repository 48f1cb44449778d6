package app.ui.channels;

public class Category {
     public String id, name, subtitle,imageUrl;

    public Category(String id, String name, String imageUrl, String subtitle) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }
}
