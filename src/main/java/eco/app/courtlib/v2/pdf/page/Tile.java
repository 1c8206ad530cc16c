package eco.app.courtlib.v2.pdf.page;

/**
 * A rectangular part of a page rendered by a PagesProvider.
 */
public class Tile {
}
