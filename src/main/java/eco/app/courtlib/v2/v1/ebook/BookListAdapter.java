/*
 * Binds book rows to a list cell layout, reusing inflated cells through a holder stored as the
 * view tag, filling text fields from each book's string values and passing the thumbnail to a
 * shared image manager. When the last row is drawn, at least five rows are present, and the list
 * is shorter than the total count given at construction, it calls a registered RequestLoad so the
 * owner can fetch the next page. A static height keeps the first measured cell height for callers
 * of getListHeight.
 */
package eco.app.courtlib.v2.v1.ebook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.common.AppUtility;
import eco.app.courtlib.v2.common.ImageManager;

import java.util.ArrayList;

public class BookListAdapter extends ArrayAdapter<BookInfo> {

	/**
	 * Static, so every adapter shares it; it is set from the first bound row and never reset here.
	 */
	public static double height = 0;
	private Activity activity = null;
	private ArrayList<BookInfo> mList;
	private LayoutInflater mInflater;
	/**
	 * The server's total row count, fixed at construction, so the next-page check always compares
	 * against this first value.
	 */
	private int totalCount = 0;
	private int mResource;

	private RequestLoad onRequestLoadListener = null;

	/**
	 * getView calls load each time the last row is drawn, so a listener must ignore calls while a
	 * page is already loading.
	 */
	public interface RequestLoad {
		void load();
	}

	public BookListAdapter(Activity activity, int resource, ArrayList<BookInfo> objects, int totalCount) {
		super(activity, resource, objects);

		this.activity = activity;
		this.mResource = resource;
		this.mList = objects;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.totalCount = totalCount;
	}

	public void setOnRequestLoadListener(RequestLoad listener) {
		onRequestLoadListener = listener;
	}

	public static double getListHeight() {
		return height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		BookInfo book;

		book = mList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.company = (TextView) convertView.findViewById(R.id.provider);
			holder.lending = (TextView) convertView.findViewById(R.id.lending);
			holder.reserve = (TextView) convertView.findViewById(R.id.reserve);
			holder.volumecnt = (TextView) convertView.findViewById(R.id.volumecnt);
			holder.img1 = (ImageView) convertView.findViewById(R.id.bookimg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (book != null) {
			if (height == 0) {
				// Reads 0 if the cell has not been measured yet, in which case a later row tries
				// again.
				height = convertView.getMeasuredHeight();
			}

			holder.title.setText(book.get_String("pdName"));
			holder.author.setText(book.get_String("author") + "/" + book.get_String("publisher"));
			holder.company.setText(book.get_String("comcode"));
			holder.volumecnt.setText(book.get_String("volumeCNT"));
			holder.lending.setText(book.get_String("lentCNT"));
			holder.reserve.setText(book.get_String("reserveCNT"));

			holder.img1.setTag(book.get_String("thumbnail"));

			// Created lazily and kept in a static field, so all adapters reuse one manager.
			if (AppUtility.imageManager == null) {
				AppUtility.imageManager = new ImageManager(getContext());
			}
			AppUtility.imageManager.displayImage(book.get_String("thumbnail"), activity, holder.img1);
		}

		// Request the next page when the last row of a not yet complete list is shown
		if (5 <= getCount() && totalCount > getCount() && position == getCount() - 1) {
			// Example: with totalCount 12 and 10 rows, drawing position 9 calls load; with 12 rows
			// no call is made.
			if (onRequestLoadListener != null) {
				onRequestLoadListener.load();
			}
		}

		return convertView;
	}

	/**
	 * Holds the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	public static class ViewHolder {

		public TextView volumecnt;
		public TextView title;
		public TextView author;
		public TextView company;
		public TextView lending;
		public TextView reserve;
		public ImageView img1;
	}
}
