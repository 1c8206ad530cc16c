/*
 * Abstract source of the page count, page sizes and tile bitmaps for a viewer. Subclasses must
 * supply each of these, while registering a listener does nothing unless overridden.
 */
package eco.app.courtlib.v2.pdf.page;

import android.graphics.Bitmap;

import java.util.Collection;

public abstract class PagesProvider {

	public abstract int getPageCount();

	public abstract int[][] getPageSizes();
	
	/**
	 * 
	 * @return 先読みする最大ページ数
	 */
	public abstract float getRenderAhead();

	public void setOnImageRenderedListener(OnImageRenderedListener listener) {}

	public abstract void setVisibleTiles(Collection<Tile> visibleTiles);

	public abstract Bitmap getPageBitmap(Tile tile);
}
