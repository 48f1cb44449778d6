/*
 * Mutable holder for one channel; the constructor takes url before thumbnailUrl and agent before
 * player.
 */
package app.ui.channels;

public class Channel {
    public String id;
    public String thumbnailUrl;
     public String title;
    public String url;
    public String agent;
    public String player;

    public Channel(String id, String title, String url, String thumbnailUrl, String agent, String player) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.agent = agent;
        this.player = player;
    }
}
