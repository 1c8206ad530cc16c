/*
 * Renders MyLibraryVO rows for a returned-books list using the view-holder pattern. A row layout
 * is inflated only when no recycled view is passed in, and its child views are cached in a
 * ViewHolder stored as the view's tag. Later calls reuse those cached views and only rebind the
 * text and thumbnail. Thumbnails go through one static ImageManager on AppUtility, which is
 * created on first use and shared with any other code that reads that field.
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
import eco.app.courtlib.v2.v1.MyLibraryVO;

import java.util.ArrayList;

public class ReturnedListAdapter extends ArrayAdapter<MyLibraryVO> {
	private Activity activity = null;
	
	/**
	 * The row layout id, taken from the constructor's textViewResourceId argument.
	 */
	private int mResource;
	private LayoutInflater mInflater;
	
	/**
	 * The same list object passed to super, so rows read the adapter's backing data.
	 */
	private ArrayList<MyLibraryVO> mList;

	static public class ViewHolder{
		public TextView title;
		public TextView author;
		public TextView company;
		public TextView lendingdate;
		public TextView returneddate;
		public ImageView img1;
	}
		
	/**
	 * textViewResourceId is used both as the ArrayAdapter resource and as the layout inflated for
	 * each row.
	 */
	public ReturnedListAdapter(Activity activity, int textViewResourceId, ArrayList<MyLibraryVO> objects) {
		super(activity, textViewResourceId, objects);
		
		this.activity = activity;
		
		this.mResource = textViewResourceId;
		this.mList = objects;
		
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyLibraryVO vo = mList.get(position);
		
		ViewHolder holder;
		
		if(convertView == null)
		{
			// Inflated without a parent, so the layout's root layout parameters from XML are not
			// applied.
			convertView = mInflater.inflate(mResource, null);

			holder = new ViewHolder();
			
			// 썸네일 
			holder.img1 = (ImageView)convertView.findViewById(R.id.bookimg);

			// 제목
			holder.title = (TextView)convertView.findViewById(R.id.title);
			
			// 저자
			holder.author = (TextView)convertView.findViewById(R.id.author);
			
			// 출판사 / 출판일
			holder.company = (TextView)convertView.findViewById(R.id.company);
			
			// 대출일 
			holder.lendingdate = (TextView)convertView.findViewById(R.id.lendingdate);
			
			// 반납일
			holder.returneddate = (TextView)convertView.findViewById(R.id.returneddate);
						
			convertView.setTag(holder);
		}
		else
		{
			// A recycled view already carries its holder, so no findViewById lookups are repeated.
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(vo != null){
			
			// 제목 
			holder.title.setText(vo.getPdName());				
			// 저자
			holder.author.setText(vo.getAuthor());				
			// 출판일					
			if(vo.getEbookYMD().length()==8){
				// An eight-character date is shown as yyyy-mm-dd after the publisher. For example,
				// 20200115 displays as Publisher(2020-01-15). Any other length shows the publisher
				// alone.
				holder.company.setText(vo.getPublisher()+"("+vo.getEbookYMD().substring(0, 4)+"-"+vo.getEbookYMD().substring(4, 6)+"-"+vo.getEbookYMD().substring(6, 8)+")");
			}else{
				holder.company.setText(vo.getPublisher());
			}
			// 대출일					
			holder.lendingdate.setText("대출일("+vo.getLendingDate()+")");	
			// 반납일					
			holder.returneddate.setText("반납일("+vo.getReturnedDate()+")");	
			
			// 썸네일	
			holder.img1.setTag(vo.getThumbNail());
			
			// Created on first use with this adapter's context, then kept in the static field for
			// later rows and adapters.
			if(AppUtility.imageManager == null) {
				AppUtility.imageManager = new ImageManager(this.getContext());
			}
				
			AppUtility.imageManager.displayImage(vo.getThumbNail(), activity, holder.img1);
			
		}

		return convertView;
	}	
}
