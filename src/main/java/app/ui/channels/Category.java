/*
 * Mutable holder for one category row; the constructor takes imageUrl before columns.
 */
package app.ui.channels;

public class Category {
     public String id, name, columns,imageUrl;

    public Category(String id, String name, String imageUrl, String columns) {
        this.id = id;
        this.name = name;
        this.columns = columns;
        this.imageUrl = imageUrl;
    }
}
