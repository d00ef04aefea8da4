package sticker.maker.EventBus;

/**
 * Event that carries the text typed in the search bar.
 */
public class SearchQuery {
    String query;

    public SearchQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
