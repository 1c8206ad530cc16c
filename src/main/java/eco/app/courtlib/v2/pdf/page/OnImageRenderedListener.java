package eco.app.courtlib.v2.pdf.page;

import android.graphics.Bitmap;

import java.util.Map;

public interface OnImageRenderedListener {

	/**
	 * Notifies the listener that the tile images were rendered.
	 * 
	 * @param imageForTileMap rendered bitmaps keyed by their tile
	 */
	public void onImagesRendered(Map<Tile, Bitmap> imageForTileMap);
	
	/**
	 * Reports a failed render. The exception carries only a message.
	 */
	public void onRenderingException(RenderingException exception);

}
