/*
 * Checked exception carrying only a message, passed to listeners when rendering fails.
 */
package eco.app.courtlib.v2.pdf.page;

public class RenderingException extends Exception {

	private static final long serialVersionUID = 1010978161527539002L;

	public RenderingException(String message) {
		super(message);
	}

	
}
