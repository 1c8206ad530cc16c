/*
 * Binds the FurnishBook entries of a plain list into rows of the given layout, reusing recycled
 * rows through a ViewHolder kept in each view's tag. Each row shows the bracketed category and
 * title, the author, the publisher, the application date and a lazily loaded thumbnail, and hides
 * the more button.
 */
package eco.app.courtlib.v2.v1.ebook.furnish;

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

public class HopeListAdapter extends ArrayAdapter<FurnishBook> {

	private Activity activity = null;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<FurnishBook> mList;

	public HopeListAdapter(Activity context, int resource, ArrayList<FurnishBook> items) {
		super(context, resource, items);
		activity = context;
		mResource = resource;
		mList = items;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

 	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		FurnishBook book = mList.get(position);

		ViewHolder holder;
		
		// Views are looked up only when a row is inflated; recycled rows reuse the holder stored
		// in their tag.
		if (v == null) {
			v = mInflater.inflate(mResource, null);
			holder = new ViewHolder();

			holder.title = (TextView) v.findViewById(R.id.title);
			holder.author = (TextView) v.findViewById(R.id.author);
			holder.company = (TextView) v.findViewById(R.id.company);
			holder.lendingdate = (TextView) v.findViewById(R.id.lendingdate);
			holder.returneddate = (TextView) v.findViewById(R.id.returneddate);
			holder.img1 = (ImageView) v.findViewById(R.id.bookimg);
			holder.btnMoreWrap = v.findViewById(R.id.btn_more_wrap);
 			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		if (book != null) {

			// A category of Novel and a title of X show as [Novel]X.
			holder.title.setText("["+book.getMainCateName()+"]"+book.getPdName());
			holder.author.setText(book.getAuthor());
			holder.company.setText(book.getPublisher());
			// Keeps the first ten characters of regYMD, so the value must be non-null and at least
			// ten characters long, or substring throws.
			holder.lendingdate.setText("신청일 : "+ book.getRegYMD().substring(0, 10));

			// 이미지 지연 로딩 시작
			holder.img1.setTag(book.getThumbnail());
			// Uses the same static image manager as the detail screen, and creates it here if no
			// screen has made it yet.
			if ( AppUtility.imageManager== null ){
				AppUtility.imageManager = new ImageManager(getContext());
			}
 			AppUtility.imageManager.displayImage(book.getThumbnail(), activity,
					holder.img1);

 
			holder.btnMoreWrap.setVisibility(View.GONE);
		}
		return v;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView author;
		public TextView company;
		public TextView lendingdate;
		public TextView returneddate;
		public ImageView img1;
		public View btnMoreWrap;

	}

}
