package nl.teltevex.topogps.route;

/**
 * The author of a route: a name, an e-mail address and a web address, each may be null.
 */
public class RouteAuthor {
    public final String name;
    public final String emailAddress;
    public final String url;

    public RouteAuthor(String name, String emailAddress, String url) {
        this.name = name;
        this.emailAddress = emailAddress;
        this.url = url;
    }
}
